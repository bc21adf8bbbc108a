/*
 * Checks that eight kinds of RadioPacketCodec packet survive a round trip, that malformed input is
 * refused, and the ranges that Radio and RadioFacing enforce.
 */
package com.fg.extraradio.shared;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.IOException;
import java.util.List;

import org.junit.jupiter.api.Test;

class RadioPacketCodecTest {
	private static final Radio RADIO = radio(32, 75, 5);

	private static Radio radio(int radius, int fadeStartPercent, int volume) {
		return new Radio("minecraft:overworld", -123456789L, "radio-1", "https://radio.example/live", radius, fadeStartPercent, volume, true, RadioFacing.WEST);
	}

	@Test
	void everyPacketSurvivesEncodeAndDecode() throws IOException {
		for (RadioPacketCodec.Packet packet : List.of(
				new RadioPacketCodec.SnapshotPacket(List.of(RADIO, radio(8, 0, 0))),
				new RadioPacketCodec.RadioPacket(RADIO),
				new RadioPacketCodec.RequestRadioPacket("minecraft:the_nether", -5L),
				new RadioPacketCodec.StreamStatePacket(RADIO, false),
				new RadioPacketCodec.StartStreamPacket("minecraft:overworld", 7L, "http://radio.example/a.mp3", 10, true),
				new RadioPacketCodec.PingPacket(),
				new RadioPacketCodec.MessagePacket("Нет прав"),
				new RadioPacketCodec.GuidePacket("https://radio.example/list"))) {
			assertEquals(packet, RadioPacketCodec.decode(RadioPacketCodec.encode(packet)));
		}
	}

	@Test
	void malformedPacketsAreRefused() {
		byte[] radio = RadioPacketCodec.encode(new RadioPacketCodec.RadioPacket(RADIO));
		byte[] badFacing = radio.clone();
		// The last byte of an encoded RadioPacket is the facing and the third from last is the
		// volume; 4 and 11 each lie one past their range.
		badFacing[radio.length - 1] = 4;
		byte[] badVolume = radio.clone();
		badVolume[radio.length - 3] = 11;
		// Another version, an unknown opcode, a trailing byte, too many bytes, a bad facing, a volume out of range.
		for (byte[] bytes : List.of(new byte[] {5, 6}, new byte[] {6, 99}, new byte[] {6, 6, 0}, new byte[16385], badFacing, badVolume)) {
			assertThrows(IOException.class, () -> RadioPacketCodec.decode(bytes));
		}
		// A message too long to encode fails with IllegalArgumentException on encode, not with
		// IOException on decode.
		assertThrows(IllegalArgumentException.class, () -> RadioPacketCodec.encode(new RadioPacketCodec.MessagePacket("x".repeat(20000))));
	}

	@Test
	void radioKeepsItsRanges() {
		// The upper bounds are accepted; each row below is one past a bound: radius 8 to 256, fade
		// 0 to 100 percent, volume 0 to 10.
		radio(256, 100, 10);
		for (int[] values : new int[][] {{7, 75, 5}, {257, 75, 5}, {32, -1, 5}, {32, 101, 5}, {32, 75, -1}, {32, 75, 11}}) {
			assertThrows(IllegalArgumentException.class, () -> radio(values[0], values[1], values[2]));
		}
	}

	@Test
	void facingFollowsYawAndStoredNames() {
		// Yaw 0 faces north, 90 east, 180 south and -90 west, and 359 comes back round to north.
		assertEquals(List.of(RadioFacing.NORTH, RadioFacing.EAST, RadioFacing.SOUTH, RadioFacing.WEST, RadioFacing.NORTH),
				List.of(RadioFacing.facingPlayer(0), RadioFacing.facingPlayer(90), RadioFacing.facingPlayer(180),
						RadioFacing.facingPlayer(-90), RadioFacing.facingPlayer(359)));
		// Stored names ignore case, and an unknown name or null gives NORTH.
		assertEquals(List.of(RadioFacing.SOUTH, RadioFacing.NORTH, RadioFacing.NORTH),
				List.of(RadioFacing.fromStoredName("sOuTh"), RadioFacing.fromStoredName("up"), RadioFacing.fromStoredName(null)));
	}
}
