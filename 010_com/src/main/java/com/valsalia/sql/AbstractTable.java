/*
 * Provides the shared base for tables that supply row counts, key seeks and column values to the
 * SQL layer. Subclasses implement the abstract count, seek, filter, column lookup and index
 * release methods, and the remaining hooks here return null, zero, false or empty results.
 * Position handling pairs savePosition with seekByKey: copyWithFlag saves the current position,
 * seeks a record, copies data, then seeks back in a finally block. addColumnInfo walks a table's
 * columns in index order and adds one metadata row per column whose name matches a pattern, plus
 * an optional _rowid_ pseudo row. The text form is the lowercased toString, and hashCode is
 * derived from that text.
 */
package com.valsalia.sql;

import com.dorlafen.global.ColumnRef;
import com.dorlafen.global.ErrorFactory;
import com.dorlafen.global.ObjectArrayList;
import com.dorlafen.global.ObjectUtil;
import com.dorlafen.global.TextAppendable;
import com.dorlafen.global.TypeMapping;
import com.dorlafen.global.TextHolder;
import com.valsalia.sql.StatementInfo;
import com.valsalia.filter.FilterCondition;
import com.valsalia.filter.FilterTarget;
import com.valsalia.storage.StorageConfig;
import com.valsalia.util.BlockWriter;
import com.valsalia.aggregate.Operators;
import java.sql.SQLException;
import java.sql.Types;

