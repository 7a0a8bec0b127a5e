/*
 * Abstract random-access byte source and sink. It builds typed reads and writes, line and number
 * parsing, and bit packing on top of the abstract readByte, unreadByte, readBytes, writeBytes,
 * readAt, position and size. Fixed-width helpers stage bytes in the shared scratch buffer and
 * decode or encode them through ByteCodec, returning the type's MIN_VALUE on a short read instead
 * of throwing. parseNumber and skipLine use unreadByte for one byte of lookahead, and writeBits
 * uses it to revisit a partly filled byte.
 */
package com.dorlafen.io;

import com.dorlafen.global.BinaryBuffer;
import com.dorlafen.global.ByteCodec;
import com.dorlafen.global.DataSource;
import com.dorlafen.global.SqlErrors;
import com.dorlafen.global.ValueCodec;

import java.io.IOException;
import java.io.InputStream;
import java.sql.SQLException;

public abstract class DataStream extends InputStream implements DataSource
{
	/**
	 * Every fixed-width helper overwrites this buffer; its 8 bytes also bound readIntOfBytes.
	 */
	protected byte[] scratch = new byte[8];
	
	@Override
	public abstract Object clone();

	@Override
	public int read() throws IOException {
		try {
			return readByte();
		} catch(SQLException e) {
			// Only the message is carried over; the SQLException is not attached as the cause.
			throw new IOException(e.getMessage());
		}
	}
	
	public abstract void seek(long pos)  throws SQLException;
	
	/**
	 * Reads a byte from the file.
	 */
	public abstract int readByte()  throws SQLException;
	
	public abstract void unreadByte()  throws SQLException;
	/**
	 * Returns the current location in the file.
	 */
	public abstract long position() throws SQLException;
	public abstract int readAt(long offset, byte[] buf, int off, int len) throws SQLException;

	/**
	 * Consumes through the next line end, accepting \n, \r\n or a lone \r. After a lone \r the
	 * following byte is pushed back, so it starts the next line. The method stops quietly at end
	 * of data.
	 */
	public void skipLine() throws SQLException {
		int c = readByte();
		while (c != '\n' && c != -1) {
			if(c == '\r') {
				c = readByte();
				if(c != '\n' && c != -1)
					unreadByte();
				break;
			}
			c = readByte();
		}
	}
	
	/**
	 * Bits of the current byte already filled by writeBits, from 0 to 7.
	 */
	protected int bitPos;
	
	public Number readNumber(byte b) throws SQLException {
		return parseNumber(b, true);
	}
	
	public Number readInteger(byte b) throws SQLException {
		return parseNumber(b, false);
	}
	
	/** 
	 *  Parses a number whose first byte has already been read.
	 *  Fractions are rejected unless parseDouble is set.
	 */
	private Number parseNumber(byte b, boolean parseDouble) throws SQLException {
		// The first byte may be a sign, a dot or a digit, and a lone '-' with no digits after it
		// yields 0. Example "12.5": base goes 1 then 12, the dot is seen, then part is 5 with k
		// 0.1, so r = 12.5.
		boolean neg = false;
		boolean hasDot = false;
		long base = 0;
		long part = 0;
		if(b == '-') {
			neg = true;
		} else if(b == '.') {
			hasDot = true;
		} else if(b >= '0' && b <= '9') {
			base = b - '0';
		} else {
			// The rejected byte is pushed back before throwing, so the caller can read it again.
			unreadByte();
			throw SqlErrors.create((char)b + "is not a digit.", 139264);
		}

		double k = 1;
		int c = readByte();
		while(c >= '0' && c<='9' || c == '.') {
			if(c == '.') {
				if(hasDot)
					throw SqlErrors.create("Saw two '.' in a number", 139264);
				hasDot = true;
			} else if(hasDot) {
				part = part * 10 + c - '0';
				k *= 0.1;
			} else {
				base = base * 10 + c - '0';
			}
			c = readByte();
		}
		// The byte that ended the number is pushed back unless end of data was reached.
		if(c != -1)
			unreadByte();
		
		if(!hasDot) {
			// Whole numbers below Integer.MAX_VALUE become an Integer, and larger ones a Long,
			// with the sign applied afterwards. So "-5" gives Integer -5 and "3000000000" gives a
			// Long.
			if(base < Integer.MAX_VALUE) {
				return new Integer((int)(neg ? -base : base));
			} else {
				return new Long(neg ? -base : base);
			}
		}
		
		double r = base + part * k;
		if(neg)
			r = -r;
		
		// readInteger passes false, so even "2.0" is rejected there because a dot was seen.
		if(parseDouble)
			return new Double(r);
		
		throw SqlErrors.create("Want an integer number but met " + r, 139264);
	}
	
