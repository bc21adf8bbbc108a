// Stands in for NeoForge's payload registrar: keeps each channel's version, codec and client handler.
package net.neoforged.neoforge.network.registration;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

public final class PayloadRegistrar {
    public static final Map<Identifier, Channel> CHANNELS = new HashMap<>();

    private final String version;
    private boolean optional;

    public PayloadRegistrar(String version) {
        this.version = version;
    }

    public PayloadRegistrar optional() {
        optional = true;
        return this;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public <T extends CustomPacketPayload> PayloadRegistrar playBidirectional(CustomPacketPayload.Type<T> type, StreamCodec<? super RegistryFriendlyByteBuf, T> codec,
            IPayloadHandler<T> serverHandler, IPayloadHandler<T> clientHandler) {
        // The server handler is dropped here, whereas NeoForge keeps both handlers and calls the
        // one for the receiving side.
        CHANNELS.put(type.id(), new Channel(version, optional, (StreamCodec) codec, (IPayloadHandler) clientHandler));
        return this;
    }

    public record Channel(String version, boolean optional, StreamCodec<RegistryFriendlyByteBuf, CustomPacketPayload> codec,
            IPayloadHandler<CustomPacketPayload> clientHandler) {
    }
}
