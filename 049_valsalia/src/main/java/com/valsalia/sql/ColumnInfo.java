/*
 * Describes one result column, with its SQL type, precision, display size, scale, flags,
 * nullability, default value, key and index marks, name and table, and turns lists of columns into
 * bytes and back. serialize writes a count and then each column through writeFields; deserialize
 * reads the count and fills fresh columns through readFields, so both field sequences must stay in
 * the same order. buildKeyIndexes and toString read the same metadata to find key columns and to
 * print a type such as VARCHAR(20).
 */
package com.valsalia.sql;

import com.valsalia.global.BatchResult;
import com.valsalia.global.ObjectList;
import com.valsalia.global.SQLState;
import com.valsalia.sql.common.BaseValue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.sql.SQLException;
import java.sql.Types;

/**
 * 列元数据：列名称、表名称、类型、精度、小数位数等，可序列化。
 */
public class ColumnInfo
extends BaseValue
{
	public boolean readOnly;

	/**
	 * 此列返回时的名称。<p>
	 */	
	private String columnName;
	
	/**
	 * 表名称。<p> 
	 */
	private String tableName;
	
	public ColumnInfo
	(
		int dataType,
		int length,
		int scale,
		String tableName
	)
	{
		// Precision and display size are both taken from length.
		setSqlType( dataType );
		setPrecision( length );
		setDisplaySize( length );
		setScale( scale );
		this.tableName = tableName;
	}
	
	public String toString( )
	{
		StringBuffer out = new StringBuffer();

		// A null name is left out, so the text begins with the type name.
		if( columnName != null )
		{
			out.append( columnName );
			out.append( ' ' );
		}		
		
		try
		{
			// If the type name can't be made, the exception is dropped and only the size suffix
			// below is added.
			out.append( com.valsalia.sql.common.HashUtil.typeName( getSqlType(), isNullable()) );
		}
		catch(SQLException sqlEx)
		{
			// 忽略类型名称错误
		}
		// Example: VARCHAR with precision 20 gives (20); DECIMAL with precision 10 and scale 2
		// gives (10,2); other types get no suffix.
		switch( getSqlType() )
		{
			case Types.VARBINARY:
			case Types.BINARY:
			case Types.CHAR:
			case Types.VARCHAR:
				out.append( "(" + getPrecision() + ")" );
				break;
			case Types.NUMERIC:
			case Types.DECIMAL:
				out.append( "(" + getPrecision() +
							"," + getScale() + ")" );
				break;
			default:
				break;
		}

		return out.toString();
	}

	/**
	 * @param column
	 */
	protected ColumnInfo( com.valsalia.sql.common.ColumnDef column )
	{
		copyFrom( column );
	}
	
	/**
	 * @param column
	 */
	public void copyFrom( com.valsalia.sql.common.ColumnDef column )
	{
		// A null column leaves every field as it was, which is what deserialize relies on when it
		// creates empty columns.
		if( column != null )
		{
			super.assign( column );
			columnName = column.getName();
		}		
	}	
	
	/**
	 * 
	 * @param columns 
	 * @param primaryKeys 主关键字字段名称数组（null表示没有关键字）。
	 * @return 一个二元数组，两者都没有时为null：
	 * 	[0] - 参数指定的 或 标记{@link #isPrimaryKey()}为真的列序数。<br>
	 * 	[1] - 标记{@link #isIndexed()}为真的列序数。<br>
	 */
	protected static int[][] buildKeyIndexes
	(
		ObjectList columns, 
		ObjectList primaryKeys 
	)
	throws SQLException
	{
		BatchResult keyIndexes = new BatchResult();
		BatchResult markedIndexes = new BatchResult();
		// Named keys come first in the order given, then columns flagged as primary key; a column
		// already listed is skipped. Example: columns A, B, C with primaryKeys [b], C flagged
		// primary and A flagged indexed give result[0] = {1, 2} and result[1] = {0}.
		if( primaryKeys != null )
		{
			for( int i = 0; i < primaryKeys.size(); i++ )
			{
				String key = ( String )primaryKeys.get( i );
				int index = indexOfColumn( columns, key );	
				if( index < 0 )
				{
					// A key name that matches no column stops the build with an SQLException.
					throw SQLState.SQLException( "Invalid primary key column: " + key, 213249 );
				}
				if( !keyIndexes.contains( index ) ) 
				{
					keyIndexes.add( index );
				}
			}
		}
		for( int i = 0; i < columns.size(); i++ )
		{
			BaseValue column = ( BaseValue )columns.get( i );
			if( column.isPrimaryKey() && !keyIndexes.contains( i ) )
			{
				keyIndexes.add( i );
			}
			if( column.isIndexed() && !markedIndexes.contains( i ) )
			{
				markedIndexes.add( i );
			}
		}
		
		int[][] result = ( int[][] )null;
		// With neither kind of column the result is null; with only one kind, the other slot stays
		// null.
		if( keyIndexes.size() != 0 || markedIndexes.size() != 0 )
		{
			result = new int[ 2 ][];
			if( keyIndexes.size() != 0 )result[ 0 ] = keyIndexes.toArray();
			if( markedIndexes.size() != 0 )result[ 1 ] = markedIndexes.toArray();
		}
		return result;
	}
	
	/**
	 * @param columnName
	 * @return 列序数，找不到时为-1
	 */
	private static int indexOfColumn
	( 
		ObjectList columns,
		String columnName 
	)
	{
		for( int i = 0; i < columns.size(); i++ )
		{
			// Names match ignoring case; every element must be a ColumnInfo for the cast to
			// succeed.
			if( columnName.equalsIgnoreCase( (( ColumnInfo )columns.get( i )).getColumnName() ) )
			{
				return i;
			}
		}
		return -1;
	}
	
	/**
	 * 反序列化列信息。<p>
	 * @param b
	 * @param off
	 * @param len
	 * @throws SQLException
	 */
	public static ObjectList deserialize
	(
		byte[] b, 
		int off, 
		int len
	) 
	throws SQLException
	{
		ObjectList columns = new ObjectList();
		try
		{
			ByteArrayInputStream bais = new ByteArrayInputStream( b, off, len );
			ObjectInputStream ois = new ObjectInputStream( bais );
			// The columns' default values are the driver's own classes and JDK values only.
			ois.setObjectInputFilter( java.io.ObjectInputFilter.Config.createFilter( "com.valsalia.**;java.lang.*;java.math.*;java.util.*;java.sql.*;java.time.*;!*" ) );
			
			// 读取列个数
			int columnCount = ois.readInt();
			for( int i = 0; i < columnCount; i++ )
			{
				// Each column starts empty, since copyFrom ignores null, and is then filled from
				// the stream.
				ColumnInfo column = new ColumnInfo( null );
				column.readFields( ois );
				columns.add( column );
			}
			return columns;
		}
		catch(IOException ioe)
		{
			// Stream failures, including class lookups that readFields wraps as IOException,
			// surface as one SQLException.
			throw SQLState.SQLException( "Invalid data", ioe, 139264 );
		}
	}
	
	/**
	 * 序列化列信息。<p>
	 * @param columns
	 * @throws SQLException
	 */
	public static byte[] serialize
	(
		ObjectList columns
	) 
	throws SQLException
	{
		try
		{
			ByteArrayOutputStream baos = new ByteArrayOutputStream( 1024 * 2 );
			ObjectOutputStream oos = new ObjectOutputStream( baos );
			
			// Every element of columns must be a ColumnInfo.
			oos.writeInt( columns.size() );
			for( int i = 0; i < columns.size(); i++ )
			{
				(( ColumnInfo )columns.get( i )).writeFields( oos );
			}
			oos.flush();
			return baos.toByteArray();
		}
		catch(IOException ioe)
		{
			throw SQLState.SQLException( "Invalid data", ioe, 139264 );
		}
	}			
	
	/**
	 * @param oos
	 * @throws IOException
	 */
	private void writeFields
	(
		ObjectOutputStream oos
	)
	throws IOException
	{
		oos.writeInt( getSqlType() );
		oos.writeInt( getPrecision() );
		oos.writeInt( getDisplaySize() );
		oos.writeInt( getScale() );
		oos.writeInt( getFlags() );
		oos.writeBoolean( isNullable() );
		oos.writeBoolean( hasValue() );
		// The default value is written only when one is set, and readFields reads it only when the
		// flag before it is true.
		if( hasValue() )
		{
			oos.writeObject( getValue() );
		}
		oos.writeBoolean( isPrimaryKey() );
		oos.writeBoolean( isIndexed() );
		oos.writeObject( getColumnName() );
		oos.writeObject( getTableName() );
	}
	
	/**
	 * @param ois
	 * @throws IOException
	 */
	private void readFields
	(
		ObjectInputStream ois
	) 
	throws IOException
	{
		try
		{
			setSqlType( ois.readInt() );
			setPrecision( ois.readInt() );
			setDisplaySize( ois.readInt() );
			setScale( ois.readInt() );
			setFlags( ois.readInt() );
			setNullable( ois.readBoolean() );
			boolean hasData = ois.readBoolean();
			if( hasData )
			{
				setValue( ois.readObject() );
			}
			setPrimaryKey( ois.readBoolean() );
			setIndexed( ois.readBoolean() );
			setColumnName( (String)ois.readObject() );
			tableName = (String)ois.readObject();
		}
		catch(ClassNotFoundException cnfe)
		{
			throw new IOException( cnfe.getMessage() );
		}
	}	
	
	/** A column is labelled by its name. */
	public String getLabel() {
		return columnName;
	}

	public String getColumnName() {
		return columnName;
	}

	public void setColumnName(String columnName) {
		this.columnName = columnName;
	}

	/**
	 * @return the tableName
	 */
	public String getTableName()
	{
		return tableName;
	}
}
