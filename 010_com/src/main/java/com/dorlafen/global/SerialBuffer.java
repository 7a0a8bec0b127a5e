/*
 * Grows a byte array as an OutputStream and DataOutput, and encodes Java values into it in a
 * tagged binary format that the static readObject turns back into objects. Each encoded value
 * starts with a one-byte tag; small ints get the narrowest of several width tags, and containers
 * write a count followed by their elements, each encoded recursively. Readers pass an int[] index
 * whose slot 0 is a cursor that each read advances, so consecutive calls walk a sequence of
 * values. Raw put and get helpers work at absolute offsets in either byte order and grow the array
 * on demand, while count marks how many bytes are valid.
 */
package com.dorlafen.global;

import java.io.ByteArrayInputStream;
import java.io.DataOutput;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Date;

/**
 * There are two cursors: the count field for appends, and caller-held int[] indexes for reads, so
 * one buffer can be written and read independently.
 */
public class SerialBuffer extends OutputStream implements DataOutput {
	/**
	 * Backing array whose length is the capacity; only the first count bytes are content. Growing
	 * replaces it with a new array rather than resizing it.
	 */
	private byte[] buf;
	/**
	 * Number of valid bytes, and the position where every append-style write starts.
	 */
	private int count;
	/**
	 * Capacity that reset returns to once the array has grown far past it.
	 */
	private int initialSize;
	
	/**
	 * One of these tag bytes opens each value that serialize or writeInteger writes, and
	 * readObject switches on it; changing a number makes previously written bytes decode
	 * differently.
	 */
	private static final byte TAG_SERIALIZED = 1;
	private static final byte TAG_NULL = 2;
	private static final byte TAG_BOOLEAN = 3;
	private static final byte TAG_INT32 = 4;
	private static final byte TAG_DOUBLE = 5;
	private static final byte TAG_LONG = 6;
	private static final byte TAG_SQL_DATE = 7;
	private static final byte TAG_TIMESTAMP = 8;
	private static final byte TAG_SHORT = 9;
	private static final byte TAG_BYTE = 10;
	private static final byte TAG_CHAR = 11;
	private static final byte TAG_FLOAT = 12;
	private static final byte TAG_TIME = 13;
	private static final byte TAG_STRING_INT = 14;
	private static final byte TAG_BYTE_ARRAY = 15;
	private static final byte TAG_CHAR_ARRAY = 16;
	private static final byte TAG_INT_ARRAY3 = 17;
	private static final byte TAG_OBJECT_ARRAY = 18;
	/**
	 * TAG_TRUE and TAG_FALSE carry the value in the tag itself, with no payload byte, unlike
	 * TAG_BOOLEAN.
	 */
	private static final byte TAG_TRUE = 19;
	private static final byte TAG_FALSE = 20;
	private static final byte TAG_LIST = 21;
	private static final byte TAG_MAP_ENTRIES = 22;
	private static final byte TAG_OBJECT_MAP = 23;
	private static final byte TAG_INT_OBJECT_LIST = 24;
	private static final byte TAG_INT_OBJECT_MAP = 25;
	private static final byte TAG_INT_INT_MAP = 26;
	public static final byte TAG_BIG_DECIMAL = 27;
	
	// Additional reserved tags
	public static final byte TAG_RESERVED_31 = 31;
	public static final byte TAG_RESERVED_32 = 32;
	public static final byte TAG_RESERVED_33 = 33;
	public static final byte TAG_RESERVED_34 = 34;
	public static final byte TAG_RESERVED_35 = 35;
	public static final byte TAG_RESERVED_36 = 36;
	public static final byte TAG_RESERVED_37 = 37;
	private static final byte TAG_LONG_ARRAY = 40;
	private static final byte TAG_STRING_ARRAY = 41;
	private static final byte TAG_DOUBLE_ARRAY = 42;
	private static final byte TAG_FLOAT_ARRAY = 43;
	/**
	 * Width tags for writeInteger: the UINT tags hold non-negative values in 1 to 3 bytes, the INT
	 * tags hold negative ones, and TAG_INT32 covers anything that needs all 4 bytes.
	 */
	private static final byte TAG_UINT8 = 44;
	private static final byte TAG_UINT16 = 45;
	private static final byte TAG_UINT24 = 46;
	private static final byte TAG_INT8 = 47;
	private static final byte TAG_INT16 = 48;
	private static final byte TAG_INT24 = 49;
	private static final byte TAG_INT_ARRAY = 50;
	private static final byte TAG_STRING = 51;

	// Additional reserved tags
	public static final byte TAG_RESERVED_60 = 60;
	public static final byte TAG_RESERVED_61 = 61;
	public static final byte TAG_RESERVED_62 = 62;
	public static final byte TAG_RESERVED_63 = 63;
	public static final byte TAG_RESERVED_64 = 64;
	public static final byte TAG_RESERVED_65 = 65;
	public static final byte TAG_RESERVED_66 = 66;
	
	/**
	 * Grows the array to at least capacity without touching count, and returns the live array so
	 * callers can write into it directly; the reference is only good until the next grow replaces
	 * the array.
	 */
	public byte[] ensureBuffer(int capacity) {
		if (buf.length < capacity)
			grow(capacity);

		return buf;
	}
	
	/**
	 * Returns the live backing array, not a copy; bytes past size() are leftovers or zeros, not
	 * content.
	 */
	public byte[] getBuffer() {
		return buf;
	}
	
	/**
	 * Creates a new byte array output stream. The buffer capacity is
	 * initially 16 bytes, though its size increases if necessary.
	 */
	public SerialBuffer() {
		this(16);
	}

	/**
	 * Creates a new byte array output stream, with a buffer capacity of
	 * the specified size, in bytes.
	 *
	 * @param   size   the initial size.
	 */
	public SerialBuffer(int size) {
		initialSize = size;
		buf = new byte[initialSize];
	}
	
	/**
	 * Adopts the given array as it is, with all of it counted as content, so writes into that
	 * array show through until a grow replaces it.
	 */
	public SerialBuffer(byte[] bytes) {
		initialSize = bytes.length;
		buf = bytes;
		count = bytes.length;
	}
	
	public int size() {
		return count;
	}
	
	/**
	 * Not thread-safe!
	 * Use with care! (e.g. clear data while multi-threading)
	 */
	public void reset() {
		// Drops the content but keeps the array, unless it has grown more than 4096 bytes past
		// initialSize: with initialSize 16, a 5000-byte array (4984 over) is replaced by a fresh
		// 16-byte one, while a 4000-byte array is kept.
		count = 0;
		
		if (buf.length > initialSize && (buf.length - initialSize) > 4096)
			buf = new byte[initialSize];
	}
	
	/**
	 * Allocates (length + 1) * 2 or minCapacity, whichever is larger; the +1 lets an empty array
	 * grow. A 16-byte array that needs 17 becomes 34 bytes, and one that needs 100 becomes 100. If
	 * the doubling overflows to a negative value, Integer.MAX_VALUE is used. Every caller checks
	 * that minCapacity exceeds the length first, so the copy takes the whole old array.
	 */
	private void grow(int minCapacity) {
		// overflow-conscious code
		int oldCapacity = buf.length + 1;
		int newCapacity = oldCapacity * 2;
		if (newCapacity < 0)
			newCapacity = Integer.MAX_VALUE;
		else if (minCapacity > newCapacity)
			newCapacity = minCapacity;

		byte[] newBuf = new byte[newCapacity];
		int len = buf.length > minCapacity ? minCapacity : buf.length;
		System.arraycopy(buf, 0, newBuf, 0, len);
		buf = newBuf;
	}

