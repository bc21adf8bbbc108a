/*
 * Client-only mod entry point that wires the radio feature into the game. It hooks payload
 * registration and the two model-baking steps onto the mod event bus. It hooks the login, logout
 * and per-tick handlers onto the game event bus, so RadioManager and RadioModels get every event
 * they depend on.
 */
package com.fg.extraradio.client;

import com.fg.extraradio.shared.RadioPacketCodec;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;

@Mod(value = ExtraRadio.MOD_ID, dist = {Dist.CLIENT})
public final class ExtraRadio {
    public static final String MOD_ID = "extraradio";

    public ExtraRadio(IEventBus bus) {
        bus.addListener(this::registerPayloads);
        bus.addListener(RadioModels::registerStandaloneModels);
        bus.addListener(RadioModels::wrapBakedModels);

        NeoForge.EVENT_BUS.addListener(RadioManager::onLoggingIn);
        NeoForge.EVENT_BUS.addListener(RadioManager::onLoggingOut);
        NeoForge.EVENT_BUS.addListener(RadioManager::onClientTick);
    }

    private void registerPayloads(RegisterPayloadHandlersEvent event) {
        // The channel version string is the shared protocol number. optional() lets a connection
        // go ahead even when the other side lacks the channel. One handler ignores its packets,
        // and the other passes the raw payload bytes to RadioManager.handlePacket.
        event.registrar(Integer.toString(RadioPacketCodec.PROTOCOL_VERSION))
                .optional()
                .playBidirectional(
                        RadioPayload.TYPE,
                        RadioPayload.CODEC,
                        (packet, context) -> {
                        },
                        (packet, context) -> RadioManager.handlePacket(packet.data())
                );
    }
}
