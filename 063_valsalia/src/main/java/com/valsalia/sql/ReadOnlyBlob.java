package com.valsalia.sql;

import com.valsalia.concurrent.LargeObjectAccess;
import com.valsalia.concurrent.RegionInputStream;
import com.valsalia.global.ArrayUtils;
import com.valsalia.global.SQLState;

import java.io.InputStream;
import java.io.OutputStream;
import java.sql.Blob;
import java.sql.SQLException;

/**
 * A read-only Blob over a region of a large object. Positions follow the
 * JDBC convention and start with 1.
 */
public class ReadOnlyBlob implements Blob
{

    /**
     * offset is where the region starts inside source, and length is its byte count. Blob
     * positions are relative to the region.
     */
    public ReadOnlyBlob(LargeObjectAccess source, long offset,long length,String name)
    {       
        this.source = source;  
        this.offset = offset;
        this.length = length;
        this.name = name;
    }

    public long length() throws SQLException
    {
        return length;
    }

    /**
     * Extracts and returns some or all of the binary data contained in the <code>BLOB</code>.
     * @param pos the first byte in the <code>BLOB</code> to be extracted;
     *                          numbering starts at 1
     * @param length the number of consecutive bytes to be extracted
     */
    public byte[] getBytes(long pos, int length) throws SQLException
    {
        // pos must lie between 1 and length inclusive.
        if(pos>this.length||pos<1)
            throw SQLState.SQLException( "Position 'pos' can not be < 1 or >"+this.length,217353);
        // Requests past the end are clipped: with length 10, pos 8 and a request of 5, only 3
        // bytes are read.
        if(length>this.length-pos+1)
            length = (int)(this.length-pos+1);
             byte[] b = new byte[length];
             // Position 1 maps to source byte offset. A short read returns only the bytes actually
             // read.
             int l = source.readRange(offset+pos-1,b,0,length);
             if(l!=length) b=ArrayUtils.truncateBytes(b,l);
             return b;
    }

    /**
     * Returns a stream over the bytes of this blob.
     */
    public InputStream getBinaryStream() throws SQLException
    {
       // The stream covers the same region as getBytes.
       return new RegionInputStream(source,offset,length);
    }

    /**
     * Determines the byte position at which the given bytes start within
     * this <code>BLOB</code>.
     *
     * @param pattern the bytes to search for
     * @param start the position at which to begin searching; the first position is 1
     * @return the position at which the pattern appears, or -1 if it is not present.
     */
    public long position(byte[] pattern, long start) throws SQLException
    {
        return search(source,offset,length,pattern,start);
    }

    protected static long search(LargeObjectAccess source, long offset, long length, byte[] pattern, long start) throws SQLException
    {
        if(start>length||start<1)
            throw SQLState.SQLException( "Starting position for search can not be < 1 or >"+length,217353);
        // Stops once fewer bytes remain than the pattern holds. With length 10 and a pattern of 3,
        // the last start tried is index 7, reported as position 8.
        for(long i = start-1;i<length&&pattern.length<=length-i;i++)
        {
            // Pattern bytes are masked to 0..255 to compare with the unsigned value from
            // readByteAt. The first byte is checked before the rest.
            if(pattern.length==0||source.readByteAt(offset+i)==(pattern[0]&0xff))
            {
                boolean matched = true;
                for(int j=1;j<pattern.length;j++)
                {
                    if(source.readByteAt(offset+i+j)!=(pattern[j]&0xff)) {
                        matched = false;
                        break;
                    }
                }
                if(matched) return i+1;
            }
        }
        return -1;
    }


    /**
     * Determines the byte position where the specified pattern
     * <code>Blob</code> object begins within this <code>Blob</code> object. The
     * search begins at position <code>start</code>. (The first byte position
     * within a Blob is 1.) The pattern is read byte by byte.
     *
     * @param pattern    the <code>Blob</code> object designating the BLOB value for which to
     *                   search
     * @param start the position within the BLOB where the search is to begin; the first position
     *                   is 1
     * @return the position at which the pattern begins, else <code>-1</code>
     */
    public long position(Blob pattern, long start) throws SQLException
    {
        // Same limits as the byte-array search. Pattern bytes are fetched one at a time with
        // 1-based getBytes calls.
        if(start>length||start<1)
            throw SQLState.SQLException( "Starting position for search can not be < 1 or >"+length,217353);
         for(long i = start-1;i<length&&pattern.length()<=length-i;i++)
         {
             if(source.readByteAt(offset+i)==(pattern.getBytes(1,1)[0]&0xff))
             {
                 boolean matched = true;
                 for(int j=1;j<pattern.length();j++)
                 {
                     if(source.readByteAt(offset+i+j)!=(pattern.getBytes(j+1,1)[0]&0xff)) {
                         matched = false;
                         break;
                     }
                 }
                 if(matched) return i+1;
             }
         }
         return -1;
    }

    /***
     * This blob can not modify its content.
     */
    public int setBytes(long pos, byte[] bytes) throws SQLException
    {
        // Every writer throws the unchecked UnsupportedOperationException rather than
        // SQLException.
        throw new UnsupportedOperationException("Method setBytes() not yet implemented.");
    }

    public int setBytes(long pos, byte[] bytes, int offset, int len)
            throws SQLException
    {
        throw new UnsupportedOperationException("Method setBytes() not yet implemented.");
    }

    public OutputStream setBinaryStream(long pos) throws SQLException
    {
        throw new UnsupportedOperationException("Method setBinaryStream() not yet implemented.");
    }

    public void truncate(long len) throws SQLException
    {
        throw new UnsupportedOperationException("Method truncate() not yet implemented.");
    }
    
    /**
     * A stream over length bytes from position pos (1-based) of this blob.
     */
    public InputStream getBinaryStream(long pos, long length) throws SQLException
    {
        if(pos<1||pos>this.length||length<0||pos-1+length>this.length)
            throw SQLState.SQLException( "Position 'pos' can not be < 1 or >"+this.length,217353);
        return new RegionInputStream(source,offset+pos-1,length);
    }

    /**
     * Nothing is held but the region of the large object, which stays with its owner.
     */
    public void free() throws SQLException
    {
    }

     public String toString()
    {
        // Uses the identity hash, not the content.
        return "ReadOnlyBlob@"+Integer.toHexString(hashCode());
    }
     
     private LargeObjectAccess source;
     private long offset,length;
     private String name;
}