	/**
	 * Decodes only the first count bytes; StringCodec decides how the encoding is handled,
	 * including the null that toString passes.
	 */
	public String decodeString(String encoding) {
		return StringCodec.decode(buf, 0, count, encoding);
	}
	
	@Override
	public String toString() {
		return decodeString(null);
	}
	
	/**
	 * Returns a fresh copy of exactly count bytes, so later writes don't change it.
	 */
	public byte[] toByteArray() {
		return copyRange(0, count);
	}
	
	/**
	 * Copies any range of the backing array, bounded only by its length, into a new array;
	 * System.arraycopy throws IndexOutOfBoundsException if the range runs outside the array.
	 */
	public byte[] copyRange(int offset, int len) {
		byte[] newBuf = new byte[len];
		System.arraycopy(buf, offset, newBuf, 0, len);
		return newBuf;
	}
	
	@Override
	public void write(byte[] b) {
		// A null array is ignored rather than causing an exception.
		if (b != null)
			write(b, 0, b.length);
	}
	
	@Override
	public void write(byte[] b, int off, int len) {
		// A zero or negative length writes nothing.
		if (len > 0) {
			int newcount = count + len;
			if (newcount > buf.length) 
				grow(newcount);
		
			System.arraycopy(b, off, buf, count, len);
			count = newcount;
		}
	}

	/**
	 * Appends only the other buffer's valid bytes, not its spare capacity.
	 */
	public void appendBuffer(SerialBuffer content) {
		write(content.buf, 0, content.size());
	}
	
	/**
	 * The range is taken from the other buffer's backing array, so it can reach past that buffer's
	 * size.
	 */
	public void appendBufferRange(SerialBuffer content, int offset, int length) {
		write(content.buf, offset, length);
	}
	
	@Override
	public void write(int b) {
		// Grows to double the length or to the needed size, whichever is larger, without going
		// through grow; for an empty array, doubling gives 0, so newcount 1 wins. Only the low 8
		// bits of b are stored.
		int newcount = count + 1;
		if (newcount > buf.length) {
			byte[] newBuf = new byte[Math.max(buf.length << 1, newcount)];
	        System.arraycopy(buf, 0, newBuf, 0, count);
	        buf = newBuf;
		}
		
		buf[count] = (byte)b;
		count = newcount;
	}
	
	/**
	 * Appends v as it is, with no tag of its own; the single tag bytes written by serialize go
	 * through here.
	 */
	public void writeRawByte(byte v) {
		if (count + 1 > buf.length) 
			grow(count + 1);
		
		buf[count++] = v;
	}

	/**
	 * Four bytes, big-endian, with no tag; putInt grows the array before count moves.
	 */
	@Override
	public void writeInt(int v) {
		putInt(count, v);
		count += 4;
	}
	
	@Override
	public void writeLong(long v) {
		putLong(count, v);
		count += 8;
	}
	
	/**
	 * Writes the low byteWidth bytes of v big-endian and drops the higher bytes; v = 0x010203 at
	 * width 3 gives 01 02 03.
	 */
	public void writeLongWidth(long v, int byteWidth) {
		putLongBytes(count, v, byteWidth);
		count += byteWidth;
	}
	
	@Override
	public final void writeBoolean(boolean v) {
		writeRawByte(v ? TAG_TRUE : TAG_FALSE);
	}
	
	@Override
	public void writeByte(int v) {
	    writeRawByte((byte)v);
	}
	
	@Override
	public void writeShort(int v) {
	    writeRawShort((short)v);
	}
	
	@Override
	public void writeChar(int v) { // handle as short
		writeRawShort((short)v);
	}
	
	@Override
	public final void writeFloat(float v) {
		writeInt(Float.floatToIntBits(v));
	}

	@Override
	public final void writeDouble(double v) {
	    writeLong(Double.doubleToLongBits(v));
	}

	/**
	 * Two big-endian bytes per UTF-16 char with no length prefix, so a reader has to know the
	 * length some other way.
	 */
	@Override
	public final void writeChars(String s) 	{
		int len = s.length();
	    for (int i = 0; i < len; i++) 
	    	writeRawChar(s.charAt(i));
	}
	
	@Override
	public final void writeBytes(String s) {
		int len = s.length();
		for (int i = 0; i < len; i++)
			writeRawByte((byte)s.charAt(i));
	}

	/**
	 * One byte per element, from its low 8 bits, so 300 is written as 44.
	 */
	public final void writeIntArrayBytes(int[] ints) {
		for (int i = 0; i < ints.length; i++) {
			writeRawByte((byte)ints[i]);	
		}
	}

    @Override
    public final void writeUTF(String str) throws java.io.IOException {
        int strlen = str.length();
        int utflen = 0;
        // This local count shadows the field, which is why the rest of the method writes
        // this.count.
        int c, count = 0;

        /* use charAt instead of copying String to char array */
        for (int i = 0; i < strlen; i++) {
            c = str.charAt(i);
            if ((c >= 0x0001) && (c <= 0x007F)) {
                utflen++;
            } else if (c > 0x07FF) {
                utflen += 3;
            } else {
                utflen += 2;
            }
        }

        // we need to guarantee capacity for utflen and its two-byte prefix.
        if (this.count + utflen + 2 > buf.length)
            grow(this.count + utflen + 2);

        this.buf[this.count++] = (byte) ((utflen >>> 8) & 0xFF);
        this.buf[this.count++] = (byte) ((utflen >>> 0) & 0xFF);

        int i = 0;
        // Fast path that copies leading ASCII chars directly and stops at the first char that
        // needs more than one byte; the second loop resumes at that index.
        for (i=0; i<strlen; i++) {
           c = str.charAt(i);
           if (!((c >= 0x0001) && (c <= 0x007F))) break;
           buf[this.count++] = (byte) c;
        }

        for (;i < strlen; i++){
            c = str.charAt(i);
            if ((c >= 0x0001) && (c <= 0x007F)) {
				buf[this.count++] = (byte) c;

            } else if (c > 0x07FF) {
                // Three-byte form 1110xxxx 10xxxxxx 10xxxxxx, built from bits 15-12, 11-6 and 5-0;
                // U+20AC gives E2 82 AC.
                buf[this.count++] = (byte) (0xE0 | ((c >> 12) & 0x0F));
                buf[this.count++] = (byte) (0x80 | ((c >>  6) & 0x3F));
                buf[this.count++] = (byte) (0x80 | ((c >>  0) & 0x3F));
            } else {
                // Two-byte form 110xxxxx 10xxxxxx; U+00E9 gives C3 A9.
                buf[this.count++] = (byte) (0xC0 | ((c >>  6) & 0x1F));
                buf[this.count++] = (byte) (0x80 | ((c >>  0) & 0x3F));
            }
        }
    }
	
