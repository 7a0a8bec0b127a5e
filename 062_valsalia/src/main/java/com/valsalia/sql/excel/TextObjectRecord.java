/*
 * Reads and writes a text record whose string is spread over continuation chunks, each starting
 * with a flags byte in which bit 0 set means two-byte characters. Parsing takes the code page,
 * text length and offset-table size from the fixed header, reads characters across chunks until
 * the length is reached, then reads the remaining bytes as pairs of offsets. writeBody emits the
 * header, then the string split into pieces of at most ctx.chunkLimit bytes with the flags byte
 * repeated, then the offset pairs.
 */
package com.valsalia.sql.excel;

import java.sql.SQLException;

class TextObjectRecord extends WritableRecord {

	private int codePage;
	protected String value;
	private int[] leftOffsets;
	private int[] rightOffsets;

	protected TextObjectRecord(int header, byte[] data, com.valsalia.core.ByteArrayVector others)
			throws SQLException {
		super(header);
		codePage = com.valsalia.global.ByteCodec.readUnsigned(data, 0, 2);
		int length = com.valsalia.global.ByteCodec.readUnsigned(data, 10, 2);
		int bytes4OffsetTable = com.valsalia.global.ByteCodec.readUnsigned(data, 12, 2);
		// Bytes past the 18-byte header go in front of the caller's others vector as the first
		// chunk, so the vector is changed in place.
		if (data.length > 18) {
			others.insert(0, com.valsalia.global.ArrayUtil.copyRange(data, 18, data.length - 18));
		}
		StringBuffer buf = new StringBuffer(length);
		int index = 0;
		for (; index < others.getSize(); ++index) {
			int pos;
			byte[] arr = others.getElement(index);
			byte flags = arr[0];
			pos = 1;
			while (pos < arr.length && buf.length() < length) {
				try {
					if ((flags & 1) == 0) {
						buf.append((char) (arr[pos] & 255));
						++pos;
						continue;
					}
					buf.append((char) com.valsalia.global.ByteCodec.readUnsigned(arr, pos, 2));
					pos += 2;
				} catch (ArrayIndexOutOfBoundsException ex) {
					throw com.valsalia.global.ErrorFactory.create(
							"Failed to read enough data for string value in SST record.",
							139264);
				}
			}
			if (buf.length() == length) {
				// Bytes left after the last character become their own element after this chunk,
				// so the offset-table loop starts there.
				if (pos < arr.length) {
					others.insert(index + 1, com.valsalia.global.ArrayUtil
							.copyRange(arr, pos, arr.length - pos));
				}
				++index;
				break;
			}
		}
		value = buf.toString();
		// Each offset entry is four bytes, so 16 bytes give four left and four right values.
		leftOffsets = new int[bytes4OffsetTable / 4];
		rightOffsets = new int[bytes4OffsetTable / 4];
		if (bytes4OffsetTable > 0) {
			com.valsalia.global.SerialBuffer to = new com.valsalia.global.SerialBuffer(bytes4OffsetTable);
			for (; index < others.getSize(); ++index) {
				to.write(others.getElement(index));
			}
			int off = 0;
			for (int k = 0; k < bytes4OffsetTable / 4; ++k) {
				leftOffsets[k] = to.getUnsignedLittleEndian(off, 2);
				off += 2;
				rightOffsets[k] = to.getUnsignedLittleEndian(off, 2);
				off += 2;
			}
		}
	}

	protected TextObjectRecord(String v) {
		super(438);
		codePage = 530;
		value = v;
		leftOffsets = new int[0];
		rightOffsets = new int[0];
	}

	protected final void writeBody(com.valsalia.global.SerialBuffer out, WriteContext ctx) {
		int end;

		out.appendShortLittleEndian(438);
		out.appendShortLittleEndian(18);
		out.appendShortLittleEndian(codePage);
		byte[] dummy = new byte[8];
		out.write(dummy);
		out.appendShortLittleEndian(value.length());
		out.appendShortLittleEndian(leftOffsets.length * 4);
		dummy = new byte[4];
		out.write(dummy);
		out.size();
		int beg = out.size();
		out.appendShortLittleEndian(60);
		out.appendShortLittleEndian(ctx.recordLimit);
		end = out.size();
		StringUtil.writeUnicodeString(out, value);
		if (out.size() - beg > ctx.chunkLimit) {
			// split the string into CONTINUE records, repeating the option flags byte
			int data_size = 0;
			byte flags = out.byteAt(end + 2);
			if (flags == 0) {
				++data_size;
			} else {
				data_size += 2;
			}
			int len;
			// len - 3 covers the two bytes before the flags byte and the flags byte itself, so
			// with two-byte characters the first piece holds whole characters: chunkLimit 10 gives
			// len 6, which is cut to 5.
			if (end - beg + data_size > ctx.chunkLimit) {
				len = 0;
			} else {
				len = ctx.chunkLimit - (end - beg);
				if ((flags == 1) && (len - 3) % 2 != 0) {
					--len;
				}
			}
			out.putShortLittleEndian(beg + 2, end + len - beg - 4);
			beg = end + len;
			if (len != 0) {
				out.insertByte(beg, flags);
			}
			// Inserting both shorts at beg in reverse order puts 60 ahead of the size field for
			// the next piece.
			out.insertShort(beg, ctx.recordLimit);
			out.insertShort(beg, 60);
			while (out.size() - beg > ctx.chunkLimit) {
				len = ctx.chunkLimit;
				// Past the continuation header and the flags byte the char data is kept even too.
				if ((flags == 1) && (len - 5) % 2 != 0) {
					--len;
					out.putShortLittleEndian(beg + 2, len - 4);
				}
				beg = beg + len;
				out.insertByte(beg, flags);
				out.insertShort(beg, ctx.recordLimit);
				out.insertShort(beg, 60);
			}
		}
		// The final piece's size field is patched to the bytes actually left.
		if (out.size() > beg) {
			out.putShortLittleEndian(beg + 2, out.size() - beg - 4);
		}
		// Offset pairs go out in pieces of at most recordLimit bytes, so 3 pairs with recordLimit
		// 8 give pieces of 8 and 4 bytes; an empty table still writes one empty header.
		if (leftOffsets.length == 0) {
			out.appendShortLittleEndian(60);
			out.appendShortLittleEndian(0);
		} else {
			for (int j = 0; j < leftOffsets.length;) {
				int size = (leftOffsets.length - j) * 4;
				if (size > ctx.recordLimit) {
					size = ctx.recordLimit;
				}
				out.appendShortLittleEndian(60);
				out.appendShortLittleEndian(size);
				for (int k = 0; k < size / 4; ++k) {
					out.appendShortLittleEndian(leftOffsets[j + k]);
					out.appendShortLittleEndian(rightOffsets[j + k]);
				}
				j += size / 4;
			}
		}
	}

}
