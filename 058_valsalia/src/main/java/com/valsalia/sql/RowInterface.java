package com.valsalia.sql;

import java.sql.SQLException;

public interface RowInterface {
	/**
	 * 返回当前行号
	 * 
	 * @return 当前行号
	 */
	int RECNO();

	/**
	 * 判断当前行是否已被删除
	 * 
	 * @return boolean
	 * @throws SQLException
	 */
	boolean deleted() throws SQLException;

	/**
	 * The value is read from the row's bytes using the given column metadata.
	 */
	Object getValue(ColumnMetaData columnMetaData, int sqlType)
			throws SQLException;

	boolean locked() throws SQLException;

	/**
	 * 获取行数
	 * 
	 * @return int 行数
	 * @throws SQLException
	 */
	int size(final boolean fileSize) throws SQLException;
}
