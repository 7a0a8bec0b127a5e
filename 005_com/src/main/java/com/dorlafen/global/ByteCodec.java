/*
 * Static helpers that convert between primitives and fixed-width byte runs in big- and
 * little-endian order, compress and inflate byte arrays with java.util.zip, decode serialized
 * tables of shorts, bytes and strings, and expand backslash escapes. The offset-based readers and
 * writers never check bounds, so callers must pass offsets and widths that fit the buffer. The
 * table readers first try to inflate their input with decompress; when that throws, they parse the
 * bytes as given, walking them with readUnsigned and readShort. Inflate failures surface as
 * SQLException built by SqlErrors, and every Deflater or Inflater is ended in a finally block.
 */
package com.dorlafen.global;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.sql.SQLException;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

public final class ByteCodec {

	/** 大端：将 long 按高到低字节写成 8 字节数组 */
	public static final byte[] longToBytes(long i) {
		byte[] result = new byte[8];
		// The lowest byte goes to the last slot, and each compound >>>= brings the next byte down,
		// so 0x0102030405060708L yields 01 02 03 04 05 06 07 08.
		result[7] = (byte) (i & 0xFF);
		result[6] = (byte) ((i >>>= 8) & 0xFF);
		result[5] = (byte) ((i >>>= 8) & 0xFF);
		result[4] = (byte) ((i >>>= 8) & 0xFF);
		result[3] = (byte) ((i >>>= 8) & 0xFF);
		result[2] = (byte) ((i >>>= 8) & 0xFF);
		result[1] = (byte) ((i >>>= 8) & 0xFF);
		result[0] = (byte) ((i >>>= 8) & 0xFF);
		return result;
	}
	
	/** 大端：将 int 按高到低字节写成 4 字节数组 */
	public static final byte[] intToBytes(int i) {
		byte[] result = new byte[4];
		result[3] = (byte) (i & 0xFF);
		result[2] = (byte) ((i >>>= 8) & 0xFF);
		result[1] = (byte) ((i >>>= 8) & 0xFF);
		result[0] = (byte) ((i >>>= 8) & 0xFF);
		return result;
	}
	
	/** 大端：将 short 按高到低字节写成 2 字节数组 */
	public static final byte[] shortToBytes(short i) {
		byte[] result = new byte[2];
		result[1] = (byte) (i & 0xFF);
		// The short is widened to int for the unsigned shift and narrowed back, and the mask keeps
		// only the high byte, so (short) 0xABCD yields AB CD.
		result[0] = (byte) ((i >>>= 8) & 0xFF);
		return result;
	}

	/** short：1/2字节 快速路径，否则回退到无符号再转 short */
	public static final short readShort(byte[] buf, int offset, int read) {
		// Widths past 2 go through readUnsigned and the cast keeps the low 16 bits, so bytes 01 02
		// 03 with read 3 give 0x0203.
		switch (read) {
		case 1: return (short) (buf[offset] & 0xFF);
		case 2: return (short) ((buf[offset + 1] & 0xFF) + ((buf[offset] & 0xFF) << 8));
		default:
			return (short) readUnsigned(buf, offset, read);
		}
	}
	/** char（无符号 UTF-16） */
	public static final char readChar(byte[] buf, int offset, int read) {
		// Works as readShort does, but the cast to char keeps the result unsigned, so bytes FF FF
		// give 65535 rather than -1.
		switch (read) {
		case 1: return (char) (buf[offset] & 0xFF);
		case 2: return (char) ((buf[offset + 1] & 0xFF) + ((buf[offset] & 0xFF) << 8));
		default: { // 3,4,…
			return (char) readUnsigned(buf, offset, read);
		}
		}
	}
	
	/**
	 * Reads the whole array as one big-endian number; null gives 0, and an empty array also gives
	 * 0 through the default loop.
	 */
	public static final int readUnsignedAll(byte[] value) {
		if (value == null) return 0;
		return readUnsigned(value, 0, value.length);
	}