	public abstract long size()  throws SQLException;
	
	/**
	 * Reads from the file.
	 */
	public abstract int readBytes(byte[] buf, int off, int len) throws SQLException;
	public int readArray(byte[] buf) throws SQLException {
		// A null array reads nothing and returns 0.
		return buf != null ? readBytes(buf, 0, buf.length) : 0;
	}
	
	/**
	 * Writes to the file.
	 */
	public abstract void writeBytes(byte[] buf, int off, int len) throws SQLException;
	public void writeArray(byte[] buf) throws SQLException {
		if(buf != null)
			writeBytes(buf, 0, buf.length);
	}
	public void writeUnsignedByte(int i)  throws SQLException {
		writeByte((byte)i);
	}
	
	public void writeByte(byte b)  throws SQLException {
		scratch[0] = b;
		writeBytes(scratch, 0, 1);
	}
	
	public abstract void writeAt(long offset, byte[] buf, int off, int len) throws SQLException;

	public short readShort() throws SQLException {
		// Gives Short.MIN_VALUE if fewer than 2 bytes arrive.
		if(readBytes(scratch, 0, 2) == 2)
			return ByteCodec.readShort(scratch, 0, 2);
		return Short.MIN_VALUE;
	}
	
	public char readChar() throws SQLException {
		if(readBytes(scratch, 0, 2) == 2)
			return ByteCodec.readChar(scratch, 0, 2);
		return '\0';
	}
	
	public boolean readBoolean() throws SQLException {
		// Only the byte value 1 is true; 0, any other value and end of data (-1) give false.
		return readByte() == 1;
	}
	
	public int readBigEndianInt() throws SQLException {
		if(readBytes(scratch, 0, 4) == 4)
			return ByteCodec.readInt(scratch, 0, 4);
		return Integer.MIN_VALUE;
	}
	
	public int readLittleEndianInt() throws SQLException {
		if(readBytes(scratch, 0, 4) == 4)
			return ByteCodec.readIntReversed(scratch, 0, 4);
		return Integer.MIN_VALUE;
	}
	
	public int readIntOfBytes(int bytes) throws SQLException {
		// bytes must be at most 8, the size of scratch.
		if(readBytes(scratch, 0, bytes) == bytes)
			return ByteCodec.readInt(scratch, 0, bytes);
		return Integer.MIN_VALUE;
	}
	
	public short readUnsignedByte() throws SQLException {
		// Masking to 0..255 makes a stored 0xFF read as 255 rather than -1.
		if(readBytes(scratch, 0, 1) == 1)
			return (short)(0x00FF & scratch[0]);
		return Short.MIN_VALUE;
	}
	public int readUnsignedShort() throws SQLException {
		// Goes through readIntOfBytes, so end of data yields Integer.MIN_VALUE, not a short.
		return readIntOfBytes(2);
	}
	
	public long readUnsignedInt() throws SQLException {
		if(readBytes(scratch, 0, 4) == 4)
			return ByteCodec.readLong(scratch, 0, 4);
		return Long.MIN_VALUE;
	}
	
	public long readLong() throws SQLException {
		if(readBytes(scratch, 0, 8) == 8)
			return ByteCodec.readLong(scratch, 0, 8);
		return Long.MIN_VALUE;
	}
	
	public byte readSignedByte() throws SQLException {
		if(readBytes(scratch, 0, 1) == 1)
			return scratch[0];
		return Byte.MIN_VALUE;
	}
	
	public final void writeLong(long value)  throws SQLException {
		ByteCodec.writeLong(value, scratch, 0, 8);
		writeBytes(scratch, 0, 8);
	}

	public final void writeLongAsInt(long value)  throws SQLException {
		// Keeps only the low 32 bits; for example, 0x100000005L is written as 5.
		writeInt((int)value);
	}

	public final void writeIntAsShort(int value)  throws SQLException {
		writeShort((short)value);
	}
	public final void writeShortAsByte(short value)  throws SQLException {
		writeByte((byte)value);
	}


	public final void writeBoolean(boolean value)  throws SQLException {
		writeByte(value ? (byte)1 : (byte)0);
	}

	public final void writeInt(int value)  throws SQLException {
		ByteCodec.writeLong(value, scratch, 0, 4);
		writeBytes(scratch, 0, 4);
	}
	

	public final void writeShort(short value)  throws SQLException {
		ByteCodec.writeLong(value, scratch, 0, 2);
		writeBytes(scratch, 0, 2);
	}

	public final void writeChar(char value)  throws SQLException {
		ByteCodec.writeLong(value, scratch, 0, 2);
		writeBytes(scratch, 0, 2);
	}

