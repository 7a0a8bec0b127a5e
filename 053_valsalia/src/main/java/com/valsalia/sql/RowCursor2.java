package com.valsalia.sql;

import java.sql.SQLException;

public interface RowCursor2
{
	/**
	 * 给出指定位置的值
	 * @param columnRef
	 * @param position
	 * @param filePath
	 * @return java.lang.Object
	 */
	Object readValue(ColumnDescriptor columnRef, int position,String filePath) throws SQLException;

	/**
	 * 是否有更多的数据
	 * @return boolean
	 */
	boolean hasNext() throws SQLException;

	/**
	 * Row count; like the other members it may throw SQLException.
	 */
	int size() throws SQLException;

}