	/** 大端：读取 read 个字节为 int */
	public static final int readUnsigned(byte[] buf, int offset, int read) {
		switch (read) {
		case 1:  return buf[offset] & 0xFF;
		case 2:  return (buf[offset + 1] & 0xFF) + ((buf[offset] & 0xFF) << 8);
		case 3:  return (buf[offset + 2] & 0xFF) + ((buf[offset + 1] & 0xFF) << 8) + ((buf[offset] & 0xFF) << 16);
		case 4:  return (buf[offset + 3] & 0xFF) + ((buf[offset + 2] & 0xFF) << 8) + ((buf[offset + 1] & 0xFF) << 16) + ((buf[offset] & 0xFF) << 24);
		// For other widths each byte is shifted in from the right; bytes beyond the fourth push
		// earlier ones out of the int, so only the last four count, and a width of 0 returns 0.
		default: {
			int ret = 0;
			for (int i = offset, len = offset + read; i < len; ++i) {
				ret = (ret << 8) + (buf[i] & 0xFF);
			}
			return ret;
		}
		}
	}

	/** 大端：读取整个数组为 long，null 返回 0 */
	public static final long readLongAll(byte[] value) {
		if (value == null) return 0;
		return readLongBE(value, 0, value.length);
	}
	/** 大端：读取 read 个字节为 long */
	public static final long readLongBE(byte[] buf, int offset, int read) {
		if (read == 8) {
			// Masking with 0xFFL widens each byte to long before shifting, so shifts of 32 or more
			// are not reduced modulo 32 as they would be on an int.
			return (buf[offset + 7] & 0xFFL)
					+ ((buf[offset + 6] & 0xFFL) << 8)
					+ ((buf[offset + 5] & 0xFFL) << 16)
					+ ((buf[offset + 4] & 0xFFL) << 24)
					+ ((buf[offset + 3] & 0xFFL) << 32)
					+ ((buf[offset + 2] & 0xFFL) << 40)
					+ ((buf[offset + 1] & 0xFFL) << 48)
					+ ((buf[offset    ] & 0xFFL) << 56);
		} else {
			// For widths other than 8 the loop builds the value byte by byte: width 3 over 01 02
			// 03 gives 0x010203, and past 8 bytes only the last 8 remain.
			long ret = 0;
			for (int i = offset, len = offset + read; i < len; ++i) {
				ret = (ret << 8) + (buf[i] & 0xFF);
			}
			return ret;
		}
	}

	/** 大端：按高到低字节写入 i 的 width 个字节 */
	public static final void writeIntBE(int i, byte[] buf, int offset, int width) {
		switch (width) {
		case 1:
			buf[offset] = (byte) i;
			break;
		case 2:
			buf[offset] = (byte) (i >>> 8);
			buf[offset + 1] = (byte) i;
			break;
		case 3:
			buf[offset] = (byte) (i >>> 16);
			buf[offset + 1] = (byte) (i >>> 8);
			buf[offset + 2] = (byte) i;
			break;
		case 4:
			buf[offset] = (byte) (i >>> 24);
			buf[offset + 1] = (byte) (i >>> 16);
			buf[offset + 2] = (byte) (i >>> 8);
			buf[offset + 3] = (byte) i;
			break;
		default: { // 5,6,…
			// The loop fills from the last slot backwards; once the four bytes of i are used up
			// the unsigned shift leaves 0, so width 6 for 0x01020304 writes 00 00 01 02 03 04.
			for (int p = offset + width - 1; p >= offset; --p)  {
				buf[p] = (byte) (i & 0xFF);
				i >>>= 8;
			}
		}
		}
	}