	/**
	 * Raw encoded bytes with no tag or length; StringCodec applies the charset.
	 */
	public final void writeStringCharset(String str, String encoding) {
		write(StringCodec.encode(str, encoding));
	}

	/**
	 * Sets the content length directly, growing the array if needed, and can also shrink it. Bytes
	 * exposed by growing are not cleared, so they hold zeros from a new array or content left over
	 * from before a reset or removeRange. serialize reserves space this way and then fills it
	 * through getBuffer.
	 */
	public void setSize(int newCapacity) {
		if (buf.length < newCapacity)
			grow(newCapacity);

		count = newCapacity;
	}

	public void writeRawInt(int v) {
		putInt(count, v);
		count += 4;
	}

	/**
	 * Big-endian at an absolute offset; grows the array if needed but leaves count alone, so bytes
	 * written past count are not content until count moves.
	 */
	public void putInt(int off, int v) {
		if (off + 4 > buf.length)
			grow(off + 4);
		
		buf[off] = (byte)(v >>> 24);
		buf[off + 1] = (byte)(v >>> 16);
		buf[off + 2] = (byte)(v >>> 8);
		buf[off + 3] = (byte)v;
	}

	public void writeRawShort(short v) {
		putShort(count, v);
		count += 2;
	}
	
	public void putShort(int off, short v) {
		if (off + 2 > buf.length)
			grow(off + 2);
				
		buf[off] = (byte)(v >>> 8);
		buf[off + 1] = (byte)v;
	}
	
	/**
	 * Keeps only the low 32 bits, so 0x1_0000_0005 is written as 5.
	 */
	public final void writeLongAsInt(long v) {
		writeRawInt((int)v);
	}
	
	public final void writeShortValue(int v) {
		writeRawShort((short)v);
	}
	
	public void writeRawChar(char v) {
		putChar(count, v);
		count += 2;
	}

	public void putChar(int off, char v) {
		if (off + 2 > buf.length)
			grow(off + 2);
	    
	    buf[off] = (byte)(v >>> 8);
	    buf[off + 1] = (byte)v;
	}
	
    public void putLong(int off, long v) {
    	if (off + 8 > buf.length)
    		grow(off + 8);
    	
        buf[off] = (byte)(v >>> 56);
        buf[off + 1] = (byte)(v >>> 48);
        buf[off + 2] = (byte)(v >>> 40);
        buf[off + 3] = (byte)(v >>> 32);
        buf[off + 4] = (byte)(v >>> 24);
        buf[off + 5] = (byte)(v >>> 16);
        buf[off + 6] = (byte)(v >>> 8);
        buf[off + 7] = (byte)v;
    }
    
    /**
     * Fills from the last byte backward, each time with the lowest byte of v, which gives
     * big-endian order across byteLen bytes.
     */
    public void putLongBytes(int off, long v, int byteLen) {
    	if (off + byteLen > buf.length)
    		grow(off + byteLen);
    	
    	for (int i = byteLen - 1; i >= 0; i--) {
    		buf[off + i] = (byte)(v & 0xFF);
    		v >>>= 8;
    	}
    }
    
    public byte[] getRange(int off, int length) {
    	return ArrayUtil.subArray(buf, off, length);
    }

    public byte getByte(int off) {
    	return buf[off];
    }
    
    /**
     * Copies up to len content bytes starting at off and returns how many were copied; returns -1
     * when off is at or past count, and also when len is 0 or less. With count 10, off 7 and len
     * 5, it copies 3 bytes and returns 3.
     */
    public int readInto(int off, byte[] dest, int destOff, int len) {
    	int internalLen = count - off;
    	if (internalLen > len)
    		internalLen = len;

    	if (internalLen > 0)
    		System.arraycopy(this.buf, off, dest, destOff, internalLen);
    	else
    		internalLen = -1; // EOF
    	
    	return internalLen;
    }
    
    /**
     * Overwrites existing content from destOff and appends whatever runs past count. With count
     * 10, destOff 8 and len 5, it overwrites bytes 8 and 9, appends the other 3, and leaves count
     * at 13. A destOff beyond count first extends the content to destOff, leaving the gap bytes
     * uncleared, and then appends all len bytes.
     */
    public void writeAt(int destOff, byte[] buf, int off, int len) throws SQLException {
    	int internalLen;
    	if (destOff > count)
    		setSize(destOff);
    	else if (destOff < count) {
    		internalLen = count - destOff;
    		if (internalLen > len)
    			internalLen = len;

    		System.arraycopy(buf, off, this.buf, destOff, internalLen);
    		off += internalLen;
    		len -= internalLen;
    	}
    	
    	write(buf, off, len);
    }
    
    /**
     * Reads four bytes big-endian, the inverse of putInt.
     */
    public int getInt(int off) {
    	return	(buf[off + 3] & 0xFF) +
				((buf[off + 2] & 0xFF) << 8) +
				((buf[off + 1] & 0xFF) << 16) +
				((buf[off] & 0xFF) << 24);
	}
    
    public int getUnsignedByte(int off) {
    	return (buf[off] & 0xFF); 
    }

    /**
     * Reads length bytes with the byte at offset as the least significant, so 0x34 0x12 gives
     * 0x1234; with more than 4 bytes, the bytes read first are shifted out of the int.
     */
    public int getLittleEndianInt(int offset, int length) {
	    int i = 0;
	    int result = 0;
	    
	    for (i = offset + length - 1; i >= offset; i--) 
	    	result = (result << 8) + (buf[i] & 0xFF);

	    return result;
    }
    
    // LITTLE ENDIAN encoding for integer fields:
    public void writeLongSelf(long v) {
	    writeLong8(v);
	}
    
    /**
     * Little-endian, unlike writeInt, which is big-endian.
     */
    public void writeIntBytes(int v) { // 4 bytes
	    putIntBytes(count, v, 4);
	    count += 4;
    }

    /**
     * Writes the low byteWidth bytes of v, least significant first, so 0x010203 at width 3 gives
     * 03 02 01.
     */
    public void writeIntWidth(int v, int byteWidth) {
	    putIntBytes(count, v, byteWidth);
	    count += byteWidth;
    }
    
	public void putIntFour(int off, int v) {
		putIntBytes(off, v, 4);
	}
	
    private void putIntBytes(int off, int v, int byteLen) {
    	if (off + byteLen > buf.length)
    		grow(off + byteLen);
    	
    	for (int i = 0; i < byteLen; i++) {
    		buf[off + i] = (byte)(v & 0xFF);
    		v >>>= 8;
    	}
    }
    
    /**
     * Reads byteLen bytes little-endian; it pairs with putIntBytes and putLongLE, not with the
     * big-endian putLongBytes.
     */
    public long getLongBytes(int off, int byteLen) {
    	long v = 0;
    	for (int i = byteLen + off - 1; i >= off; i--) 
    		v = (v << 8) + (buf[i] & 0xFF);
    	
    	return v;
    }
    
    public void writeLong8(long v) {
    	putLongLE(count, v);
	    count += 8;
	}
    
	public void putLongLE(int off, long v) {
    	if (off + 8 > buf.length)
    		grow(off + 8);
    	
    	for (int i = 0; i < 8; i++) {
    		buf[off + i] = (byte)(v & 0xFF);
    		v >>>= 8;
    	}
    }

