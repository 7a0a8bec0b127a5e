/*
 * Presents a result set as a named cursor table, either wrapping a query result and the statement
 * that produced it or taking a clone of a cached table's rows. Columns are set up from the result
 * set's values at construction. closeCursor releases the cached source, the result set and the
 * statement in that order.
 */
package com.valsalia.sql;

import com.dorlafen.global.ObjectList;
import com.dorlafen.global.QualifiedName;
import com.dorlafen.sql.AbstractResultSet;
import com.dorlafen.sql.ColumnInfo;
import com.dorlafen.sql.SerializableRowSet;
import com.valsalia.concurrent.StorageConfig;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * 基于记录集的游标.
 */
public class CursorResultSet extends AbstractCursorTable {
    private ResultSet resultSet;
    private CachedTable cursorSource;
    private SqlStatement statement;

    /**
     * 根据查询记录集构造游标.
     * 
     * @param name 游标名字.
     * @param labels  列标签.
     * @param rs 查询记录集.
     * @param statement 产生记录集的语句, 关闭游标时一起关闭.
     * @param storageConfig 存储配置信息.
     */
    public CursorResultSet(final QualifiedName name, final ObjectList labels, final AbstractResultSet rs, final SqlStatement statement,
            StorageConfig storageConfig, final String pagePath) {
        super(name.getLabel(), storageConfig);
        setQualifier(name.getUser());
        final Object[] columns = rs.getValues();
        // Only the first labels.size() columns are relabeled, so labels must not outnumber the
        // columns; each one is replaced in the array from getValues by a ColumnInfo built with
        // pagePath.
        if (labels != null)
            for (int i = 0; i < labels.size(); ++i) {
                final ColumnInfo col = ColumnDescriptor.toColumn(columns[i], pagePath);
                col.setColumnLabel((String) labels.get(i));
                columns[i] = col;
            }
        super.setColumns(columns, true, pagePath);
        this.resultSet = rs;
        this.statement = statement;
    }

    /**
     * 根据已缓存的游标表构造, 使用其记录集的副本.
     * 
     * @param name
     * @param cursor
     * @param storageConfig
     * @throws SQLException
     */
    protected CursorResultSet(final QualifiedName name, final CachedTable cursor, final StorageConfig storageConfig, final String pagePath)
            throws SQLException {
        super(name.getLabel(), storageConfig);
        setQualifier(name.getUser());
        this.cursorSource = cursor;
        // The cached rows are cloned so this cursor reads and closes its own copy, while
        // cursorSource is kept to be released on close.
        final SerializableRowSet tmp = (SerializableRowSet) ((SerializableRowSet) cursor.getRows()).clone();
        super.setColumns(tmp.getValues(), true, pagePath);
        this.resultSet = tmp;
    }

    /**
     * @return 游标的记录集.
     */
    protected ResultSet openResultSet() throws SQLException {
        return this.resultSet;
    }

    /**
     * Close() or free() the cursor.
     * 
     * @param state
     *            指定关闭后Cursor的状态
     */
    protected void closeCursor(int state) throws SQLException {
        // Each resource field is nulled in a finally block, so a second close skips it; close
        // errors of the result set and statement are swallowed, but an exception from setLevel is
        // not caught and leaves before those later steps.
        super.closeCursor(state);
        if (this.cursorSource != null)
            try {
                this.cursorSource.setLevel(6, 0);
            } finally {
                this.cursorSource = null;
            }
        if (this.resultSet != null)
            try {
                this.resultSet.close();
            } catch (SQLException e) {
                // ignore.
            } finally {
                this.resultSet = null;
            }
        if (this.statement != null)
            try {
                this.statement.close();
            } catch (SQLException e) {
                // ignore.
            } finally {
                this.statement = null;
            }
    }
}
