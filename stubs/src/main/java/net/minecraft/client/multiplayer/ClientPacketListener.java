// Stands in for the client's connection: payloads go to the server stand-in, and its replies wait for the next tick.
package net.minecraft.client.multiplayer;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.ByteBufUtil;
import io.netty.buffer.Unpooled;

import java.util.ArrayDeque;
import java.util.Queue;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.protocol.common.ServerboundCustomPayloadPacket;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public final class ClientPacketListener {
    private final MinecraftServer server;
    private final Queue<Inbound> inbound = new ArrayDeque<>();

    public ClientPacketListener(MinecraftServer server) {
        this.server = server;
    }

    public boolean hasChannel(CustomPacketPayload.Type<?> type) {
        return server.hasChannel(type.id());
    }

    /**
     * This encodes with the registered codec and hands the bytes straight to the in-process server
     * instead of a network connection.
     */
    public void send(ServerboundCustomPayloadPacket packet) {
        CustomPacketPayload payload = packet.payload();
        ByteBuf buffer = Unpooled.buffer();
        PayloadRegistrar.CHANNELS.get(payload.type().id()).codec().encode(new RegistryFriendlyByteBuf(buffer), payload);
        server.receive(ByteBufUtil.getBytes(buffer));
    }

    public void queue(Identifier channel, byte[] data) {
        inbound.add(new Inbound(channel, data));
    }

    public void handleQueued() {
        for (Inbound packet; (packet = inbound.poll()) != null; ) {
            PayloadRegistrar.Channel channel = PayloadRegistrar.CHANNELS.get(packet.channel());
            if (channel != null) {
                RegistryFriendlyByteBuf buffer = new RegistryFriendlyByteBuf(Unpooled.wrappedBuffer(packet.data()));
                channel.clientHandler().handle(channel.codec().decode(buffer), this);
            }
        }
    }

    private record Inbound(Identifier channel, byte[] data) {
    }
}
