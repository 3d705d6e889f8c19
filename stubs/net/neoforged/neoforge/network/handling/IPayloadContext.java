// Stand-in for NeoForge's IPayloadContext: what a payload handler may do with the end that received it.
package net.neoforged.neoforge.network.handling;

import net.minecraft.network.Connection;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.network.protocol.configuration.ServerConfigurationPacketListener;
import net.minecraft.server.network.ConfigurationTask;
import net.neoforged.neoforge.common.extensions.ICommonPacketListener;

public interface IPayloadContext {
    ICommonPacketListener listener();

    default Connection connection() {
        return listener().getConnection();
    }

    default void reply(CustomPacketPayload payload) {
        listener().send(payload);
    }

    default void disconnect(Component reason) {
        listener().disconnect(reason);
    }

    /**
     * Returns nothing here, where NeoForge returns a CompletableFuture for the queued work.
     */
    default void enqueueWork(Runnable work) {
        listener().getMainThreadEventLoop().execute(work);
    }

    default void finishCurrentTask(ConfigurationTask.Type type) {
        ((ServerConfigurationPacketListener) listener()).finishCurrentTask(type);
    }
}
