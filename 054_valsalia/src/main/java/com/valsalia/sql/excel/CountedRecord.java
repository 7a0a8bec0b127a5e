/*
 * Base for records holding three 16-bit fields at bytes 0, 2 and 4. The first two fields are
 * exposed as size and capacity, and the visit methods shift them as indexes are inserted or
 * removed.
 */
package com.valsalia.sql.excel;

abstract class CountedRecord extends WritableRecord implements IndexedValue
{
	private int firstRow;
	private int firstColumn;
	protected int extraValue;

	@Override
	public int getSize( )
	{
		return this.firstRow;
	}

	@Override
	public int getCapacity( )
	{
		return this.firstColumn;
	}

	@Override // inserting row
	public void visitRow( int idx )
	{
		// Uses >= so a value equal to the index also moves: with 5 and index 5 it becomes 6.
		if( this.firstRow >= idx )
		{
			this.firstRow++;
		}
	}

	@Override // deleting row
	public void visitColumn( int idx )
	{
		// Uses strict >, so a value equal to the index stays as it is.
		if( this.firstRow > idx )
		{
			this.firstRow--;
		}
	}

	@Override
	public void visitCell( int idx )
	{
		if( this.firstColumn >= idx )
		{
			this.firstColumn++;
		}
	}

	@Override
	public void visitEnd( int idx )
	{
		if( this.firstColumn > idx )
		{
			this.firstColumn--;
		}
	}

	protected CountedRecord( int type, final com.valsalia.global.ByteArrayBuffer rawData )
	{
		super( type );
		this.firstRow = rawData.readInt( 0, 2 );
		this.firstColumn = rawData.readInt( 2, 2 );
		this.extraValue = rawData.readInt( 4, 2 );
	}

	protected CountedRecord( int type, int firstRow, int firstColumn, int extraValue )
	{
		super( type );
		this.firstRow = firstRow;
		this.firstColumn = firstColumn;
		this.extraValue = extraValue;
	}

	protected void writeFields( final com.valsalia.global.ByteArrayBuffer rawData )
	{
		// Writes in the same order the reading constructor reads.
		rawData.writeShort( this.firstRow );
		rawData.writeShort( this.firstColumn );
		rawData.writeShort( this.extraValue );
	}
}
