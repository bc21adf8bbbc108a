/*
 * Turns the sealed Packet records into byte arrays and back, using DataOutputStream and
 * DataInputStream. Each packet holds a version byte, then an opcode byte, then fields in a fixed
 * order for its type. encode and decode must keep that order in step, and writeRadio and readRadio
 * share the layout of a Radio. Both directions refuse payloads over MAX_PACKET_BYTES. decode also
 * turns wrong versions, unknown opcodes, truncated or trailing bytes and values the records refuse
 * into IOException.
 */
package com.fg.extraradio.shared;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public final class RadioPacketCodec {
	public static final String CHANNEL = "extraradio:main";
	/**
	 * Written as the first byte; decode refuses any packet whose first byte differs.
	 */
	public static final int PROTOCOL_VERSION = 6;

	public static final int MAX_PACKET_BYTES = 16384;
	public static final int MAX_URL_LENGTH = 2048;
	/**
	 * Both sides check this limit, so decode never sizes a list from an unchecked count.
	 */
	private static final int MAX_RADIOS = 8192;
	public static final int OP_SNAPSHOT = 1;
	public static final int OP_RADIO = 2;
	public static final int OP_REQUEST = 3;
	public static final int OP_STREAM_STATE = 4;
	public static final int OP_START_STREAM = 5;
	public static final int OP_PING = 6;
	public static final int OP_MESSAGE = 7;
	public static final int OP_GUIDE = 8;

	private RadioPacketCodec() {
	}

	/**
	 * The target is an in-memory buffer, and any IOException, for example writeUTF meeting a
	 * string longer than 65535 encoded bytes, is rethrown unchecked. The size limit is checked
	 * only after the whole packet is built.
	 */
	public static byte[] encode(Packet packet) {
		Objects.requireNonNull(packet, "packet");
		var output = new ByteArrayOutputStream();

		try(var data = new DataOutputStream(output)) {
			data.writeByte(PROTOCOL_VERSION);

			if (packet instanceof SnapshotPacket snapshot) {
				// This check comes before anything is written, so encode never produces a count
				// that decode would reject.
				if (snapshot.radios().size() > MAX_RADIOS) {
					throw new IllegalArgumentException("Too many radios in one snapshot");
				}

				data.writeByte(OP_SNAPSHOT);
				data.writeInt(snapshot.radios().size());

				for (var radio : snapshot.radios()) {
					writeRadio(data, radio);
				}
			} else if (packet instanceof RadioPacket radioPacket) {
				data.writeByte(OP_RADIO);
				writeRadio(data, radioPacket.radio());
			} else if (packet instanceof RequestRadioPacket request) {
				data.writeByte(OP_REQUEST);
				data.writeUTF(request.dimension());
				data.writeLong(request.pos());
			} else if (packet instanceof StreamStatePacket streamState) {
				data.writeByte(OP_STREAM_STATE);
				writeRadio(data, streamState.radio());
				data.writeBoolean(streamState.streamAvailable());
			} else if (packet instanceof StartStreamPacket start) {
				data.writeByte(OP_START_STREAM);
				data.writeUTF(start.dimension());
				data.writeLong(start.pos());
				data.writeUTF(start.url());
				data.writeInt(start.volume());
				data.writeBoolean(start.playing());
			} else if (packet instanceof PingPacket) {
				data.writeByte(OP_PING);
			} else if (packet instanceof MessagePacket message) {
				data.writeByte(OP_MESSAGE);
				data.writeUTF(message.message());
			} else if (packet instanceof GuidePacket guide) {
				data.writeByte(OP_GUIDE);
				data.writeUTF(guide.url());
			} else {
				throw new IllegalArgumentException("Unknown radio packet: " + packet.getClass());
			}
		} catch (IOException exception) {
			throw new UncheckedIOException(exception);
		}

		// A snapshot can pass the MAX_RADIOS check and still go over this byte limit, so large
		// snapshots fail here.
		var bytes = output.toByteArray();
		if (bytes.length > MAX_PACKET_BYTES) {
			throw new IllegalArgumentException("Radio packet is too large");
		}

		return bytes;
	}

	public static Packet decode(byte[] bytes) throws IOException {
		Objects.requireNonNull(bytes, "bytes");
		// Checked before parsing, so oversized input is refused without reading any of it.
		if (bytes.length > MAX_PACKET_BYTES) {
			throw new IOException("Radio packet is too large");
		}

		var input = new ByteArrayInputStream(bytes);

		try(var data = new DataInputStream(input)) {
			var version = data.readUnsignedByte();
			if (version != PROTOCOL_VERSION) {
				throw new IOException("Unsupported radio protocol version: " + version);
			}

			var opcode = data.readUnsignedByte();

			// Record constructors, such as Radio's range checks, throw IllegalArgumentException;
			// it is wrapped so that callers only deal with IOException.
			try {
				Packet packet = switch (opcode) {
					case OP_SNAPSHOT -> {
						var count = data.readInt();
						if (count < 0 || count > MAX_RADIOS) {
							throw new IOException("Invalid radio count: " + count);
						}

						var radios = new ArrayList<Radio>(count);

						for (var i = 0; i < count; i++) {
							radios.add(readRadio(data));
						}

						yield new SnapshotPacket(radios);
					}
					case OP_RADIO -> new RadioPacket(readRadio(data));
					// Java evaluates constructor arguments left to right, so these reads take the
					// fields in the order encode wrote them.
					case OP_REQUEST -> new RequestRadioPacket(data.readUTF(), data.readLong());
					case OP_STREAM_STATE -> new StreamStatePacket(readRadio(data), data.readBoolean());
					case OP_START_STREAM ->
							new StartStreamPacket(data.readUTF(), data.readLong(), data.readUTF(), data.readInt(), data.readBoolean());
					case OP_PING -> new PingPacket();
					case OP_MESSAGE -> new MessagePacket(data.readUTF());
					case OP_GUIDE -> new GuidePacket(data.readUTF());
					default -> throw new IOException("Unknown radio opcode: " + opcode);
				};

				// ByteArrayInputStream reports exactly how many bytes are unread, so anything left
				// after a complete packet fails decoding.
				if (input.available() != 0) {
					throw new IOException("Trailing bytes in radio packet");
				}
				return packet;
			} catch (IllegalArgumentException exception) {
				throw new IOException("Invalid radio packet", exception);
			}
		}
	}

	private static void writeRadio(DataOutputStream data, Radio radio) throws IOException {
		data.writeUTF(radio.dimension());
		data.writeLong(radio.pos());
		data.writeUTF(radio.id());
		data.writeUTF(radio.url());
		data.writeInt(radio.radius());
		// These fit in one byte because of Radio's ranges; readRadio reads them back as unsigned
		// values.
		data.writeByte(radio.fadeStartPercent());
		data.writeByte(radio.volume());
		data.writeBoolean(radio.playing());
		// The facing goes over the wire as its ordinal, so the order of the RadioFacing constants
		// is part of the format.
		data.writeByte(radio.facing().ordinal());
	}

	private static Radio readRadio(DataInputStream data) throws IOException {
		var dimension = data.readUTF();
		var pos = data.readLong();
		var id = data.readUTF();
		var url = data.readUTF();
		var radius = data.readInt();
		var fadeStartPercent = data.readUnsignedByte();
		var volume = data.readUnsignedByte();
		var playing = data.readBoolean();
		var facingOrdinal = data.readUnsignedByte();

		// Other ranges are left to the Radio constructor; only the facing index needs checking
		// here, to avoid indexing past the array.
		if (facingOrdinal >= RadioFacing.values().length) {
			throw new IOException("Invalid radio facing: " + facingOrdinal);
		}

		return new Radio(dimension, pos, id, url, radius, fadeStartPercent, volume, playing, RadioFacing.values()[facingOrdinal]);
	}

	public sealed interface Packet permits SnapshotPacket, RadioPacket, RequestRadioPacket, StreamStatePacket, StartStreamPacket, PingPacket, MessagePacket, GuidePacket {
	}

	public record SnapshotPacket(List<Radio> radios) implements Packet {
		public SnapshotPacket {
			// List.copyOf gives an unmodifiable list and throws on a null list or null elements.
			radios = List.copyOf(radios);
		}
	}

	public record RadioPacket(Radio radio) implements Packet {
		public RadioPacket {
			Objects.requireNonNull(radio, "radio");
		}
	}

	public record RequestRadioPacket(String dimension, long pos) implements Packet {
		public RequestRadioPacket {
			Objects.requireNonNull(dimension, "dimension");
		}
	}

	public record StreamStatePacket(Radio radio, boolean streamAvailable) implements Packet {
		public StreamStatePacket {
			Objects.requireNonNull(radio, "radio");
		}
	}

	public record StartStreamPacket(String dimension, long pos, String url, int volume, boolean playing) implements Packet {
		public StartStreamPacket {
			Objects.requireNonNull(dimension, "dimension");
			Objects.requireNonNull(url, "url");
		}
	}

	public record PingPacket() implements Packet {
	}

	public record MessagePacket(String message) implements Packet {
		public MessagePacket {
			Objects.requireNonNull(message, "message");
		}
	}

	public record GuidePacket(String url) implements Packet {
		public GuidePacket {
			Objects.requireNonNull(url, "url");
			// On decode, a URL that is too long surfaces as IOException through the
			// IllegalArgumentException wrapper.
			if (url.length() > MAX_URL_LENGTH) {
				throw new IllegalArgumentException("Guide URL is too long");
			}
		}
	}
}
