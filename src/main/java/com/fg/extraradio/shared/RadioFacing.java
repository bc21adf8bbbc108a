/*
 * Four compass facings that can be picked from a yaw angle or parsed from a stored name, with
 * NORTH as the fallback.
 */
package com.fg.extraradio.shared;

import java.util.Locale;

public enum RadioFacing {
	NORTH,
	EAST,
	SOUTH,
	WEST;

	public static RadioFacing facingPlayer(float yaw) {
		// Yaw 185 rounds to sector 2, giving SOUTH; yaw -90 gives -1, which floorMod turns into 3,
		// WEST.
		int sector = Math.round(yaw / 90.0F);
		return values()[Math.floorMod(sector, values().length)];
	}

	public static RadioFacing fromStoredName(String value) {
		if (value != null) {
			try {
				return valueOf(value.toUpperCase(Locale.ROOT));
			} catch (IllegalArgumentException ignored) {
			}
		}

		return NORTH;
	}
}
