/*
 * Collects bytes in a growable array plus a count of valid bytes, and serves as both an
 * OutputStream and a DataOutput. Appending writers store at count and then move it, while the
 * writers that take an explicit index leave count alone. Most growth goes through grow, which at
 * least doubles the capacity; write(int) doubles by its own rule. Besides fixed big-endian and
 * little-endian integers, it writes a tagged compact form for ints, longs, strings and byte
 * arrays. In that form a one-byte tag from the constants at the end picks the width, and static
 * decoders read the data back from any byte array by moving a MutableInt cursor.
 */
package com.dorlafen.global;

import java.io.DataOutput;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.sql.SQLException;

/**
 * Growable byte buffer with big-endian, little-endian and tagged compact encodings.
 */
public class BinaryBuffer extends OutputStream implements DataOutput {
	/**
	 * Backing array; bytes from index count onward are spare capacity and may still hold leftovers
	 * from earlier writes or removals.
	 */
	private byte buffer[];
	/**
	 * Number of valid bytes, which is also the index where every appending write lands.
	 */
	private int count;
	/**
	 * Capacity the array returns to when reset finds it has grown far past it.
	 */
	private int initialSize; 

    /**
     * Makes sure the array holds at least bufSize bytes and returns it without changing count, so
     * a caller can fill bytes past count directly and then call setLength, as writeCompactInt
     * does; any later growth replaces the returned array.
     */
    public byte[] bufferWithCapacity(int bufSize) {
        if (buffer.length < bufSize) {
            grow(bufSize);
        }
        return buffer;
    }

    /**
     * Returns the live array, not a copy; only the first getLength() bytes are valid.
     */
    public byte[] getBuffer() {
		return buffer;
	}

    /**
     * Creates a new byte array output stream. The buffer capacity is 16
     * bytes.
     */
    public BinaryBuffer() {
    	this(16);
    }

    /**
     * initSize is also the capacity that reset falls back to.
     */
    public BinaryBuffer(int initSize) {
    	initialSize = initSize;
		buffer = new byte[initSize];
	}

	/**
     * Wraps a byte array in a BinaryBuffer.
     * @param buf the byte array from which to wrap
     */
    public BinaryBuffer(byte[] buf) {
    	// The given array becomes the backing store itself and counts as full, so changes on
    	// either side are visible to the other until growth swaps in a new array.
    	initialSize = buf.length;
		buffer = buf;
		count = buf.length;
    }

    /**
     * Returns the current count of valid bytes in the buffer
     */
    public int getLength() {
        return count;
    }

    /**
     * count is always cleared, but the array is dropped only when it exceeds initialSize by more
     * than 4096 bytes; with initialSize 16, an 8192-byte array is replaced by a new 16-byte one
     * while a 4000-byte array is kept.
     */
    public void reset() {
        count = 0;
		if (buffer.length > initialSize) {
			//if large by 4K fully reset 
			int delta = buffer.length - initialSize;
			if (delta > (1 << 12)) {
				buffer = new byte[initialSize];
			}
		} 
    }

    /**
     * Expands the buffer size to at least the input size.
     * @param newCount  the size to which the buffer should expand.
     */
    private void grow(int newCount) {
        // Doubles the capacity plus one, so a 16-byte array asked for 20 bytes grows to 34, and
        // newCount wins only when it is larger still; if the doubling overflows, Integer.MAX_VALUE
        // is used.
        int newSize = (buffer.length+1)<<1;
        if (newSize<0) {
            newSize = 2147483647;
        }
        else if (newCount > newSize)  {
            newSize = newCount;
        }
        byte newbuf[] = new byte[newSize];
		// Copies the smaller of the old length and newCount; the callers here never pass less than
		// count, so the valid bytes always survive.
		int len = (buffer.length > newCount) ? newCount : buffer.length;
		System.arraycopy(buffer, 0, newbuf, 0, len);
		buffer = newbuf;
    }
    
    /**
     * Returns the data in the BinaryBuffer as a String
     * @param encode the charset name
     */
    public String toStringWithCharset(String encode) {
    	return ByteFormatter.decode(buffer, 0, count, encode);
    }

