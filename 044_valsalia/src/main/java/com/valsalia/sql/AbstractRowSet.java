/*
 * Base row set: subclasses supply values, counts, column metadata and a row position that
 * round-trips as a byte array through getRowBytes and writeRow, while the optional hooks here
 * answer false, 0, null or nothing. appendRowArg relies on that round trip to visit one row, copy
 * values and return to where it was. The static helpers addColumnInfo and addRowIdInfo build
 * metadata rows as Object arrays and append them to an ObjectList. Each column whose type
 * declaration matches a pattern gets a row, and so can a virtual _rowid_ column whose size and
 * type come from getRowIdSize and getRowIdType.
 */
package com.valsalia.sql;

import com.valsalia.rowset.RowCursor;
import com.valsalia.rowset.RowWriter;
import com.valsalia.expr.ExprUtil;
import com.valsalia.expr.ResultBuilder;
import com.valsalia.global.DateUtil;
import com.valsalia.global.Named;
import com.valsalia.global.ObjectList;
import com.valsalia.global.SQLState;
import com.valsalia.sql.common.QualifiedName;
import com.valsalia.sql.common.SqlTypes;

import java.sql.SQLException;

public abstract class AbstractRowSet extends QualifiedName implements RowReader, RowCursor, Named {
    public abstract Object getValue(ColumnInfo metaData, int rowIdType, String datePattern) throws SQLException;

    public abstract int getRowCount() throws SQLException;

    public abstract int fetchCount(boolean skipNull) throws SQLException;

    public abstract void reset() throws SQLException;

    public abstract void release() throws SQLException;

    public abstract int getColumnCount();

    public abstract boolean isNull(int ordinal) throws SQLException;

    public abstract byte[] getRowBytes() throws SQLException;

    public abstract boolean writeRow(byte[] bs) throws SQLException;

    public abstract boolean writeStream(RowWriter rr) throws SQLException;

    public boolean isNull() throws SQLException {
        return false;
    }

    public boolean wasNull() throws SQLException {
        return false;
    }

    /**
     * The default maps every name to 0, and hasColumn below answers false, until a subclass
     * overrides them.
     */
    protected int getColumnIndex(String name) throws SQLException {
        return 0;
    }

    protected boolean hasColumn(String name) throws SQLException {
        return false;
    }

    /**
     * The default returns null for every expression, so callers get no cell value unless a
     * subclass overrides it.
     */
    protected CellValue openIndex(OptimizedExpr subExpr, int caseSensitive) throws SQLException {
        return null;
    }

    protected void appendTo(int type, ObjectList columnNames, ObjectList details) throws SQLException {
        ;
    }

    protected AbstractRowSet(String cursorName) {
        super(cursorName);
    }

    /**
     * The key is the upper-cased string form, so names that differ only in case share a key:
     * "orders" and "Orders" both give "ORDERS".
     */
    public String getKeyName() {
        return toString().toUpperCase();
    }

    /**
     * Hash follows getKeyName so it agrees with case-insensitive key lookups.
     */
    public int hashCode() {
        return getKeyName().hashCode();
    }

    /**
     * A null result means writeRow could not reach the given row. With includeAsRowId the copy is
     * one slot longer and the last slot holds the row id: three values give an array of four, with
     * the row id at index 3.
     */
    protected Object[] appendRowArg(boolean includeAsRowId, Object[] values, byte[] row, int type, String encoding)
            throws SQLException {
        // moves to the given row for the copy and returns to the previous one afterwards
        byte[] mark = getRowBytes();
        try {
            if (!writeRow(row))
                return null;
            Object[] copy = new Object[values.length + (includeAsRowId ? 1 : 0)];
            ExprUtil.copyValues(values, copy, type, encoding);
            if (includeAsRowId) {
                // isNull is read while still positioned on the requested row, before the finally
                // block moves back.
                copy[values.length] = new SerializableFlags(row, isNull());
            }
            return copy;
        } finally {
            // Runs on success, on a null return and on an exception, and its own result is
            // ignored.
            writeRow(mark);
        }
    }

    protected void finalize() throws SQLException {
        // Exit code -1 is passed to dispose whenever the object is finalized.
        dispose(-1);
    }

    protected abstract void dispose(int exitCode) throws SQLException;

    protected abstract int getColumnTotal() throws SQLException;

    protected abstract ColumnInfo getColumnAt(int i);

    protected abstract ColumnInfo getColumnByName(String s) throws SQLException;

    /**
     * The metadata is built from the same size and type that addColumnInfo reports for _rowid_.
     */
    protected RowIdColumn newMetaData() throws SQLException {
        return new RowIdColumn(this, getRowIdSize(), getRowIdType());
    }

    protected int getRowIdSize() {
        // Integer.SIZE is 32 bits, so the default row id size is 4 bytes.
        return Integer.SIZE / 8;
    }

    protected int getRowIdType() throws SQLException {
        return 4;
    }

    protected void writeTo(ResultBuilder out, byte[] cache, int index) throws SQLException {
        out.copyField(getRowBytes(), cache, index);
    }

