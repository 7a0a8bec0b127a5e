/*
 * Abstract base for row sets (tables, views and the results derived from them). It supplies an
 * open flag, name-based hashing, default metadata for the _rowid_ pseudo column and a static
 * helper that turns column definitions into catalog rows. Subclasses provide row counting,
 * current-row bytes, bookmark matching, column lookup and resource release, and the base methods
 * build on these. For example, buildRowArgs repositions with matchesRow and always restores the
 * row that was current before. close and finalize both end in releaseResources(-1), but close does
 * so only while the open flag is set.
 */
package com.valsalia.sql;

import com.valsalia.aggregate.Converter;
import com.valsalia.expression.Expression;
import com.valsalia.expression.RowCollector;
import com.valsalia.global.DottedName;
import com.valsalia.global.ErrorFactory;
import com.valsalia.global.JdbcTypes;
import com.valsalia.global.KeyEquality;
import com.valsalia.global.NamePath;
import com.valsalia.global.ObjectArrayList;
import com.valsalia.core.RecordSource;
import com.valsalia.sql.common.ObjectName;
import com.valsalia.sql.common.TypeNames;
import java.sql.SQLException;

/**
 * 表格、视图及其导出的结果集的基类。
 */
public abstract class AbstractRowSet2
    extends ObjectName
    implements RowSource, RecordSource, NamePath
{
    /**
     * 该表格是否处于打开状态。
     */
    protected boolean open = true;

    /** Opens the row set again for reading. */
    public void open() throws SQLException
    {
        // Only sets the flag back, so a later close calls releaseResources again; nothing that an
        // earlier close released is rebuilt here.
        open = true;
    }

    /** Closes the row set once, releasing what it holds as its finalizer does. */
    public void close() throws SQLException
    {
        // The flag makes close release only once: a second close does nothing until open() sets
        // the flag again.
        if (open) {
            open = false;
            releaseResources( -1);
        }
    }

    /**
     * isValidRow calls this with false.
     */
    public abstract int countRows(boolean isFilterRows) throws SQLException;

    protected boolean isValidRow(int rownum) throws SQLException
    {
        // With 10 rows, row number 10 is accepted and 11 is not.
        return rownum <= countRows(false);
    }

    /**
     * These bytes also serve as a bookmark: buildRowArgs saves them and later hands them back to
     * matchesRow to return to that row.
     */
    public abstract byte[] getCurrentRowData() throws SQLException;

    /**
     * Moves the current row to the one the bookmark identifies and reports whether it was found;
     * buildRowArgs returns null when this fails.
     */
    public abstract boolean matchesRow(byte[] bookmark) throws SQLException;

    public abstract boolean matchesRowValue(ColumnValue dbvalue) throws SQLException;

    /**
     * buildRowArgs stores this result in the FlaggedBytes it appends, read while positioned on the
     * requested row.
     */
    public boolean hasNext() throws SQLException
    {
        return false;
    }

    /**
     * This and the following defaults through fillRows return false, null or 0, or do nothing, for
     * row sets that do not override them.
     */
    public boolean isRowValid() throws SQLException
    {
        return false;
    }

    protected Object getNamedValue(String paramName) throws SQLException
    {
        return null;
    }


    protected int countMatching(int ignoreErrors, String top, Object[] cols) throws
        SQLException
    {
        return 0;
    }

    protected RowCursor getRowDescriptor(ColumnDef realCols,
                                         int estimatedRowCount) throws
        SQLException
    {
        return null;
    }

    protected void fillRows(int openMode, ObjectArrayList s,
                            ObjectArrayList columnList, int maxRows,
                            boolean inclBtFlags, boolean fillName) throws
        SQLException
    {
    }

    /**
     * Leaves connectionInfo null; the two-argument constructor below also stores the connection
     * settings.
     */
    protected AbstractRowSet2(String s)
    {
        super(s);
    }

    /** The settings a row set over a query's result was opened under. */
    protected com.valsalia.concurrent.ConnectionInfo connectionInfo;

    /**
     * A row set's columns by name, RECNO() and _rowid_ under their pseudo-column codes (-2, -1), as
     * ResultSetCursor keeps them.
     */
    protected IndexMap indexes;

    /** The table a row set's rows are kept in while it is read, closed with the row set. */
    protected AbstractTable2 engine;

    protected AbstractRowSet2(String s, com.valsalia.concurrent.ConnectionInfo ci)
    {
        super(s);
        this.connectionInfo = ci;
    }


    /**
     * Uses the lower-cased toString, so names differing only in letter case give the same text.
     */
    public StringBuffer appendTo(StringBuffer sb)
    {
        return sb.append(toString().toLowerCase());
    }

    public int hashCode()
    {
        // Because the text is lower-cased, "Orders" and "ORDERS" hash alike.
        return appendTo(new StringBuffer()).toString().hashCode();
    }


    /**
     * Copies objs through Converter into a new array for the row that metalink identifies, or
     * returns null when no such row is found. With onlyNonNullFields the array has one extra slot:
     * 3 values give length 4, and the last element pairs the bookmark with hasNext().
     */
    protected Object[] buildRowArgs(boolean onlyNonNullFields,
                                    Object[] objs, byte[] metalink,
                                    int flags,
                                    String lctype) throws SQLException
    {
        // Saved before any repositioning so that the finally block returns to the row that was
        // current on entry, whether the method returns a row, returns null or throws.
        byte[] save = getCurrentRowData();
        try
        {
            // Seeking to the bookmark moves the current row; on a miss the finally block still
            // restores the saved row.
            if (matchesRow(metalink) == false)
            {
                return null;
            }
            Object[] result = new Object[objs.length +
                (onlyNonNullFields ? 1 : 0)];
            Converter.copyValues(objs, result, flags, lctype);
            if (onlyNonNullFields)
            {
                // hasNext is read here, while still positioned on the metalink row and before the
                // restore.
                result[objs.length] = new FlaggedBytes(metalink,
                    hasNext());
            }
            return result;
        }
        finally
        {
            //恢复原来的当前行
            matchesRow(save);
        }
    }

    protected void finalize() throws SQLException
    {
        // Uses the same thread id -1 as close, but without checking the open flag.
        releaseResources( -1);
    }

    protected abstract void releaseResources(int threadId) throws
        SQLException;

    //返回最后一列的下标
    protected int getLastIndex() throws SQLException //0-based
    {
        // For three columns this gives 2; with no columns it gives -1.
        return getColumnCount() - 1;
    }

    protected abstract int getColumnCount() throws SQLException;

    protected abstract ResultColumn getColumn(int idx);

    protected abstract ResultColumn findColumn(DottedName descr) throws
        SQLException;

    protected ResultColumn findColumnByName(String name) throws SQLException
    {
        // Wraps the plain name in a DottedName and uses the subclass lookup. PivotStatement's
        // getResultSet treats a null result as "no such column".
        return findColumn(new DottedName(name));
    }

    protected ColumnIterator createIterator() throws SQLException
    {
        // The iterator takes the row set's default type and scale, so subclasses that override
        // those also change the iterator.
        return new ColumnIterator(this,
                                     getDefaultType(),
                                     getDefaultScale());
    }

    /**
     * The _rowid_ pseudo column, read from the row set, as its columns' metadata lists it: the
     * default type, the default scale as its size, no decimal digits, radix 10, nullable.
     */
    protected ResultColumn getRowIdColumn() throws SQLException
    {
        return new ResultColumn(this, this, 0, "_rowid_", getDefaultType(), 1,
                                getDefaultScale(), 0, 10, asText());
    }

    protected int getDefaultType()
    {
        // Default type code used for _rowid_ in getRowIdColumn, createIterator and the _rowid_
        // metadata row; subclasses may override it.
        return 4;
    }

    protected int getDefaultScale() throws SQLException
    {
        // Also reported as the column size in the _rowid_ metadata row.
        return 4;
    }


    /**
     * 将当前行写入 collector
     *
     * @param collector collector
     * @param metalink metalink
     * @param paramOption 参数选项
     * @throws SQLException
     */

    protected void writeTo(RowCollector collector, byte[] metalink,
                               int paramOption) throws SQLException
    {
        // Hands the raw current-row bytes, not decoded values, to the collector together with the
        // caller's metalink and option.
        collector.collect(getCurrentRowData(), metalink, paramOption);
    }


    protected ObjectArrayList fetchRows(int metaIndex, boolean useMemory,
        String alternateRealName) throws SQLException
    {
        // The base version returns an empty list whatever the arguments.
        return
            new ObjectArrayList(0);
    }


    /**
     * 把表格的列描述按 metadataIndex 指定的格式加入 rowset。
     *
     * @param metadataIndex int 31 为列描述，32 为列权限
     * @param rowset ObjectArrayList The vector to be filled, must be Object[]
     * @param table AbstractRowSet2 The table
     * @param constalog String 为 null 时使用 _CURRENT_
     * @param conschemalPattern String schema
     * @param conColPattern String SQL column name pattern.
     * @throws SQLException
     */
    protected final static void addColumnInfo(int metadataIndex,
                                              ObjectArrayList rowset,
                                              AbstractRowSet2 table,
                                              String constalog,
                                              String conschemalPattern,
                                              String conColPattern) throws
        SQLException
    {
        if (constalog == null)
        {
            constalog = "_CURRENT_";
        }

        String batable;
        // Table name text is computed once and reused in every row.
        batable = table.asText();

        // Columns are visited in index order, which is also the order in which rows are appended.
        for (int i = 0; i < table.getColumnCount(); i++)
        {
            ResultColumn ci = table.getColumn(i);
            String colname = ci.getName();
            // A label replaces the column name both for the pattern test and in the column-name
            // slot.
            if (ci.getLabel() != null)
            {
                colname = ci.getLabel();
            }

            // Columns that fail the pattern add no row.
            if (BaseConnection.matchesPattern(colname, conColPattern) ==
                false) //like 处理
            {
                continue;
            }

            Object[] row;

            switch (metadataIndex)
            {
                case 31:
                {
                    // 18-slot row in the order the _rowid_ row below labels: catalog, schema,
                    // table, name, type, type name, size, buffer length, digits, radix,
                    // nullability, remarks, default, two unused slots, a fixed 254, ordinal and
                    // nullable text.
                    row = new Object[18];
                    row[0] = constalog;
                    row[1] = conschemalPattern;
                    row[2] = batable;
                    row[3] = colname;
                    // The column's own type is mapped through JdbcTypes before boxing.
                    row[4] = KeyEquality.valueOf(JdbcTypes.toJdbcType(ci.getType()));
                    row[5] = ci.getTypeName();
                    // The listed type codes report the fixed JdbcTypes.LOB_COLUMN_SIZE as their
                    // size; every other type reports its precision.
                    switch (ci.getType())
                    {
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
                            row[6] = JdbcTypes.LOB_COLUMN_SIZE;
                            break;
                        default:
                            row[6] = KeyEquality.valueOf(ci.getPrecision());
                            break;
                    }
                    row[7] = null;
                    int scale = ci.getScale();
                    // Negative scales are reported as 0, so -2 becomes 0.
                    if (scale < 0)
                    {
                        scale = 0;
                    }
                    row[8] = KeyEquality.valueOf(scale);
                    row[9] = KeyEquality.valueOf(10);
                    row[10] = KeyEquality.valueOf(ci.getNullable());
                    // When there are no remarks, the label is used instead.
                    row[11] = (ci.getRemarks() != null ? ci.getRemarks() :
                               ci.getLabel());
                    row[12] = ci.getValue();
                    // Expression defaults are reported as their text rather than as the object.
                    if (row[12] instanceof Expression)
                    {
                        row[12] = row[12].toString();
                    }
                    row[13] = null;
                    row[14] = null;
                    row[15] = KeyEquality.valueOf(254);
                    // The ordinal is 1-based: column index 0 is reported as 1.
                    row[16] = KeyEquality.valueOf(ci.getIndex() + 1);
                    // Nullability 0 gives NO, 1 gives YES and any other value an empty string.
                    switch (ci.getNullable())
                    {
                        case 0:
                            row[17] = "NO";
                            break;
                        case 1:
                            row[17] = "YES";
                            break;
                        default:
                            row[17] = "";
                            break;
                    }
                    break;
                }
                case 32:
                    // Privilege rows leave slot 4 null and slot 5 empty, with a fixed privilege
                    // text and YES.
                    row = new Object[]
                        {
                        constalog,
                        conschemalPattern, batable, colname,
                        null,
                        "",
                        "SELECT, INSERT, UPDATE,REFRENCES,...",
                        "YES"
                    };
                    break;

                default:
                    // Only 31 and 32 are accepted. Any other index throws on the first matching
                    // column, so a table with no matching column returns without error.
                    throw ErrorFactory.create("Pleae report this bug in addColumnInfo",
                                         393216);
            }

            // Rows are appended to whatever rowset already holds.
            rowset.add( (Object)row);
        }

        //伪列 _rowid_ 只在明确匹配时列出
        if (conColPattern != null && ! ("%".equals(conColPattern)) &&
            BaseConnection.matchesPattern("_rowid_", conColPattern))
        {
            // The pattern _rowid_ itself lists the pseudo column here, while a null pattern or a
            // bare % does not.
            switch (metadataIndex)
            {
                case 31:
                    // The pseudo-column row uses the row set's default type and scale, a type name
                    // with AUTO_INCREMENT appended, ordinal 0 and YES.
                    rowset.add( (Object)new Object[]
                               {
                               constalog, //TABLE_CAT
                               conschemalPattern, //TABLE_SCHEM
                               batable, //TABLE_NAME
                               "_rowid_", //COLUMN_NAME
                               KeyEquality.valueOf(table.getDefaultType()),
                               TypeNames.nameOf(table.
                                       getDefaultType()) + " AUTO_INCREMENT"
                               ,
                               KeyEquality.valueOf(table.getDefaultScale()),
                               null, //BUFFER_LENGTH
                               KeyEquality.valueOf(0),
                               KeyEquality.valueOf(10),
                               KeyEquality.valueOf(1),
                               "pseudo column", //REMARK
                               null, //COLUMN_DEF
                               null, //SQL_DATA_TYPE
                               null, //SQL_DATETIME_SUB
                               KeyEquality.valueOf(254),
                               KeyEquality.valueOf(0),
                               "YES",
                    });
                    break;
                case 32:
                    rowset.add( (Object)new Object[]
                               {
                               constalog, //TABLE_CAT
                               conschemalPattern,
                               batable,
                               "_rowid_",
                               null,
                               "",
                               "SELECT, INSERT, UPDATE,REFRENCES,...",
                               "YES"
                    });
                    break;
                default:
                    // Any other index adds no _rowid_ row.
                    break;
            }
        }
    }
}