	/** 大端：按高到低字节写入 i 的 width 个字节（常用 8） */
	public static final void writeLongBE(long i, byte[] buf, int offset, int width) {
		if (width == 8) {
			buf[offset] = (byte) (i >>> 56);
			buf[offset + 1] = (byte) (i >>> 48);
			buf[offset + 2] = (byte) (i >>> 40);
			buf[offset + 3] = (byte) (i >>> 32);
			buf[offset + 4] = (byte) (i >>> 24);
			buf[offset + 5] = (byte) (i >>> 16);
			buf[offset + 6] = (byte) (i >>> 8);
			buf[offset + 7] = (byte) i;
		} else {
			// Widths below 8 keep only the low bytes of i, and widths above 8 pad the front with
			// zeros.
			for (int p = offset + width - 1; p >= offset; --p) {
				buf[p] = (byte) (i & 0xFF);
				i >>>= 8;
			}
		}
	}

	/** 字节转无符号值 */
	public static final short toUnsignedShort(byte x) {
		// Masking keeps the byte's bits as a value from 0 to 255, so byte -1 becomes 255.
		return (short) (x & 0x00FF);
	}
	/** 小端：读取 read 个字节为 long */
	public static final long readLongLE(byte[] buf, int offset, int read) {
		if (read == 8) {
			long v =
				(buf[offset] & 0xFFL) +
			    ((buf[offset + 1] & 0xFFL) << 8)  +
			    ((buf[offset + 2] & 0xFFL) << 16) +
			    ((buf[offset + 3] & 0xFFL) << 24) +
			    ((buf[offset + 4] & 0xFFL) << 32) +
			    ((buf[offset + 5] & 0xFFL) << 40) +
			    ((buf[offset + 6] & 0xFFL) << 48) +
			    ((buf[offset + 7] & 0xFFL) << 56);
			return v;
		} else {
			long ret = 0;
			// Walks from the last byte back to the first, so the byte at offset ends up least
			// significant; bytes 01 02 with read 2 give 0x0201.
			for (int i = offset + read - 1; i >= offset ; --i) {
				ret = (ret << 8) + toUnsignedShort(buf[i]);
			}
			return ret;
		}
	}
	
	/**
	 * This is the little-endian counterpart of readUnsigned: the byte at offset is least
	 * significant, and for widths past 4 the loop keeps only the first four bytes.
	 */
	public static final int readUnsignedLE(byte[] buf, int offset, int read) {
		switch (read) {
		case 1: return (buf[offset] & 0xFF);
		case 2: return (buf[offset] & 0xFF) + ((buf[offset + 1] & 0xFF) << 8);
		case 3: return (buf[offset] & 0xFF) + ((buf[offset + 1] & 0xFF) << 8) + ((buf[offset + 2] & 0xFF) << 16);
		case 4: return (buf[offset] & 0xFF) + ((buf[offset + 1] & 0xFF) << 8) + ((buf[offset + 2] & 0xFF) << 16) + ((buf[offset + 3] & 0xFF) << 24);
		default: {
			int ret = 0;
			for (int p = offset + read - 1; p >= offset; --p) {
				ret = (ret << 8) + toUnsignedShort(buf[p]);
			}
			return ret;
		}
		}
	}