	/**
	 * Reads a buffer.
	 */
	public byte[] readContents() throws SQLException {
		// Reads from offset 0 through readAt regardless of the current position; size is cast to
		// int.
		byte[] data = new byte[(int) size()];
		readAt(0, data, 0, data.length);	// read the entire file
		return data;
	}
	
    public byte[] readRemainingBytes() throws SQLException {
    	// Sized from the current position to the end of data.
    	byte[] buf = new byte[(int)(size() - position())];
    	readBytes(buf, 0, buf.length);
    	return buf;
    }
	
	public int readUnsignedBytesAsInt(int numBytes) throws SQLException {
		int result = 0;
		// Accumulates big-endian: bytes 0x01 0x02 give 0x0102 = 258. With 4 bytes, a first byte of
		// 0x80 or more gives a negative int. End of data returns Integer.MIN_VALUE.
		while (numBytes-- > 0) {
			int b = readByte();
			if (b == -1)
				return Integer.MIN_VALUE;
			result = (result << 8) | b;
		}
		return result;
	}
	
	public long readUnsignedBytesAsLong(int numBytes) throws SQLException {
		long result = 0;
		while (numBytes-- > 0) {
			int b = readByte();
			if (b == -1)
				return Long.MIN_VALUE;
			result = (result << 8) | b;
		}
		return result;
	}

	/**
	 * Writes the low numBits bits of value, continuing from the current bit position.
	 */
	public void writeBits(long value, int numBits) throws SQLException {
		if (numBits < 0 || numBits > 64) {
			throw new IllegalArgumentException("Bad value for numBits!");
		}
		if (numBits == 0) {
			return;
		}
		// When the current byte may already hold bits, peek at it (0 at end of data) and step
		// back. Its existing high bits are then merged rather than overwritten.
		if(position() > 0 || bitPos > 0) {
			int b = readByte();
			if(b != -1) {
				unreadByte();
			} else {
				b = 0;
			}
			// The value fits in the rest of this byte, so it goes just below the bitPos used bits.
			// The byte is written, then stepped back over so the next call reworks it. Example:
			// bitPos 3 over 0xA0 with writeBits(1, 2) gives shift 3, mask 0b11, byte 0xA8 and
			// bitPos 5.
			if (numBits + bitPos < 8) {
				int shift = 8 - (bitPos + numBits);
				int mask = 0xFFFFFFFF >>> (32 - numBits);
				b = (b & (~(mask << shift)));
				b = (int)(b | (mask & value) << shift);
				writeUnsignedByte(b);
				unreadByte();
				bitPos += numBits;
				return;
			}
			// Otherwise the remaining 8 - bitPos bits take the highest bits of value, and writing
			// moves on to a fresh byte.
			int shift = 8 - bitPos;
			int mask = 0xFFFFFFFF >>> (32 - shift);
			b = b & (~mask);
			b = (int)(b | ((value >> (numBits - shift)) & mask));
			writeUnsignedByte(b);
			numBits -= shift;
			bitPos = 0;
		}
		// Whole bytes are written most significant first, skipping the highBits low bits kept for
		// the final partial byte.
		if(numBits > 7) {
			int numWholeBytes = numBits / 8;
			int highBits = numBits % 8;
			while (numWholeBytes > 0) {
				int shift = (numWholeBytes - 1) * 8 + highBits;
				int b = (int)((shift == 0) ? (value & 0xFF) : (value >> shift) & 0xFF);
				writeUnsignedByte(b);
				numWholeBytes--;
			}
			numBits = highBits;
		}
		// Leftover bits go to the top of the next byte, which is peeked, written and stepped back
		// over. For example, writeBits(5, 3) on an empty byte writes 0xA0 and leaves bitPos at 3.
		if (numBits != 0) {
			int b = readByte();
			if(b != -1) {
				unreadByte();
			} else {
				b = 0;
			}
			int shift = 8 - numBits;
			int mask = 0xFFFFFFFF >>> (32 - numBits);
			b = (b & (~(mask << shift)));
			b = (int)(b | (mask & value) << shift);
			writeUnsignedByte(b);
			unreadByte();
			bitPos = numBits;
		}
	}
	
	public final Object readObject() throws SQLException {
    	// The format is a 4-byte length read by readBigEndianInt, then that many bytes decoded by
    	// ValueCodec; writeObject produces it with writeInt.
    	int len = readBigEndianInt();
    	byte[] buf = new byte[len];
    	readArray(buf);
		return ValueCodec.readValue(buf);
	}

	public final void writeObject(Object obj) throws SQLException {
    	BinaryBuffer buf = new BinaryBuffer();
    	ValueCodec.writeValue(buf, obj);
    	writeInt(buf.getLength());
    	writeArray(buf.toByteArray());
    }
	
	public abstract void truncate(long len) throws SQLException;

}
