/*
 * Serves one result set's rows from a key-value index held in rawData, handing every positioning,
 * lookup, read and write step to the owning context cast to CursorResultSet. The current row is
 * the entry of rawData at rawData.position, and currentKey feeds it to the context for length and
 * long-data calls. Methods that move or read pass rawData itself, so the context works on the same
 * index this object exposes through getBlock.
 */
package com.valsalia.sql;

import java.sql.SQLException;

/**
 * 基于键值索引的结果集。<br>
 */
public class BinaryResultSet extends AbstractRowSet
{
	/**
	 * 当前使用的键值索引。<br>
	 */
	protected transient com.valsalia.sql.KeyValueIndex rawData = null;

	/**
	 * 构造方法。<br>
	 */
	protected BinaryResultSet( com.valsalia.sql.CursorResultSet context, java.lang.String name ) 
	{
		super( context, name );
	}

	/**
	 * {@inheritDoc}
	 */
	protected com.valsalia.sql.DataGrid getBlock()
	{
		// Returns the index directly; since rawData starts null, callers get null until it is
		// assigned.
		return rawData;
	}

	/**
	 * {@inheritDoc}
	 */
	protected int getBatchSize() 
	{
		return -2;
	}
	
	/**
	 * @return 当前位置的键值
	 */
	public byte[] currentKey 
	( 
	)
	{
		// Needs rawData to be set and position to be a valid index into keys; otherwise this
		// throws.
		return rawData.keys[ rawData.position ];
	}

	public int computeLength
	(
	)
	throws java.sql.SQLException
	{
		return (( CursorResultSet )context).lengthOf( currentKey() );
	}
	
	/**
	 * {@inheritDoc}
	 */
	public void moveBeforeFirst
	()
	throws java.sql.SQLException
	{
		(( com.valsalia.sql.CursorResultSet )context).resetLowKey( rawData );
	}
	
	/**
	 * {@inheritDoc}
	 */
	public void moveAfterLast()
	throws java.sql.SQLException
	{
		(( CursorResultSet )context).resetHighKey( rawData );
	}

	public boolean seekRow( int key )
	throws SQLException
	{
		return (( CursorResultSet )context).seekRow( rawData, key );
	}
	
	public boolean seekTo( byte[] key )
	throws SQLException
	{
		// seekTo and matches both go through writeRowBytes with a length of 1; matches first takes
		// the key from the RowPosition.
		return writeRowBytes( key, 1 );
	}
	
	public boolean matches( com.valsalia.rowset.RowPosition key )
	throws SQLException
	{
		return writeRowBytes( key.getCurrentKey(), 1 );
	}

	private boolean writeRowBytes
	(
		byte[] key,
		int length
	)
	throws SQLException
	{
		// The context searches rawData for key, and its boolean answer is returned unchanged.
		return (( CursorResultSet )context).findRow( key, rawData, length );
	}
	
	/**
	 * {@inheritDoc}
	 */
	protected int readRowCount
	(
		int[] columnIndexes,
		java.sql.ResultSet resultSet
	) 
	throws java.sql.SQLException
	{
		return (( CursorResultSet )context).fetchRows( columnIndexes, resultSet );
	}
	
	/**
	 * {@inheritDoc}
	 */
	protected byte[] encodeParams
	(
		int[] indecesToBeUpdated, 
		Object[] newValues, 
		Object[] convertedValue
	) 
	throws java.sql.SQLException
	{
		return (( com.valsalia.sql.CursorResultSet )context).buildRow( indecesToBeUpdated, newValues, convertedValue );
	}
	
	/**
	 * {@inheritDoc}
	 */
	protected byte[] executeRaw
	(
		byte[] bytesToBeUpdated,
		int[] indexes,
		Object[] newValues,
		Object[] columnIds,
		int[] extraIndexes,
		boolean writable
	) 
	throws java.sql.SQLException
	{
		return (( com.valsalia.sql.CursorResultSet )context).computeRow( rawData, bytesToBeUpdated, indexes, newValues, columnIds, extraIndexes, writable );
	}

	public boolean isReadOnly
	(
	)
	throws SQLException
	{
		// Read-only is decided by whether TableBase.isNull holds for the values3 entry at the
		// current position.
		return TableBase.isNull( rawData.values3[ rawData.position ] );
	}
	
	protected boolean sendPacket
	(
		byte[] values,
		boolean oldValues
	)
	throws SQLException
	{
		return (( CursorResultSet )context).matchKey( values, oldValues );
	}

	public Object getValue
	(
		BaseRecord column,
		int oldValues,
		String encoding
	)
	throws SQLException
	{
		return (( CursorResultSet )context).getCachedValue( rawData, ( IndexedRecord )column, oldValues, encoding );
	}
	
	public boolean isUpdatable()
	throws java.sql.SQLException
	{
		return (( CursorResultSet )context).addLongData( currentKey() );
	}
	
	/**
	 * {@inheritDoc}
	 */
	protected boolean insertRow
	(
		Object oldValues,
		byte[] values
	) 
	throws SQLException
	{
		return (( CursorResultSet )context).setLongData( oldValues, values );
	}

	/**
	 * {@inheritDoc}
	 */
	protected boolean updateRow
	(
		Object oldValues,
		byte[] values
	) 
	throws SQLException
	{
		return (( CursorResultSet )context).updateValue( oldValues, values );
	}
}