    /**
     * Stores only the low 16 bits of v, least significant byte first.
     */
    public void writeShortLE(long v) {
    	putShortLE(count, (int)v);
    	count += 2;
	}
    
    public void writeShortLEValue(int v)
    {
    	putShortLE(count, v);
        count += 2;
    }

    /**
     * Shifts the bytes from offset to the end one place right and stores v at offset; an offset
     * equal to count appends. Each call moves count - offset bytes.
     */
    public void insertByte(int offset, byte v) {
        if (offset > count || offset < 0)
        	throw new IndexOutOfBoundsException("Index: " + offset + ", Size: " + count);
	    
        if (count + 1 > buf.length)
        	grow(count + 1);
        
	    System.arraycopy(buf, offset, buf, offset + 1, count - offset);
	    buf[offset] = v;
	    ++count;
    }
    
    /**
     * The inserted short is little-endian, unlike putShort.
     */
    public void insertShort(int offset, int v) {
        if (offset > count || offset < 0)
            throw new IndexOutOfBoundsException("Index: " + offset + ", Size: " + count); 

        if (count + 2 > buf.length)
        	grow(count + 2);
        
	    System.arraycopy(buf, offset, buf, offset + 2, count - offset);
	    putShortLE(offset, v);
	    count += 2;
    }
    
    public void putShortLE(int offset, int v) {
    	if (offset + 2 > buf.length)
    		grow(offset + 2);
    	
    	buf[offset] = (byte)(v & 0xFF);
    	buf[offset + 1] = (byte)((v >>> 8) & 0xFF);
    }
    
    /**
     * Writes at any offset and grows the array if needed, but never moves count.
     */
    public void setByte(int offset, byte value) {
    	if (offset + 1 > buf.length)
    		grow(offset + 1);
    	
    	buf[offset] = value;
    }

    public void appendFill(int length, byte value) {
        insertFill(count, length, value);
    }

    /**
     * Invalid offsets and non-positive lengths are ignored without an exception, unlike
     * insertByte.
     */
    public void insertFill(int offset, int length, byte value) {
        if (length <= 0 || offset > count || offset < 0)
        	return;
        
        int newcount = count + length;
        if (newcount > buf.length) 
            grow(newcount);

        System.arraycopy(buf, offset, buf, offset + length, count - offset);
        ArrayUtil.fill(buf, offset, length, value);
        count = newcount;
    }
    
    /**
     * Swaps byte i with byte count-1-i for i from half down to 0, leaving any middle byte in
     * place. With count 5, half is 1, so bytes 1 and 3 swap, then 0 and 4; with count 0 or 1, half
     * is -1 and nothing moves.
     */
    public void reverse() {
		int maxInd = this.count - 1;
		int half = (maxInd - 1) >> 1;
		byte b;
		for (int i = half; i >= 0; --i) {
			b = buf[i];
			buf[i] = buf[maxInd - i];
			buf[maxInd - i] = b;
		}
	}
    
    /**
     * Does not shrink the internal buffer.
     */
    public void removeRange(int offset, int length) {
		// A range that reaches the end just truncates: count 10, offset 6, length 8 leaves count
		// 6. Otherwise the tail slides left: offset 2, length 3 on count 10 moves bytes 5..9 to
		// 2..6 and leaves count 7.
		if (length > 0) { 
			if (offset + length >= count)
				count = offset;
			else {
				System.arraycopy(buf, offset + length, buf, offset, count - offset - length);		
				count -= length;
			}
		}
	}
    
    /**
     * Appends the encoding of obj at the current end; with no Context, unsupported types go
     * straight to Java serialization.
     */
    public final void serialize(Object obj) throws SQLException {
    	serialize(this, obj, null);
    }
    
    public final void serialize(Object obj, Context ctx) throws SQLException {
    	serialize(this, obj, ctx);
    }

    /**
     * Picks the narrowest tag: 200 becomes TAG_UINT8 plus 1 byte, 300 TAG_UINT16 plus 2, -100
     * TAG_INT8 plus 1, and -100000 TAG_INT24 plus 3, while values that need all 32 bits get
     * TAG_INT32 plus 4. Separate tags for non-negative and negative values tell the reader whether
     * to sign-extend.
     */
    public final void writeInteger(int i) {
    	int tag;
    	int len;
    	if (i >= 0) {
    		if (i <= 255) { // 2^8 - 1
    			len = 1;
    			tag = TAG_UINT8;
    		} else if (i <= 65535) { // 2^16 - 1
    			len = 2;
    			tag = TAG_UINT16;
    		} else if (i <= 16777215) { // 2^24 - 1
    			len = 3;
    			tag = TAG_UINT24;
    		} else {
    			len = 4;
    			tag = TAG_INT32;
    		}
		} else {
			if (i >= -128) {
				len = 1;
				tag = TAG_INT8;
				
			} else if (i >= -32768) {
				len = 2;
				tag = TAG_INT16;
			} else if (i >= -8388608) {
				len = 3;
				tag = TAG_INT24;
			} else {
				len = 4;
				tag = TAG_INT32;
			}
		}
    	
    	// Reserves room for the tag and payload, writes both through the returned array with
    	// ByteUtil, and then moves count past them with setSize.
    	int off = size();
    	byte[] b = ensureBuffer(off + 1 + len);
    	b[off++] = (byte)tag;
    	ByteUtil.putInt(i, b, off, len);
    	setSize(off + len);
	}
    
	public final int readInteger(int[] offsets) {
		return readInteger(buf, offsets); 
	}
	
	/**
	 * Consumes the tag at offsets[0] and its payload, and leaves offsets[0] past both. UINT values
	 * come back as read, and INT8 and INT16 go through casts that sign-extend.
	 */
	public static int readInteger(byte[] input, int[] offsets) {
		switch (input[offsets[0]++]) {
		case TAG_UINT8:
			return readRawInt(input, offsets, 1);

		case TAG_UINT16:
			return readRawInt(input, offsets, 2);
			
		case TAG_UINT24:
			return readRawInt(input, offsets, 3);

		case TAG_INT8:
			return (byte)readRawInt(input, offsets, 1);

		case TAG_INT16:
			return (short)readRawInt(input, offsets, 2);
			
		case TAG_INT24:
			// Sign-extends 24 bits by hand: -100000 is stored as 16677216, which is at least
			// 0x800000, and subtracting 0x1000000 gives back -100000.
			int i = readRawInt(input, offsets, 3);
			int msb = 0x800000;
			if (i >= msb) 
				i -= (msb << 1);
			return i;
			
		case TAG_INT32:
			return readRawInt(input, offsets, 4);
			
		default:
			// Any other tag goes to readObject and the result's intValue; any exception there,
			// including one from a non-Number result, yields Integer.MIN_VALUE instead of
			// propagating.
			try {
				return ((Number)readObject(input, offsets, null)).intValue();
			} catch (Exception e) {
				return Integer.MIN_VALUE;
			}
		}
	}
	
    /**
     * Values in int range reuse writeInteger's 2 to 5 bytes; larger values take TAG_LONG plus 8
     * bytes through ByteUtil, 9 bytes in all.
     */
    public final void writeCompactLong(long i) {
    	if (i <= Integer.MAX_VALUE && i >= Integer.MIN_VALUE)
			writeInteger((int)i);
		else {
			int off = size();
			setSize(off + 9);
			buf[off++] = TAG_LONG;
			ByteUtil.putLong(i, buf, off, 8);
		}
    }
    
