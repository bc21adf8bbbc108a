/*
 * Plays a tone MP3, sent every second by a local HTTP server, through a real SoundManager, and
 * checks the raw samples that the audio setup writes to target/radio.raw. Each update deletes the
 * file first, so a file that appears afterwards was written by a stream still playing after that
 * update. Peaks compare loudness near the radio with loudness halfway through the fade, and
 * silence checks cover a player out of range, a stopped radio and another dimension.
 */
package com.fg.extraradio.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fg.extraradio.shared.Radio;
import com.fg.extraradio.shared.RadioFacing;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.Executors;

import net.minecraft.client.Options;
import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

/**
 * stubs/asoundrc writes what is played into target/radio.raw, anew for each stream.
 */
class SoundManagerTest {
    private static final Path SOUND = Path.of("target/radio.raw");
    private static final String OVERWORLD = "minecraft:overworld";

    @Test
    void playsRadiosInRangeFadingWithDistance() throws Exception {
        byte[] tone = SoundManagerTest.class.getResourceAsStream("/tone.mp3").readAllBytes();
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // A live stream: a second of tone each second until the client hangs up.
        server.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, 0);
            try (OutputStream body = exchange.getResponseBody()) {
                while (true) {
                    body.write(tone);
                    body.flush();
                    Thread.sleep(1000);
                }
            } catch (IOException | InterruptedException ignored) {
            }
        });
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/live.mp3";
        // Radius 16, fade from 50 percent, volume 10: full volume out to 8 blocks.
        Radio radio = new Radio(OVERWORLD, BlockPos.asLong(0, 64, 0), "radio-1", url, 16, 50, 10, true, RadioFacing.NORTH);
        // The same key as radio, but not playing.
        Radio stopped = new Radio(OVERWORLD, radio.pos(), "radio-1", url, 16, 50, 10, false, RadioFacing.NORTH);
        SoundManager sound = new SoundManager();
        try {
            // The player at x, 64.5, 0.5 is |x - 0.5| blocks from the block centre: 0 here, 16.2
            // next, beyond the radius, and 12 inside the fade.
            update(sound, radio, OVERWORLD, 0.5);
            int near = peakOfNewStream();
            update(sound, radio, OVERWORLD, 16.7);
            assertSilent();
            // Fading from 8 to 16 blocks: half volume at 12.
            update(sound, radio, OVERWORLD, 12.5);
            int middle = peakOfNewStream();
            // A fade of 0.5 is expected; the bounds 0.4 and 0.6 allow for decoding and rounding.
            assertTrue(middle > near * 0.4 && middle < near * 0.6, near + " near, " + middle + " in the middle of the fade");

            update(sound, stopped, OVERWORLD, 0.5);
            assertSilent();
            update(sound, radio, "minecraft:the_nether", 0.5);
            assertSilent();

            update(sound, radio, OVERWORLD, 0.5);
            // Opening a stream at the same spot again gives exactly the same peak.
            assertEquals(near, peakOfNewStream());
            sound.clear();
            Thread.sleep(300);
            long size = Files.size(SOUND);
            Thread.sleep(1500);
            // After clear the file stops growing: its size 300 ms later equals its size 1.5 s
            // after that.
            assertEquals(size, Files.size(SOUND));
        } finally {
            sound.clear();
            server.stop(0);
        }
    }

    private static void update(SoundManager sound, Radio radio, String dimension, double x) throws IOException {
        Files.deleteIfExists(SOUND);
        sound.update(List.of(radio), dimension, new Vec3(x, 64.5, 0.5), new Options());
    }

    /**
     * Waits for a new stream to write half a second and returns its loudest sample.
     */
    private static int peakOfNewStream() throws Exception {
        // 22050 bytes is 11025 16-bit samples; the wait is at most 100 × 50 ms, five seconds.
        for (int i = 0; i < 100 && (!Files.exists(SOUND) || Files.size(SOUND) < 22050); i++) {
            Thread.sleep(50);
        }
        ShortBuffer samples = ByteBuffer.wrap(Files.readAllBytes(SOUND)).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer();
        int peak = 0;
        while (samples.hasRemaining()) {
            peak = Math.max(peak, Math.abs(samples.get()));
        }
        return peak;
    }

    private static void assertSilent() throws InterruptedException {
        // 1.5 s is longer than the server's one-second pause between tones, so a stream still
        // playing would have written by then.
        Thread.sleep(1500);
        assertFalse(Files.exists(SOUND), "a stream wrote " + SOUND);
    }
}