	/**
	 * Writes the low byte first; the unsigned shift of the widened short brings the high byte down
	 * for the second slot.
	 */
	public static final byte[] shortToBytesLE(short value) {
		byte[] result = new byte[2];
		result[0] = (byte) (value & 0xFF);
		value >>>= 8;
		result[1] = (byte) (value & 0xFF);
		value >>>= 8;
		return result;
	}
	/**
	 * This mirrors intToBytes, so 0x01020304 yields 04 03 02 01.
	 */
	public static final byte[] intToBytesLE(int value) {
		byte[] result = new byte[4];
		result[0] = (byte) (value & 0xFF);
		value >>>= 8;
		result[1] = (byte) (value & 0xFF);
		value >>>= 8;
		result[2] = (byte) (value & 0xFF);
		value >>>= 8;
		result[3] = (byte) (value & 0xFF);
		return result;
	}
	/**
	 * The low byte comes first, and after the eighth byte every bit of value has been written.
	 */
	public static final byte[] longToBytesLE(long value) {
		byte[] result = new byte[8];
		result[0] = (byte) (value & 0xFF);
		value >>>= 8;
		result[1] = (byte) (value & 0xFF);
		value >>>= 8;
		result[2] = (byte) (value & 0xFF);
		value >>>= 8;
		result[3] = (byte) (value & 0xFF);
		value >>>= 8;
		result[4] = (byte) (value & 0xFF);
		value >>>= 8;
		result[5] = (byte) (value & 0xFF);
		value >>>= 8;
		result[6] = (byte) (value & 0xFF);
		value >>>= 8;
		result[7] = (byte) (value & 0xFF);
		return result;
	}

	/**
	 * Writes the high byte of value at offset and the low byte after it, so the array needs two
	 * free slots from offset.
	 */
	public static final void writeShortBE( short value, byte[] result, int offset) {
		byte[] mm = result;
		mm[offset] = (byte) (value >>> 8);
		mm[offset + 1] = (byte) (value);
	}
	
	/** 小端：按低到高字节写入 i 的 width 个字节 */
	public static final void writeIntLE(int i, byte[] buf, int offset, int width) {
		switch (width) {
		case 1:
			buf[offset] = (byte) i;
			break;
		case 2:
			buf[offset + 1] = (byte) (i >>> 8);
			buf[offset] = (byte) i;
			break;
		case 3:
			buf[offset + 2] = (byte) (i >>> 16);
			buf[offset + 1] = (byte) (i >>> 8);
			buf[offset] = (byte) i;
			break;
		case 4:
			buf[offset + 3] = (byte) (i >>> 24);
			buf[offset + 2] = (byte) (i >>> 16);
			buf[offset + 1] = (byte) (i >>> 8);
			buf[offset] = (byte) i;
			break;
		default: {
			// Widths past 4 write bytes of i from offset upward; once i is exhausted the remaining
			// slots get 0.
			for (int p = offset, len = offset + width; p < len; ++p) {
				buf[p] = (byte) (i & 0xFF);
				i >>>= 8;
			}
		}
		}
	}

	/** 小端：按低到高字节写入 i 的 width 字节 */
	public static final void writeLongLE(long i, byte[] buf, int offset, int width) {
		if (width == 8) {
			buf[offset + 7] = (byte) (i >>> 56);
			buf[offset + 6] = (byte) (i >>> 48);
			buf[offset + 5] = (byte) (i >>> 40);
			buf[offset + 4] = (byte) (i >>> 32);
			buf[offset + 3] = (byte) (i >>> 24);
			buf[offset + 2] = (byte) (i >>> 16);
			buf[offset + 1] = (byte) (i >>> 8);
			buf[offset    ] = (byte) i;
		} else {
			// Widths below 8 keep only the low bytes of i; widths above 8 leave zeros in the
			// trailing slots.
			for (int p = offset, len = offset + width; p < len; ++p) {
				buf[p] = (byte) (i & 0xFF);
				i >>>= 8;
			}
		}
	}
	

	/* 压缩：使用 ByteBuilder 作为输出 */
	public static final byte[] compress(byte[] value) {
		// Deflates the whole array, so value must not be null.
		return compressRange(value, 0, value.length);
	}
	public static final byte[] compressRange(byte[] value, int pos, int length) {
		// result is sized from the input length, while buf only supplies the scratch array that
		// deflateTo reuses for each chunk.
		ByteBuilder result = new ByteBuilder(length), buf = new ByteBuilder(1024);
		deflateTo(value, pos, length, buf, result);
		return result.toByteArray();
	}