    /**
     * Returns the data in the BinaryBuffer as a String
     */
    @Override
    public String toString() {
		return toStringWithCharset(null);
    }

    /**
     * Returns an array of bytes containing the entire contents of this
     * BinaryBuffer
     */
    public byte[] toByteArray() {
    	// Copies only the valid bytes, so the result's length equals getLength().
    	return subArray(0, count);
    }

    /**
     * Reads the raw array without checking against count, so it can return bytes past the valid
     * end.
     */
    public byte[] subArray(int start, int len) {
	    byte buf[] = new byte[len]; 	 
	    	System.arraycopy(this.buffer, start, buf, 0, len);
	    return buf;
    }
    
    /**
     * Writes an array of bytes; a null array is ignored. Equivalent to write(byte[], 0, byte[].length).
     * @param data - the data to be written.
     */
    @Override
    public void write(byte[] data) {
    	// A null array is a no-op here, while write(byte[], int, int) has no such check.
    	if (data == null) {
    		return;
    	}
        write(data, 0, data.length);
    }

    /**
     * Writes an array of bytes to the buffered output stream. Looks ahead
     * to see if there's enough room in the internal byte array, if not it
     * will create a new one.
     * @param data  the data to be written.
     * @param off  the start index of the data to be written.
     * @param len  the number of bytes to be written.
     */
    @Override
    public void write(byte[] data, int off, int len) {
    	// A zero or negative length writes nothing and leaves count as it was.
    	if (len <= 0) {
    		return ;
    	}
        int newCount = count + len;
        if (newCount > buffer.length) {
            grow(newCount);
        }
        System.arraycopy(data, off, buffer, count, len);
        count = newCount;
    }

    /**
     * Appends only the other buffer's valid bytes, not its spare capacity.
     */
    public void append(BinaryBuffer in) {
        write(in.buffer, 0, in.getLength());
    }

    public void appendRange(BinaryBuffer in, int pos, int len) {
        write(in.buffer, pos, len);
    }
    
    /**
     * Writes the low byte of the specified int.
     */
    @Override
    public void write(int i) {
        // Grows by its own rule, the larger of double the length and count+1, rather than through
        // grow; a zero-length array becomes one byte.
        int j = count + 1;
        if (j > buffer.length) {
            byte newbuf[] = new byte[Math.max(buffer.length << 1, j)];
            System.arraycopy(buffer, 0, newbuf, 0, count);
            buffer = newbuf;
        }
        buffer[count] = (byte)i;
        count = j;
    }

    public void putByte(byte b) {
        int j = count + 1;
        if (j > buffer.length) {
            grow(j);
        }
        buffer[count++] = b;
    }

    @Override
    public void writeInt(int i) {
    	// Stores high byte first; putIntAt grows the array if needed, and count moves only
    	// afterwards.
    	putIntAt(count, i);
        count += 4;
    }

    @Override
    public void writeLong(long l) {
    	putLongAt(count, l);
        count += 8;
    }
           
    /**
     * Appends the low len bytes of l, high to low, and drops the rest, so 0x010203 with len 2
     * writes 0x02 0x03.
     */
    public void putLongBytes(long l, int len) {
    	putLongBytesAt(count, l, len);
        count += len;
    }

    @Override
    public final void writeBoolean(boolean flag) {putByte(flag ? BOOL_TRUE : BOOL_FALSE);}

    @Override
    public void writeByte(int i) {putByte((byte)i);}

    @Override
    public void writeShort(int i) {putShort((short)i);}

    @Override
    public void writeChar(int i) {putShort((short)i);} 

    @Override
    public final void writeFloat(float f) {writeInt(Float.floatToIntBits(f));}
    
    @Override
    public final void writeDouble(double d) {writeLong(Double.doubleToLongBits(d));}

    @Override
    public final void writeChars(String s) {
        // Each char becomes two bytes, high byte first, through putChar.
        int j = s.length();
        for (int k = 0; k < j; k++) {
        	putChar(s.charAt(k));
        }
    }

