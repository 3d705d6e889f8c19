// Stand-in for Minecraft's Connection: one end of an in-memory link that carries payloads as bytes.
package net.minecraft.network;

import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.neoforge.common.extensions.ICommonPacketListener;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public class Connection {
    // The payloads this side has registered; the other end sees them as this side's channels.
    public final PayloadRegistrar channels = new PayloadRegistrar();
    private Connection peer;
    private ICommonPacketListener listener;
    private volatile Component disconnectedReason;

    public static void link(Connection first, Connection second) {
        first.peer = second;
        second.peer = first;
    }

    public void setListener(ICommonPacketListener listener) {
        this.listener = listener;
    }

    public boolean isConnected() {
        return disconnectedReason == null;
    }

    public Component getDisconnectedReason() {
        return disconnectedReason;
    }

    // Closes both ends with the same reason.
    public void disconnect(Component reason) {
        if (isConnected()) {
            disconnectedReason = reason;
            peer.disconnectedReason = reason;
        }
    }

    public boolean hasChannel(CustomPacketPayload.Type<?> type) {
        return peer.channels.has(type.id());
    }

    // Encoded with this side's codec, decoded with the other side's and handed to its handler.
    public void send(CustomPacketPayload payload) {
        if (!isConnected()) {
            return;
        }
        FriendlyByteBuf buf = new FriendlyByteBuf();
        channels.encode(buf, payload);
        ICommonPacketListener receiver = peer.listener;
        // Delivered at once on the calling thread, unlike Minecraft's Connection, which sends
        // through a Netty channel.
        peer.channels.receive(payload.type().id(), buf, () -> receiver);
    }
}
