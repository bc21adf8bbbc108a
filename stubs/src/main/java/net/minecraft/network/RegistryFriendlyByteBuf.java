// Stands in for the game's packet buffer; hands on to a netty ByteBuf.
package net.minecraft.network;

import io.netty.buffer.ByteBuf;

public final class RegistryFriendlyByteBuf {
    private final ByteBuf buffer;

    public RegistryFriendlyByteBuf(ByteBuf buffer) {
        this.buffer = buffer;
    }

    public void writeBytes(byte[] bytes) {
        buffer.writeBytes(bytes);
    }

    public int readableBytes() {
        return buffer.readableBytes();
    }

    public void readBytes(byte[] bytes) {
        buffer.readBytes(bytes);
    }
}
