package com.valsalia.global;

/**
 * Byte entries laid end to end in one array, with where each starts; a null entry takes no room.
 * Written from its callers (ByteArrayList.toBuffer, cached by BinaryColumn).
 */
public class DataBuffer {
	public final byte[] data;
	/** offsets[i] is where entry i starts; offsets[count] is the end. */
	public final int[] offsets;

	public DataBuffer(byte[][] entries) {
		offsets = new int[entries.length + 1];
		for (int i = 0; i < entries.length; i++) {
			offsets[i + 1] = offsets[i] + (entries[i] == null ? 0 : entries[i].length);
		}
		data = new byte[offsets[entries.length]];
		for (int i = 0; i < entries.length; i++) {
			if (entries[i] != null) {
				System.arraycopy(entries[i], 0, data, offsets[i], entries[i].length);
			}
		}
	}
}
