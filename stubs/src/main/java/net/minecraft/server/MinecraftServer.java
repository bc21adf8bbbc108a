// Stands in for the game server with the radio plugin, in process, speaking through RadioPacketCodec.
package net.minecraft.server;

import com.fg.extraradio.shared.Radio;
import com.fg.extraradio.shared.RadioFacing;
import com.fg.extraradio.shared.RadioPacketCodec;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public final class MinecraftServer {
    private static final Identifier CHANNEL = Identifier.parse(RadioPacketCodec.CHANNEL);

    public final List<RadioPacketCodec.Packet> received = new ArrayList<>();
    public String refusal;
    public boolean offline;
    private final boolean plugin;
    private final Map<String, Map<Long, BlockState>> blocks = new HashMap<>();
    private final Map<String, Map<Long, Radio>> radios = new LinkedHashMap<>();
    private String guide = "";
    private int placed;
    private ClientPacketListener client;

    public MinecraftServer(boolean plugin) {
        this.plugin = plugin;
    }

    public void connect(ClientPacketListener client) {
        this.client = client;
    }

    public boolean hasChannel(Identifier channel) {
        return plugin && channel.equals(CHANNEL);
    }

    public Map<Long, BlockState> blocks(String dimension) {
        return blocks.computeIfAbsent(dimension, key -> new HashMap<>());
    }

    private Map<Long, Radio> radios(String dimension) {
        return radios.computeIfAbsent(dimension, key -> new LinkedHashMap<>());
    }

    /**
     * Puts a jukebox there and makes it a radio, facing the player or the stored facing name.
     */
    public void place(String dimension, BlockPos pos, String facing, float playerYaw) {
        blocks(dimension).put(pos.asLong(), Blocks.JUKEBOX.defaultBlockState());
        Radio radio = new Radio(dimension, pos.asLong(), "radio-" + ++placed, "", 32, Radio.DEFAULT_FADE_START_PERCENT, 5, false,
                facing == null ? RadioFacing.facingPlayer(playerYaw) : RadioFacing.fromStoredName(facing));
        radios(dimension).put(pos.asLong(), radio);
        send(new RadioPacketCodec.RadioPacket(radio));
    }

    public void use(String dimension, BlockPos pos) {
        Radio radio = radios(dimension).get(pos.asLong());
        if (radio != null) {
            send(new RadioPacketCodec.StreamStatePacket(radio, !offline));
        }
    }

    public void remove(String dimension, BlockPos pos) {
        if (radios(dimension).remove(pos.asLong()) != null) {
            send(new RadioPacketCodec.RequestRadioPacket(dimension, pos.asLong()));
        }
    }

    public void guide(String url) {
        guide = url;
        send(new RadioPacketCodec.GuidePacket(url));
    }

    public void receive(byte[] data) {
        RadioPacketCodec.Packet packet;
        try {
            packet = RadioPacketCodec.decode(data);
        } catch (IOException exception) {
            // Data that cannot be decoded is dropped without a reply and is not recorded in
            // received.
            return;
        }
        received.add(packet);
        if (packet instanceof RadioPacketCodec.PingPacket) {
            send(new RadioPacketCodec.SnapshotPacket(radios.values().stream().flatMap(map -> map.values().stream()).toList()));
            if (!guide.isEmpty()) {
                send(new RadioPacketCodec.GuidePacket(guide));
            }
        } else if (packet instanceof RadioPacketCodec.StartStreamPacket start) {
            Radio radio = radios(start.dimension()).get(start.pos());
            // A refusal that has been set is sent once as the message and then cleared, so only
            // the next start request is refused.
            if (radio == null || refusal != null) {
                send(new RadioPacketCodec.MessagePacket(refusal != null ? refusal : "Здесь нет радио"));
                refusal = null;
                return;
            }
            Radio updated = new Radio(radio.dimension(), radio.pos(), radio.id(), start.url(), radio.radius(), radio.fadeStartPercent(),
                    start.volume(), start.playing(), radio.facing());
            radios(start.dimension()).put(start.pos(), updated);
            send(new RadioPacketCodec.StreamStatePacket(updated, !offline));
        }
    }

    private void send(RadioPacketCodec.Packet packet) {
        // Packets sent before connect or with the plugin off are dropped rather than queued.
        if (plugin && client != null) {
            client.queue(CHANNEL, RadioPacketCodec.encode(packet));
        }
    }
}
