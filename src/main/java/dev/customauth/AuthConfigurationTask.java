/*
 * For each connecting player this runs one configuration step. It checks whether the name already
 * has a stored account and opens the connection's timeout session. It then sends the client a
 * prompt with that flag, the full timeout and an empty error.
 */
package dev.customauth;

import java.util.function.Consumer;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.network.protocol.configuration.ServerConfigurationPacketListener;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.network.ConfigurationTask;
import net.neoforged.neoforge.network.configuration.ICustomConfigurationTask;

/**
 * Назначается только если клиент объявил канал prompt при рукопожатии.
 */
public record AuthConfigurationTask(
        ServerConfigurationPacketListener listener,
        String username
) implements ICustomConfigurationTask {

    /**
     * The submit handler passes this type to finishCurrentTask to end the step.
     */
    public static final ConfigurationTask.Type TYPE =
            new ConfigurationTask.Type(ResourceLocation.fromNamespaceAndPath("customauth", "auth_task"));

    @Override
    public void run(Consumer<CustomPacketPayload> consumer) {
        boolean registered = AuthStorage.isRegistered(username);
        // The session must exist before the prompt goes out, since a submit that finds no session
        // disconnects the player.
        CustomAuthMod.startSessionTimer(listener, username);
        consumer.accept(new AuthPayloads.S2CAuthPrompt(registered, CustomAuthMod.TIMEOUT_SECONDS, ""));
    }

    @Override
    public ConfigurationTask.Type type() {
        return TYPE;
    }
}
