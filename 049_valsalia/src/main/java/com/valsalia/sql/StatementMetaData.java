/*
 * Reads a statement's result and parameter metadata once, by preparing the SQL as a callable
 * statement, and later turns the result columns and parameters whose names match a pattern into
 * 13-value rows appended to a caller's list.
 */
package com.valsalia.sql;

import java.sql.CallableStatement;
import java.sql.ParameterMetaData;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;

/**
 * 语句的结果集元数据和参数元数据。<br>
 */
public class StatementMetaData
{
	public String sql;
	public ResultSetMetaData resultMeta;
	public ParameterMetaData paramMeta;
	public transient com.valsalia.sql.CachedTable owner;

	/**
	 * @param con
	 * @param expr
	 * @throws SQLException
	 */
	public StatementMetaData( java.sql.Connection con, String expr ) 
	throws SQLException
	{
		sql = expr;
		// The statement is only needed for its metadata and is closed in finally, even when
		// reading the metadata fails; the metadata objects are kept afterwards.
		CallableStatement callable = con.prepareCall( expr );
		try
		{
			resultMeta = callable.getMetaData();
			paramMeta = callable.getParameterMetaData();
		}
		finally
		{
			callable.close();
		}
	}

	/**
	 * 把名称匹配模式的结果列和参数作为元数据行加入列表。<br>
	 * @throws SQLException
	 */
	public void fillMetaRows(com.valsalia.global.ObjectList metaData,
			String recName, String innerTitle, String hint, String question )
			throws SQLException
	{
		// Either metadata may be null, and that part is then skipped.
		if ( resultMeta != null )
		{
			// Columns are numbered from 1, as JDBC requires; the label, not the column name, is
			// matched against question.
			for ( int i = 1; i <= resultMeta.getColumnCount(); i++ )
			{
				String columnName = resultMeta.getColumnLabel( i );
				if ( BaseConnection.matchesPattern( columnName, question ) )
				{
					Object[] row = new Object[ 13 ];
					// The first three slots repeat recName, innerTitle and hint; slot 4 is 3 for
					// result columns, while parameters get 1.
					row[ 0 ] = recName;
					row[ 1 ] = innerTitle;
					row[ 2 ] = hint;
					row[ 3 ] = columnName;
					row[ 4 ] = com.valsalia.global.ValueConverter.box( 3 );

					int k = resultMeta.getColumnType( i );
					row[ 5 ] = com.valsalia.global.ValueConverter.box( k );
					row[ 6 ] = resultMeta.getColumnTypeName( i );
					// Slots 7 and 8 both hold the display size, and slot 10 is always 10; slot 12
					// keeps the underlying column name.
					row[ 7 ] = com.valsalia.global.ValueConverter.box( resultMeta.getColumnDisplaySize( i ) );
					row[ 8 ] = com.valsalia.global.ValueConverter.box( resultMeta.getColumnDisplaySize( i ) );
					row[ 9 ] = com.valsalia.global.ValueConverter.box( resultMeta.getScale( i ) );
					row[ 10 ] = com.valsalia.global.ValueConverter.box( 10 );
					row[ 11 ] = com.valsalia.global.ValueConverter.box( resultMeta.isNullable( i ) );
					row[ 12 ] = resultMeta.getColumnName( i );
					metaData.add( ( Object )row );
				}
			}
		}
		if ( paramMeta != null )
		{

			for ( int i = 1; i <= paramMeta.getParameterCount(); i++ )
			{
				// Parameter names need paramMeta to be an HxttParameterMetaData, or the cast
				// throws.
				String columnName = (( HxttParameterMetaData )paramMeta)
						.getParameterName( i );
				if ( BaseConnection.matchesPattern( columnName, question ) )
				{
					Object[] row = new Object[ 13 ];
					row[ 0 ] = recName;
					row[ 1 ] = innerTitle;
					row[ 2 ] = hint;
					row[ 3 ] = columnName;
					row[ 4 ] = com.valsalia.global.ValueConverter.box( 1 );

					int k = paramMeta.getParameterType( i );
					row[ 5 ] = com.valsalia.global.ValueConverter.box( k );
					row[ 6 ] = paramMeta.getParameterTypeName( i );
					// Here slots 7 and 8 both take the parameter precision.
					row[ 7 ] = com.valsalia.global.ValueConverter.box( paramMeta.getPrecision( i ) );
					row[ 8 ] = com.valsalia.global.ValueConverter.box( paramMeta.getPrecision( i ) );
					row[ 9 ] = com.valsalia.global.ValueConverter.box( paramMeta.getScale( i ) );
					row[ 10 ] = com.valsalia.global.ValueConverter.box( 10 );
					// Parameters get 2 here, where result columns get the driver's nullability. row[12]
					// stays null for parameters.
					row[ 11 ] = com.valsalia.global.ValueConverter.box( 2 );
					metaData.add( ( Object )row );
				}
			}
		}
	}
}