	/* deflateTo(...)：以最高压缩级别压缩，buf 提供缓冲区，结果写入 out */
	public static final void deflateTo(byte[] value, int offset, int length, ByteBuilder buf, ByteBuilder out) {
		// A new Deflater per call keeps no state between calls; end() in the finally releases its
		// native memory even when a write throws.
		final Deflater compresser = new Deflater();
		compresser.setLevel(Deflater.BEST_COMPRESSION);
		// finish() must come before the loop so that deflate flushes all output and finished()
		// turns true; without it the loop would never end.
		compresser.setInput(value, offset, length); compresser.finish();
		// The same array receives every chunk, and each deflate call writes up to 1024 bytes into
		// it, so it must be at least that long.
		final byte[] buffer = buf.ensureCapacity(1024);
		try {
			while (!compresser.finished()) {
				int count = compresser.deflate(buffer, 0, 1024);
				out.write(buffer, 0, count);
			}
		} finally {
			compresser.end();
		}
	}

	/* 解压：失败时抛出 SQLException */
	public static final byte[] decompress(byte[] value) throws SQLException {
		// Inflates the whole array; any failure arrives as SQLException, which the table readers
		// below take as the sign that their input was not compressed.
		return inflateRange(value, 0, value.length);
	}
	public static final byte[] inflateRange(byte[] value, int pos, int length) throws SQLException {
		final Inflater decompresser = new Inflater();
		try {
		decompresser.setInput(value, pos, length);
		// The output size is not known in advance, so chunks of up to 1024 bytes are appended to a
		// growing stream.
		final ByteArrayOutputStream result = new ByteArrayOutputStream(4096);
		final byte[] buffer = new byte[1024];
		int count = -1;
		while (!decompresser.finished()) {
			try {
				count = decompresser.inflate(buffer);
				result.write(buffer, 0, count);
				// A zero-byte step that still needs input or a preset dictionary means the data is
				// truncated or unusable; without this check finished() would stay false and the
				// loop would spin forever.
				if (count == 0 && (decompresser.needsInput() || decompresser.needsDictionary()))
					throw SqlErrors.createSqlException("Failed to unzip compressed data", 139264);
			} catch (java.lang.Error e) {
				// Errors thrown during inflation are wrapped as well, so callers deal with one
				// SQLException type.
				throw SqlErrors.createSqlExceptionFromCause(e, 139264);
			} catch (DataFormatException e) {
				throw SqlErrors.createSqlExceptionFromCause(e, 139264);
			}
		}
		try {
			result.close();
		} catch (IOException e) {
			throw SqlErrors.createSqlExceptionFromCause(e, 139264);
		}
		return result.toByteArray();
		} finally {
			// Releases the Inflater's native memory on both normal return and exception.
			decompresser.end();
		}
	}
	
