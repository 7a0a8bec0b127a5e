package com.valsalia.sql;

import com.valsalia.concurrent.AbstractDataFile;
import com.valsalia.concurrent.DataRegion;
import com.valsalia.concurrent.RegionInputStream;
import com.valsalia.global.ArrayUtil;
import com.valsalia.global.SQLState;

import java.io.InputStream;
import java.io.OutputStream;
import java.sql.Blob;
import java.sql.SQLException;

/**
 *	Provides a read-only implementation of the <code>java.sql.Blob</code>
 *	interface.
*/
public class ReadOnlyBlob implements Blob {

    /**
     *  This object's store.
     */
    private AbstractDataFile       store;
    /**
     * The region of store that holds this BLOB's bytes. Length and reads go through it.
     */
    private DataRegion accessor;
    /**
     * A null store is treated as closed.
     */
    private synchronized void      checkOpen() throws SQLException {

        if (store == null) {
            throw SQLState.SQLException("Invalid operation on closed BLOB", 139264);
        }
    }
    
    public ReadOnlyBlob(AbstractDataFile store, DataRegion accessor) {
    	this.store=store;
    	this.accessor = accessor;
    }

    /**
     *  Returns the length of this <code>Blob</code> value expressed in
     *  <em>bytes</em>.
     *  @return the length of this <code>Blob</code> value expressed in
     *  <em>bytes</em>
     *  @throws java.sql.SQLException if a database error occurs
     */
    public long length() throws SQLException {
        return accessor.length();
    }

    /**
     *  Returns a copy of a substring of this <code>Blob</code> value,
     *  starting from the byte specified by the <code>pos</code>
     *  parameter and continuing for the number of bytes specified by
     *  the <code>length</code> parameter.  This method expects parameter
     *  values that use a frame of reference in which the first byte
     *  position is 1.
     *  @param pos 1-origin byte offset of the first byte of the substring
     *  to be extracted.
     *  @param length the number of consecutive byte to be copied.
     *  @return the extracted substring.
     *  @throws java.sql.SQLException if a database error occurs
     */
    public byte[] getBytes(long pos, int length) throws SQLException {
        checkOpen();
        // Positions are 1-based and must lie within 1..length, so an empty BLOB rejects every
        // position.
        if (pos > accessor.length() || pos < 1) {
        	throw SQLState.SQLException(new StringBuffer().append("Position 'pos' can not be < 1 or >").append(accessor.length()).toString(), 217353);
        }
        
        // Requests running past the end are clipped. Example: length 10, pos 8, length 5 gives 3
        // bytes.
        if (length > accessor.length() - pos + 1) {
            length = (int) (accessor.length() - pos + 1);
        }
        byte[] bData=new byte[length];
        // The region is read at the 0-based offset pos - 1. A short read returns a trimmed copy.
        int readCount=accessor.read(pos-1, bData, 0, length,store);
        if(readCount!=length)
        	return ArrayUtil.subArray(bData, 0, readCount);        
        else 
        	return bData;
    }

    /** length bytes from pos (1 for the first), as getBytes gives them. */
    public InputStream getBinaryStream(long pos, long length) throws SQLException {
        checkOpen();
        if (pos < 1 || length < 0 || pos - 1 + length > accessor.length()) {
            throw SQLState.SQLException("Position or length for getBinaryStream out of range", 217353);
        }
        return new java.io.ByteArrayInputStream(getBytes(pos, (int) length));
    }

    /** Drops the file and region it reads. */
    public void free() {
        store = null;
        accessor = null;
    }

    /**
     * Each call opens a new stream over the same region.
     */
    public InputStream getBinaryStream() throws SQLException {
        return new RegionInputStream(store,accessor);
    }

    /**
     *  Determines if the byte[] argument occurs as a substring within this
     *  <code>Blob</code> value, starting at the specified position.
     *  If the pattern specified is found at more than one position,
     *  then the smallest position is returned.
     *  @param pattern the byte[] designating the substring for which to search.
     *  @param start the position at which to begin searching; the first
     *         position is 1.
     *  @return  the position at which the pattern appears, else -1.
     *  @throws java.sql.SQLException if a database error occurs
     */
    public long position(byte[] pattern, final long start) throws SQLException {
        checkOpen();
    	return positionOf(store,accessor,pattern,start);
    }
    
