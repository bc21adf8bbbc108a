/*
 * Runs the mod's client side against the game and loader classes from the stubs folder:
 * ModLoader.load sets the mod up once, and before each test the client leaves any level and joins
 * a new MinecraftServer. Tests place, remove and use radios on the server, post ticks, and click
 * or type on the open screen. They then check the packets the server received, the facings
 * RadioManager reports, the models the level remeshes to and the texts the screen draws. Server
 * answers reach the client only in minecraft.tick, which handles the queued ones, so tests tick
 * between an action and its check.
 */
package com.fg.extraradio.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fg.extraradio.shared.Radio;
import com.fg.extraradio.shared.RadioFacing;
import com.fg.extraradio.shared.RadioPacketCodec;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.ConfirmLinkScreen;
import net.minecraft.client.renderer.block.dispatch.BlockStateModel;
import net.minecraft.client.renderer.block.dispatch.BlockStateModelPart;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.fml.ModLoader;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.ModelEvent;
import net.neoforged.neoforge.client.model.standalone.StandaloneModelKey;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Loading, sync, models, the screen and the station list through the mod as the loader joins it.
 * The radio at POS is out of the player's earshot.
 */
class ClientJobsTest {
    /**
     * The single client that every test shares; join gives it a new connection, player and level
     * before each test.
     */
    private static final Minecraft minecraft = Minecraft.getInstance();
    private static final String OVERWORLD = "minecraft:overworld";
    private static final BlockPos POS = new BlockPos(40, 64, 3);
    private static final String LINK = "http://127.0.0.1/radio.mp3";
    private MinecraftServer server;

    /**
     * Runs once for the class, before any test joins a server.
     */
    @BeforeAll
    static void load() throws Exception {
        ModLoader.load(ExtraRadio.class.getName());
    }

    /**
     * Leaving first posts LoggingOut for the previous test's session, so each test starts with a
     * fresh server and connection.
     */
    @BeforeEach
    void join() {
        if (minecraft.level != null) {
            minecraft.leave();
        }
        server = new MinecraftServer(true);
        minecraft.join(server);
    }

    private static void tick(int ticks) {
        for (int i = 0; i < ticks; i++) {
            minecraft.tick();
        }
    }

    private static BlockStateModelPart part(String model, int rotationY) {
        return new BlockStateModelPart(Identifier.parse(model), rotationY);
    }

    /**
     * Places a radio with no facing at POS, uses it and ticks once so the server's answer reaches
     * the client; the screen tests then find a RadioScreen open.
     */
    private void openScreen() {
        server.place(OVERWORLD, POS, null, 0);
        server.use(OVERWORLD, POS);
        tick(1);
    }

    /**
     * Renders the open screen into a new canvas of the Gui size and returns every string it drew,
     * in order.
     */
    private static List<String> screenTexts() {
        GuiGraphicsExtractor graphics = new GuiGraphicsExtractor(Gui.WIDTH, Gui.HEIGHT);
        minecraft.gui.screen().extractRenderState(graphics, -1, -1, 0.0F);
        return graphics.texts();
    }

    /**
     * A stopped radio with no link, radius 32, fade from 75 percent and volume 5, at the given
     * position and facing.
     */
    private static Radio radio(long pos, RadioFacing facing) {
        return new Radio(OVERWORLD, pos, "radio-9", "", 32, 75, 5, false, facing);
    }

    @Test
    void loadingRegistersChannelAndListenersThatPing() {
        PayloadRegistrar.Channel channel = PayloadRegistrar.CHANNELS.get(Identifier.parse("extraradio:main"));
        assertEquals("6", channel.version());
        assertTrue(channel.optional());
        // Posting the tick alone leaves the server's answers queued: pings at 20, 60 and 100, then none once they arrive.
        for (int i = 0; i < 100; i++) {
            NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
        }
        assertEquals(List.of(new RadioPacketCodec.PingPacket()), server.received.stream().distinct().toList());
        assertEquals(3, server.received.size());
        tick(200);
        assertEquals(3, server.received.size());
    }

