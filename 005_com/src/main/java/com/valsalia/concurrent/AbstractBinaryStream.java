/*
 * Abstract random-access byte stream: subclasses supply the storage primitives (length, position,
 * seek, single-byte read and unread, block reads and writes), and this class builds typed reads
 * and writes, text number parsing, bit packing and length-prefixed object serialization on top of
 * them. Fixed-width reads and writes go through the shared 8-byte scratch buffer, so each call
 * fills and consumes it before returning. Bit writing keeps state between calls in pendingBits. It
 * also serves as a java.io.InputStream by turning SQLException into IOException.
 */
package com.valsalia.concurrent;

abstract public class AbstractBinaryStream extends java.io.InputStream implements com.dorlafen.global.CopyableObject
{
    /**
     * Scratch space for fixed-width values; eight bytes is the widest value (a long) encoded here,
     * and byte 0 is also used by writeByte.
     */
    protected byte[] buffer = new byte[8];
    /**
     * Number of bits already filled in the byte at the current position by writeBits; 0 means the
     * next bit write starts on a byte boundary.
     */
    protected int pendingBits;
    abstract public long getLength() throws java.sql.SQLException;
    abstract public void setLength(long len) throws java.sql.SQLException;
    abstract public int readRawByte() throws java.sql.SQLException;
    abstract public java.lang.Object clone();
    abstract public int readAt(long pos, byte[] b, int off, int len) throws java.sql.SQLException;
    abstract public void writeBytes(byte[] b, int off, int len) throws java.sql.SQLException;
    abstract public int readBytes(byte[] b, int off, int len) throws java.sql.SQLException;
    abstract public long getPosition() throws java.sql.SQLException;
    abstract public void unreadByte() throws java.sql.SQLException;
    abstract public void seek(long targetPos) throws java.sql.SQLException;
    abstract public void writeAt(long pos, byte[] b, int off, int len) throws java.sql.SQLException;

    public int read() throws java.io.IOException
    {//InputStream
        int ch;
        try
        {
            // readRawByte signals end of data with -1, which matches the InputStream contract for
            // read().
            ch = readRawByte();
        }
        catch (java.sql.SQLException sex)
        {
            // Only the message is carried over; the SQLException itself is not attached as the
            // cause.
            throw new java.io.IOException(sex.getMessage());
        }
        return ch;
    }

    /**
     * Consumes bytes through the next line ending, accepting "\n", "\r" or "\r\n", and stops
     * quietly at end of data.
     */
    public void skipLine() throws java.sql.SQLException
    {
        int b = readRawByte();
        while(true)
        {
            if (b=='\n' || b==-1) break;
            if (b=='\r')
            {
                b = readRawByte();
                // After a lone '\r' the byte just peeked belongs to the next line, so it is pushed
                // back.
                if (b!='\n' && b!=-1) unreadByte();
                break;
            }
            b = readRawByte();
        }
    }

    public Number readNumber(byte first) throws java.sql.SQLException
    {
        return parseNumber(first, true);
    }

    public Number readInteger(byte first) throws java.sql.SQLException
    {
        return parseNumber(first, false);
    }

