/*
 * Reads and writes a record whose first 2 bytes are a little-endian count, followed by that many
 * entries. Each entry is 2 bytes, or 6 bytes when the workbook context reports the extended
 * format. Both constructors and serialize each check the format on the context they are given. The
 * parallel second and third lists exist only when the constructing context was extended.
 */
package com.valsalia.sql.excel;

import com.valsalia.bytes.LittleEndian;

/**
 * Record holding a counted list of 16-bit values; in the extended format each
 * entry carries two more 16-bit values.
 */
class ColumnInfoRecord2 extends WritableRecord
{
	protected com.valsalia.global.IntList firstValues;
	private com.valsalia.global.IntList secondValues;
	private com.valsalia.global.IntList thirdValues;

	/**
	 * Builds an empty record with tag 27; in the non-extended format the second and third lists
	 * stay null.
	 */
	protected ColumnInfoRecord2( final BiffWorkbook ctx )
	{
		super( 27 );
		this.firstValues = new com.valsalia.global.IntList( );
		if( ctx.isBiff8( ) )
		{
			this.secondValues = new com.valsalia.global.IntList( );
			this.thirdValues = new com.valsalia.global.IntList( );
		}
	}

	protected ColumnInfoRecord2( int tag, final com.valsalia.global.ByteArrayBuffer rawData, final BiffWorkbook ctx )
	{
		super( tag );
		final int n = rawData.readInt( 0, 2 );
		this.firstValues = new com.valsalia.global.IntList( n );
		// entry size in bytes
		final int n2 = ( ctx.isBiff8( ) ? 6 : 2 );
		if( ctx.isBiff8( ) )
		{
			this.secondValues = new com.valsalia.global.IntList( n );
			this.thirdValues = new com.valsalia.global.IntList( n );
			// Entry i starts at byte 2 + i*n2, so with n = 2 in the extended format the entries
			// start at bytes 2 and 8.
			for( int i = 0, n3 = 2; i < n; ++i, n3 += n2 )
			{
				this.firstValues.add( rawData.readInt( n3, 2 ) );
				this.secondValues.add( rawData.readInt( n3 + 2, 2 ) );
				this.thirdValues.add( rawData.readInt( n3 + 4, 2 ) );
			}
		}
		else
		{
			for( int i = 0, n3 = 2; i < n; ++i, n3 += n2 )
			{
				this.firstValues.add( rawData.readInt( n3, 2 ) );
			}
		}
	}

	protected byte[] serialize( final BiffWorkbook ctx )
	{
		byte[] rawData;
		if( ctx.isBiff8( ) )
		{
			// The buffer holds the 2-byte count plus 6 bytes per entry, e.g. 3 entries need 20
			// bytes.
			rawData = new byte[ 2 + this.firstValues.size( ) * 6 ];
			LittleEndian.write( this.firstValues.size( ), rawData, 0, 2 );
			int off = 2;
			for( int i = 0; i < this.firstValues.size( ); ++i )
			{
				LittleEndian.write( this.firstValues.get( i ), rawData, off, 2 );
				// When the lists are null, bytes 2-3 of the entry keep the array's zero default
				// and bytes 4-5 get 255.
				if( this.secondValues != null )
				{
					LittleEndian.write( this.secondValues.get( i ), rawData, off + 2, 2 );
					LittleEndian.write( this.thirdValues.get( i ), rawData, off + 2 + 2, 2 );
				}
				else
				{
					LittleEndian.write( 255, rawData, off + 2 + 2, 2 );
				}
				off += 6;
			}
		}
		else
		{
			// The buffer holds the 2-byte count plus 2 bytes per entry.
			rawData = new byte[ 2 + this.firstValues.size( ) * 2 ];
			LittleEndian.write( this.firstValues.size( ), rawData, 0, 2 );
			int off = 2;
			for( int i = 0; i < this.firstValues.size( ); ++i )
			{
				LittleEndian.write( this.firstValues.get( i ), rawData, off, 2 );
				off += 2;
			}
		}
		return rawData;
	}
}
