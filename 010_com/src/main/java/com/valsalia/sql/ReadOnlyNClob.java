/*
 * Read-only Clob and NClob view over text bytes spread across storage segments, decoded with a
 * given charset. Reads go through the PositionedStorage source and the SegmentList data, and free
 * drops the source, after which the checkOpen-guarded range reader fails. Positions are 1-based as
 * in JDBC and count stored bytes, not decoded characters. Every write method throws
 * UnsupportedOperationException.
 */
package com.valsalia.sql;

import com.dorlafen.global.ErrorFactory;
import com.dorlafen.global.StringCodec;
import com.valsalia.storage.PositionedStorage;
import com.valsalia.storage.SegmentList;
import com.valsalia.storage.StorageInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.sql.Clob;
import java.sql.NClob;
import java.sql.SQLException;

public class ReadOnlyNClob
    implements Clob, NClob
{
    private PositionedStorage source;
    private SegmentList data;
    private String charset;

    /**
     * Fails with error 139264 once free has cleared source; only getCharacterStream(long, long)
     * calls it.
     */
    private synchronized void checkOpen() throws SQLException {
        if(source == null)
            throw ErrorFactory.create("Invalid operation on closed BLOB",139264);
    }

    public ReadOnlyNClob(PositionedStorage source,SegmentList data,String charset)
    {
        this.source = source;
        this.data=data;
        this.charset=charset;
    }

    @Override
    public String toString()
    {
        return "ReadOnlyClob@"+Integer.toHexString(hashCode());
    }

    @Override
    public long length() throws SQLException
    {
        // Length in stored bytes, as the segment list reports it.
        return data.length();
    }

    /**
     * startPos may be one past the end, which yields an empty string, and length is clipped to the
     * bytes left.
     */
    @Override
    public String getSubString(long startPos,int length) throws SQLException
    {
        if(startPos>data.length()+1 || startPos<1)
            throw ErrorFactory.create("Starting position for getSubString can not be < 1 or >"+(data.length()+1),217353);
        // With 10 stored bytes, startPos 8 and length 5 read bytes 8 to 10, three bytes in all.
        if(length > data.length() - startPos + 1)
            length = (int)(data.length() - startPos + 1);
        if(length==0)
            return "";
        byte[] bytes = new byte[length];
        // Decodes only as many bytes as readBytes reports reading, starting at zero-based position
        // startPos - 1.
        return StringCodec.decode(bytes,0,data.readBytes(startPos-1,bytes,0,length,source),charset);
    }

    @Override
    public Reader getCharacterStream() throws SQLException
    {
        try
        {
            // Wraps the raw byte stream in a reader for charset; an unknown charset name is
            // wrapped as error 786688.
            return new InputStreamReader(getAsciiStream(),charset);
        }
        catch(UnsupportedEncodingException e)
        {
            throw ErrorFactory.wrap(e,786688);
        }
    }
    @Override
    public InputStream getAsciiStream() throws SQLException
    {
        // Streams the stored bytes as they are, without decoding.
        return new StorageInputStream(source,data);
    }

    @Override
    public long position(String searchstr,long start) throws SQLException
    {
        // Encodes the search text with the same charset and searches the raw bytes, so the result
        // is a byte position.
        byte[] r=  StringCodec.encode(searchstr,charset);
        return ReadOnlyBlob.indexOf(source,data,r,start);
    }
    @Override
    public long position(Clob searchstr,long start) throws SQLException
    {
        // Reads the whole search Clob as a string, then searches for that string.
        return position(searchstr.getSubString(1,(int)searchstr.length()),start);
    }
    @Override
    public int setString(long pos,String str) throws SQLException
    {
        // A null str becomes length 0; either way the call ends in the four-argument overload,
        // which throws.
        return setString(pos,str,0,(str==null)?0:str.length());
    }
    @Override
    public int setString(long pos,String str,int offset,int length) throws SQLException
    {
        throw new UnsupportedOperationException("Method setString() not yet implemented.");
    }
    @Override
    public OutputStream setAsciiStream(long pos) throws SQLException
    {
        throw new UnsupportedOperationException("Method setAsciiStream() not yet implemented.");
    }
    @Override
    public Writer setCharacterStream(long pos) throws SQLException
    {
        throw new UnsupportedOperationException("Method setCharacterStream() not yet implemented.");
    }
    @Override
    public void truncate(long len) throws SQLException
    {
        throw new UnsupportedOperationException("Method truncate() not yet implemented.");
    }

    @Override
    public void free() throws SQLException
    {
         // Drops only the storage reference; data and charset stay set.
         source=null;
    }

    @Override
    public Reader getCharacterStream(long pos, long length) throws SQLException
    {
        checkOpen();
        // pos must lie in 1..length() and the range must end within the data: with 10 bytes, pos 4
        // allows a length of up to 7.
        if (pos > length() || pos < 1)
            throw ErrorFactory.create("Position 'pos' can not be < 1 or >" + length(),217353);
        if (pos + length - 1 > length())
            throw ErrorFactory.create("'pos+length'can not be larger than the BLOB's length",217353);

        try {
            // Copies the requested range of segments into a new list so the reader sees only those
            // bytes.
            SegmentList newSegments = new SegmentList();
            newSegments.copyRange(this.data, pos-1, length);
            return new InputStreamReader(new StorageInputStream(source, newSegments), charset);
        } catch (UnsupportedEncodingException e) {
          throw ErrorFactory.wrap(e,786688);
        }
    }

}