	/* inflateInto(...)：将输入直接解压进 ByteBuilder，返回增量长度 */
	public static final int inflateInto(byte[] input, int pos, int length, ByteBuilder out) throws SQLException {
		// Returns the number of bytes added, not the new size; anything out already held stays in
		// front.
		Inflater decompresser = new Inflater();
		try {
		decompresser.setInput(input, pos, length);
		int result = 0, count;
		while (!decompresser.finished()) {
			try {
				final int L = 1024;
				// Inflates straight into out's backing array after its current size, so the array
				// from ensureCapacity must be at least size() + 1024 long; setSize then makes the
				// new bytes part of out.
				count = decompresser.inflate(out.ensureCapacity(out.size() + L), out.size(), L);
				if (count > 0) {
					result += count;
					out.setSize(out.size() + count);
				} else if (decompresser.needsInput() || decompresser.needsDictionary()) {
					// This is the same stall check as in inflateRange, and it prevents an endless
					// loop on truncated input.
					throw SqlErrors.createSqlException("Failed to unzip compressed data", 139264);
				}
			} catch (DataFormatException e) {
				// Unlike inflateRange, the cause is not attached, so the caller only sees the
				// message.
				throw SqlErrors.createSqlException("Failed to unzip compressed data", 139264);
			}
		}
		return result;
		} finally {
			decompresser.end();
		}
	}
	public static final short[][] shortMatrixFromString(String str) {
		byte[] x = StringUtil.getBytes(str, ("ISO8859_1"));
		return readShortMatrix(x);
	}
	/**
	 * After optional inflation the layout is a 4-byte big-endian row count, then for each row a
	 * 4-byte big-endian length followed by that many 2-byte big-endian shorts; for example 00 00
	 * 00 01 00 00 00 02 00 05 FF FF gives {{5, -1}}.
	 */
	public static final short[][] readShortMatrix(byte[] value) {
		// Empty data (the tables left empty in this release) is an empty table: one row with no
		// elements, so readers of the matrix and of its first row both see no entries. Inflating
		// empty data would fail.
		if (value.length == 0) {
			return new short[][] { new short[0] };
		}
		try {
			// If decompress throws, value keeps the raw bytes, so both compressed and plain tables
			// are read.
			value = decompress(value); // 尝试解压
		} catch (SQLException ignored) {
		}
		int pos =0, length =readUnsigned(value, pos,4);
		pos+=4;
		short [][]result = new short[length][];
		for(int i =0;i<length;i++) {
			int len =readUnsigned(value, pos, 4);
			pos+=4;
			// A length of 0x80000000 or more reads as negative, which leaves that row null and
			// consumes no element bytes.
			if(len>=0) {
				result[i]=new short[len];
				for(int j=0;j<len;j++){
					result[i][j]=readShort(value, pos, 2);
					pos+=2;
				}
			}
		}
		return result;
	}
	
	public static final byte[][] byteMatrixFromString(String value) {
		byte[] x = StringUtil.getBytes(value, ("ISO8859_1"));
		return readByteMatrix(x);
	}
	
	/**
	 * Uses the same layout as readShortMatrix; each element still takes two bytes and the cast
	 * keeps the low one, so 00 FF gives -1.
	 */
	public static final byte[][] readByteMatrix(byte[] value) {
		try {
			value = decompress(value); // 尝试解压
		} catch (SQLException ignored) {
		}
		int pos =0, length =readUnsigned(value, pos,4);
		pos+=4;
		byte [][]result = new byte[length][];
		for(int i =0;i<length;i++) {
			int len =readUnsigned(value, pos, 4);
			pos+=4;
			if(len>=0) {
				result[i]=new byte[len];
				for(int j=0;j<len;j++){
					result[i][j]=(byte)readShort(value, pos, 2);
					pos+=2;
				}
			}
		}
		return result;
	}


	

	/**
	 * Splits each char into a high and a low byte, then inflates the packed bytes and returns null
	 * if inflation fails.
	 */
	public static final byte[] stringToBytes(String value) {
		byte[] buf = new byte[value.length() * 2];
		for (int i = 0; i < buf.length; i += 2) {
			char ch = value.charAt(i / 2);
			buf[i] = (byte) (ch >>> 8);
			buf[i + 1] = (byte) (ch & 0xFF);
		}
		int len = buf.length - 2;
		if (buf[buf.length - 1] != 0)
			-- len;
		return inflateQuiet(buf, 0, len); // 尝试解压
	}

	/**
	 * Returns null instead of throwing when the data cannot be inflated.
	 */
	public static final byte[] inflateQuiet(byte[] buf, int pos, int length) {
		try {
			return inflateRange(buf, pos, length);
		} catch (SQLException e) {
			return null;
		}
	}

	public static final String[] stringArrayFromString(String str) {
		byte[] x = StringUtil.getBytes(str, ("ISO8859_1"));
		return readStringArray(x);
	}