	public final long readLong(int[] off) {
		return readLong(buf, off);
	}
	
	/**
	 * Peeks at the tag without consuming it: a TAG_LONG tag is consumed here before the 8 bytes
	 * are read, while any other tag is left for readInteger, which consumes it.
	 */
	public static long readLong(byte[] input, int[] offsets) {
		switch (input[offsets[0]]) {
		case TAG_LONG:
			offsets[0]++;
			return readLongRaw(input, offsets);

		default:
			return readInteger(input, offsets);
		}
	}
	
	/**
	 * Writes the UTF-8 bytes with their count in front through writeInteger, and no tag of its
	 * own, since serialize writes TAG_STRING first. The string "hé" is 3 bytes, so the whole value
	 * is TAG_STRING, TAG_UINT8, 3 and then the bytes: 6 bytes.
	 */
	private static final void writeString(SerialBuffer buf, String s) {
		byte[] bytes = StringCodec.encode(s, "UTF-8");
		buf.writeInteger(bytes.length);
		buf.write(bytes);
	}
	
	private static String readString(byte[] input, int[] off) {
		int len = readInteger(input, off);
		String s = StringCodec.decode(input, off[0], len, "UTF-8");
		off[0] += len;
		return s;
	}
	
	private static final void writeByteArray(SerialBuffer buf, byte[] bytes) {
		buf.writeInteger(bytes.length);
		buf.write(bytes);
	}
	
	private static final void writeBytesRange(SerialBuffer buf, byte[] bytes, int off, int len) {
		buf.writeInteger(len);
		buf.write(bytes, off, len);
	}
	
	/**
	 * Copies the payload out, so the result does not share the input array.
	 */
	private static byte[] readBytes(byte[] input, int[] off) {
		int len = readInteger(input, off);
		byte[] bytes = new byte[len];
		System.arraycopy(input, off[0], bytes, 0, len);
		off[0] += len;
		return bytes;
	}

