/*
 * Keeps the client's copy of the radios the server announces and turns each decoded packet into
 * state changes, jukebox re-renders, screen updates or a new guide link. onClientTick spots level
 * switches, pings the server until the first radio data arrives, and passes all known radios to
 * SoundManager every tick. Login, logout and any level change all go through reset, which clears
 * every map and flag. facingsByPos mirrors only radios in the current dimension, and RadioModels
 * reads it when it draws jukeboxes.
 */
package com.fg.extraradio.client;

import com.fg.extraradio.shared.Radio;
import com.fg.extraradio.shared.RadioFacing;
import com.fg.extraradio.shared.RadioPacketCodec;

import java.io.IOException;
import java.net.URI;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.network.protocol.common.ServerboundCustomPayloadPacket;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;

final class RadioManager {
    /**
     * Holds radios from every dimension. The key pairs the dimension id with the packed position,
     * so equal coordinates in two dimensions stay apart.
     */
    private static final Map<PositionKey, Radio> radios = new HashMap<>();
    /**
     * A position listed here makes the jukebox there draw as a radio with this facing. Positions
     * with no entry draw as plain jukeboxes.
     */
    private static final Map<Long, RadioFacing> facingsByPos = new ConcurrentHashMap<>();
    private static final SoundManager soundManager = new SoundManager();

    /**
     * Compared by identity on each tick, so any new level object, including null, triggers a
     * reset.
     */
    private static ClientLevel currentLevel;
    private static int tickCount;
    private static boolean syncReceived;
    private static URI guideUri;

    private RadioManager() {
    }

    static RadioFacing getFacing(BlockPos pos) {
        return facingsByPos.get(pos.asLong());
    }

    static URI getGuideUri() {
        return guideUri;
    }

    static void handlePacket(byte[] data) {
        RadioPacketCodec.Packet packet;

        try {
            // Malformed data is dropped silently and leaves all state as it was.
            packet = RadioPacketCodec.decode(data);
        } catch (IOException | IllegalArgumentException exception) {
            return;
        }

        if (packet instanceof RadioPacketCodec.SnapshotPacket snapshotPacket) {
            // The positions shown before the snapshot are kept and merged with those after it.
            // Jukeboxes that lost a radio and jukeboxes that gained one are then both redrawn.
            Set<Long> affected = new HashSet<>(facingsByPos.keySet());

            radios.clear();
            facingsByPos.clear();

            for (Radio radio : snapshotPacket.radios()) {
                addRadio(radio);
            }

            affected.addAll(facingsByPos.keySet());
            affected.forEach(RadioManager::refreshJukebox);
            syncReceived = true;
            return;
        }

        if (packet instanceof RadioPacketCodec.RadioPacket radioPacket) {
            addRadio(radioPacket.radio());
            syncReceived = true;
            return;
        }

        if (packet instanceof RadioPacketCodec.RequestRadioPacket requestPacket) {
            // The entry is removed whatever its dimension, but facings and re-renders apply only
            // to the current dimension, because only that dimension is mirrored there.
            radios.remove(new PositionKey(requestPacket.dimension(), requestPacket.pos()));

            if (requestPacket.dimension().equals(currentDimension())) {
                facingsByPos.remove(requestPacket.pos());
                refreshJukebox(requestPacket.pos());
            }

            return;
        }

        if (packet instanceof RadioPacketCodec.StreamStatePacket streamPacket) {
            Radio radio = streamPacket.radio();

            // For an unavailable stream, the stored copy has an empty url and is not playing. All
            // other fields are kept.
            addRadio(
                    streamPacket.streamAvailable()
                            ? radio
                            : new Radio(
                            radio.dimension(),
                            radio.pos(),
                            radio.id(),
                            "",
                            radio.radius(),
                            radio.fadeStartPercent(),
                            radio.volume(),
                            false,
                            radio.facing()
                    )
            );

            // The screen receives the packet's own radio, not the stripped copy. An open
            // RadioScreen for the same radio is updated in place, and otherwise a new RadioScreen
            // replaces whatever screen is showing.
            if (streamPacket.radio().dimension().equals(currentDimension())) {
                Minecraft minecraft = Minecraft.getInstance();

                if (minecraft.gui.screen() instanceof RadioScreen screen
                        && screen.isSameRadio(streamPacket.radio())) {
                    screen.applyState(streamPacket.radio(), streamPacket.streamAvailable());
                } else {
                    minecraft.gui.setScreen(new RadioScreen(streamPacket.radio(), streamPacket.streamAvailable()));
                }
            }

            return;
        }

        if (packet instanceof RadioPacketCodec.MessagePacket messagePacket) {
            // With no RadioScreen open, the message is discarded.
            if (Minecraft.getInstance().gui.screen() instanceof RadioScreen screen) {
                screen.restoreSaved(messagePacket.message());
            }

            return;
        }

        if (packet instanceof RadioPacketCodec.GuidePacket guidePacket) {
            // A URL that fails validation sets guideUri to null, dropping any earlier value.
            guideUri = parseUri(guidePacket.url());
        }
    }