    /**
     * Parses an optional sign and a decimal number whose first byte is already in hand. For
     * example, first '1' followed by "2.5x" gives i_int=12, then '.' sets dec, '5' gives i_dec=5
     * and m_dec=0.1, 'x' stops the loop and is pushed back, and the result is 12.5 as a Double.
     * With ldouble false any '.' makes it throw at the end.
     */
    private Number parseNumber(byte first, boolean ldouble) throws java.sql.SQLException
    {
        boolean minus = false;
        boolean dec = false;
        long i_int = 0l;
        long i_dec = 0l;
        double m_dec = 1;
        int ch;
        if (first=='-') minus = true;
        else if (first=='.') dec = true;
        else if (first >= '0' && first <= '9')
        {
            i_int = (long)(first - (int)('0'));
        }
        else
        {
            // The caller is expected to have just read first from this stream, so stepping back
            // leaves the offending byte unconsumed.
            unreadByte();//put ch back if it is not a digit onto the stream
            throw com.dorlafen.global.SqlErrors.createSqlException((char)first+"is not a digit.", 139264);
        }
        while(true)
        {
            ch = readRawByte();
            if (ch >= '0' && ch <= '9')
            {
                if (dec)
                {
                    i_dec = i_dec * 10l + (long)(ch - (int)('0'));
                    // Each fractional digit scales the fraction once more by 0.1, so "25" after
                    // the point gives i_dec=25 and m_dec about 0.01, i.e. 0.25.
                    m_dec *= 0.1;
                }
                else
                {
                    i_int = i_int * 10l + (long)(ch - (int)('0'));
                }
                continue;
            }
            if (ch == '.')
            {
                if (dec) throw com.dorlafen.global.SqlErrors.createSqlException("Saw two '.' in a number", 139264);
                dec = true;
                continue;
            }
            break;
        }
        double bys = 0;
        // The stopping byte is pushed back so the caller sees it; at end of data nothing was
        // consumed.
        if (ch!=-1) unreadByte();
        if (!dec)
        {
            // The test is strict, so a magnitude of exactly Integer.MAX_VALUE comes back as a
            // Long; a lone "-" with no digits gives Integer 0.
            if (i_int < (long)Integer.MAX_VALUE)
                return new Integer((int)(minus ? (i_int * -1l) : i_int));
            return new Long(minus ? (i_int * -1l) : i_int);
        }
        bys = (double)i_int + m_dec * (double)i_dec;
        bys = minus ? -bys : bys;
        if (ldouble) return new Double(bys);
        throw com.dorlafen.global.SqlErrors.createSqlException("Want an integer number but met "+bys, 139264);
    }

    public int readBytes(byte[] b) throws java.sql.SQLException
    {
        // A null array reads nothing and leaves the position untouched.
        if (b==null) return 0;
        return readBytes(b, 0, b.length);
    }

    public void writeBytes(byte[] b) throws java.sql.SQLException
    {
        if (b==null) return;
        writeBytes(b, 0, b.length);
    }

    public void writeByteValue(int b) throws java.sql.SQLException
    {
        writeByte((byte)b);
    }

    public void writeByte(byte b) throws java.sql.SQLException
    {
        buffer[0] = b;
        writeBytes(buffer, 0, 1);
    }

    public short readShort() throws java.sql.SQLException
    {
        int cn = readBytes(buffer, 0, 2);
        if (cn==2) return com.dorlafen.global.ByteCodec.readShort(buffer, 0, 2);
        // A short read returns Short.MIN_VALUE instead of throwing; the other fixed-width reads
        // below use their type's MIN_VALUE the same way.
        return Short.MIN_VALUE;
    }

    public char readChar() throws java.sql.SQLException
    {
        int cn = readBytes(buffer, 0, 2);
        if (cn==2) return com.dorlafen.global.ByteCodec.readChar(buffer, 0, 2);
        return 0;
    }

    public boolean readBoolean() throws java.sql.SQLException
    {
        int b = readRawByte();
        // Only the byte value 1 is true; 0, any other byte and -1 at end of data all read as
        // false.
        return (b==1);
    }

    public int readInt() throws java.sql.SQLException
    {
        int cn = readBytes(buffer, 0, 4);
        if (cn==4) return com.dorlafen.global.ByteCodec.readUnsigned(buffer, 0, 4);
        return Integer.MIN_VALUE;
    }
        
    public int readIntLE() throws java.sql.SQLException
    {
        int cn = readBytes(buffer, 0, 4);
        if (cn==4) return com.dorlafen.global.ByteCodec.readUnsignedLE(buffer, 0, 4);
        return Integer.MIN_VALUE;
    }

    public int readIntOfLength(int length) throws java.sql.SQLException
    {
        int cn = readBytes(buffer, 0, length);
        if (cn==length) return com.dorlafen.global.ByteCodec.readUnsigned(buffer, 0, length);
        return Integer.MIN_VALUE;
    }

    public short readUnsignedByte() throws java.sql.SQLException
    {
        int cn = readBytes(buffer, 0, 1);
        // Masking with 0xFF yields 0..255, which needs a short because a byte is signed.
        if (cn==1) return (short)((int)buffer[0] & 0xFF);
        return Short.MIN_VALUE;
    }

    public int readUnsignedShort() throws java.sql.SQLException
    {
        return readIntOfLength(2);
    }