	/**
	 * Tests the runtime type in a fixed order and appends one tagged value to buf; container
	 * branches recurse for each element with the same ctx. off is the size at entry, where
	 * fixed-size encodings write their tag after reserving room with setSize.
	 */
	private static final void serialize(SerialBuffer buf, Object obj, Context ctx) throws SQLException {
		int off = buf.size();

		if (obj instanceof byte[]) {
			buf.writeRawByte(TAG_BYTE_ARRAY);
			writeByteArray(buf, (byte[])obj);
		} else if (obj instanceof SerialBuffer) {
			SerialBuffer bufferObj = (SerialBuffer) obj;
			// An empty SerialBuffer is written as TAG_NULL, so it reads back as null, not as an
			// empty array.
			if (bufferObj.size() == 0)
				buf.writeRawByte(TAG_NULL);
			else {
				buf.writeRawByte(TAG_BYTE_ARRAY);
				writeBytesRange(buf, bufferObj.getBuffer(), 0, bufferObj.size());
			}
		} else if (obj == null) {
			buf.writeRawByte(TAG_NULL);
		} else 	if (obj instanceof String) {
			String s = (String)obj;
			buf.writeRawByte(TAG_STRING);
			writeString(buf, s);
		} else if (obj instanceof Number) {
			if (obj instanceof Integer) {
				// An Integer carries only a width tag, so readObject routes it back through
				// readInteger.
				buf.writeInteger((int)(Integer)obj);
			} else if (obj instanceof Double) {
				double d = (Double)obj;
				long i = ObjectUtil.toLongBits(d);
				// Reserves the tag plus 8 bytes at off and fills them through the backing array;
				// getBuffer has to be called after setSize, because growing replaces the array.
				buf.setSize(off + 9);
				byte[] b = buf.getBuffer();
				b[off++] = TAG_DOUBLE;
				ByteUtil.putLong(i, b, off, 8);
			} else if (obj instanceof Long) {
				buf.writeCompactLong((long)(Long)obj);
			} else if (obj instanceof Short) {
				short s = (Short)obj;
				buf.setSize(off + 3);
				byte[] b = buf.getBuffer();
				b[off++] = TAG_SHORT;
				b[off++] = (byte)(s >>> 8);
				b[off++] = (byte)s;
			} else if (obj instanceof Byte) {
				buf.setSize(off + 2);
				byte[] b = buf.getBuffer();
				b[off++] = TAG_BYTE;
				b[off++] = (Byte)obj;
			} else if (obj instanceof Float) {
				float f = (Float)obj;
				int i = Float.floatToIntBits(f);
				buf.setSize(off + 5);
				byte[] b = buf.getBuffer();
				b[off++] = TAG_FLOAT;
				ByteUtil.putInt(i, b, off, 4);
			} else if (obj instanceof BigDecimal) {
				buf.writeRawByte(TAG_BIG_DECIMAL);
				writeString(buf, obj.toString());
			} else
				if (ctx == null || !ctx.writeCustom(buf, null, obj)) {
					// Lays out the tag, then a 4-byte length placeholder reserved by setSize, then
					// the ObjectOutputStream output, which lands after the placeholder because the
					// stream writes into this same buffer. With off 10 at entry, the tag goes at
					// 10 and off becomes 11. The placeholder spans 11..14, and 100 bytes of stream
					// output bring the size to 115, so 115 - 11 - 4 = 100 is patched in at 11.
					buf.writeRawByte(TAG_SERIALIZED);
					off++;
					buf.setSize(off + 4);
					ObjectOutputStream os = null;
					try {
						os = new ObjectOutputStream(buf);
						os.writeObject(obj);
						os.flush();
					} catch (IOException e) {
						throw ErrorFactory.mismatch(obj, "a byte[] object");
					} finally {
						try {
							if (os != null) {
								// Closing the stream also closes buf, but OutputStream.close does
								// nothing and is not overridden here, so buf can still be written.
								os.close();
							}
						} catch (IOException ioe) {
							// ignore
						}
					}
					ByteUtil.putInt(buf.size() - off - 4, buf.getBuffer(), off, 4);
				}
		} else if (obj instanceof Boolean) {
			// A Boolean takes one byte, which is the tag itself.
			buf.setSize(off + 1);
			buf.getBuffer()[off] = ((Boolean)obj).booleanValue() ? TAG_TRUE : TAG_FALSE;
		} else if (obj instanceof Date) {
			// The three java.sql date types store their getTime() milliseconds behind their own
			// tags; a plain java.util.Date goes to ctx or Java serialization.
			if (obj instanceof java.sql.Date) {
				long i = ((java.sql.Date)obj).getTime();
				buf.setSize(off + 9);
				byte[] b = buf.getBuffer();
				b[off++] = TAG_SQL_DATE;
				ByteUtil.putLong(i, b, off, 8);
			} else if (obj instanceof Timestamp) {
				long l = ((Timestamp)obj).getTime();
				buf.setSize(off + 9);
				byte[] b = buf.getBuffer();
				b[off++] = TAG_TIMESTAMP;
				ByteUtil.putLong(l, b, off, 8);
			} else if (obj instanceof Time) {
				long l = ((Time)obj).getTime();
				buf.setSize(off + 9);
				byte[] b = buf.getBuffer();
				b[off++] = TAG_TIME;
				ByteUtil.putLong(l, b, off, 8);
			} else
				if (ctx == null || !ctx.writeCustom(buf, null, obj)) {
					buf.writeRawByte(TAG_SERIALIZED);
					off++;
					buf.setSize(off + 4);
					ObjectOutputStream os = null;
					try {
						os = new ObjectOutputStream(buf);
						os.writeObject(obj);
						os.flush();
					} catch (IOException e) {
						throw ErrorFactory.mismatch(obj, "a byte[] object");
					} finally {
						try {
							if (os != null) {
								os.close();
							}
						} catch (IOException ioe) {
							// ignore
						}
					}
					ByteUtil.putInt(buf.size() - off - 4, buf.getBuffer(), off, 4);
				}
		} else if (obj instanceof CustomSerializable) {
			CustomSerializable serializable = (CustomSerializable) obj;
			// No tag byte: the 4-byte big-endian type id comes first, followed by whatever writeTo
			// appends.
			buf.writeRawInt(serializable.getTypeId());
			serializable.writeTo(buf, ctx);
		} else if (obj instanceof SerialBufferHolder) {
			SerialBuffer buffer2 = ((SerialBufferHolder)obj).buffer;
			// Copies the held buffer's valid bytes as they are, with no tag or length, so they are
			// readable only if they already form a complete encoding.
			buf.setSize(off + buffer2.size());
			byte[] b = buf.getBuffer();
			System.arraycopy(buffer2.getBuffer(), 0, b, off, buffer2.size());
		} else if (obj.getClass().equals(String[].class)) {
			String[] arr = (String[])obj;
			buf.writeRawByte(TAG_STRING_ARRAY);
			buf.writeInteger(arr.length);
			for (int i = 0; i < arr.length; ++i) {
				serialize(buf, arr[i], ctx);
			}
		} else if (obj.getClass().equals(Object[].class)) {
			Object[] arr = (Object[])obj;
			buf.writeRawByte(TAG_OBJECT_ARRAY);
			buf.writeInteger(arr.length);
			for (int i = 0; i < arr.length; ++i) {
				serialize(buf, arr[i], ctx);
			}
		} else if (obj instanceof int[]) {
			int[] arr = (int[])obj;
			buf.writeRawByte(TAG_INT_ARRAY);
			buf.writeInteger(arr.length);
			for (int i = 0; i < arr.length; ++i) {
				buf.writeInteger(arr[i]);
			}
		} else if (obj instanceof float[]) {
			float[] arr = (float[])obj;
			buf.writeRawByte(TAG_FLOAT_ARRAY);
			buf.writeInteger(arr.length);
			for (int i = 0; i < arr.length; ++i) {
				// Each float is stored as its int bits through writeInteger, so 0.0f takes 2
				// bytes, while 1.0f, whose bits need more than 24 bits, takes 5.
				buf.writeInteger(Float.floatToIntBits(arr[i]));
			}
		} else if (obj instanceof long[]) {
			long[] arr = (long[])obj;
			buf.writeRawByte(TAG_LONG_ARRAY);
			buf.writeInteger(arr.length);
			for (int i = 0; i < arr.length; ++i) {
				buf.writeCompactLong(arr[i]);
			}
		} else if (obj instanceof double[]) {
			double[] arr = (double[])obj;
			buf.writeRawByte(TAG_DOUBLE_ARRAY);
			buf.writeInteger(arr.length);
			for (int i = 0; i < arr.length; ++i) {
				// Each double is stored as its long bits through writeCompactLong, and readLong
				// undoes that on the read side.
				buf.writeCompactLong(Double.doubleToLongBits(arr[i]));
			}
		} else if (obj instanceof char[]) {
			char[] arr = (char[])obj;
			buf.writeRawByte(TAG_CHAR_ARRAY);
			buf.writeInteger(arr.length);
			// The chars go two bytes each, high byte first, straight into space reserved after the
			// count.
			off = buf.size();
			buf.setSize(off + arr.length * 2);
			byte[] bytes = buf.getBuffer();
			for (int i = 0; i < arr.length; ++i) {
				bytes[off++] = (byte)(arr[i] >>> 8);
				bytes[off++] = (byte)arr[i];
			}
		} else if (obj instanceof Character) {
			char ch = (char)(Character)obj;
			buf.setSize(off + 3);
			byte[] b = buf.getBuffer();
			b[off++] = TAG_CHAR;
			b[off++] = (byte)(ch >>> 8);
			b[off++] = (byte)ch;
		} else if (obj instanceof ObjectListBase) {
		    ObjectListBase list = (ObjectListBase)obj;
			buf.writeRawByte(TAG_LIST);
			buf.writeInteger(list.getSize());
			for (int i = 0; i < list.getSize(); ++i) {
				serialize(buf, list.getElement(i), ctx);
			}
		} else if (obj instanceof EncodingMap) {
			EncodingMap map = (EncodingMap) obj;
			buf.writeRawByte(TAG_MAP_ENTRIES);
			buf.writeInteger(map.size());
			// The ordered flag sits between the count and the entries, which is the order
			// readObject reads them in.
			buf.writeRawByte(map.isOrdered() ? (byte)1 : (byte)0);
			Object[][] tuple = map.entries();
			Object[] keys = tuple[0];
			Object[] values = tuple[1];
			for (int i = 0; i < keys.length; ++i) {
				serialize(buf, keys[i], ctx);
				serialize(buf, values[i], ctx);
			}
		} else if (obj instanceof IntObjectList) {
			IntObjectList map = (IntObjectList) obj;
			buf.writeRawByte(TAG_INT_OBJECT_LIST);
			buf.writeInteger(map.size());
			int[] keys = map.keys();
			for (int i = 0; i < keys.length; ++i) {
				buf.writeInteger(keys[i]);
				serialize(buf, map.valueAt(keys[i]), ctx);
			}
		} else if (obj instanceof ObjectIntHashMap) {
			ObjectIntHashMap map = (ObjectIntHashMap) obj;
			buf.writeRawByte(TAG_INT_OBJECT_MAP);
			buf.writeInteger(map.size());
			// The identity-keys flag sits between the count and the entries, matching the reader.
			buf.writeRawByte(map.isIdentityKeys() ? (byte)1 : (byte)0);
			Object[] keys = map.keys();
			for (int i = 0; i < keys.length; ++i) {
				serialize(buf, keys[i], ctx);
				buf.writeInteger(map.get(keys[i]));
			}
		} else if (obj instanceof IntIntHashMap) {
			IntIntHashMap map = (IntIntHashMap) obj;
			buf.writeRawByte(TAG_INT_INT_MAP);
			buf.writeInteger(map.size());
			int[] keys = map.keys();
			for (int i = 0; i < keys.length; ++i) {
				buf.writeInteger(keys[i]);
				buf.writeInteger(map.get(keys[i]));
			}
		} else if (obj instanceof ObjectObjectMap) {
			ObjectObjectMap map = (ObjectObjectMap) obj;
			buf.writeRawByte(TAG_OBJECT_MAP);
			buf.writeInteger(map.size());
			Object[] keys = map.keys();
			for (int i = 0; i < keys.length; ++i) {
				serialize(buf, keys[i], ctx);
				serialize(buf, map.get(keys[i]), ctx);
			}
		} else {
			// Anything else is handled by the context or by Java serialization
			if (ctx == null || !ctx.writeCustom(buf, null, obj)) {
				buf.writeRawByte(TAG_SERIALIZED);
				off++;
				buf.setSize(off + 4);
				ObjectOutputStream os = null;
				try {
					os = new ObjectOutputStream(buf);
					os.writeObject(obj);
					os.flush();
				} catch (IOException e) {
					throw ErrorFactory.mismatch(obj, "a byte[] object");
				} finally {
					try {
						if (os != null) {
							os.close();
						}
					} catch (IOException ioe) {
						// ignore
					}
				}
				ByteUtil.putInt(buf.size() - off - 4, buf.getBuffer(), off, 4);
			}
		}
	}
	
