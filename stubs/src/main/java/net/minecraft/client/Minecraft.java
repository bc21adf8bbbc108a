// Stands in for the game client: its GUI, level, player, options and connection, and the client tick.
package net.minecraft.client;

import java.util.Map;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.block.dispatch.BlockStateModel;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.common.NeoForge;

public final class Minecraft {
    private static final Minecraft INSTANCE = new Minecraft();

    public final Gui gui = new Gui(this);
    public final Font font = new Font();
    public final Options options = new Options();
    public final KeyboardHandler keyboardHandler = new KeyboardHandler();
    public Map<BlockState, BlockStateModel> blockModels = Map.of();
    public ClientLevel level;
    public LocalPlayer player;
    private MinecraftServer server;
    private ClientPacketListener connection;

    public static Minecraft getInstance() {
        return INSTANCE;
    }

    public ClientPacketListener getConnection() {
        return connection;
    }

    public void join(MinecraftServer server) {
        this.server = server;
        connection = new ClientPacketListener(server);
        server.connect(connection);
        player = new LocalPlayer();
        setLevel("minecraft:overworld");
        NeoForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingIn());
    }

    public void leave() {
        NeoForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut());
        gui.setScreen(null);
        connection = null;
        level = null;
        player = null;
    }

    public void setLevel(String dimension) {
        level = new ClientLevel(new ResourceKey(Identifier.parse(dimension)), server.blocks(dimension));
    }

    /**
     * This stub's tick only handles queued packets and posts ClientTickEvent.Post, unlike the
     * game's tick, which also updates the level, GUI and player.
     */
    public void tick() {
        if (connection != null) {
            connection.handleQueued();
        }
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
    }
}
