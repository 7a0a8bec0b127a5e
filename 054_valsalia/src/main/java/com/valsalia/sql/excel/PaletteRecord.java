/*
 * Holds a list of 32-bit values prefixed by a 2-byte count. The list is either read from raw
 * record data or filled from a fixed default list, and it is written back in the same
 * count-then-values layout.
 */
package com.valsalia.sql.excel;

class PaletteRecord extends WritableRecord
{
	private com.valsalia.global.IntList palette;

	protected PaletteRecord( int type, final com.valsalia.global.ByteArrayBuffer data )
	{
		super( type );
		int nPlt = data.readInt( 0, 2 );
		int off = 2;
		this.palette = new com.valsalia.global.IntList( nPlt );
		// Entry i is read from byte 2 + 4*i, so 3 entries end at byte 14.
		for( int i = 0; i < nPlt; ++i )
		{
			this.palette.add( data.readInt( off, 4 ) );
			off += 4;
		}
	}

	/**
	 * Builds a record with tag 146 holding the 56 fixed values below.
	 */
	protected PaletteRecord( )
	{
		super( 146 );
		final int[] plt = { 0x0, 0xffffff, 0xff, 0xff00, 0xff0000, 0xffff,
				0xff00ff, 0xffff00, 0x80, 0x8000, 0x800000, 0x8080, 0x800080,
				0x808000, 0xc0c0c0, 0x808080, 0xff9999, 0x663399, 0xccffff,
				0xffffcc, 0x660066, 0x8080ff, 0xcc6600, 0xffcccc, 0x800000, 0xff00ff,
				0xffff, 0xffff00, 0x800080, 0x80, 0x808000, 0xff0000, 0xffcc00,
				0xffffcc, 0xccffcc, 0x99ffff, 0xffcc99, 0xcc99ff, 0xff99cc,
				0x99ccff, 0xff6633, 0xcccc33, 0xcc99, 0xccff, 0x99ff,
				0x66ff, 0x996666, 0x969696, 0x663300, 0x669933, 0x3300, 0x3333,
				0x3399, 0x663399, 0x993333, 0x333333 };
		this.palette = new com.valsalia.global.IntList( plt.length );
		this.palette.addAll( 0, plt, 0, plt.length );
	}

	protected byte[] serialize( final BiffWorkbook ctx )
	{
		// The default list serializes to 2 + 56*4 = 226 bytes; the context argument is not
		// consulted.
		final com.valsalia.global.ByteArrayBuffer data = new com.valsalia.global.ByteArrayBuffer( 256 );
		data.writeShort( this.palette.size( ) );
		for( int i = 0; i < this.palette.size( ); ++i )
		{
			data.writeInt( this.palette.get( i ) );
		}
		return data.toByteArray( );
	}
}