    @Override
    public final void writeBytes(String s) {
        // Keeps only the low byte of each char, so chars above 0xFF lose their high bits.
        int j = s.length();
        for (int k = 0; k < j; k++) {
        	putByte((byte) s.charAt(k));
        }
    }

    public final void putBytesFromInts(int[] s) {
        int j = s.length;
        for (int k = 0; k < j; k++) {
        	putByte((byte) s[k]);
        }
    }

    @Override
    public final void writeUTF(String s) throws IOException {
        // The first pass counts the encoded size: chars 1 to 127 take one byte, chars above 2047
        // take three, and the rest, including char 0, take two.
        int i = s.length();
        int j = 0;
        int k = 0;
        for (j = 0; j < i; j++) {
            char c = s.charAt(j);
            if (c >= 1 && c <= 127)
                k++;
            else if (c > 2047)
                k += 3;
            else
                k += 2;
        }
        
        // One grow call reserves room for the two-byte length prefix plus the body, so the loop
        // below can store bytes without further checks.
        grow(count + k + 2);

    	buffer[count++] = (byte)(k >>> 8 & 255);
    	buffer[count++] = (byte)(k >>> 0 & 255);
        for (j = 0; j < i; j++) {
            char c = s.charAt(j);
            if (c >= 1 && c <= 127)
            	buffer[count++] = (byte)c;
            else if (c > 2047) {
            	buffer[count++] = (byte)(224 | c >> 12 & 15);
            	buffer[count++] = (byte)(128 | c >> 6 & 63);
            	buffer[count++] = (byte)(128 | c >> 0 & 63);
            } else {
            	// Two-byte form; 'é' (0xE9) yields 0xC3 0xA9 after a prefix of 0x00 0x02.
            	buffer[count++] = (byte)(192 | c >> 6 & 31);
            	buffer[count++] = (byte)(128 | c >> 0 & 63);
            }
        }
    }

    /**
     * Writes the raw encoded bytes with no length prefix, so a reader must know the length some
     * other way.
     */
    public final void writeEncodedString(String s, String charSet) {
    	byte[] strBytes	= ByteFormatter.toBytes(s, charSet);
        write(strBytes);
    }
      
	/**
	 * Picks the smallest width: non-negative values up to 0xff, 0xffff and 0xffffff use UINT8,
	 * UINT16 and UINT24, negatives down to -128, -32768 and -8388608 use INT8, INT16 and INT24,
	 * and anything else takes TAG_4 with four bytes. For example, 300 becomes UINT16 plus two
	 * bytes and -200 becomes INT16 plus two bytes.
	 */
	public final void writeCompactInt(int i) {
        int tag, byteSize;
		if (i >= 0) {
            if (i <= 0xff) {
            	tag      = UINT8;	// Unsigned int in 1 Byte
                byteSize = 1;
	        } else if (i <= 0xffff) {
	        	tag      = UINT16;
	            byteSize = 2;
	        } else if (i <= 0xffffff) {
	        	tag      = UINT24;
	            byteSize = 3;
	        } else {                    
	        	tag      = TAG_4;
	            byteSize = 4;
	        }
		} else {
	        if (i >= -128) {
	        	tag      = INT8;        // signed int in 1 Byte
	            byteSize = 1;
	        } else if (i >= -32768) {
	        	tag      = INT16;
	            byteSize = 2;
	        } else if (i >= -8388608) {
	        	tag      = INT24;
	            byteSize = 3;
	        } else {                    
	        	tag      = TAG_4;
	            byteSize = 4;
	        }
		}
        int pos = getLength();
        // Reserves room for the tag plus the payload, writes both straight into the array, then
        // commits the new length with setLength.
        byte[] buf = bufferWithCapacity(pos + 1 + byteSize);
        buf[pos++] = (byte) tag;
		ByteCodec.writeLong(i, buf, pos, byteSize); 
        setLength(pos + byteSize);
	}	
    
