/*
 * Each client tick, update picks the radios playing a link in the player's dimension and within
 * their radius, derives a gain from volume, distance fade and records volume, and keeps one Stream
 * per wanted key. Each Stream reads its link on a daemon thread, where JLayer's Player decodes it
 * into a GainDevice that scales samples by the latest gain and writes them to a Java Sound line.
 * The tick thread reaches a running stream only through its gain, its failed flag and close. A
 * failed stream is not retried until its radio stops being wanted.
 */
package com.fg.extraradio.client;

import com.fg.extraradio.shared.Radio;
import com.mojang.logging.LogUtils;

import java.io.InputStream;
import java.net.URI;
import java.net.URLConnection;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.SourceDataLine;

import javazoom.jl.decoder.Decoder;
import javazoom.jl.decoder.JavaLayerException;
import javazoom.jl.player.AudioDevice;
import javazoom.jl.player.Player;
import net.minecraft.client.Options;
import net.minecraft.core.BlockPos;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.phys.Vec3;

import org.slf4j.Logger;

/**
 * Plays one stream for each radio the player can hear. Streams are read and decoded on their own
 * threads; the client tick only sets their gain, opens and closes them.
 */
final class SoundManager {
    private static final Logger LOGGER = LogUtils.getLogger();
    /**
     * Applies both to connecting and to each read, so a link that sends nothing for ten seconds
     * ends its stream with an exception and the stream is marked failed.
     */
    private static final int TIMEOUT_MILLIS = 10000;

    /**
     * Owned by the client tick thread: only update and clear read or change it.
     */
    private final Map<StreamKey, Stream> streams = new HashMap<>();
    // Streams that failed stay here, and are not opened again, until they are no longer wanted.
    private final Set<StreamKey> failed = new HashSet<>();

    void update(Collection<Radio> radios, String dimension, Vec3 position, Options options) {
        float recordsVolume = options.getFinalSoundSourceVolume(SoundSource.RECORDS);
        Map<StreamKey, Float> wanted = new HashMap<>();

        for (Radio radio : radios) {
            // A radio that is stopped, has no link or is in another dimension is not wanted, so
            // any stream it had is closed below.
            if (!radio.playing() || radio.url().isEmpty() || !radio.dimension().equals(dimension)) {
                continue;
            }

            BlockPos pos = BlockPos.of(radio.pos());
            // Measured to the centre of the block: for a radio at 0,64,0 and a player at
            // 12.5,64.5,0.5 the distance is 12.
            double distance = position.distanceTo(new Vec3(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5));

            if (distance > radio.radius()) {
                continue;
            }

            // Full volume up to fadeStartPercent of the radius, then linearly down to 0 at the radius.
            double fadeStart = radio.radius() * radio.fadeStartPercent() / 100.0;
            // With radius 16 and fadeStartPercent 50, fadeStart is 8 and a distance of 12 gives
            // (16 - 12) / (16 - 8) = 0.5. The check above keeps the distance within the radius, so
            // fade stays between 0 and 1, and at 100 percent fadeStart equals the radius, so the
            // first branch is always taken and nothing is divided by zero.
            double fade = distance <= fadeStart ? 1.0 : (radio.radius() - distance) / (radio.radius() - fadeStart);
            float gain = (float) (radio.volume() / (double) Radio.MAX_VOLUME * recordsVolume * fade);
            // The link is part of the key, so changing a radio's link closes its old stream below
            // and opens a new one.
            wanted.put(new StreamKey(radio.dimension(), radio.pos(), radio.url()), gain);
        }

        // A failed stream is closed, dropped and remembered in failed; an unwanted one is closed
        // and dropped; only a working, wanted stream is kept.
        streams.entrySet().removeIf(entry -> {
            if (entry.getValue().failed) {
                failed.add(entry.getKey());
            } else if (wanted.containsKey(entry.getKey())) {
                return false;
            }

            entry.getValue().close();
            return true;
        });
        // Forgetting failures for keys that are no longer wanted lets a radio that left range,
        // stopped or changed its link be tried again when it returns.
        failed.retainAll(wanted.keySet());

        wanted.forEach((key, gain) -> {
            if (!failed.contains(key)) {
                // A new key starts its thread in the Stream constructor; an existing stream only
                // gets the new gain, which its decoder thread reads on its next write.
                streams.computeIfAbsent(key, Stream::new).device.gain = gain;
            }
        });
    }

