package com.valsalia.core;

import java.sql.SQLException;

/**
 * 块式数据源 (表、数据库..)
 */
public interface BlockRecordSource extends RecordSource
{
    /**
     * gets the block.
     * @param n int
     * @return byte[]
     * @throws SQLException
     */
    byte[] readBlock(int n) throws SQLException;

    /**
     * flushes pending blocks.
     */
    void flush();
}
