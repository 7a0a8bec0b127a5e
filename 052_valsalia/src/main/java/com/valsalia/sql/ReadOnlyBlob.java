/*
 * A read-only java.sql.Blob over a byte range of an AbstractStorage, given by a start offset and a
 * length. Positions follow JDBC and are 1-based, so pos 1 maps to the first byte at offset. Reads
 * go to storage through readRangeAt, readByteAt or a StorageInputStream, and every writing method
 * throws UnsupportedOperationException.
 */
package com.valsalia.sql;

import com.valsalia.global.SQLState;
import com.valsalia.storage.AbstractStorage;
import com.valsalia.storage.StorageInputStream;

import java.io.InputStream;
import java.io.OutputStream;
import java.sql.Blob;
import java.sql.SQLException;

public class ReadOnlyBlob implements Blob {

	private AbstractStorage source;

	private long offset;

	private long length;

    private String blobName;

    public ReadOnlyBlob( AbstractStorage source, long offset, long length, String blobName )
	{
		this.source = source;
		this.offset = offset;
		this.length = length;
        this.blobName = blobName;
	}
	public long length( ) throws SQLException
	{
		return length;
	}

	public byte[] getBytes( long pos, int length ) throws SQLException {
		if ( pos > this.length || pos < 1 ) { 
			throw SQLState.SQLException( "Position 'pos' can not be < 1 or >" + this.length, 217353 ); 
		}
		// A request past the end is clamped: with length 10 and pos 8, asking for 5 bytes gives 10
		// - 8 + 1 = 3.
		if ( length > this.length - pos + 1 ) length = (int) ( this.length - pos + 1 );
		byte[] data = new byte[length];
        int read = source.readRangeAt( offset+(pos-1), data, 0, data.length );
        // If storage returns fewer bytes than asked for, the array goes through ArrayUtils.resize
        // with the count actually read.
        if ( read != data.length ) {  
            data = com.valsalia.global.ArrayUtils.resize( data, 0, read, read );
        }
		return data;
	}

	public InputStream getBinaryStream( ) throws SQLException
	{
		return new StorageInputStream(source, offset, length);
	}

    public long position( byte[] pattern, long start ) throws SQLException {
        return searchBytes( source, this.offset, this.length, pattern, start );
    }

	/**
	 * Scans from a 1-based start for the first full match of the pattern and returns its 1-based
	 * position, or -1 when there is none.
	 */
	protected static long searchBytes( AbstractStorage storage, long offset, long blobLength, byte[] patternBytes, long position )
			throws SQLException {
		if ( position > blobLength || position < 1 )
            throw SQLState.SQLException( "Starting position for search can not be < 1 or >" + blobLength, 217353 );
		position--; //move to zero based offset
		while ( position < blobLength ) {
			// Stops once fewer bytes remain than the pattern holds: with blobLength 10 and a
			// 3-byte pattern, zero-based offset 7 is the last one tried.
			if ( patternBytes.length > blobLength - position )
                return -1;
			// Each pattern byte is masked with 0xFF to the 0 to 255 range before it is compared
			// with the stored byte.
			if ( storage.readByteAt( offset + position ) == ( patternBytes[0] & 0xFF ) ) {
				boolean match = true;
				for ( int i = 1; i < patternBytes.length; i++ ) {
					if ( storage.readByteAt( offset + position + i ) != ( patternBytes[i] & 0xFF ) ) {
						match = false;
						break;
					}
				}
				if ( match )
					return position + 1; //zero based offset to one based position...
			}
			position++;
		}
		return -1;
	}

    /**
     * Same scan as searchBytes, but the pattern bytes are fetched one at a time from the other
     * Blob through getBytes, and its length is read again on every check.
     */
    public long position( Blob binData, long start ) throws SQLException {
		if ( start > length || start < 1 )
            throw SQLState.SQLException( "Starting position for search can not be < 1 or >" + length, 217353 );
		start--; //move to zero based offset
		while ( start < length ) {
			if ( binData.length( ) > length - start ) return -1;
			if ( source.readByteAt( offset + start ) == ( binData.getBytes( 1, 1 )[0] & 0xFF ) ) {
				boolean match = true;
				for ( int i = 1; i < binData.length( ); i++ ) {
					if ( source.readByteAt( offset + start + i ) != ( binData.getBytes( i + 1, 1 )[0] & 0xFF ) ) {
						match = false;
						break;
					}
				}
				if ( match ) return start + 1; //zero based offset to one based position...
			}
			start++;
		}
		return -1;
	}

    public String toString( ) {
        return "ReadOnlyBlob@"+Integer.toHexString( this.hashCode( ) );
    }


    // --------------------------- Unsupported Methods -------------------------------------------

	public int setBytes( long pos, byte[] bytes ) throws SQLException {
		throw new UnsupportedOperationException( "Method setBytes() not yet implemented." );
	}

	public int setBytes( long pos, byte[] bytes, int offset, int len ) throws SQLException {
		throw new UnsupportedOperationException( "Method setBytes() not yet implemented." );
	}

    public OutputStream setBinaryStream( long pos ) throws SQLException {
        throw new UnsupportedOperationException("Method setBinaryStream() not yet implemented.");
    }

    public void truncate( long len ) throws SQLException {
        throw new UnsupportedOperationException("Method truncate() not yet implemented.");
    }

    public InputStream getBinaryStream( long pos, long length ) throws SQLException {
        // The range must lie inside the blob: with length 10, pos 4 allows at most 7 bytes, since
        // 3 + 7 = 10.
        if ( pos < 1 || pos > this.length || length < 0 || pos - 1 + length > this.length )
            throw SQLState.SQLException( "Position 'pos' can not be < 1 or >" + this.length, 217353 );
        return new StorageInputStream( source, offset + ( pos - 1 ), length );
    }

    public void free( ) throws SQLException {
        // Only the storage reference is dropped; length() still answers from the stored field.
        source = null;
    }

}