    public final int readInt(MutableInt pos) {
		return decodeInt(buffer, pos);
	}
	
    public static int readFixedInt(byte[] buf, MutableInt pos) {
		// The cursor moves on by four, and the read starts at its old value.
		return ByteCodec.readInt(buf, pos.getAndAdd(4), 4);
	}
	
    /**
     * Reads one tag byte, then the payload of the width it names; unsigned tags return the bytes
     * as they are, while INT8 and INT16 sign-extend through a cast.
     */
    public static int decodeInt(byte[] buf, MutableInt pos) {
		int tag = buf[pos.getAndIncrement()];
		switch (tag) {
		case UINT8:
			return readBytesAsInt(buf, pos, 1);
		case UINT16:
			return readBytesAsInt(buf, pos, 2);
		case UINT24:
			return readBytesAsInt(buf, pos, 3);
		case INT8:
			return (byte)readBytesAsInt(buf, pos, 1);
		case INT16:
			return (short)readBytesAsInt(buf, pos, 2);
		case INT24:
			int n = readBytesAsInt(buf, pos, 3);
			// Three bytes have no Java type to cast to, so values with the top bit set are shifted
			// down by 2^24; 0x800000 decodes to -8388608.
			return (n>=0x800000 ? n-0x1000000 : n);
		case TAG_4:
			return readBytesAsInt(buf, pos, 4);
		default:
			// An unknown tag yields Integer.MIN_VALUE, with the cursor already past the tag byte.
			return Integer.MIN_VALUE;
		}
	}
	
    public final void writeCompactLong(long l) {
		// Longs that fit in an int share the int encoding, so decodeLong must also read int tags.
		if (l <= Integer.MAX_VALUE && l >= Integer.MIN_VALUE) {
			writeCompactInt((int)l);
		} else {
			int pos = getLength();
	        // setLength grows the array and commits nine bytes, TAG_6 plus eight, before they are
	        // filled.
	        setLength(pos+9);
	        buffer[pos++] = TAG_6;
			ByteCodec.writeLong(l, buffer, pos, 8); 
		}
	}
	
    public final long readLong(MutableInt pos) {
		return decodeLong(buffer, pos);
	}

    public static long decodeLong(byte[] buf, MutableInt pos) {
		int tag = buf[pos.getAndIncrement()];
		switch (tag) {
		case TAG_6:
			return readFixedLong(buf, pos);
		default:
			// For any other tag the cursor steps back so decodeInt can reread the same tag.
			pos.decrement();
			return (long)decodeInt(buf, pos);
		}
	}

	/**
	 * Sets the valid length directly and grows the array if needed; bytes between the old and new
	 * length are not cleared.
	 */
	public void setLength(int pos) {
		if (buffer.length < pos) {
            grow(pos);
		}
		count = pos;
	}

	public void putInt(int i) {putIntAt(count, i); count += 4;}
	
	/**
	 * Writes four bytes at pos, high byte first, without moving count; the other *At writers
	 * follow the same rule.
	 */
	public void putIntAt(int pos, int i) {
		int j = pos + 4;
	    if (j > buffer.length) {
	        grow(j);
	    }
		buffer[pos] = (byte)(i >>> 24);
		buffer[pos+1] = (byte)(i >>> 16);
		buffer[pos+2] = (byte)(i >>> 8);
		buffer[pos+3] = (byte)i;
	} 
	
	public void putShort(short s) {putShortAt(count, s); count += 2;}
	
	public void putShortAt(int pos, short s) {
		int j = pos + 2;
	    if (j > buffer.length) {
	        grow(j);
	    }
	    buffer[pos] = (byte)(s >>> 8);
	    buffer[pos+1] = (byte)s;
	} 
		
	public final void putLongTruncatedInt(long l) {putInt((int)l);}

	public final void putShortCast(int s) {putShort((short)s);}

	public void putChar(char c) {putCharAt(count, c); count += 2;}
	
	public void putCharAt(int pos, char c) {
		int j = pos + 2;
	    if (j > buffer.length) {
	        grow(j);
	    }
	    buffer[pos] = (byte)(c >>> 8);
	    buffer[pos+1] = (byte)c;
	} 
		
