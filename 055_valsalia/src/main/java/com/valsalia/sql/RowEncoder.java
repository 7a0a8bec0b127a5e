/*
 * Abstract table base for turning rows into bytes. Subclasses supply the row encoding, the
 * null-aware encoding, row fetching, buffer processing and the row count, and the concrete helpers
 * feed the inherited saved state into those hooks.
 */
package com.valsalia.sql;

import java.sql.ResultSet;
import java.sql.SQLException;

public abstract class RowEncoder extends AbstractTable2
{
    protected RowEncoder(String tabex)
    {
        super(tabex);
    }

    /**
     * 将一行数据编码。
     */
    protected abstract byte[] encodeRow(
            int[] columnOffsets,
            Object[] columnTypes,
            Object[] data) throws SQLException;

    protected void writeRow(
            int[] columnOffsets,
            Object[] columnTypes,
            Object[] data) throws SQLException
    {
        // The encoded bytes are discarded; only the effects of encodeRow, including any
        // SQLException, remain.
        encodeRow(columnOffsets, columnTypes, data);
    }

    protected abstract int fetchRow(
            int[] columnSegment,
            ResultSet row) throws SQLException;

    protected abstract byte[] encodeWithNulls(
            byte[] buffer,
            int[] columns,
            Object[] values,
            Object[] extraValues,
            int[] orders,
            boolean hasMore,
            int option) throws SQLException;

    /**
     * 处理缓冲区内的一行数据。
     * 
     * @param chars
     *            编码行
     * @param hasMore
     *            是否有更多的字节需要处理
     * @throws SQLException
     */
    protected abstract boolean processBuffer(byte[] chars, boolean hasMore)
            throws SQLException;

    /**
     * 处理当前缓冲区数据。
     * 
     * @param hasMore
     *            是否有更多的字节需要处理
     * @throws SQLException
     */
    protected boolean processCurrent(boolean hasMore) throws SQLException
    {
        // saveState is inherited; its result is the buffer handed to processBuffer.
        return processBuffer(this.saveState(), hasMore);
    }

    /**
     * 编码一行数据，结果不为 <code>null</code> 时返回 true。
     */
    protected boolean processRow(
            int[] columnSegment,
            Object[] arrayValue,
            Object[] objectArray,
            int[] flagValue,
            boolean hasMore,
            int option) throws SQLException
    {
        // Success means encodeWithNulls returned any array, so an empty array still counts as
        // true.
        return encodeWithNulls(saveState(), columnSegment, arrayValue,
                objectArray, flagValue, hasMore, option) != null;
    }

    protected abstract int getRowCount() throws SQLException;
}
