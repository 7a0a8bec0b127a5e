package com.valsalia.core;

import java.sql.SQLException;

/**
 * 数据源 (表、数据库..)
 */
public interface RecordSource
{
    /**
     * 打开数据源
     * @throws SQLException
     */
    void open() throws SQLException;

    /**
     * 关闭数据源
     * @throws SQLException
     */
    void close() throws SQLException;

    /**
     * 获得数据源记录数
     * @return
     * @throws SQLException
     */
    int getRecordCount() throws SQLException;

    /**
     * Get the current state of record source .
     *
     * @return int
     */
    int getState() throws SQLException;

    /**
     * 将此数据源根据recno调正到准确位置
     * @param recno int
     * @return boolean
     * @throws SQLException
     */
    boolean seek(int recno) throws SQLException;
}