	public void putLongAt(int pos, long l) {
		int j = pos + 8;
	    if (j > buffer.length) {
	        grow(j);
	    }
		buffer[pos] =   (byte) (l >>> 56);
		buffer[pos+1] = (byte) (l >>> 48);
		buffer[pos+2] = (byte) (l >>> 40);
		buffer[pos+3] = (byte) (l >>> 32);
		buffer[pos+4] = (byte) (l >>> 24);
		buffer[pos+5] = (byte) (l >>> 16);
		buffer[pos+6] = (byte) (l >>> 8);
		buffer[pos+7] = (byte) l;
	}
		
	/**
	 * Same big-endian order as putLongBytes, but at pos and without moving count.
	 */
	public void putLongBytesAt(int pos, long l, int len) {
		int j = pos + len;
	    if (j > buffer.length) {
	        grow(j);
	    }
		for (int i = len-1; i >=0; i--) {
			buffer[pos+i] = (byte)(l & 0xff);
			l >>>= 8;
		}
	}
	
	/**
     * Returns len bytes of the buffer starting at pos.
     */
    public byte[] getSlice(int pos, int len) {
    	return ArrayUtil.subBytes(buffer, pos, len);
    }

	public byte byteAt(int pos) {
		return buffer[pos];
	}
		
	/**
	 * Copies at most len valid bytes from sourceStart and returns how many were copied, or -1 when
	 * nothing is left; with count 10, sourceStart 7 and len 5 it copies 3.
	 */
	public int copyTo(int sourceStart, byte[] dest, int destStart, int len) {
		int amount = count - sourceStart;
		if (amount > len) amount = len;
		if (amount > 0) System.arraycopy(buffer, sourceStart, dest, destStart, amount);
		else amount = -1;
		return amount;
	}

	/**
	 * If pos lies past the end, the length is first extended to pos; bytes that overlap the
	 * current data are then overwritten and the remainder is appended. With count 10, pos 8 and
	 * len 5, two bytes are overwritten and three appended, leaving count 13.
	 */
	public void writeAtPosition(int pos, byte[] values, int ofs, int len)
			throws SQLException {
        if(pos > count) {
            // Extend the length up to pos
        	setLength(pos);
            // Drop through...
        } if(pos < count) {
			// Reached only when pos was already inside the data, because after an extension pos
			// equals count and everything goes to write.
			int amount = count - pos;
			if(amount > len) amount = len;
			System.arraycopy(values, ofs, buffer, pos, amount);
			ofs+= amount;
			len-= amount;
        }

        write(values, ofs, len);
	}

	/**
	 * Reads four bytes big-endian, the reverse of putIntAt, without checking index against count.
	 */
	public int getIntAt(int index) {
	    return (buffer[3+index] & 0xff) +
	           ((buffer[2+index] & 0xff) << 8) +
	           ((buffer[1+index] & 0xff) << 16) +
	           ((buffer[  index] & 0xff) << 24);
	}

	public int getUnsignedByteAt(int index) {return buffer[index] & 0xff;}

	/**
	 * The byte at index is the least significant, so bytes 0x34 0x12 with size 2 give 0x1234; size
	 * 4 with the top bit set gives a negative int.
	 */
	public int getLittleEndianInt(int index, int sizeInBytes) {
        int value = 0;
        for (int i = sizeInBytes + index - 1; i >= index; i--)
        	value = (value << 8) + (buffer[i] & 0xff);
        return value;
    }

	public void putLongTruncatedIntLe(long val) {
		putIntLittleEndian((int) val);
    }

	public void putIntLittleEndian(int val) {
		writeLittleEndian(count, val, 4);
		count += 4;
    }
	
	public void putLittleEndian(int val, int sizeInBytes) {
		writeLittleEndian(count, val, sizeInBytes);
		count += sizeInBytes;
    }

	public void putLittleEndianIntAt(int index, int val) {
		writeLittleEndian(index, val, 4);
    }

