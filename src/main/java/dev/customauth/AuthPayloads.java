/*
 * Declares the three custom packets of the login exchange, each with its channel id and a stream
 * codec that writes fields in the order given to the composite. The server sends a prompt: whether
 * the name is registered, the seconds left, and an error text that is empty on the first prompt.
 * The client answers with a password and its confirmation, and the server ends with a success
 * packet.
 */
package dev.customauth;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public final class AuthPayloads {

    private AuthPayloads() {}

    public record S2CAuthPrompt(boolean registered, int remainingSeconds, String error)
            implements CustomPacketPayload {
        public static final CustomPacketPayload.Type<S2CAuthPrompt> TYPE =
                new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("customauth", "prompt"));
        /**
         * Field order here is the wire order, so client and server must use the same codec to
         * decode correctly.
         */
        public static final StreamCodec<FriendlyByteBuf, S2CAuthPrompt> CODEC = StreamCodec.composite(
                ByteBufCodecs.BOOL, S2CAuthPrompt::registered,
                ByteBufCodecs.VAR_INT, S2CAuthPrompt::remainingSeconds,
                ByteBufCodecs.STRING_UTF8, S2CAuthPrompt::error,
                S2CAuthPrompt::new);

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    public record C2SAuthSubmit(String password, String confirmPassword) implements CustomPacketPayload {
        public static final CustomPacketPayload.Type<C2SAuthSubmit> TYPE =
                new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("customauth", "submit"));
        /**
         * The confirmation is compared only for names not yet registered; on login the server
         * ignores it.
         */
        public static final StreamCodec<FriendlyByteBuf, C2SAuthSubmit> CODEC = StreamCodec.composite(
                ByteBufCodecs.STRING_UTF8, C2SAuthSubmit::password,
                ByteBufCodecs.STRING_UTF8, C2SAuthSubmit::confirmPassword,
                C2SAuthSubmit::new);

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    public record S2CAuthSuccess(boolean ok) implements CustomPacketPayload {
        public static final CustomPacketPayload.Type<S2CAuthSuccess> TYPE =
                new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("customauth", "success"));
        /**
         * A plain ByteBuf codec is enough because the only field is a boolean.
         */
        public static final StreamCodec<ByteBuf, S2CAuthSuccess> CODEC = StreamCodec.composite(
                ByteBufCodecs.BOOL, S2CAuthSuccess::ok,
                S2CAuthSuccess::new);

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }
}