    public long readUnsignedInt() throws java.sql.SQLException
    {
        int cn = readBytes(buffer, 0, 4);
        if (cn==4) return com.dorlafen.global.ByteCodec.readLongBE(buffer, 0, 4);
        return Long.MIN_VALUE;
    }

    public long readLong() throws java.sql.SQLException
    {
        int cn = readBytes(buffer, 0, 8);
        if (cn==8) return com.dorlafen.global.ByteCodec.readLongBE(buffer, 0, 8);
        return Long.MIN_VALUE;
    }

    public byte readByte() throws java.sql.SQLException
    {
        int cn = readBytes(buffer, 0, 1);
        if (cn==1) return buffer[0];
        return Byte.MIN_VALUE;
    }

    /*
     Write methods
     */
    final public void writeLong(long v) throws java.sql.SQLException
    {
        com.dorlafen.global.ByteCodec.writeLongBE(v, buffer, 0, 8);
        writeBytes(buffer, 0, 8);
    }

    final public void writeLongAsInt(long l) throws java.sql.SQLException
    {
        // The cast keeps only the low 32 bits, so 0x100000005L writes 5; the two narrowing writers
        // below keep the low 16 and low 8 bits likewise.
        writeInt((int)l);
    }

    final public void writeIntAsShort(int i) throws java.sql.SQLException
    {
        writeShort((short)i);
    }

    final public void writeShortAsByte(short s) throws java.sql.SQLException
    {
        writeByte((byte)s);
    }

    final public void writeBoolean(boolean b) throws java.sql.SQLException
    {
        // Written as 1 or 0, which readBoolean reads back.
        writeByte(b ? (byte)1 : (byte)0);
    }
    /** Writes an integer 'v' to big endian */
    final public void writeInt(int v) throws java.sql.SQLException
    {
        com.dorlafen.global.ByteCodec.writeIntBE(v, buffer, 0, 4);
        writeBytes(buffer, 0, 4);
    }

    final public void writeShort(short s) throws java.sql.SQLException
    {
        com.dorlafen.global.ByteCodec.writeShortBE(s, buffer, 0);
        writeBytes(buffer, 0, 2);
    }

    final public void writeChar(char v) throws java.sql.SQLException
    {
        com.dorlafen.global.ByteCodec.writeShortBE((short) v, buffer, 0);
        writeBytes(buffer, 0, 2);
    }

    /** Reads the whole content starting at position 0 */
    public byte[] readFullContent() throws java.sql.SQLException
    {
        // Reads by absolute position 0 into an array sized by the length cast to int.
        byte[] all = new byte[(int)getLength()];
        readAt(0l, all, 0, all.length);
        return all;
    }

    public byte[] readRemainingBytes() throws java.sql.SQLException
    {
        // Sized from the current position to the end, so it returns an empty array when the
        // position is already at the end.
        byte[] all = new byte[(int)(getLength() - getPosition())];
        readBytes(all,0, all.length);
        return all;
    }
    
    /** Reads a big endian integer of the given byte length; the length is not checked */
    public int readRawInt(int length) throws java.sql.SQLException
    {
        // Bytes are shifted in high-first: length 2 with bytes 0x01 0x02 gives 0x0102 = 258.
        // Unlike the fixed-width reads, end of data throws rather than returning a marker.
        int value = 0;
        int count = length;
        while(count-- > 0)
        {
            value <<= 8;
            int b = readRawByte();
            if (b==-1) throw com.dorlafen.global.SqlErrors.createSqlException("Unexpected end of stream", 139264);
            value |= b;
        }
        return value;
    }

    public long readRawLong(int length) throws java.sql.SQLException
    {
        // Same shift-in loop as readRawInt, with room for up to 8 bytes.
        long value = 0;
        int count = length;
        while(count-- > 0)
        {
            value <<= 8;
            int b = readRawByte();
            if (b==-1) throw com.dorlafen.global.SqlErrors.createSqlException("Unexpected end of stream", 139264);
            value |= b;
        }
        return value;
    }