    /**
     * Closes every stream without waiting for its thread; the thread ends at its next write, when
     * it finds the device closed.
     */
    void clear() {
        streams.values().forEach(Stream::close);
        streams.clear();
        failed.clear();
    }

    /**
     * A stream is the same while its radio keeps the same place and link.
     */
    private record StreamKey(String dimension, long pos, String url) {
    }

    private static final class Stream implements Runnable {
        private final StreamKey key;
        private final GainDevice device = new GainDevice();
        /**
         * Set by the stream's own thread and read by update on the tick thread.
         */
        private volatile boolean failed;

        private Stream(StreamKey key) {
            this.key = key;
            // A daemon thread, so an open stream does not keep the JVM alive.
            Thread thread = new Thread(this, "ExtraRadio stream " + key.url());
            thread.setDaemon(true);
            thread.start();
        }

        @Override
        public void run() {
            try {
                URLConnection connection = URI.create(key.url()).toURL().openConnection();
                connection.setConnectTimeout(TIMEOUT_MILLIS);
                connection.setReadTimeout(TIMEOUT_MILLIS);

                try (InputStream input = connection.getInputStream()) {
                    // Player opens the device with its decoder, then blocks while it decodes
                    // frames and passes them to device.write, until the input ends or a write
                    // throws.
                    new Player(input, device).play();
                }
            } catch (Exception exception) {
                // Closing the device makes the next write throw, so only errors that happen while
                // the device is still open are logged and mark the stream failed.
                if (device.isOpen()) {
                    LOGGER.warn("Radio stream {} failed", key.url(), exception);
                    failed = true;
                }
            }
        }

        private void close() {
            device.close();
        }
    }

    /**
     * Plays decoded samples through Java Sound, each scaled by the gain that update sets.
     */
    private static final class GainDevice implements AudioDevice {
        /**
         * Written by update on the tick thread and read for every sample on the decoder thread.
         */
        private volatile float gain;
        private Decoder decoder;
        private SourceDataLine line;
        private boolean open = true;

        @Override
        public synchronized void open(Decoder decoder) {
            this.decoder = decoder;
        }

        @Override
        public synchronized boolean isOpen() {
            return open;
        }

        @Override
        public void write(short[] samples, int offs, int len) throws JavaLayerException {
            SourceDataLine target = line();
            // Two bytes per sample, low byte first: with gain 0.5 a sample of 1000 becomes 500,
            // written as 0xF4 then 0x01.
            byte[] bytes = new byte[len * 2];

            for (int i = 0; i < len; i++) {
                int sample = Math.round(samples[offs + i] * gain);
                bytes[i * 2] = (byte) sample;
                bytes[i * 2 + 1] = (byte) (sample >> 8);
            }

            target.write(bytes, 0, bytes.length);
        }

        /**
         * Opened on the first write because the format comes from the decoder, which Player
         * supplies through open.
         */
        private synchronized SourceDataLine line() throws JavaLayerException {
            if (!open) {
                throw new JavaLayerException("Radio stream closed");
            }

            if (line == null) {
                // Signed and little-endian, matching the byte order that write builds.
                AudioFormat format = new AudioFormat(decoder.getOutputFrequency(), 16, decoder.getOutputChannels(), true, false);

                try {
                    line = AudioSystem.getSourceDataLine(format);
                    line.open(format);
                    line.start();
                } catch (LineUnavailableException | IllegalArgumentException exception) {
                    // Keeps no half-opened line; the exception ends Player.play, and since the
                    // device is still open the stream is marked failed.
                    line = null;
                    throw new JavaLayerException("No audio line", exception);
                }
            }

            return line;
        }

        @Override
        public synchronized void close() {
            // Holds the same lock as line(), so once this returns no write can open a new line and
            // every later write throws.
            open = false;

            if (line != null) {
                line.close();
            }
        }

        @Override
        public void flush() {
            SourceDataLine target = line;

            if (target != null) {
                target.drain();
            }
        }

        @Override
        public int getPosition() {
            SourceDataLine target = line;
            // Microseconds to milliseconds; 0 until the first write has opened a line.
            return target == null ? 0 : (int) (target.getMicrosecondPosition() / 1000);
        }
    }
}