    protected ObjectList newRowIdResult(int flag, boolean mately, String encoding) throws SQLException {
        return new ObjectList(0);
    }

    /**
     * datatype 1 produces 18-value rows and datatype 2 produces 8-value rows. Any other datatype
     * throws at the first matching column, so it throws only if some column passes the pattern
     * test. rowSet's own table name fills the table slot of every row.
     */
    protected final static void addColumnInfo(int datatype, ObjectList info, AbstractRowSet rowSet, String catalog,
                                              String schema, String regexp) throws SQLException {
        String table = rowSet.getTableName();
        for (int column = 0; column < rowSet.getColumnTotal(); column++) {
            ColumnInfo md = rowSet.getColumnAt(column);
            // Columns are filtered by their type declaration, which is also what fills slot 3.
            if (!BaseConnection.namesMatch(md.getTypeDeclaration(), regexp))
                continue;

            Object[] row;
            switch (datatype) {
                default:
                    throw SQLState.SQLException("Pleae report this bug in addColumnInfo", 393216);
                case 1:
                    row = new Object[18];
                    row[0] = catalog;
                    row[1] = schema;
                    row[2] = table;
                    row[3] = md.getTypeDeclaration();
                    row[4] = DateUtil.toInteger(md.size());
                    row[5] = md.getTypeName();
                    row[6] = DateUtil.toInteger(md.getScale());
                    row[7] = null;
                    row[8] = DateUtil.toInteger(md.getPrecision());
                    row[9] = DateUtil.toInteger(10);
                    row[10] = DateUtil.toInteger(md.getNullable());
                    row[11] = md.getLabel();
                    row[12] = null;
                    row[13] = null;
                    row[14] = null;
                    row[15] = DateUtil.toInteger(254);
                    // One is added to getPosition, so a column at position 0 is reported as 1.
                    row[16] = DateUtil.toInteger(md.getPosition() + 1);
                    // Only a nullable code of exactly 1 gives "YES"; every other code gives "NO".
                    row[17] = md.getNullable() == 1 ? "YES" : "NO";
                    break;
                case 2:
                    row = new Object[8];
                    row[0] = catalog;
                    row[1] = schema;
                    row[2] = table;
                    row[3] = md.getTypeDeclaration();
                    row[4] = null;
                    row[5] = "";
                    row[6] = "SELECT, INSERT, UPDATE,REFRENCES,...";
                    row[7] = "YES";
                    break;
            }
            info.add((Object) row);
        }
        // the virtual _rowid_ column
        if (BaseConnection.namesMatch("_rowid_", regexp)) {
            Object[] row;
            switch (datatype) {
                default:
                    break;
                case 1:
                    row = new Object[18];
                    row[0] = catalog;
                    row[1] = schema;
                    row[2] = table;
                    row[3] = "_rowid_";
                    row[4] = DateUtil.toInteger(rowSet.getRowIdSize());
                    // Size and type name both come from getRowIdSize, 4 bytes by default, and the
                    // scale slot takes getRowIdType.
                    row[5] = SqlTypes.typeFor(rowSet.getRowIdSize(), true);
                    row[6] = DateUtil.toInteger(rowSet.getRowIdType());
                    row[7] = null;
                    row[8] = DateUtil.toInteger(0);
                    row[9] = DateUtil.toInteger(10);
                    row[10] = DateUtil.toInteger(1);
                    row[11] = "virtual column";
                    row[12] = null;
                    row[13] = null;
                    row[14] = null;
                    row[15] = DateUtil.toInteger(254);
                    // Position 0 sets the virtual column apart from real columns, whose positions
                    // are reported from 1 upwards.
                    row[16] = DateUtil.toInteger(0);
                    row[17] = "YES";
                    info.add((Object) row);
                    break;
                case 2:
                    row = new Object[8];
                    row[0] = catalog;
                    row[1] = schema;
                    row[2] = table;
                    row[3] = "_rowid_";
                    row[4] = null;
                    row[5] = "";
                    row[6] = "SELECT, INSERT, UPDATE,REFRENCES,...";
                    row[7] = "YES";
                    info.add((Object) row);
                    break;
            }
        }
    }

    /**
     * datatype 3 appends a 13-value row that carries label in slot 4. datatype 4 appends a 6-value
     * row only while info is still empty, so repeated calls add it once. Other datatypes add
     * nothing.
     */
    protected final static void addRowIdInfo(int datatype, ObjectList info, String label) {
        switch (datatype) {
            default:
                break;
            case 3:
                info.add((Object) new Object[]{
                        null,
                        null,
                        null,
                        Boolean.FALSE,
                        label,
                        "_rowid_",
                        new Short((short) 3),
                        new Short((short) 1),
                        "_rowid_",
                        "A",
                        null,
                        null,
                        null,
                });
                break;
            case 4:
                if (info.size() == 0) {
                    info.add((Object) new Object[]{null, null, null, "_rowid_", new Short((short) 0), "_rowid_"});
                }
                break;
        }
    }
}
