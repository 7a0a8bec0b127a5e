/*
 * Wraps a ByteBuffer that grows on every write to hold exactly the bytes written, with one
 * position shared by reads and writes. Writes always append at the end, whatever the current
 * position, because each one reallocates and copies. Reads advance the position and return 0 or an
 * empty string when nothing remains, as every getter does before the first write creates the
 * buffer. The chosen byte order is kept in a field so that each reallocated buffer gets it again.
 */
package melratec;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

public class ByteArray
{
    private ByteBuffer bytearray=null;
    /**
     * Kept apart from the buffer because ByteBuffer.allocate starts big-endian; expanBuffer
     * reapplies this order to every new buffer.
     */
    private ByteOrder endian=ByteOrder.LITTLE_ENDIAN;

    private Boolean isNull()
    {
    	return this.bytearray==null;
    }

    void setPosition(int position)
    {
    	if(this.isNull()) return;
        // A position past the end is ignored and the old position stays. DicomTag.getValue passes
        // length minus vl to reach a value stored at the tag's end, e.g. 8 for 12 bytes with vl 4.
        if(length()>=position)
            bytearray.position(position);
    }

    int getPosition()
    {
        if(this.isNull()==false)
            return bytearray.position();
        else return 0;
    }

    void setEndian(ByteOrder endian)
    {
        if(this.isNull()==false)
            bytearray.order(endian);
        this.endian=endian;
    }

    ByteOrder getEndian()
    {
        return this.endian;
    }

    boolean bytesAvaliable()
    {
        if(this.isNull()==false)
            return bytearray.hasRemaining();
        else return false;
    }

    int length()
    {
        // The backing array always has exactly the written size, so this is the count of bytes
        // written, not the remaining count or the limit.
        if(this.isNull()==false)
            return getBytes().length;
        else return 0;
    }

    byte[] getBytes()
    {
        if(this.isNull()==false)
            return bytearray.array();
        else return new byte[0];
    }

    void clear()
    {
    	// ByteBuffer.clear only resets position and limit; the bytes stay and length() is
    	// unchanged.
    	if(this.isNull()==false)
            bytearray.clear();
    }
    
    private void expanBuffer(int expand)
    {
        if(expand==0) return;
        if(this.isNull())
        {
            bytearray=ByteBuffer.allocate(expand);
            bytearray.order(endian);
        }
        else
        {
            byte[] oldbytes=bytearray.array();
            // Example: with 4 bytes held, writeShort asks for 2, so a 6-byte buffer gets the old 4
            // and is left at position 4, where the short goes.
            int newsize=oldbytes.length+expand;
            bytearray.clear();
            bytearray=ByteBuffer.allocate(newsize);
            bytearray.order(endian);
            bytearray.put(oldbytes, 0, oldbytes.length);
        }
    }

    void writeBytes(byte[] bytes)
    {
        expanBuffer(bytes.length);
        bytearray.put(bytes);
    }

    private byte readByte()
    {
        if(this.isNull()==false && bytesAvaliable())
            return bytearray.get();
        else return 0;
    }


    void writeByte(int value)
    {
        expanBuffer(1);
        bytearray.put((byte)value);
    }

    public String readByteString()
    {
        return Byte.toString(readByte());
    }

    private int readUnsignedByte()
    {
        if(this.isNull()==false && bytesAvaliable())
            return (bytearray.get()&0xff);
        else return 0;
    }

    public String readUnsignedByteString()
    {
        return Integer.toString(readUnsignedByte());
    }

    public void writeUnsignedByte(int value)
    {
        expanBuffer(1);
        bytearray.put((byte)(value&0xFF));
    }

    private int readShort()
    {
        if(this.isNull()==false && bytesAvaliable())
            return bytearray.getShort();
        else return 0;
    }

    String readShortString()
    {
        return Integer.toString(readShort());
    }

    void writeShort(int value)
    {
        expanBuffer(2);
        bytearray.putShort((short)value);
    }

    int readUnsignedShort()
    {
        // Masking turns bytes FF FF into 65535 where readShort gives -1.
        if(this.isNull()==false && bytesAvaliable())
            return (bytearray.getShort()&0xFFFF);
        else return 0;
    }

    String readUnsignedShortString()
    {
        return Integer.toString(readUnsignedShort());
    }

    public void writeUnsignedShort(int value)
    {
        expanBuffer(2);
        bytearray.putShort((short)(value&0xFFFF));
    }

    private int readInt()
    {
        if(this.isNull()==false && bytesAvaliable())
            return bytearray.getInt();
        else return 0;
    }

    String readIntString()
    {
        return Integer.toString(readInt());
    }

    public void writeInt(int value)
    {
        expanBuffer(4);
        bytearray.putInt(value);
    }

    int readUnsignedInt()
    {
        if(this.isNull()==false && bytesAvaliable())
            return (int)(bytearray.getInt()&0xFFFFFFFFL);
        else return 0;
    }

    String readUnsignedIntString()
    {
        // An unsigned value above 0x7FFFFFFF comes back negative in the int, so it is masked again
        // as a long: bytes FF FF FF FF print as 4294967295.
        return Long.toString(readUnsignedInt()&0xFFFFFFFFL);
    }

    void writeUnsignedInt(long value)
    {
        expanBuffer(4);
        // Only the low 32 bits are kept, so 4294967295L writes FF FF FF FF.
        bytearray.putInt((int)(value&0xFFFFFFFFL));
    }

    public String byteToHex()
    {
    	if(this.isNull()) return "";
        byte[] bytes=getBytes();
        StringBuilder sb;
        sb=new StringBuilder(bytes.length * 2);
        // Covers the whole backing array regardless of position, two lowercase digits per byte, so
        // bytes 0A FF give 0aff.
        for( byte b : bytes )
            sb.append( String.format("%02x", b&0xff) );
        return sb.toString();
    }

    /**
     * read UFT value
     * @param length - length in bytes
     * @return value in utf8
     */
    String readUTFBytes(int length)
    {
        if(this.isNull()) return "";
        if(!bytesAvaliable()) return "";
        // A length beyond the remaining bytes is clipped, so vl 10 with 3 bytes left yields 3
        // chars and no underflow.
        length=Math.min(length,bytearray.remaining());
        int    i=0;
        String value="";
        for(i=0;i<length;i++)
        {
            value+=(char)bytearray.get();
        }
        return value;
    }

    /**
     * Write data as UTF
     * @param value
     */
    void writeUTFBytes(String value)
    {
        // One byte a char, whatever the platform, as the tag lengths count chars and readUTFBytes
        // reads them back. An empty string writes nothing and leaves an unwritten buffer null.
        byte []bytes=value.getBytes(StandardCharsets.ISO_8859_1);
        int len=bytes.length;
        if(len==0) return;
        expanBuffer(len);
        bytearray.put(bytes);
    }
    
    private double readDouble()
    {
    	if(this.isNull()==false && bytesAvaliable())
        	return bytearray.getDouble();
    	else return 0;
    }

    String readDoubleString()
    {
        return Double.toString(readDouble());
    }

    public void writeDouble(double value)
    {
        expanBuffer(8);
        bytearray.putDouble(value);
    }
}