    @Test
    void radiosFollowSnapshotRadioAndRequest() {
        BlockPos other = new BlockPos(5, 64, 5);
        server.place(OVERWORLD, POS, "south", 0);
        // The nether radio at the same position is placed and removed before the tick, and the
        // facing asserted afterwards is still the overworld one.
        server.place("minecraft:the_nether", POS, null, 0);
        server.remove("minecraft:the_nether", POS);
        tick(1);
        assertEquals(RadioFacing.SOUTH, RadioManager.getFacing(POS));

        // A packet with an unknown opcode is ignored and changes nothing.
        RadioManager.handlePacket(new byte[] {6, 99});
        assertEquals(RadioFacing.SOUTH, RadioManager.getFacing(POS));

        // A snapshot replaces the whole set: POS is not in it, so it loses its facing.
        RadioManager.handlePacket(RadioPacketCodec.encode(new RadioPacketCodec.SnapshotPacket(List.of(radio(other.asLong(), RadioFacing.WEST)))));
        assertNull(RadioManager.getFacing(POS));
        assertEquals(RadioFacing.WEST, RadioManager.getFacing(other));

        // Setting a level, even to the same dimension, drops the radios known before it, and
        // leaving drops the one placed afterwards.
        minecraft.setLevel(OVERWORLD);
        tick(1);
        assertNull(RadioManager.getFacing(other));
        server.place(OVERWORLD, other, "west", 0);
        tick(1);
        minecraft.leave();
        assertNull(RadioManager.getFacing(other));
    }

    @Test
    void jukeboxRendersRadioAtItsFacing() {
        String[] facings = {"north", "east", "south", "west"};
        for (int i = 0; i < facings.length; i++) {
            server.place(OVERWORLD, new BlockPos(i, 64, 0), facings[i], 0);
        }
        tick(1);
        // Each facing gives the radio model turned a further quarter: north 0, east 90, south 180,
        // west 270.
        assertEquals(Map.of(BlockPos.asLong(0, 64, 0), List.of(part("extraradio:block/radio", 0)),
                BlockPos.asLong(1, 64, 0), List.of(part("extraradio:block/radio", 90)),
                BlockPos.asLong(2, 64, 0), List.of(part("extraradio:block/radio", 180)),
                BlockPos.asLong(3, 64, 0), List.of(part("extraradio:block/radio", 270))), minecraft.level.remesh());
        server.remove(OVERWORLD, new BlockPos(1, 64, 0));
        tick(1);
        // Removing the radio brings back the plain jukebox model at that position.
        assertEquals(List.of(part("minecraft:block/jukebox", 0)), minecraft.level.remesh().get(BlockPos.asLong(1, 64, 0)));

        // No jukebox there, then a jukebox in a chunk that is not loaded.
        RadioManager.handlePacket(RadioPacketCodec.encode(new RadioPacketCodec.RadioPacket(radio(BlockPos.asLong(9, 64, 9), RadioFacing.EAST))));
        server.place(OVERWORLD, new BlockPos(1000, 64, 0), null, 0);
        tick(1);
        assertEquals(Map.of(), minecraft.level.remesh());
    }

    @Test
    void missingFacingModelLeavesJukeboxesPlain() throws Exception {
        ModelEvent.RegisterStandalone standalone = new ModelEvent.RegisterStandalone();
        RadioModels.registerStandaloneModels(standalone);
        Map<StandaloneModelKey<?>, Object> baked = new HashMap<>();
        for (var entry : standalone.models().entrySet()) {
            baked.put(entry.getKey(), entry.getValue().bake());
        }
        // Drops one baked standalone model, the first in iteration order, so every jukebox state
        // must keep its own model.
        baked.remove(standalone.models().keySet().iterator().next());
        BlockStateModel plain = (level, pos, state, random, parts) -> parts.add(part("minecraft:block/jukebox", 0));
        Map<BlockState, BlockStateModel> blockModels = new HashMap<>();
        Blocks.JUKEBOX.getStateDefinition().getPossibleStates().forEach(state -> blockModels.put(state, plain));
        RadioModels.wrapBakedModels(new ModelEvent.ModifyBakingResult(new ModelEvent.BakingResult(baked, blockModels)));
        // The check is by identity: each state still holds the very same plain model, not a
        // wrapper around it.
        assertTrue(blockModels.values().stream().allMatch(model -> model == plain));
    }