	/**
	 * Stores the low byte first without touching count; the put* callers move count themselves.
	 */
	private void writeLittleEndian(int index, int val, int sizeInBytes) {
		int limit = index + sizeInBytes;
		if (limit > buffer.length) grow(limit);
		int i = 0;
		while (i < sizeInBytes) {
			buffer[index+i] = (byte)(val & 0xff);
			val >>>= 8;
			i++;
		}
    }

	/**
	 * Same little-endian read as getLittleEndianInt, for up to eight bytes.
	 */
	public long getLittleEndianLong(int index, int sizeInBytes) {
        long value = 0;
        for (int i = sizeInBytes + index - 1; i >= index; i--)
        	value = (value << 8) + (buffer[i] & 0xff);
        return value;
    }

	public void putLittleEndianLong(long val) {
		putLittleEndianLongAt(count, val);
		count += 8;
    }

	public void putLittleEndianLongAt(int index, long val) {
		int limit = index + 8;
		if (limit > buffer.length) grow(limit);
		for (int i = 0; i<8; i++) {
			buffer[index+i] = (byte)(val & 0xff);
			val >>>= 8;
		}
    }

	public void putLongAsShortLe(long val) {
		putShortLeAt(count, (int) val);
		count += 2;
	}	

	public void putShortLe(int val) {
		putShortLeAt(count, val);
		count += 2;
    }
	
	/**
	 * Throws for a position outside 0..count, then shifts the tail one place right so the new byte
	 * can sit at pos.
	 */
	public void insertByte(int pos, byte val) {
		if (pos > count || pos < 0) {
			throw new IndexOutOfBoundsException("Index: "+pos+", Size: "+count);
		}
        int j = count + 1;
        if (j > buffer.length) {
            grow(j);
        }
        System.arraycopy(buffer, pos, buffer, pos+1, count-pos);
        
        buffer[pos] = val;
        count++;
	}
    /**
     * Opens a two-byte gap at pos and fills it with val in little-endian order.
     */
    public void insertShort(int pos, int val) {
    	if (pos > count || pos < 0) {
			throw new IndexOutOfBoundsException("Index: "+pos+", Size: "+count);
		}
        int j = count + 2;
        if (j > buffer.length) {
            grow(j);
        }
        System.arraycopy(buffer, pos, buffer, pos+2, count-pos);
        putShortLeAt(pos, val);
        count += 2;
	}
    public void putShortLeAt(int index, int val) {
		int limit = index + 2;
		if (limit > buffer.length) grow(limit);
		buffer[index] = (byte)(val & 0xff);
		buffer[index+1] = (byte)((val >>> 8) & 0xff);
    }

    /**
     * In LE and BE is always the same
     */
	public void putByteAt(int pos, byte val) {
		if (pos+1 > buffer.length) grow(pos+1);
		buffer[pos] = val;
	}

	public void appendRepeated(int times, byte val) {
		insertRepeated(count, times, val);
	}

    /**
     * Unlike insertByte, bad arguments are ignored silently instead of throwing.
     */
    public void insertRepeated(int pos, int times, byte val) {
		if (times <= 0 || pos > count || pos < 0) {
			return;
		}
        int j = count + times;
        if (j > buffer.length) {
            grow(j);
        }
        System.arraycopy(buffer, pos, buffer, pos+times, count-pos);
        ArrayUtil.fillBytesRange(buffer, pos, times, val);
        count += times;
    }

	/**
	 * Swaps pairs from the middle outward; (count-2)>>1 is the last index of the first half, so
	 * with count 5 it swaps 1 with 3 and 0 with 4 and leaves the centre alone. Counts 0 and 1 give
	 * -1, so nothing is swapped.
	 */
	public void reverse() {
		int temp, i;
		int middle = (count - 2) >> 1;
		for (i = middle; i >= 0; i--) {
			temp = buffer[i]; 
			buffer[i] = buffer[count-i-1];
			buffer[count-i-1] = (byte)temp;				
		}
	}

