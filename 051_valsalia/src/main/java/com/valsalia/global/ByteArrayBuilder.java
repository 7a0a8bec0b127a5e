/*
 * Collects bytes in a growable array, like a byte output stream, and adds random access on top.
 * Big-endian ints can be written or read at any offset, and a run of one fill byte can be inserted
 * mid-buffer by shifting the tail right. Appends advance count, but setInt, setSize and
 * ensureCapacity work on the raw array, so callers that write at offsets must keep count in step
 * themselves.
 */
package com.valsalia.global;

import java.io.OutputStream;

/**
 * Extended ByteArrayOutputStream supports fast filling at a certain position 
 * with a certain fixed value
 * 
 */
final public class ByteArrayBuilder extends OutputStream {

    private byte[] buffer;
    private int count;
    private int initialSize;

    /**
     * Grows only when the array is too short, then hands back the live array so the caller can
     * write into it directly.
     */
    public byte[] ensureCapacity(int capacity) {
        if (buffer.length<capacity) grow(capacity);
        return buffer;
    }

    public byte[] getBuffer() { return buffer; }   // returns the internal buffer, which may hold stale bytes past size()

    public ByteArrayBuilder() { this(16); }

    public ByteArrayBuilder(int initialCapacity) {
        initialSize=initialCapacity;
        buffer = new byte[initialSize];
    }

    public int size() { return count; }

    public void reset() { 
        count = 0; 
        // The array is replaced only if it grew past the constructor size, so a builder reused
        // after one large payload drops back to its small array.
        if (buffer.length>initialSize) buffer = new byte[initialSize];     
    }

    private void grow(int required) {
        // Doubles plus one, so a length of 16 becomes 34 and a length of 0 still becomes 2. If
        // doubling overflows to a negative value, Integer.MAX_VALUE is used instead.
        int newcapacity = (buffer.length + 1) << 1;
        if (newcapacity < 0) { newcapacity = Integer.MAX_VALUE; }
        else if (required>newcapacity) newcapacity=required;
        byte newbuf[] = new byte[newcapacity];
        System.arraycopy(buffer, 0, newbuf, 0, (buffer.length>required?required:buffer.length) );
        buffer = newbuf;
    }

    public String asString(String charset) { return ByteDecoder.decode(buffer, 0, count, charset); }
    public String toString() { return asString(null); }

    public byte[] toByteArray() {
        byte[] newbuf = new byte[count];
        System.arraycopy(buffer, 0, newbuf, 0, count);
        return newbuf;
    }

    public void write(byte b[]) {
        if (b!=null) write(b, 0, b.length);
    }

    public void write(byte b[], int off, int len) {
        if (len>0) {
            int newcount = count + len;
            if (newcount > buffer.length) grow(newcount);
            System.arraycopy(b, off, buffer, count, len);
            count = newcount;
        }
    }

    public void write(int b) {
        int newcount = count + 1;
        if (newcount > buffer.length) {
            // Doubles without the plus one. Math.max covers a zero-length buffer, where doubling
            // gives 0 and newcount 1 wins.
            byte newbuf[] = new byte[Math.max(buffer.length << 1, newcount)];
            System.arraycopy(buffer, 0, newbuf, 0, count);
            buffer = newbuf;
        }
        buffer[count] = (byte)b;
        count = newcount;
    }

    public void writeByte(byte b) {
        int newcount = count + 1;
        if (newcount > buffer.length) grow(newcount);
        buffer[count++]=b;
    }

    // CAUTION: make sure enough space has been reserved
    public void setSize(int newSize) { count = newSize; }

    static final private int INT_SIZE=4;

    public void writeInt(int i) {
        // setInt grows the array if needed, but count moves only here, after the four bytes are
        // placed.
        setInt(count, i);
        count+=INT_SIZE;
    }

    // big-endian
    public void setInt(int offset, int i) {
        if ((offset+INT_SIZE)>buffer.length)
            grow(offset+INT_SIZE);
        // Fills from the last byte backwards, taking the low 8 bits each time, so 0x01020304 at
        // offset 0 is stored as 01 02 03 04. The unsigned shift keeps negative values from filling
        // with sign bits.
        for (int j=INT_SIZE-1; j>=0; j--) {
            buffer[offset+j]=(byte)(i & 0xFF);
            i >>>= 8;
        }
    }

    // big-endian
    public int getInt(int idxLsb) {
        // Masking with 0xFF undoes the sign extension of each byte. The first byte is read and the
        // index advanced, then three more bytes are shifted in.
        int i=(((int)buffer[idxLsb++])&0xFF);
        for (int j=0; j<INT_SIZE-1; j++) {
            i=(i<<8)+(((int)buffer[idxLsb+j])&0xFF);
        }
        return i;
    }

    public void insertFill(int pos, byte fillCode, int count) {
        // A zero or negative count, or a position outside 0..size(), is ignored without error. A
        // position equal to size() appends.
        if (count<=0 || pos>this.count || pos<0) return;
        
        int newcount = this.count + count;
        if (newcount > buffer.length) grow(newcount);
        // System.arraycopy handles overlapping ranges as if through a temporary copy, so the tail
        // moves intact. For example, with size 5, pos 2 and count 3, bytes 2..4 move to 5..7 and
        // then 2..4 become fillCode.
        System.arraycopy(buffer, pos, buffer, pos+count, this.count-pos);
        for (int i=0; i<count; i++) buffer[pos+i]=fillCode;
        this.count = newcount;
    }

}
