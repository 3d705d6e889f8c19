// Stand-in for NeoForge's ICommonPacketListener: one side's end of a connection and its main thread.
package net.neoforged.neoforge.common.extensions;

import java.util.concurrent.Executor;

import net.minecraft.network.Connection;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public interface ICommonPacketListener {
    Connection getConnection();

    Executor getMainThreadEventLoop();

    default void send(CustomPacketPayload payload) {
        getConnection().send(payload);
    }

    default void disconnect(Component reason) {
        getConnection().disconnect(reason);
    }

    default boolean hasChannel(CustomPacketPayload.Type<?> type) {
        return getConnection().hasChannel(type);
    }
}
