/*
 * Carries an opaque byte array on the shared radio channel. Its codec writes the bytes as they are
 * and, on reading, takes the whole rest of the buffer as one payload. RadioPacketCodec interprets
 * the contents.
 */
package com.fg.extraradio.client;

import com.fg.extraradio.shared.RadioPacketCodec;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record RadioPayload(byte[] data) implements CustomPacketPayload {
    public static final Type<RadioPayload> TYPE = new Type<>(
            Identifier.parse(RadioPacketCodec.CHANNEL)
    );

    /**
     * No length prefix is written, because the reader consumes every readable byte. The payload
     * must therefore be the last thing in its buffer.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, RadioPayload> CODEC = StreamCodec.of(
            (buffer, payload) -> buffer.writeBytes(payload.data),
            buffer -> {
                int size = buffer.readableBytes();

                // Rejected before allocation; exactly MAX_PACKET_BYTES is still accepted.
                if (size > RadioPacketCodec.MAX_PACKET_BYTES) {
                    throw new IllegalArgumentException("Radio packet is too large");
                }

                byte[] data = new byte[size];
                buffer.readBytes(data);

                return new RadioPayload(data);
            }
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        // The single static TYPE ties every instance to the channel id from RadioPacketCodec.
        return TYPE;
    }
}