    /**
     * Packs the low numBits of v high bit first. Writing 0b1011 (4 bits) at position 0 leaves byte
     * 0xB0 with pendingBits=4; then 0b01 (2 bits) makes it 0xB4 with pendingBits=6; then 0b111 (3
     * bits) puts the top 2 bits in to close 0xB7, steps past it, and starts the next byte as 0x80
     * with pendingBits=1.
     */
    public void writeBits(long v, int numBits) throws java.sql.SQLException
    {
        if (numBits < 0 || numBits > 64) throw new IllegalArgumentException("Bad value for numBits!");
        if (numBits==0) return;
        int existingByte;
        // Away from the start, or with a byte half filled, the current byte may already hold data,
        // so its other bits are merged rather than overwritten.
        if (this.getPosition() > 0L || pendingBits > 0)
        {
            existingByte = readRawByte();
            // End of data counts as an all-zero byte; otherwise the peeked byte is pushed back so
            // it is rewritten in place.
            if (existingByte==-1) existingByte = 0;
            else unreadByte();
            if (numBits + pendingBits < 8)
            {
                // All bits fit in current byte
                int mask = 0xffffffff >>> (32 - numBits);
                int j = 8 - (numBits + pendingBits);
                existingByte &= ~((mask) << j); // clear bits
                existingByte |= ((v & mask) << j); // set bits
                writeByteValue(existingByte);
                // Stepping back keeps the position on the unfinished byte so the next call
                // continues filling it.
                unreadByte();
                pendingBits += numBits;
                return;
            }
            else
            {
                int curQueued = 8 - pendingBits;
                int mask = 0xffffffff >>> (32 - curQueued);
                existingByte &= ~(mask); // clear bits
                // Only the top curQueued bits of v fit in the remaining low bits of this byte; the
                // rest of v goes to the whole bytes and trailer below.
                existingByte |= ((v >> (numBits - curQueued)) & mask); // set bits
                writeByteValue(existingByte);
                numBits -= curQueued;
                pendingBits = 0;
            }
        }
        if (numBits > 7)
        {    //byte fills
            final int extraBits = numBits % 8;
            final int bytesNeeded = numBits / 8;
            int extra = extraBits;
            for (int i = bytesNeeded;i > 0;i--)
            {
                // Whole bytes are taken from the high end, leaving the lowest extraBits for the
                // trailer. For numBits=12 and v=0xABC, extra=4 and the single byte is (v>>4)&0xFF
                // = 0xAB; 0xC then goes into the top of the trailer byte.
                int offset = (i - 1) * 8 + extra;
                int nextByte;
                if (offset == 0) nextByte = (int)(v & 0xffl);
                else
                {
                    nextByte = (int)((v >> offset) & 0xffl);
                }
                this.writeByteValue(nextByte);
            }
            numBits = extraBits;
        }
        if (numBits == 0) return; // No trailer bits
        int offset = 0;
        existingByte = readRawByte();
        if (existingByte==-1) existingByte = 0;
        else unreadByte();
        int j = 8 - numBits;
        int mask = 0xffffffff >>> (32 - numBits);
        existingByte &= ~(mask << j); // clear bits
        existingByte |= ((v & mask) << j); // set bits
        writeByteValue(existingByte);
        unreadByte();
        // The trailer byte stays open; the position was stepped back onto it above.
        pendingBits = numBits; // Unclosed byte
    }
    
    final public java.lang.Object readObject() throws java.sql.SQLException
    {
        // Objects are stored as a 4-byte length and that many encoded bytes. A short read of the
        // length gives Integer.MIN_VALUE, which fails the size check, as does a length larger than
        // what remains.
        int size = readInt();
        if (size < 0 || size > getLength() - getPosition())
            throw com.dorlafen.global.SqlErrors.createSqlException("Invalid object length: "+size, 139264);
        byte[] buf = new byte[size];
        readBytes(buf);
        return com.dorlafen.global.ValueCodec.readValueFrom(buf);
    }

    final public void writeObject(java.lang.Object value) throws java.sql.SQLException
    {
        // The value is encoded into memory first so its byte count is known before the length
        // prefix that readObject expects is written.
        com.dorlafen.global.ByteBuilder buf = new com.dorlafen.global.ByteBuilder();
        com.dorlafen.global.ValueCodec.writeValue(buf, value);
        writeInt(buf.size());
        writeBytes(buf.toByteArray());
    }
}