    /**
     * Brute-force scan that returns the 1-based position of the first match. Start must lie in
     * 1..length. Candidates stop once fewer bytes remain than the pattern holds: with length 10
     * and a 3-byte pattern, the last 0-based start tried is 7.
     */
    protected static long positionOf(AbstractDataFile rf,DataRegion accessor,byte[] pattern, final long start) throws SQLException {
        if (start > accessor.length() || start < 1) {
        	throw SQLState.SQLException(new StringBuffer().append("Starting position for search can not be < 1 or >").append(accessor.length()).toString(), 217353);
        }
        boolean found;
outer:
        for(long i = start-1; i < accessor.length() && pattern.length<=accessor.length()-i; i++) {
            // Pattern bytes are masked with 0xFF so they compare as values 0..255.
            if(pattern.length != 0 && accessor.readByte(i, rf) != (pattern[0] & 0xFF)) continue;
            found = true;
            for(int j = 1; j < pattern.length; j++) {
                if(accessor.readByte(i+j, rf) != (pattern[j] & 0xFF)) {
                    found = false;
                    continue outer;
                }
            }
            if(found) {
                return i+1;
            }
        }
        return -1;
    }

    /**
     *  Determines if the byte[] argument occurs as a substring within this
     *  <code>Blob</code> value, starting at the specified position.
     *  If the pattern specified is found at more than one position,
     *  then the smallest position is returned.
     *  @param pattern a <code>Blob</code> designating the substring
     *         for which to search.
     *  @param start the position at which to begin searching; the first
     *         position is 1.
     *  @return  the position at which the pattern appears, else -1.
     *  @throws java.sql.SQLException if a database error occurs
     */
    public long position(Blob pattern, final long start) throws SQLException {
        checkOpen();
        // Same bounds and scan as positionOf. The pattern is fetched one byte per getBytes call
        // with 1-based positions, so each comparison costs a call on the pattern.
        if (start > accessor.length() || start < 1) {
        	throw SQLState.SQLException(new StringBuffer().append("Starting position for search can not be < 1 or >").append(accessor.length()).toString(), 217353);
        }
        boolean found;
outer:
        for(long i = start-1; i < accessor.length() && pattern.length()<=accessor.length()-i; i++) {
            if(pattern.length() != 0 && accessor.readByte(i, store) != (pattern.getBytes(1, 1)[0] & 0xFF)) continue;
            found = true;
            for(int j = 1; j < pattern.length(); j++) {
                if(accessor.readByte(i+j, store) != (pattern.getBytes(j+1, 1)[0] & 0xFF)) {
                    found = false;
                    continue outer;
                }
            }
            if(found) {
                return i+1;
            }
        }
        return -1;    	
    }

    /**
     *  Provides the string representation of this thin implementation of the
     *  <code>java.sql.Blob</code> interface.
     *  @return string representation of this thin implementation of the
     *  <code>java.sql.Blob</code> interface.
     */
    public String toString() {
        return (new StringBuffer("ReadOnlyBlob@")).append(Integer.toHexString(hashCode())).toString();
    }

	/**
	 * A null array is passed on as length 0 to the four-argument form, which always throws.
	 */
	public int setBytes(long position, byte[] bytes) throws SQLException {
		return setBytes(position, bytes, 0, bytes == null ? 0 : bytes.length);
	}
	
	public int setBytes(long position, byte[] bytes, int offset, int len) throws SQLException {
		throw new UnsupportedOperationException("Method setBytes() not yet implemented.");
	}
	
	public OutputStream setBinaryStream(long pos) throws SQLException {
		throw new UnsupportedOperationException("Method setBinaryStream() not yet implemented.");
	}

	public void truncate(long len) throws SQLException {
		throw new UnsupportedOperationException("Method truncate() not yet implemented.");
	}

}
