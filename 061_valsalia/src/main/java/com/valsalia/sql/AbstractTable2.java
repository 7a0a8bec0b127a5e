/*
 * Abstract base for table row sources, where each subclass exposes its cursor position as an
 * opaque byte array through saveState and restoreState. The base builds on that pair: applyResult
 * jumps to a row a cursor hands over, buildArgs briefly moves to another row and back, and writeTo
 * records the current position. It also supplies defaults that subclasses may override: no further
 * rows, not scrollable, no properties, no updates and no index info. The static addColumnInfo
 * walks getColumnCount and getColumn to produce column-info or column-privilege rows, plus an
 * optional virtual _rowid_ row.
 */
package com.valsalia.sql;

import com.valsalia.expr.Operand;
import com.valsalia.expr.ParamUtil;
import com.valsalia.global.ObjectArrayList;
import com.valsalia.global.ObjectArrayUtil;
import com.valsalia.global.SQLState;

import java.sql.SQLException;
import java.sql.Types;

/**
 * 数据表的基类。
 */
public abstract class AbstractTable2 extends com.valsalia.sql.common.ConnectionInfo implements RowSource, com.valsalia.traverse.Traversable,
        com.valsalia.global.SqlNode {
    /**
     * Starts true; nothing in this class changes it.
     */
    protected boolean open = true;

    public abstract int getRowCount(boolean isDeleted) throws SQLException;

    /**
     * 保存游标状态。
     *
     * @return 一个包含游标状态信息的字节数组。
     */
    public abstract byte[] saveState() throws SQLException;

    /**
     * 重置游标状态。
     *
     * @param state 状态对象，必须是saveState()的返回值。
     * @return true - 如果成功重置游标的状态，false - 失败。
     */
    public abstract boolean restoreState(byte[] state) throws SQLException;

    public abstract boolean accept(com.valsalia.traverse.Visitor visitor) throws SQLException;

    /**
     * Stands on the row a join's cursor for this table is at: the cursor gives the row as the
     * state saveState gives it (the row's number as bytes), which restoreState returns to.
     */
    public void applyResult(IndexedCursor cursor) throws SQLException {
        // The bytes must be in the format this same table's saveState produces, because
        // restoreState reads them directly.
        restoreState(cursor.getBytes());
    }

    /** Moves before the first row, as a result moves (a join moves its sides so). */
    public abstract void moveBeforeFirst() throws SQLException;

    /** Moves after the last row (a single table at the end of a cached result is moved so). */
    public abstract void moveAfterLast() throws SQLException;

    /**
     * Default for a table with no look-ahead: it always reports no further rows, and buildArgs
     * puts this value into RowFlags.
     */
    public boolean hasMore() throws SQLException {
        return false;
    }

    public boolean isScrollable() throws SQLException {
        return false;
    }

    /**
     * Default: every property name yields null.
     */
    protected Object getProperty(String Name) throws SQLException {
        return null;
    }

    /**
     * Default performs nothing and reports 0 affected rows.
     */
    protected int executeUpdate(int type, String columnName, Object[] arg) throws SQLException {
        return 0;
    }

    protected IndexedCursor getColumnRef(ColumnRef columnRef, int i) throws SQLException {
        return null;
    }

    protected void collect(int type, ObjectArrayList first, ObjectArrayList second, int index, boolean flag) throws SQLException {
    }

    protected AbstractTable2(String alias) {
        super(alias);
    }

    public StringBuffer appendTo(StringBuffer b) {
        // Upper-casing here feeds hashCode, so two tables whose toString differs only in letter
        // case hash the same.
        return b.append(toString().toUpperCase());
    }

    /**
     * Hashes the upper-cased text from appendTo, not object identity.
     */
    public int hashCode() {
        return appendTo(new StringBuffer()).toString().hashCode();
    }

    /**
     * 临时切换到 rowIDChunk 所示的状态来复制参数，需要时追加行标志，结束后恢复原状态。
     *
     * @return 切换失败时返回 null
     */
    protected Object[] buildArgs(boolean refsRowID, Object[] args, byte[] rowIDChunk, int index, String tag)
            throws SQLException {
        // 备份自己
        byte[] byte2s = saveState();
        // The position was saved before the try, so the finally block returns to it on every exit:
        // after a failed restore, after a normal return, and when copyArgs throws.
        try {
            // If the requested row cannot be reached, null is returned; the finally block still
            // restores the saved position.
            if (!restoreState(rowIDChunk))
                return null;
            // One extra slot is added only when refsRowID is set. For example, with 3 args and
            // refsRowID true the array has length 4 and o[3] holds the RowFlags.
            Object[] o = new Object[args.length + (refsRowID ? 1 : 0)];
            ParamUtil.copyArgs(args, o, index, tag);
            if (refsRowID)
                o[args.length] = new RowFlags(rowIDChunk, hasMore());
            return o;
        } finally {
            // 还原回来
            restoreState(byte2s);
        }
    }

    protected void finalize() throws SQLException {
        // Closes the cursor with status -1 when the object is finalized.
        closeCursor(-1);
    }

    protected abstract void closeCursor(int status) throws SQLException;

    protected abstract int getColumnCount() throws SQLException;

    protected abstract ColumnDef getColumn(int col);

    protected abstract ColumnDef resolveColumn(String name) throws SQLException;

    protected RowIdColumn newCursorInfo() throws SQLException {
        // Both values default to 4 unless a subclass overrides them. addColumnInfo reuses the same
        // two values for the _rowid_ row.
        return new RowIdColumn(this, getDefaultFetchSize(), getDefaultScale());
    }

    protected int getDefaultFetchSize() {
        return 4;
    }

    protected int getDefaultScale() throws SQLException {
        return 4;
    }

    protected void writeTo(com.valsalia.expr.RowCollector table, byte[] rowids, int index) throws SQLException {
        // Passes the current position, as saveState bytes, to the collector together with rowids
        // and index.
        table.add(saveState(), rowids, index);
    }

    protected ObjectArrayList getIndexInfo(int aliases, boolean fixed, String is_concurrent) throws SQLException {
        // Default: an empty list, meaning no index info.
        return new ObjectArrayList(0);
    }

    /**
     * 把匹配 colPath 的列的描述加入 output；type 为 1 时按列信息格式，为 2 时按列权限格式。
     */
    protected final static void addColumnInfo(int type, ObjectArrayList output, AbstractTable2 table, String dbPrasePath, String dbAlrPath, String colPath)
            throws SQLException {
        // Every row produced starts with the two path arguments and this table name.
        String tbName = table.getTableName(); // 表名
        for (int col = 0; col < table.getColumnCount(); col++) {
            ColumnDef cl = table.getColumn(col);
            // Only columns whose name matches colPath are described; non-matching columns add
            // nothing to output.
            if (AbstractConnection.matchesPattern(cl.getName(), colPath)) {
                Object[] row;
                switch (type) {
                case 1:
                    // A column-info row has 18 fields. The line comments below name several of the
                    // standard JDBC positions.
                    row = new Object[18];
                    row[0] = dbPrasePath;
                    row[1] = dbAlrPath;
                    row[2] = tbName;
                    row[3] = cl.getName();
                    // The column's SQL type is mapped through Defaults.toJdbcType before boxing,
                    // so the reported code may differ from getSqlType.
                    row[4] = ObjectArrayUtil.box(com.valsalia.global.Defaults.toJdbcType(cl.getSqlType()));
                    row[5] = cl.getTypeName();

                    // For long, binary, object and LOB types the size field gets UNLIMITED_SIZE;
                    // every other type reports its precision.
                    switch (cl.getSqlType()) {
                    case Types.LONGVARBINARY:
                    case Types.LONGVARCHAR:
                    case 1113:
                    case 1114:
                    case 1117:
                    case 1118:
                    case Types.JAVA_OBJECT:
                    case Types.BLOB:
                    case Types.CLOB:
                        row[6] = com.valsalia.global.Defaults.UNLIMITED_SIZE;
                        break;
                    default:
                        row[6] = ObjectArrayUtil.box(cl.getPrecision());
                        break;
                    }

                    row[7] = null;
                    int len = cl.getScale();
                    // A negative scale is reported as 0.
                    if (len < 0)
                        len = 0;

                    row[8] = ObjectArrayUtil.box(len);
                    row[9] = ObjectArrayUtil.box(10); // NUM_PREC_RADIX
                    row[10] = ObjectArrayUtil.box(cl.getNullable());

                    row[11] = cl.getRemarks();
                    row[12] = cl.getDefaultValue();

                    if (row[12] instanceof Operand)
                        row[12] = row[12].toString();
                    row[13] = null; // SQL_DATA_TYPE
                    row[14] = null; // SQL_DATETIME_SUB

                    row[15] = ObjectArrayUtil.box(254);
                    // The ordinal position is 1-based: a column with getIndex() 0 is reported as
                    // 1.
                    row[16] = ObjectArrayUtil.box((cl.getIndex()) + 1);
                    // "YES" only when the nullable code is exactly 1; any other code gives "NO".
                    row[17] = cl.getNullable() == 1 ? "YES" : "NO";
                    break;
                case 2:
                    // A privilege row has 8 fields with a fixed privilege text and "YES" as its
                    // last field.
                    row = new Object[] { dbPrasePath, dbAlrPath, tbName, cl.getName(), null,
                            "", "SELECT, INSERT, UPDATE,REFRENCES,...",
                            "YES" };
                    break;
                default:
                    // Any type other than 1 or 2 throws here, but only once a column matches; with
                    // no matching column the loop finishes without error.
                    throw SQLState.SQLException("Pleae report this bug in addColumnInfo",
                            393216);
                }
                output.add((Object) row);
            }
        }

        // 以下为 _rowid_ 所生
        if (colPath != null && !"%".equals(colPath) && AbstractConnection.matchesPattern("_rowid_", colPath)) {
            // The virtual _rowid_ row is added only when colPath is non-null, is not exactly "%",
            // and matches "_rowid_", so a plain "%" lists real columns only.
            switch (type) {
            case 1:
                // The type code and type name both derive from getDefaultFetchSize, and the size
                // from getDefaultScale. The ordinal position is 0, ahead of the 1-based real
                // columns.
                output.add((Object) new Object[] {
                        dbPrasePath, dbAlrPath, tbName, "_rowid_",
                        ObjectArrayUtil.box(table.getDefaultFetchSize()),
                        com.valsalia.sql.common.TypeNames.getTypeName(table.getDefaultFetchSize(), true),
                        ObjectArrayUtil.box(table.getDefaultScale()),
                        null,
                        ObjectArrayUtil.box(0),
                        ObjectArrayUtil.box(10),
                        ObjectArrayUtil.box(1),
                        "virtual column",
                        null, null, null,
                        ObjectArrayUtil.box(254),
                        ObjectArrayUtil.box(0),
                        "YES"
                });
                break;
            // The privilege row mirrors the one built for real columns. For types other than 1 or
            // 2 nothing is added here, and no exception is thrown.
            case 2:
                output.add((Object) new Object[] { dbPrasePath, dbAlrPath, tbName, "_rowid_", null,
                        "",
                        "SELECT, INSERT, UPDATE,REFRENCES,...",
                        "YES" });
                break;
            }
        }
    }

}