	/**
	 * After optional inflation the layout is a 4-byte big-endian count, then for each string a
	 * 2-byte signed length and that many 2-byte big-endian UTF-16 units; a negative length leaves
	 * that slot null.
	 */
	public static final String[] readStringArray(byte[] value) {
		try {
			value = decompress(value); // 尝试解压
		} catch (SQLException ignored) {
		}
		int pos =0, length =readUnsigned(value, pos,4);
		pos+=4;
		String [] result = new String[length];
		// One builder serves every string: setLength resizes it before the chars are set by index,
		// and each result is taken with toString before the next string reuses it.
		CharBuilder ob = new CharBuilder(32);
		for(int i =0;i<length;i++) {
			short len =readShort(value, pos, 2);
			pos+=2;
			if(len>=0) {
				ob.setLength(len);
				for(int j=0;j<len;j++){
					ob.setCharAt(j, (char)readShort(value, pos, 2));
					pos+=2;
				}
				// intern() makes equal strings share one instance across calls.
				result[i]=ob.toString().intern();
			}
		}
		return result;
	}
	

	/**
	 * Expands backslash escapes: backslash, b, f, n, r and t map to single bytes, u takes four hex
	 * digits, x takes two, and any other char starts three octal digits; a malformed escape is
	 * copied literally.
	 */
	public static final byte[] unescape(byte[] str) {
		return unescapeRange(str, 0, str.length);
	}

	private static final byte[] unescapeRange(byte[] str, int pos, int length) {
		byte[] out = new byte[length];
		// extra counts input bytes consumed by escapes beyond one output byte each, so i - extra
		// is the next write slot; for a, backslash, n, b the output is a, newline, b and extra
		// ends at 1.
		int extra = 0;
		for (int i = 0; i < length; i++) {
			// A trailing backslash is copied as is, which also keeps the lookahead at pos + i + 1
			// inside the range.
			if (str[pos + i] != '\\' || i == length - 1) {
				out[i - extra] = str[pos + i];
				continue;
			}
			int skip = 0;
			switch (str[pos + i + 1]) {
			case '\\':
				out[i - extra] = '\\';
				++skip;
				break;
			case 'b':
				out[i - extra] = (byte) '\b';
				++skip;
				break;
			case 'f':
				out[i - extra] = (byte) '\f';
				++skip;
				break;
			case 'n':
				out[i - extra] = (byte) '\n';
				++skip;
				break;
			case 'r':
				out[i - extra] = (byte) '\r';
				++skip;
				break;
			case 't':
				out[i - extra] = (byte) '\t';
				++skip;
				break;
			case 'u':
			case 'x':
				// skip counts the chars after the backslash: the letter plus four hex digits for
				// u, or the letter plus two for x; j starts at 1 to step over the letter.
				skip = str[pos + i + 1] == 'u' ? 5 : 3;
				int j = 1;
				if (i < length - skip) {
					byte val = 0;
					while (j < skip && isHexDigit((char) str[pos + i + 1 + j])) {
						val = (byte) ((val << 4) | ((byte) hexValue((char) str[pos + i + 1 + j])));
						++j;
					}
					if (j == skip) {
						out[i - extra] = val;
					}
				}
				// On a bad or short escape skip returns to 0, so the backslash is copied and the
				// following chars are processed normally.
				if (j < skip) // failed conversion
					skip = 0;
				break;
			default:
				// Three octal digits follow the backslash directly, so \101 gives 65, and j starts
				// at 0 because no letter precedes the digits.
				skip = 3;
				j = 0;
				if (i < length - skip) {
					byte val = 0;
					while (j < skip && isOctalDigit((char) str[pos + i + 1 + j])) {
						val = (byte) ((val << 3) | ((byte) octalValue((char) str[pos + i + 1 + j])));
						++j;
					}
					if (j == skip)
						out[i - extra] = val;
				}
				if (j < skip) // failed conversion
					skip = 0;
			}
			if (skip == 0) // still zero
				out[i - extra] = str[pos + i];
			else
				extra += skip;
			// Advances past the consumed escape chars; the loop's own ++ then moves to the next
			// unread char.
			i += skip;
		}
		// The array is trimmed only when escapes shortened the output.
		final int outLength = out.length - extra;
		if (outLength == out.length)
			return out;
		else
			return ArrayUtil.copyRange(out, 0, outLength);
	}