	/**
	 * A range that reaches the end just truncates to start; otherwise the tail moves left over the
	 * gap. A len of zero or less does nothing.
	 */
	public void removeRange(int start, int len) {
    	if (len > 0) {
        	int newEnd = start + len;
        	if (newEnd >= count) {
        		count = start;
        	} else {
            	int numMoved = count - newEnd;
            	System.arraycopy(buffer, newEnd, buffer, start, numMoved);
            	count -= len;
        	}
    	}
	}

	/**
	 * null is stored as compact length -1, which readString maps back to null; otherwise the UTF-8
	 * byte length is written, followed by the bytes.
	 */
	public static final void writeString(BinaryBuffer out, String str) {
		if (str == null) {
			out.writeCompactInt(-1);
		} else {
			byte[] temp;
			try {
				temp = str.getBytes("UTF-8");
			} catch (UnsupportedEncodingException e) {
				temp = str.getBytes();
			}
			out.writeCompactInt(temp.length);
			out.write(temp);
		}
	}
	
	public static String readString(byte[] buf, MutableInt pos) {
		int len = decodeInt(buf, pos);
		if (len < 0) {
			return null;
		}
		// Decodes len bytes at the old cursor and moves the cursor past them.
		return ByteFormatter.decode(buf, pos.getAndAdd(len), len, "UTF-8");
	}

	public static final void writeByteArray(BinaryBuffer out, byte[] data) {
		out.writeCompactInt(data.length);
		out.write(data);
	}

	public static final void writeByteArrayRange(BinaryBuffer out, byte[] data, int start, int len) {
		out.writeCompactInt(len);
		out.write(data, start, len);
	}
    
    /**
     * Expects the compact length written by writeByteArray; unlike readString it has no null
     * marker.
     */
    public static byte[] readByteArray(byte[] buf, MutableInt pos) {
		int len = decodeInt(buf, pos);
		byte[] data = new byte[len];
		System.arraycopy(buf, pos.getAndAdd(len), data, 0, len);
		return data;
	}

    /**
     * Compares against this buffer's count, while the static readers work on any array.
     */
    public boolean hasRemaining(MutableInt position) {
        return count > position.get();         
    }	
	 
	public static void seek(MutableInt position, int pos) {       
		position.set(pos);          
	} 
	 
	public static boolean isPastPosition(MutableInt position, int pos) {
	    return pos > position.get();
	}

	public static long readFixedLong(byte[] buf, MutableInt pos) {
		return ByteCodec.readLong(buf, pos.getAndAdd(8), 8);
	}

	public static double readDouble(byte[] buf, MutableInt pos) {
		return Double.longBitsToDouble(readFixedLong(buf, pos));
	}

	public static float readFloat(byte[] buf, MutableInt pos) {
		return Float.intBitsToFloat(readBytesAsInt(buf, pos, 4));
	}

	/**
	 * Any byte other than BOOL_TRUE reads as false.
	 */
	public static final boolean readBoolean(byte[] buf, MutableInt pos) {
		return buf[pos.getAndIncrement()] == BOOL_TRUE;
	}

	public static int readBytesAsInt(byte[] buf, MutableInt pos, int byteSize) {
        return ByteCodec.readInt(buf, pos.getAndAdd(byteSize), byteSize);
	}

	public void writeDecimalInt(int value) {
		if (value == 0) {
			putByte((byte) '0');
			return;
		} 
		if (value < 0) {
			putByte((byte) '-');
			value = -value;		
		}
		// Digits come out least significant first, and each is inserted at count0, just after any
		// sign, which pushes the earlier digits right; 123 goes "3", "23", "123".
		final int count0 = count;
		int d;
		while (value > 0) {
			d = value % 10;
			insertByte(count0, (byte) ('0' + d));
			value /= 10;
		}
	}

	public void writeDecimalLong(long lvalue) {
		if (lvalue == 0) {
			putByte((byte) '0');
			return;
		} 
		if (lvalue < 0) {
			putByte((byte) '-');
			lvalue = -lvalue;		
		}
		int count0 = count;
		int d;
		while (lvalue > 0) {
			d = (int)(lvalue % 10);
			insertByte(count0, (byte) ('0' + d));
			lvalue /= 10;
		}
	}


