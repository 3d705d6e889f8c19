/*
 * Handles the server's prompt and success payloads on the client's main thread. It opens or
 * updates the auth screen and, on success, closes it. A single static field carries the screen
 * that was showing when the prompt first arrived, so it can be restored after authentication
 * outside a world.
 */
package dev.customauth.client;

import dev.customauth.AuthPayloads;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public final class ClientAuthHandler {
    private static Screen savedConnectScreen = null;

    private ClientAuthHandler() {}

    public static void handlePrompt(AuthPayloads.S2CAuthPrompt msg, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            Minecraft mc = Minecraft.getInstance();
            // Updating the open screen keeps its listener and avoids saving an auth screen as the
            // screen to restore.
            if (mc.screen instanceof AuthScreen existing) {
                existing.updateState(msg.registered(), msg.remainingSeconds(), msg.error());
            } else {
                savedConnectScreen = mc.screen;
                mc.setScreen(new AuthScreen(ctx.listener(), msg.registered(), msg.remainingSeconds(), msg.error()));
            }
        });
    }

    public static void handleSuccess(AuthPayloads.S2CAuthSuccess msg, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            Minecraft mc = Minecraft.getInstance();
            // In a world the screen just closes; otherwise restore the screen shown before the prompt
            if (mc.level != null) {
                mc.setScreen(null);
            } else {
                mc.setScreen(savedConnectScreen);
            }
            // Cleared so a later success cannot restore a stale screen.
            savedConnectScreen = null;
        });
    }
}
