/*
 * Reads and writes a 10-byte blob reference that ends at start + local: a type byte, a 3-byte
 * offset stored in 256-byte units, a 4-byte size and a 2-byte index.
 */
package com.valsalia.sql.paradox;

import com.valsalia.bytes.ByteUtils;

class BlobReference {
	short type;
	long offset;
	long size;
	int index;

	protected void readFrom(byte bytes[], int start, int local) {
		// With start 100 and local 25, the reference occupies bytes 115 to 124.
		int off = start + (local - 10);
		type = ByteUtils.toUnsigned(bytes[off]);
		off++;
		offset = ByteUtils.readLong(bytes, off, 3) << 8;
		off += 3;
		size = ByteUtils.readLong(bytes, off, 4);
		off += 4;
		index = ByteUtils.readInt(bytes, off, 2);
	}

	protected void writeTo(byte bytes[], int start, int local) {
		int off = start + (local - 10);
		ByteUtils.writeNumber(type, bytes, off, 1);
		off++;
		ByteUtils.writeNumber(offset >>> 8, bytes, off, 3);
		off += 3;
		ByteUtils.writeNumber(size, bytes, off, 4);
		off += 4;
		ByteUtils.writeNumber(index, bytes, off, 2);
	}
}