	public static final byte TAG_1 = (byte) 1;
	public static final byte TAG_2 = (byte) 2;
	public static final byte TAG_3 = (byte) 3;
	public static final byte TAG_4 = (byte) 4;
	public static final byte TAG_5 = (byte) 5;
	public static final byte TAG_6 = (byte) 6;
	public static final byte TAG_7 = (byte) 7;
	public static final byte TAG_8 = (byte) 8;
	public static final byte TAG_9 = (byte) 9;
	public static final byte TAG_10 = (byte) 10;
	public static final byte TAG_11 = (byte) 11;
	public static final byte TAG_12 = (byte) 12;
	public static final byte TAG_13 = (byte) 13;
	public static final byte TAG_14 = (byte) 14;
	public static final byte TAG_15 = (byte) 15;
	public static final byte TAG_16 = (byte) 16;
	public static final byte TAG_17 = (byte) 17;
	public static final byte TAG_18 = (byte) 18;
	/**
	 * Byte values written by writeBoolean and tested by readBoolean.
	 */
	public static final byte BOOL_TRUE = (byte) 19;
	public static final byte BOOL_FALSE = (byte) 20;
	public static final byte TAG_21 = (byte) 21;
	public static final byte TAG_22 = (byte) 22;
	public static final byte TAG_23 = (byte) 23;
	public static final byte TAG_24 = (byte) 24;
	public static final byte TAG_25 = (byte) 25;
	public static final byte TAG_26 = (byte) 26;
	public static final byte TAG_27 = (byte) 27;
	public static final byte TAG_30 = (byte) 30;
	public static final byte TAG_31 = (byte) 31;
	public static final byte TAG_32 = (byte) 32; 
	public static final byte TAG_33 = (byte) 33;
	public static final byte TAG_34 = (byte) 34;
	public static final byte TAG_35 = (byte) 35;
	public static final byte TAG_36 = (byte) 36;
	public static final byte TAG_37 = (byte) 37;
	public static final byte TAG_40 = (byte) 40;
	public static final byte TAG_41 = (byte) 41;
	public static final byte TAG_42 = (byte) 42;
	public static final byte TAG_43 = (byte) 43;
	/**
	 * Tags for the compact integer widths chosen by writeCompactInt and read by decodeInt.
	 */
	public static final byte UINT8 = (byte) 44;
	public static final byte UINT16 = (byte) 45;
	public static final byte UINT24 = (byte) 46;
	public static final byte INT8 = (byte) 47;
	public static final byte INT16 = (byte) 48;
	public static final byte INT24 = (byte) 49;
	public static final byte TAG_50 = (byte) 50;
	public static final byte TAG_51 = (byte) 51;
	public static final byte TAG_52 = (byte) 52;
	public static final byte TAG_53 = (byte) 53;
	public static final byte TAG_54 = (byte) 54;
	public static final byte TAG_60 = (byte) 60;
	public static final byte TAG_61 = (byte) 61;
	public static final byte TAG_62 = (byte) 62;
	public static final byte TAG_63 = (byte) 63;
	public static final byte TAG_64 = (byte) 64;
	public static final byte TAG_65 = (byte) 65;
	public static final byte TAG_66 = (byte) 66;	
	public static final byte TAG_71 = (byte) 71;
	public static final byte TAG_72 = (byte) 72;
	public static final byte TAG_73 = (byte) 73;
	public static final byte TAG_NEG_96 = (byte) -96;
	public static final byte TAG_NEG_95 = (byte) -95;
	public static final byte TAG_NEG_94 = (byte) -94;
	public static final byte TAG_NEG_93 = (byte) -93;
	public static final byte TAG_NEG_92 = (byte) -92;
	public static final byte TAG_NEG_91 = (byte) -91;
	public static final byte TAG_0 = (byte) 0;

	
	public static final Object lock = new Object();
}
