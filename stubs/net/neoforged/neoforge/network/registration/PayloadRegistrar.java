// Stand-in for NeoForge's PayloadRegistrar: keeps each payload id's codec and handler; the ids are the side's channels.
package net.neoforged.neoforge.network.registration;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BiConsumer;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public class PayloadRegistrar {
    private record Channel<T extends CustomPacketPayload>(StreamCodec<? super FriendlyByteBuf, T> codec,
            BiConsumer<T, IPayloadContext> handler) {}

    private final Map<ResourceLocation, Channel<?>> channels = new HashMap<>();

    public <T extends CustomPacketPayload> PayloadRegistrar configurationToClient(CustomPacketPayload.Type<T> type,
            StreamCodec<? super FriendlyByteBuf, T> codec, BiConsumer<T, IPayloadContext> handler) {
        channels.put(type.id(), new Channel<>(codec, handler));
        return this;
    }

    public <T extends CustomPacketPayload> PayloadRegistrar configurationToServer(CustomPacketPayload.Type<T> type,
            StreamCodec<? super FriendlyByteBuf, T> codec, BiConsumer<T, IPayloadContext> handler) {
        // Both directions go into one map here, so an id registered for either side counts as a
        // channel for both, whereas NeoForge keeps the two directions apart.
        return configurationToClient(type, codec, handler);
    }

    public boolean has(ResourceLocation id) {
        return channels.containsKey(id);
    }

    @SuppressWarnings("unchecked")
    public <T extends CustomPacketPayload> void encode(FriendlyByteBuf buf, T payload) {
        ((Channel<T>) channels.get(payload.type().id())).codec().encode(buf, payload);
    }

    public void receive(ResourceLocation id, FriendlyByteBuf buf, IPayloadContext context) {
        receive(channels.get(id), buf, context);
    }

    private static <T extends CustomPacketPayload> void receive(Channel<T> channel, FriendlyByteBuf buf,
            IPayloadContext context) {
        channel.handler().accept(channel.codec().decode(buf), context);
    }
}
