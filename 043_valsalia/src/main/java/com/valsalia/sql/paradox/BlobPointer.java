/*
 * Parses and writes tables of 6-byte blob pointers. Each entry holds a type byte (2 or 3) and a
 * 3-byte offset counted in 256-byte units. The size is two bytes in 4096-byte units for type 3, or
 * one byte in 16-byte units for type 2. readEntries fills an ObjectList, and writeEntries
 * serialises such a list back into a byte array.
 */
package com.valsalia.sql.paradox;

import com.valsalia.bytes.ByteUtils;
import com.valsalia.global.ObjectList;

class BlobPointer {
	static final byte TYPE_LARGE = 3;
	static final byte TYPE_SMALL = 2;
	byte type;
	long offset;
	long size;

	BlobPointer() {
	}

	private static void readEntry(ObjectList dst, byte src[], int srcOffset) {
		// A slot with any other type byte, or with a size of zero, adds nothing to dst, but
		// readEntries still steps over its 6 bytes.
		if (src[srcOffset] != 3 && src[srcOffset] != 2)
			return;
		BlobPointer pointer = new BlobPointer();
		pointer.type = src[srcOffset];
		// A stored offset of 3 gives byte offset 768.
		pointer.offset = ByteUtils.readInt(src, srcOffset + 1, 3) * 256;
		if (src[srcOffset] == 3)
			pointer.size = ByteUtils.readInt(src, srcOffset + 4, 2) * 4096;
		else
			pointer.size = ByteUtils.readInt(src, srcOffset + 4, 1) * 16;
		if (pointer.size > 0L)
			dst.add(pointer);
	}

	static void readEntries(int count, ObjectList dst, byte src[], int srcOffset) {
		for (int i = 0; i < count; i++) {
			readEntry(dst, src, srcOffset);
			srcOffset += 6;
		}

	}

	static int writeEntries(int count, byte dst[], int dstOffset, ObjectList entries, int index) {
		// At most count pointers from entries[index] onward are written, fewer when the list runs
		// out, and the number written is returned.
		if (entries.size() - index < count)
			count = entries.size() - index;
		for (int i = index; i < index + count; i++) {
			BlobPointer pointer = (BlobPointer) entries.get(i);
			dst[dstOffset] = pointer.type;
			// Offsets and sizes are divided back into their units, so any remainder is dropped.
			ByteUtils.writeNumber(pointer.offset / 256L, dst, dstOffset + 1, 3);
			if (dst[dstOffset] == 3)
				ByteUtils.writeNumber(pointer.size / 4096L, dst, dstOffset + 4, 2);
			else
				ByteUtils.writeNumber(pointer.size / 16L, dst, dstOffset + 4, 1);
			dstOffset += 6;
		}

		return count;
	}
}