    @Test
    void screenSendsSettingsAndShowsTheReply() {
        openScreen();
        RadioScreen screen = assertInstanceOf(RadioScreen.class, minecraft.gui.screen());
        screen.mouseClicked(150, 150);
        screen.charTyped(LINK);
        screen.mouseClicked(235, 165);
        // The send carries the typed link, volume 5 and true.
        assertEquals(new RadioPacketCodec.StartStreamPacket(OVERWORLD, POS.asLong(), LINK, 5, true), server.received.getLast());
        // The first status appears at once; the server's reply replaces it only after a tick, and
        // the same screen stays open.
        assertTrue(screenTexts().contains("Настройки отправлены серверу"));
        tick(1);
        assertSame(screen, minecraft.gui.screen());
        assertTrue(screenTexts().contains("Сохранено на сервере"));
    }

    @Test
    void screenChecksLinksAndSteps() {
        openScreen();
        var screen = minecraft.gui.screen();
        screen.mouseClicked(235, 165);
        // Sending with an empty field is refused on the client.
        assertTrue(screenTexts().contains("Укажите ссылку на поток"));
        screen.mouseClicked(150, 150);
        screen.charTyped("ftp://radio.example/a.mp3");
        screen.mouseClicked(260, 165);
        assertTrue(screenTexts().contains("Нужна ссылка HTTP или HTTPS"));
        screen.mouseClicked(180, 164);
        screen.mouseClicked(150, 150);
        screen.charTyped("http://bad link");
        screen.mouseClicked(260, 165);
        assertTrue(screenTexts().contains("Неверная ссылка"));
        // None of the three refused links reached the server.
        assertEquals(List.of(), server.received);

        // A volume step sends the last sent link, not the text in the field.
        minecraft.keyboardHandler.setClipboard(LINK);
        screen.mouseClicked(180, 174);
        screen.mouseClicked(260, 165);
        screen.mouseClicked(150, 150);
        screen.charTyped("-half-typed");
        for (int i = 0; i < 6; i++) {
            screen.mouseClicked(255, 135);
        }
        // Six packets in all, with volume 10 in the last, the top of Radio's volume range.
        assertEquals(new RadioPacketCodec.StartStreamPacket(OVERWORLD, POS.asLong(), LINK, 10, false), server.received.getLast());
        assertEquals(6, server.received.size());
        screen.mouseClicked(260, 173);
        // The click at 260,173 sends an empty link with the same volume.
        assertEquals(new RadioPacketCodec.StartStreamPacket(OVERWORLD, POS.asLong(), "", 10, false), server.received.getLast());

        // A refusal rolls the volume back to the server's last state.
        tick(1);
        server.refusal = "Нет прав";
        screen.mouseClicked(220, 135);
        tick(1);
        assertTrue(screenTexts().containsAll(List.of("Нет прав", "10")));
    }

    @Test
    void unavailableStreamAndMissingPluginShowTheirStatus() {
        server.offline = true;
        openScreen();
        // With the server's stream offline, this status shows as soon as the screen opens.
        assertTrue(screenTexts().contains("Трансляция отключена сервером"));
        minecraft.gui.screen().mouseClicked(255, 135);
        tick(1);
        assertTrue(screenTexts().contains("Сохранено; трансляция недоступна"));

        minecraft.leave();
        minecraft.join(new MinecraftServer(false));
        minecraft.gui.setScreen(new RadioScreen(radio(POS.asLong(), RadioFacing.NORTH), true));
        minecraft.gui.screen().mouseClicked(255, 135);
        // On a server made with false, a step on a screen opened directly shows that the plugin
        // link is not ready, and the volume stays at 5.
        assertTrue(screenTexts().containsAll(List.of("Связь с плагином пока не готова", "5")));
    }

    @Test
    void stationListOpensTheGuideLink() {
        server.guide("https://radio.example/list");
        openScreen();
        minecraft.gui.screen().mouseClicked(134, 135);
        assertEquals("Open link? https://radio.example/list", assertInstanceOf(ConfirmLinkScreen.class, minecraft.gui.screen()).getTitle().getString());

        server.guide("ftp://radio.example/list");
        // Using the radio again shows the screen with the new guide, and a guide that is not HTTP
        // or HTTPS is not opened.
        server.use(OVERWORLD, POS);
        tick(1);
        minecraft.gui.screen().mouseClicked(134, 135);
        assertTrue(screenTexts().contains("Ссылка на список не настроена сервером"));
    }
}
