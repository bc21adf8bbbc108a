package com.fg.extraradio.client;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/**
 * Carries raw bytes; RadioPacketCodec does the decoding.
 */
public record RadioPayload(byte[] data) implements CustomPacketPayload {
    public static final Type<RadioPayload> TYPE = new Type<>(
            Identifier.parse("extraradio:main")
    );

    public static final StreamCodec<RegistryFriendlyByteBuf, RadioPayload> CODEC = StreamCodec.of(
            (buffer, payload) -> buffer.writeBytes(payload.data),
            buffer -> {
                // The payload takes every remaining byte of the buffer.
                int size = buffer.readableBytes();

                // Rejected before allocation; exactly 16384 bytes is still accepted.
                if (size > 16384) {
                    throw new IllegalArgumentException("Radio packet is too large");
                }

                byte[] data = new byte[size];
                buffer.readBytes(data);

                return new RadioPayload(data);
            }
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