	public static final char[] unescape(char[] str) {
		return unescapeRange(str, 0, str.length);
	}

	private static final char[] unescapeRange(char[] str, int pos, int length) {
		char[] out = new char[length];
		int extra = 0;
		for (int i = 0; i < length; i++) {
			if (str[pos + i] != '\\' || i == length - 1) {
				out[i - extra] = str[pos + i];
				continue;
			}
			int skip = 0;
			switch (str[pos + i + 1]) {
			case '\\':
				out[i - extra] = '\\';
				++skip;
				break;
			case 'b':
				out[i - extra] = '\b';
				++skip;
				break;
			case 'f':
				out[i - extra] = '\f';
				++skip;
				break;
			case 'n':
				out[i - extra] = '\n';
				++skip;
				break;
			case 'r':
				out[i - extra] = '\r';
				++skip;
				break;
			case 't':
				out[i - extra] = '\t';
				++skip;
				break;
			case 'u':
			case 'x':
				skip = str[pos + i + 1] == 'u' ? 5 : 3;
				int j = 1;
				if (i < length - skip) {
					char val = 0;
					while (j < skip && isHexDigit(str[pos + i + 1 + j])) {
						val = (char) ((val << 4) | hexValue(str[pos + i + 1 + j]));
						++j;
					}
					if (j == skip) {
						out[i - extra] = val;
					}
				}
				if (j < skip) // failed conversion
					skip = 0;
				break;
			default:
				skip = 3;
				j = 0;
				if (i < length - skip) {
					char val = 0;
					while (j < skip && isOctalDigit(str[pos + i + 1 + j])) {
						val = (char) ((val << 3) | octalValue(str[pos + i + 1 + j]));
						++j;
					}
					if (j == skip)
						out[i - extra] = val;
				}
				if (j < skip) // failed conversion
					skip = 0;
			}
			if (skip == 0) // still zero
				out[i - extra] = str[pos + i];
			else
				extra += skip;
			i += skip;
		}
		final int outLength = out.length - extra;
		if (outLength == out.length)
			return out;
		else
			return ArrayUtil.copyRange(out, 0, outLength);
	}

	private static boolean isOctalDigit(char ch) {
		return '0' <= ch && ch <= '7';
	}

	/**
	 * Returns 0 for non-hex chars, and the callers check isHexDigit first.
	 */
	private static char hexValue(char ch) {
		if ('0' <= ch && ch <= '9') {
			return (char) (ch - '0');
		} else if ('a' <= ch && ch <= 'f') {
			return (char) (ch - 'a' + 10);
		} else if ('A' <= ch && ch <= 'F') {
			return (char) (ch - 'A' + 10);
		}
		return 0;
	}

	private static char octalValue(char ch) {
		if ('0' <= ch && ch <= '7') {
			return (char) (ch - '0');
		}
		return 0;
	}

	private static boolean isHexDigit(char ch) {
		return ('0' <= ch && ch <= '9') || ('a' <= ch && ch <= 'f') || ('A' <= ch && ch <= 'F');
	}

	
	
	/**
	 * Reads four big-endian bytes as IEEE 754 float bits, the layout that writeFloat produces.
	 */
	public static final float readFloat(byte[] buf, int offset){
		final int q = readUnsigned(buf, offset, 4);
		return Float.intBitsToFloat(q);
	}
	
	public static final void writeFloat(float m, byte[] buf, int offset){
		// floatToIntBits maps every NaN to one canonical pattern, so NaN payloads do not survive a
		// round trip.
		int i =Float.floatToIntBits(m);
		writeIntBE(i, buf, offset, 4);
	}
	
}