public abstract class AbstractTable extends StatementInfo implements
    ValueFetcher, FilterTarget, TextAppendable {
    protected boolean active = true;
    /** Whether rows can't be changed through this table; views clear it when they open. */
    protected boolean readOnly;

    public abstract long getRowCount(boolean exact) throws SQLException;

    /**
     * Uses the non-exact row count, so the answer is only as precise as the subclass's estimate;
     * conf is not read here. A record equal to the count is in range, e.g. record 10 of 10 rows
     * returns true and 11 returns false.
     */
    public boolean isInRange(long record, StorageConfig conf) throws
        SQLException {
        return record <= getRowCount(false);
    }

    /**
     * The position is the result of getNextValue boxed as a Long. copyWithFlag later hands this
     * same object back to seekByKey, and writeBlock turns it back into a long.
     */
    public Object savePosition() throws SQLException {
        return ObjectUtil.boxLong(getNextValue());
    }

    public abstract boolean seekByKey(Object record) throws SQLException;

    public abstract boolean acceptsFilter(FilterCondition parameters) throws SQLException;

    /**
     * Default for tables that report nothing further; copyWithFlag stores this value in the
     * FlaggedValue it appends.
     */
    @Override
    public boolean hasMore() throws SQLException {
        return false;
    }

    public boolean isReadOnly() throws SQLException {
        return readOnly;
    }

    /**
     * Default for tables without named attributes: any name gives null.
     */
    protected Object lookupAttribute(String attr) throws SQLException {
        return null;
    }

    /**
     * Default resolves every request to index 0, whatever the command, type name or parameters.
     */
    protected int resolveIndex(int cmd, String typeName, Object[] params) throws
        SQLException {
        return 0;
    }

    /**
     * Base tables open no query cursor; callers get null unless a subclass overrides this.
     */
    protected ValueCursor openQuery(ComparisonNode condition, int opts) throws
        SQLException {
        return null;
    }

    /**
     * Default adds nothing to complexRows or columns; subclasses that can fill rows override it.
     */
    protected void fetchRows(int opts, ObjectArrayList complexRows,
                                    ObjectArrayList columns, int columnOffset,
                                    boolean hasMore, boolean contains) throws
        SQLException {}

    protected AbstractTable(String name) {
        super(name);
    }

    /**
     * Lowercasing means two tables whose toString differs only in letter case append the same
     * text, and so also get the same hashCode.
     */
    @Override
    public StringBuffer appendTo(StringBuffer sb) {
        return sb.append(toString().toLowerCase());
    }

    @Override
    public int hashCode() {
        // Builds a fresh buffer on each call, so the hash is that of the lowercased toString text.
        return appendTo(new StringBuffer()).toString().hashCode();
    }

    /**
     * Returns null when record can't be sought, else a copy of data made by Operators.copyArray
     * with flag and collationName passed through, plus one extra slot when more is set. For data
     * of length 3 and more true, the result has length 4 and slot 3 holds a FlaggedValue of record
     * and the hasMore() value read while positioned on record.
     */
    protected Object[] copyWithFlag(boolean more, Object[] data,
                                           Object record, int flag,
                                           String collationName) throws
        SQLException {
        // Taken before the seek so the finally block can return the table to where it was, whether
        // the seek fails, copying throws or a row is returned.
        Object position = savePosition();
        try {
            if (!seekByKey(record)) {
                return null;
            }
            Object[] newcolumnmetas = new Object[data.length + ( (more) ? 1 : 0)];
            Operators.copyArray(data, newcolumnmetas, flag,
                                               collationName);
            if (more) {
                newcolumnmetas[data.length] = new FlaggedValue(record,
                    hasMore());
            }
            return newcolumnmetas;
        }
        finally {
            // Restores the saved position; the seek result is not checked here.
            seekByKey(position);
        }
    }

    /**
     * On garbage collection, asks the subclass to release with handle -1; what that handle selects
     * is up to releaseIndex.
     */
    @Override
    protected void finalize() throws SQLException {
        releaseIndex( -1);
    }

    protected abstract void releaseIndex(int handle) throws SQLException;

    protected abstract int getColumnCount() throws SQLException;

    /**
     * Takes either a column index or a Column descriptor: columnAt passes null as the descriptor
     * and columnOf passes Integer.MIN_VALUE as the index, so an implementation can tell which
     * argument to use.
     */
    protected abstract ColumnValue getColumn(int col, Column columnMeta);

    protected final ColumnValue columnAt(int col) {
        return getColumn(col, null);
    }

    protected ColumnValue columnOf(Column columnMeta) {
        return getColumn(Integer.MIN_VALUE, columnMeta);
    }

    protected abstract ColumnValue findColumn(ColumnRef name) throws
        SQLException;

    /**
     * Wraps the plain name in a ColumnRef and leaves the lookup to findColumn.
     */
    protected final ColumnValue columnNamed(String name) throws SQLException {
        return findColumn(new ColumnRef(name));
    }

    /**
     * Built from getRowIdType and getRowIdSize, so overriding those two changes both this column
     * and the _rowid_ rows listed by addColumnInfo.
     */
    protected RowIdColumn getRowIdColumn() throws SQLException {
        return new RowIdColumn(this, getRowIdType(), getRowIdSize());
    }

    /**
     * Default row id is a BIGINT of 8 bytes (see getRowIdSize).
     */
    protected int getRowIdType() {
        return Types.BIGINT;
    }

    protected int getRowIdSize() throws SQLException {
        return 8;
    }

    /**
     * Writes data from offset to the stream under the current position, converted from the boxed
     * savePosition value back to a long.
     */
    protected void writeBlock(BlockWriter stream, byte[] data, int offset) throws
        SQLException {
        stream.write(ValueUtil.toLongValue(savePosition()), data,
                                  offset);
    }

    /**
     * Default ignores all three arguments and returns an empty list with initial capacity 0.
     */
    protected ObjectArrayList createList(int what, boolean ordered,
        String collationName) throws SQLException {
        return new ObjectArrayList(0);
    }

    /**
     * Appends to list one Object[] per column of metadata whose name matches columnNamePattern
     * through AbstractConnection.matchesPattern. what picks the row shape: 31 gives 18 values and
     * 32 gives 8; any other value throws an SQLException with code 393216 as soon as a column
     * matches. A null catalog is reported as "_CURRENT_".
     */
    protected static final void addColumnInfo(int what, ObjectArrayList list,
                                                     AbstractTable metadata,
                                                     String catalog,
                                                     String namespace,
                                                     String columnNamePattern) throws
        SQLException {
        if (catalog == null) {
            catalog = "_CURRENT_";
        }

        String tname = metadata.getTableName();
        for (int i = 0; i < metadata.getColumnCount(); ++i) {
            ColumnValue colmod = metadata.columnAt(i);
            String name = colmod.getColumnName();
            // A column's text, when set, replaces its column name both for pattern matching and in
            // the row.
            if (colmod.getText() != null) {
                name = colmod.getText();
            }

            if (AbstractConnection.matchesPattern(name, columnNamePattern)) {
                Object[] row;
                int size;
                switch (what) {
                    case 31:
                        row = new Object[18];
                        row[0] = catalog;
                        row[1] = namespace;
                        row[2] = tname;
                        row[3] = name;
                        row[4] = ObjectUtil.boxInt(TypeMapping.toJdbcType(colmod.
                            getSqlType()));
                        row[5] = colmod.getFullTypeName();
                        // Types in this list report TypeMapping.LARGE_COLUMN_SIZE in slot 6; every
                        // other type reports the column's JDBC category value.
                        switch (colmod.getSqlType()) {
                            case -4:
                            case -1:
                            case 1113:
                            case 1114:
                            case 1117:
                            case 1118:
                            case 1132:
                            case 1133:
                            case 2000:
                            case 2004:
                            case 2005:
                                row[6] = TypeMapping.LARGE_COLUMN_SIZE;
                                break;
                            default:
                                row[6] = ObjectUtil.boxInt(colmod.getJdbcCategory());
                        }
                        row[7] = null;
                        // A negative precision is clamped so slot 8 never holds a negative size,
                        // e.g. -1 is reported as 0.
                        size = colmod.getPrecision();
                        if (size < 0) {
                            size = 0;
                        }
                        row[8] = ObjectUtil.boxInt(size);
                        row[9] = ObjectUtil.boxInt(10);
                        row[10] = ObjectUtil.boxInt(colmod.getNullability());
                        // Remarks take priority; a column without remarks falls back to its text,
                        // which may also be null.
                        row[11] = (colmod.getRemarks() != null) ? colmod.getRemarks() :
                            colmod.getText();
                        row[12] = colmod.getDefaultValue();
                        // A text default (TextHolder) is turned into a String so callers get plain text.
                        if (row[12] instanceof TextHolder) {
                            row[12] = row[12].toString();
                        }
                        row[13] = null; //sql_data_type
                        row[14] = null; //sql_datetime_sub
                        row[15] = ObjectUtil.boxInt(254);
                        // The stored ordinal is zero-based, so a column with ordinal 0 is reported
                        // at position 1.
                        row[16] = ObjectUtil.boxInt(colmod.getOrdinal() +
                            1); //ORDINAL_POSITION
                        // Nullability 0 gives "NO", 1 gives "YES", and any other value an empty
                        // string.
                        switch (colmod.getNullability()) {
                            case 0:
                                row[17] = "NO";
                                break;
                            case 1:
                                row[17] = "YES";
                                break;
                            default:
                                row[17] = "";
                        }
                        break;
                    case 32:
                        row = new Object[8];
                        row[0] = catalog;
                        row[1] = namespace;
                        row[2] = tname;
                        row[3] = name;
                        row[4] = null;
                        row[5] = "";
                        row[6] = "SELECT, INSERT, UPDATE,REFRENCES,...";
                        row[7] = "YES";
                        break;
                    default:
                        throw ErrorFactory.
                            create("Pleae report this bug in addColumnInfo",
                                   393216);
                }
                list.add(row);
            }
        }

        // The _rowid_ pseudo column is added only when a pattern is given, is not the match-all
        // "%", and matches "_rowid_"; a null or "%" pattern never lists it. For what values other
        // than 31 and 32 this block adds nothing.
        if ( (columnNamePattern != null) &&
            (! ("%".equals(columnNamePattern))) &&
            (AbstractConnection.
             matchesPattern("_rowid_", columnNamePattern))) {
            switch (what) {
                case 31:
                    // Follows the 18-slot layout above with the row id type name suffixed by "
                    // AUTO_INCREMENT", remark "pseudo column", nullability 1 and ordinal position
                    // 0.
                    list.add(new Object[] {catalog, namespace, tname, "_rowid_",
                             ObjectUtil.boxInt(metadata.getRowIdType()),
                             Column.typeName(metadata.getRowIdType()) +
                             " AUTO_INCREMENT",
                             ObjectUtil.boxInt(metadata.getRowIdSize()),
                             null, ObjectUtil.boxInt(0),
                             ObjectUtil.boxInt(10),
                             ObjectUtil.boxInt(1), "pseudo column", null,
                             null, null,
                             ObjectUtil.boxInt(254),
                             //ORDINAL_POSITION
                             ObjectUtil.boxInt(0),
                             "YES"});
                    break;
                case 32:
                    list.add(new Object[] {catalog, namespace, tname, "_rowid_",
                             null, "", "SELECT, INSERT, UPDATE,REFRENCES,...",
                             "YES"});
                    break;
            }
        }

    }

    /**
     * Reads each column in index order through fetch with the same kind and format; a table with
     * no columns yields an empty array.
     */
    public Object[] fetchRow(int kind, String format) throws SQLException {
        Object[] row = new Object[getColumnCount()];
        for (int i = 0; i < row.length; ++i) {
            Object value = fetch(columnAt(i), kind, format);
            row[i] = value;
        }
        return row;
    }
}