    /**
     * Only an absolute http or https URI with a host passes. A relative path, a mailto URI or an
     * http URI with no host gives null, and so does text that URI.create rejects.
     */
    private static URI parseUri(String value) {
        try {
            URI uri = URI.create(value);
            String scheme = uri.getScheme();

            if (scheme == null
                    || (!scheme.equalsIgnoreCase("http") && !scheme.equalsIgnoreCase("https"))
                    || uri.getHost() == null) {
                return null;
            }

            return uri;
        } catch (IllegalArgumentException exception) {
            return null;
        }
    }

    /**
     * Returns false without sending when there is no connection or the server never opened the
     * optional channel. The packet is encoded by the shared codec and wrapped in a RadioPayload.
     */
    static boolean sendRequest(RadioPacketCodec.Packet packet) {
        Minecraft minecraft = Minecraft.getInstance();

        if (minecraft.getConnection() == null
                || !minecraft.getConnection().hasChannel(RadioPayload.TYPE)) {
            return false;
        }

        minecraft.getConnection().send(
                new ServerboundCustomPayloadPacket(
                        new RadioPayload(RadioPacketCodec.encode(packet))
                )
        );

        return true;
    }

    static void onClientTick(ClientTickEvent.Post event) {
        Minecraft minecraft = Minecraft.getInstance();

        if (minecraft.level != currentLevel) {
            reset();
            currentLevel = minecraft.level;
        }

        if (minecraft.level == null
                || minecraft.player == null
                || minecraft.getConnection() == null) {
            return;
        }

        // Counts only ticks with a level, player and connection present, starting again from 0
        // after every reset. Pings therefore go out on ticks 20, 60, 100 and so on, because (60 -
        // 20) % 40 == 0.
        tickCount++;

        // Until the server has sent radio data, ask for it every 40 ticks after the first 20.
        if (!syncReceived
                && tickCount >= 20
                && (tickCount - 20) % 40 == 0) {
            sendRequest(new RadioPacketCodec.PingPacket());
        }

        // SoundManager is given radios from every dimension together with the current dimension id
        // and the player's position.
        soundManager.update(
                radios.values(),
                currentDimension(),
                minecraft.player.position(),
                minecraft.options
        );
    }

    static void onLoggingIn(ClientPlayerNetworkEvent.LoggingIn event) {
        reset();
        // If no level exists yet, this stores null, and the first tick with a level resets again.
        currentLevel = Minecraft.getInstance().level;
    }

    static void onLoggingOut(ClientPlayerNetworkEvent.LoggingOut event) {
        reset();
        currentLevel = null;
    }

    private static void addRadio(Radio radio) {
        // A radio at an existing key replaces the old entry.
        radios.put(new PositionKey(radio.dimension(), radio.pos()), radio);

        if (radio.dimension().equals(currentDimension())) {
            facingsByPos.put(radio.pos(), radio.facing());
            refreshJukebox(radio.pos());
        }
    }

    private static String currentDimension() {
        ClientLevel level = Minecraft.getInstance().level;

        return level == null
                ? ""
                : level.dimension().identifier().toString();
    }

    private static void refreshJukebox(long packedPos) {
        ClientLevel level = Minecraft.getInstance().level;

        if (level == null) {
            return;
        }

        BlockPos pos = BlockPos.of(packedPos);

        // Unloaded chunks and blocks that are not jukeboxes are skipped. The >> 4 turns block
        // coordinates into section coordinates, rounding down: x = 17 gives section 1 and x = -1
        // gives section -1.
        if (!level.hasChunkAt(pos)
                || !level.getBlockState(pos).is(Blocks.JUKEBOX)) {
            return;
        }

        level.setSectionDirtyWithNeighbors(
                pos.getX() >> 4,
                pos.getY() >> 4,
                pos.getZ() >> 4
        );
    }

    private static void reset() {
        // Positions are copied before clearing so that jukeboxes that showed a radio are redrawn
        // as plain ones.
        Set<Long> affected = new HashSet<>(facingsByPos.keySet());

        radios.clear();
        facingsByPos.clear();
        affected.forEach(RadioManager::refreshJukebox);
        soundManager.clear();

        tickCount = 0;
        syncReceived = false;
        guideUri = null;
    }

    /**
     * A record, so two keys with the same dimension and position are equal and hash alike.
     */
    private record PositionKey(String dimension, long pos) {
    }
}
