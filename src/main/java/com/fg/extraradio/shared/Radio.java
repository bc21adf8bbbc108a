/*
 * Immutable description of one radio. The constructor rejects a null dimension, id, url or facing,
 * and any radius, fade start or volume outside its range, so every Radio that exists holds valid
 * values.
 */
package com.fg.extraradio.shared;

import java.util.Objects;

public record Radio(String dimension, long pos, String id, String url, int radius, int fadeStartPercent, int volume, boolean playing, RadioFacing facing) {
	public static final int MAX_VOLUME = 10;
	public static final int DEFAULT_FADE_START_PERCENT = 75;

	public Radio {
		Objects.requireNonNull(dimension, "dimension");
		Objects.requireNonNull(id, "id");
		Objects.requireNonNull(url, "url");
		Objects.requireNonNull(facing, "facing");
		// Fade start (0 to 100) and volume (0 to MAX_VOLUME) fit in one byte, which the codec
		// relies on when it writes them.
		if (radius < 8 || radius > 256) {
			throw new IllegalArgumentException("Radio radius must be from 8 to 256");
		} else if (fadeStartPercent < 0 || fadeStartPercent > 100) {
			throw new IllegalArgumentException("Fade start percent must be from 0 to 100");
		} else if (volume < 0 || volume > MAX_VOLUME) {
			throw new IllegalArgumentException("Radio volume must be from 0 to " + MAX_VOLUME);
		}
	}
}