	/**
	 * Any failure, including a ClassCastException when the value is not a Long, comes back as an
	 * IOException that carries only the message.
	 */
	public final Long readLongObject(int[] offsets) throws IOException {
		try {
			return (Long)readObject(offsets, null);
		} catch (Exception e) {
			throw new IOException(e.getMessage());
		}
	}

	/**
	 * Reads one value from the start of the buffer with a fresh index that is then discarded, so
	 * only the first value can be reached this way.
	 */
	public final Object readObject() throws SQLException {
		return readObject(buf, newIndex(), null);
	}
	
	public final Object readObject(int[] offsets, Context ctx) throws SQLException {
		return readObject(buf, offsets, ctx);
	}
	
	public final Object readObject(Context ctx) throws SQLException {
		return readObject(buf, newIndex(), ctx);
	}

	/**
	 * Slot 0 is the read position and starts at 0; readObject's fallback branch uses slot 1 to
	 * record where it last handed data to a Context.
	 */
	public static final int[] newIndex() {
		return new int[3];
	}
	
	public static Object deserialize(byte[] bytes) throws SQLException {
		return deserialize(bytes, newIndex());
	}
	
	public static Object deserialize(byte[] bytes, int[] offsets) throws SQLException {
		return readObject(bytes, offsets, null);
	}
	
	/**
	 * Compares against this buffer's count, so it only makes sense for an index walking this
	 * buffer.
	 */
	public boolean hasMore(int[] offsets) {
		return count > offsets[0];
	}
	
	public static void setPosition(int[] offsets, int position) {
		offsets[0] = position;
	}
	
	/**
	 * pos is the end of the data, for an index that walks some other array.
	 */
	public static boolean hasMoreAt(int[] offsets, int pos) {
		return pos > offsets[0];
	}

	/**
	 * Advances the cursor first and reads from the old position; readRawInt and the char and short
	 * cases follow the same pattern.
	 */
	public static long readLongRaw(byte[] input, int[] off) {
		off[0] += 8;
		return ByteUtil.getLong(input, off[0] - 8, 8);
	}

	public static double readDouble(byte[] input, int[] off) {
		return Double.longBitsToDouble(readLongRaw(input, off));
	}
	
	/**
	 * Consumes one byte; anything other than TAG_TRUE, including TAG_BOOLEAN, reads as false.
	 */
	public static final boolean readBoolean(byte[] input, int[] off) {
		return input[off[0]++] == TAG_TRUE;
	}
	
	private static int readRawInt(byte[] input, int[] off, int len) {
		off[0] += len;
		return ByteUtil.getInt(input, off[0] - len, len);
	}
	
