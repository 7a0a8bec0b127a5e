/*
 * Turns a VALUES list into an in-memory result set: the values are reshaped into row arrays,
 * checked against the number of column params, columns are derived from the first row, and the
 * rows go to a MemoryResultSet that openResultSet hands back.
 */
package com.valsalia.sql;

import com.valsalia.global.SQLState;

import java.sql.ResultSet;

/**
 * 基于VALUES关键字的结果集
 */	
class ValuesResultSet
extends AbstractResultSet
{
	private com.valsalia.sql.common.MemoryResultSet memoryResultSet;
	
	protected ValuesResultSet
	(
		java.lang.String name, 
		com.valsalia.global.ObjectList params,
		com.valsalia.global.ObjectList valueList,
		java.lang.String encoding
	) 
	throws java.sql.SQLException
	{
		super( name );
		
		// 单列多值时，把每个值包装成一行
		if( params.size() == 1 && valueList.size() > 1 && !( valueList.get( 0 ) instanceof Object[] ) )
		{
			// Example: with one param, values 1, 2, 3 become rows {1}, {2}, {3}; a single value is
			// left for the one-row branch below.
			com.valsalia.global.ObjectList buffer = new com.valsalia.global.ObjectList( valueList.size() );
			for( int i = 0; i < valueList.size(); i++ )
			{
				buffer.add( ( Object )new Object[] { valueList.get( i ) } );
			}
			valueList = buffer;
		}
		
		// 将值列表统一为行数组列表
		com.valsalia.global.ObjectList memory = new com.valsalia.global.ObjectList( valueList.size() );
		// If the first element is an array, every element must be an array of params.size()
		// values; otherwise the whole list is one row and must have params.size() values, so
		// params a, b with 1, 2 give {1, 2}.
		if( valueList.size() > 0 && valueList.get( 0 ) instanceof Object[] )
		{
			for( int i = 0; i < valueList.size(); i++ )
			{
				if( !( valueList.get( i ) instanceof Object[] ) )
				{
				    throw SQLState.SQLException( "Values Grammar Error: column list must correspond to value list.", 270337 );
				}
				Object[] row = ( Object[] )valueList.get( i );
				if( row.length != params.size() )
				{
				    throw SQLState.SQLException( "Values Grammar Error: column list must correspond to value list.", 270337 );
				}
				memory.add( ( Object )row );
			}
		}
		else
		{
			if( valueList.size() != params.size() )
			{
			    throw SQLState.SQLException( "Values Grammar Error: column list must correspond to value list.", 270337 );
			}
			memory.add( ( Object )valueList.toArray() );
		}
		
		// 生成结果集的列定义
		Object[] columns;
		if( memory.size() > 0 )
		{
			columns = new Object[ params.size() ];
			Object[] values = ( Object[] )memory.get( 0 );
			for( int i = 0; i < params.size(); i++ )
			{
				// A null in the first row gives nothing to infer from, so the param is used as the
				// column; otherwise type and size come from that value.
				if( values[ i ] == null )
				{
					columns[ i ] = params.get( i );
				}
				else
				{
					columns[ i ] = new com.valsalia.sql.common.ColumnDef(
						null, 0, ( String )params.get( i ), 
						com.valsalia.sql.common.HashUtil.sqlTypeOf( values[ i ] ), 1, 
						com.valsalia.expression.Evaluator.getValueSize( values[ i ], 0 ), 0, 0,
						encoding );			
				}
			}
		}
		else
		{
		    columns = params.toArray();
		}
		super.setColumns( columns, false, encoding );
	
		// 数据实际保存在MemoryResultSet中
		memoryResultSet = new com.valsalia.sql.common.MemoryResultSet(
			BaseRecord.fromColumns( columns, encoding ), 
			memory, encoding );
	}
	
	/**
	 * Opens the resultSet.
	 */
	protected ResultSet openResultSet
	(
	) 
	throws java.sql.SQLException
	{
		return memoryResultSet;
	}
	
	protected void closeCursor
	( 
		int warningStatus
	) 
	throws java.sql.SQLException
	{
		if( memoryResultSet != null )
		{
			try
			{
				memoryResultSet.close();
			}
			catch(java.sql.SQLException sqlEx)
			{
				// 关闭失败时忽略
				return;
			}
			finally
			{
				// Cleared in finally, even when close fails, so a later call does nothing.
				memoryResultSet = null;
			}
		}
	}
}