	/**
	 * Consumes the tag at off[0] and dispatches on it; each case leaves off[0] just past its
	 * value, so container cases can call readObject repeatedly to read their elements in the order
	 * serialize wrote them.
	 */
	public static Object readObject(byte[] input, int[] off, Context ctx) throws SQLException {
		Object result;
		switch (input[off[0]++]) {
		case TAG_STRING:
			return readString(input, off);
		// Like TAG_STRING, but with a fixed 4-byte raw length instead of one from writeInteger.
		case TAG_STRING_INT:
		{
			int len = readRawInt(input, off, 4);
			String s = StringCodec.decode(input, off[0], len, "UTF-8");
			off[0] += len;
			return s;
		}
		case TAG_BIG_DECIMAL:
			return ObjectUtil.parseDecimal(readString(input, off));
		case TAG_SERIALIZED:
			ByteArrayInputStream inp = null; 
			ObjectInputStream is = null; 
			// The stream is bounded to exactly objectSize bytes, and the cursor moves past them
			// before readObject runs, so the next value starts at the right place however much the
			// stream consumed.
			int objectSize = readRawInt(input, off, 4);
            try {
                inp = new ByteArrayInputStream(input, off[0], objectSize);
                is = new ObjectInputStream(inp);
                off[0] += objectSize;
                result = is.readObject();
            } catch (ClassNotFoundException e) {
                String errmsg = "Class not found: " + e.toString();
                errmsg += " while reading serialized object";
                // Both failures become SQLExceptions from ErrorFactory, with the cause's text and
                // the reading context in the message.
                throw ErrorFactory.create(errmsg, 393216);
            } catch (IOException e) {
            	String errmsg = e.toString();
                errmsg += " while reading serialized object";
                throw ErrorFactory.create(errmsg, 393216);
            } finally {
            	try {
            		if (is != null) {
            			is.close();
            		}
            	} catch (IOException ioe) {
            		// ignore
            	}
            	try {
            		if (inp != null) {
            			inp.close();
            		}
            	} catch (IOException ioe) {
            		// ignore
            	}
            }
			return result;
		case TAG_BYTE_ARRAY: {
			return readBytes(input, off);
		}
		case TAG_CHAR:
			off[0] += 2;
			return new Character((char)((input[off[0] - 1] & 0xFF) + ((input[off[0] - 2] & 0xFF) << 8)));
		case TAG_NULL:
			return null;
		case TAG_SHORT:
			off[0] += 2;
			return new Short((short)((input[off[0] - 1] & 0xFF) + ((input[off[0] - 2] & 0xFF) << 8)));
		case TAG_BYTE:
			return new Byte(input[off[0]++]);
		case TAG_BOOLEAN:
			// TAG_BOOLEAN has a payload byte where any nonzero value means true; TAG_TRUE and
			// TAG_FALSE have none.
			return input[off[0]++] != 0 ? Boolean.TRUE : Boolean.FALSE;
		case TAG_TRUE:
			return Boolean.TRUE;
		case TAG_FALSE:
			return Boolean.FALSE;
		case TAG_INT32:
			return ValueFactory.ofInt(readRawInt(input, off, 4));
		case TAG_DOUBLE:
			return ValueFactory.ofDouble(readDouble(input, off));
		case TAG_FLOAT:
			off[0] += 4;
			return new Float(ByteUtil.getFloat(input, off[0] - 4));
		case TAG_LONG:
			return ValueFactory.ofLong(readLongRaw(input, off));
		case TAG_SQL_DATE:
			return ValueFactory.ofDate(readLongRaw(input, off));
		case TAG_TIMESTAMP:
			return ValueFactory.ofTimestamp(readLongRaw(input, off));
        case TAG_INT8:
		case TAG_UINT8:
		case TAG_INT16:
		case TAG_UINT16:
		case TAG_INT24:
		case TAG_UINT24: {
			// Steps back onto the tag so readInteger can read it and pick the width and sign.
			--off[0];
			return ValueFactory.ofInt(readInteger(input, off));
		}
		case TAG_TIME:
			return new Time(readLongRaw(input, off));
		case TAG_OBJECT_MAP: {
            int size = readInteger(input, off);
            ObjectObjectMap map = new ObjectObjectMap();
            for (int i = 0; i < size; ++i) {
                map.put(readObject(input, off, ctx), readObject(input, off, ctx));
            }
            return map;
        }
		case TAG_MAP_ENTRIES: {
            int size = readInteger(input, off);
            // The count comes before the ordered flag, matching serialize.
            EncodingMap map = new EncodingMap(size, input[off[0]++] != 0);
            for (int i = 0; i < size; ++i) {
            	map.put(readObject(input, off, ctx), readObject(input, off, ctx));
            }
            return map;
        }
		case TAG_INT_INT_MAP: {
			int size = readInteger(input, off);
            IntIntHashMap intMap = new IntIntHashMap(size);
            for (int i = 0; i < size; ++i) {
            	intMap.put(readInteger(input, off), readInteger(input, off));
            }
            return intMap;
		}
		case TAG_INT_OBJECT_MAP: {
			int size = readInteger(input, off);
            ObjectIntHashMap entries = new ObjectIntHashMap(size, input[off[0]++] != 0);
            for (int i = 0; i < size; ++i) {
            	entries.put(readObject(input, off, ctx), readInteger(input, off));
            }
            return entries;
		}
		case TAG_INT_OBJECT_LIST: {
			int size = readInteger(input, off);
			IntObjectList entries = new IntObjectList(size);
            for (int i = 0; i < size; ++i) {
            	entries.put(readInteger(input, off), readObject(input, off, ctx));
            }
            return entries;
		}
		// Fixed-width form: a 3-byte raw count, then 4 raw bytes per element, with no tag on any
		// element.
		case TAG_INT_ARRAY3: {
			int size = readRawInt(input, off, 3);
			int[] arr = new int[size];
            for (int i = 0; i < size; ++i) {
            	arr[i] = readRawInt(input, off, 4);
            }
            return arr;
		}
		case TAG_INT_ARRAY: {
			int size = readInteger(input, off);
			int[] arr = new int[size];
            for (int i = 0; i < size; ++i) {
            	arr[i] = readInteger(input, off);
            }
            return arr;
		}
		case TAG_OBJECT_ARRAY: {
			int size = readInteger(input, off);
			Object[] arr = new Object[size];
            for (int i = 0; i < size; ++i) {
            	arr[i] = readObject(input, off, ctx);
            }
            return arr;
		}
		case TAG_STRING_ARRAY: {
			int size = readInteger(input, off);
			String[] arr = new String[size];
            for (int i = 0; i < size; ++i) {
            	arr[i] = (String)readObject(input, off, ctx);
            }
            return arr;
		}
		case TAG_LONG_ARRAY: {
			int size = readInteger(input, off);
			long[] arr = new long[size];
            for (int i = 0; i < size; ++i) {
            	arr[i] = readLong(input, off);
            }
            return arr;
		}
		case TAG_DOUBLE_ARRAY: {
			int size = readInteger(input, off);
			double[] arr = new double[size];
            for (int i = 0; i < size; ++i) {
            	arr[i] = Double.longBitsToDouble(readLong(input, off));
            }
            return arr;
		}
		case TAG_CHAR_ARRAY: {
			int size = readInteger(input, off);
			char[] arr = new char[size];
            for (int i = 0; i < size; ++i) {
            	// Builds a big-endian char from two bytes, the layout the char[] branch of
            	// serialize writes.
            	arr[i] = (char)((input[off[0] + 1] & 0xFF) + ((input[off[0]] & 0xFF) << 8));
            	off[0] += 2;
            }
            return arr;
		}
		case TAG_FLOAT_ARRAY: {
			int size = readInteger(input, off);
			float[] arr = new float[size];
            for (int i = 0; i < size; ++i) {
            	arr[i] = Float.intBitsToFloat(readInteger(input, off));
            }
            return arr;
		}
		case TAG_LIST: {
			int size = readInteger(input, off);
			// ofSize gives a list of that size, and set fills its slots in order.
			ObjectArrayList arr = ObjectArrayList.ofSize(size);
            for (int i = 0; i < size; ++i) {
            	arr.set(i, readObject(input, off, ctx));
            }
            return arr;
		}
		default:
			// Unknown tags go to ctx with the cursor stepped back onto the tag, so readCustom sees
			// the whole value.
			if (ctx != null) {
				--off[0];
				
				if (off.length == 3) {
					// Stops the reader from looping on input ctx cannot consume: off[1] holds the
					// position plus one from the previous fallback. If readCustom leaves the
					// cursor at 40, the next call finds 40 + 1 equal to off[1] = 41 and throws
					// instead of retrying. Only three-slot indexes, such as those from newIndex,
					// get this check.
					if (off[0] + 1 == off[1]) { // Check if reading is not progressing
						throw ErrorFactory.create("Dirty data while reading serialized object", 393216);
					}
					off[1] = off[0] + 1; // This part of index tells the last read position.
				}
				
				result = ctx.readCustom(input, off);
				
				// UNHANDLED is compared by identity; ctx returns it when the bytes are not its
				// own.
				if (result == UNHANDLED)
					throw ErrorFactory.create("Unknown data while reading serialized object", 139264);
				
				return result;
			}
			throw ErrorFactory.create("Unknown data while reading serialized object", 139264);
		}
	}
	
    /**
     * Sentinel that Context.readCustom returns when it does not recognise the data; as a unique
     * new Object, it is never identical to any decoded value.
     */
    public static final Object UNHANDLED = new Object();
    
    /**
     * Appends v as decimal ASCII: after any minus sign, each digit is inserted at the same offset,
     * lowest first, so later digits push earlier ones right. For 123, '3' goes in, then '2' before
     * it, then '1', giving 123.
     */
    public void writeIntText(int v) {
		if (v == 0)
			writeRawByte((byte)'0');
		else {
			if (v < 0) {
				writeRawByte((byte)'-');
				// For Integer.MIN_VALUE, -v is still negative, so v % 10 gives negative
				// remainders; Math.abs turns -8 into 8, the loop still ends at 0, and the output
				// is -2147483648.
				v = -v;
			}
			int offset = count;
			while (v != 0) {
				insertByte(offset, (byte)('0' + Math.abs(v % 10)));
				v /= 10;
			}
		}
	}
	
	/**
	 * Uses the same digit scheme as writeIntText, and Math.abs likewise handles Long.MIN_VALUE,
	 * whose negation stays negative.
	 */
	public void writeLongText(long v) {
		if (v == 0L)
			writeRawByte((byte)'0');
		else {
			if (v < 0L) {
				writeRawByte((byte)'-');
				v = -v;
			}
			int offset = count;
			while (v != 0l) {
				insertByte(offset, (byte)('0' + Math.abs(v % 10)));
				v /= 10l;
			}
		}
	}
}
