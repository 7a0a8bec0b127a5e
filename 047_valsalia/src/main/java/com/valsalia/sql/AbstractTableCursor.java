package com.valsalia.sql;

import com.valsalia.aggregate.LobInfo;
import com.valsalia.aggregate.TypeConversion;
import com.valsalia.global.ComparableValue;
import com.valsalia.global.ConversionErrors;
import com.valsalia.global.ObjectArrayList;
import com.valsalia.global.Searchable;
import com.valsalia.global.SqlTypes;
import com.valsalia.global.ValueConverter;
import com.valsalia.global.ValueSource;
import com.valsalia.data.RecordCursor;
import com.valsalia.index.IndexedSource;
import com.valsalia.sql.common.QualifiedName;
import com.valsalia.sql.common.TypeUtil;

import java.sql.SQLException;

/**
 * Base for table cursors. Most operations default to no-ops or empty results; subclasses supply
 * state saving, column lookup, row counting and release.
 */
abstract public class AbstractTableCursor extends QualifiedName implements RowSource, IndexedSource, Searchable
{
    protected boolean active = true;

    /**
     * all concrete class must implement it.
     * @return the current position state
     * @throws SQLException
     */
    public abstract byte[] saveState() throws SQLException;
    /**
     * @param state a value returned by {@link #saveState}
     * @return false if the state could not be restored
     * @throws SQLException
     */
    public abstract boolean restoreState( byte[] state) throws SQLException;
    public abstract boolean seekTo (RecordCursor key) throws SQLException;
    @Override
    public boolean isEndOfData() throws SQLException
    {
        // By default a cursor never reports end of data.
        return false;
    }
    public boolean isDirty() throws SQLException{
        return false;
    }
    protected Object lookupValue( String class_var) throws SQLException{
        return null;
    }
    protected int executeStatement(int statement_type, String table, Object[] valueArgumentStack) throws SQLException
    {
        return 0;
    }
    protected AbstractRowSelection openCursor( RecordMatcher where, int max_rows) throws SQLException
    {
        return null;
    }
    // no rows by default
    protected void appendRows( int subset, ObjectArrayList rows, ObjectArrayList keys, int count, boolean distinct, boolean descending) throws SQLException
    {
    }
    protected AbstractTableCursor(String table_name)
    {
        super(table_name);
    }

    /** The table the cursor reads: its name (SelectNode lists a pivot query's tables by it). */
    public String getTableName()
    {
        return getName();
    }

    /** The schema of the table read (WrappedResultSet takes its source's). */
    protected String schema;

    public void setSchema(String schema)
    {
        this.schema = schema;
    }

    /** The options of the session the cursor reads for (AbstractResultTable): its charset and conversion mode. */
    protected com.valsalia.concurrent.SessionOptions session;

    protected AbstractTableCursor(String table_name, com.valsalia.concurrent.SessionOptions session)
    {
        this(table_name);
        this.session = session;
    }
    /**
     * Appends the lower-case name.
     *
     * @param stringBuffer2 StringBuffer
     * @return StringBuffer
     */
    @Override
    public StringBuffer appendTo(StringBuffer stringBuffer2)
    {
        // Lower-cased, so names that differ only in case give the same hashCode.
        return stringBuffer2.append(toString().toLowerCase());
    }
    /**
     * @return int
     */
    @Override
    public int hashCode()
    {
        return appendTo( new StringBuffer()).toString().hashCode();
    }
    /**
     * Copies the arguments while positioned at srcTag, optionally appending a blob locator.
     */
    protected Object[] appendBlobArgs( boolean locator, Object[] oldParams, byte[] srcTag, int len, String table) throws SQLException
    {
        // The current position is restored in finally, so the cursor ends where it started even
        // when srcTag cannot be restored (null is returned) or copying throws.
        byte[] backup = saveState();
        try{
            if ( restoreState( srcTag)==false)
                return null;
            // One extra slot holds the locator, after all copied arguments. isEndOfData is read
            // while positioned at srcTag.
            Object[] newParams = new Object[ oldParams.length + (locator ? 1 : 0)];
            TypeConversion.copyArguments( oldParams, newParams, len, table);
            if ( locator)
            { // set locator
                newParams[oldParams.length] = new BlobLocator( srcTag, isEndOfData());
            }
            return newParams;
        }
        finally{
            restoreState(backup);
        }
    }
    @Override
    protected void finalize() throws SQLException
    {
        // Releases with -1 when the cursor is garbage collected.
        releaseResources(-1);
    };
    protected abstract void releaseResources( int operationsCreated) throws SQLException ;

    /**
     * Releases a cursor a caller opened, when there is one, with releaseResources' option code (-1
     * as when it is collected). The connection's and database's table openers call it when they
     * are done with the cursor (SharedAccessDatabase named it LobHelper.adjustCount,
     * AccessDatabaseMetaData Cursors.close, AccessResultSet JdbcUtils.release, AbstractConnection
     * LobDriverHelper.release, which passes the connection's query timeout as the option).
     */
    public static void release(AbstractTableCursor cursor, int options) throws SQLException
    {
        if (cursor != null)
            cursor.releaseResources(options);
    }

    /**
     * Releases each of the cursors, a failure not keeping the others open (StatementResources'
     * blocks, whose release throws nothing; it named it CursorUtil.closeAll).
     */
    public static void release(AbstractTableCursor[] cursors, int options)
    {
        for (int i = 0; i < cursors.length; i++) {
            try {
                release(cursors[i], options);
            } catch (SQLException e) {
            }
        }
    }
    protected int getLastIndex() throws SQLException
    {
        return getColumnCount() - 1;
    }
    protected abstract int getColumnCount() throws SQLException;
    protected abstract LobTarget getColumn( int idx);
    protected abstract LobTarget findColumn( ComparableValue name) throws SQLException ;
    protected LobTarget findColumnByName( String name) throws SQLException {
        return findColumn( new ComparableValue(name));
    }
    public abstract int getRowCount ( boolean catched) throws SQLException;
    protected boolean isRowInRange( int rowNumber) throws SQLException
    {
        // Only the upper bound is checked, against getRowCount(false).
        return rowNumber <= getRowCount(false);
    }
    protected RowIterator createRowIterator() throws SQLException
    {
        return new RowIterator(this, getRowidSize(), getRowidDecimalDigits());
    }
    /**
     * The pseudo columns the cursor answers besides its own, by name (case ignored) to a negative
     * index (AbstractResultTable: RECNO() -2, _rowid_ -1).
     */
    protected com.valsalia.global.StringIntHash pseudoColumns;

    /** A result set the cursor keeps open over its rows, closed when the cursor is released (AbstractResultTable). */
    protected java.sql.ResultSet resultSource;

    /**
     * The _rowid_ pseudo column (index -1), of the type and size addColumnInfo lists it with
     * (getRowidSize, getRowidDecimalDigits), which AbstractResultTable.findColumn gives for the
     * name.
     */
    protected LobTarget getRowIdColumn() throws SQLException
    {
        return new LobTarget(this, this, -1, "_rowid_", new com.valsalia.sql.common.ColumnInfo(this, -1, "_rowid_",
                getRowidSize(), 1, getRowidDecimalDigits(), getRowidDecimalDigits(), 0, (String) null), getRowidSize());
    }

    protected int getRowidSize()
    {
        return 4;
    }
    protected int getRowidDecimalDigits() throws SQLException
    {
        return 4;
    }
    protected void writeBlob( LobInfo dest, byte[] tag, int nBlobSize ) throws SQLException
    {
        dest.write( saveState(), tag, nBlobSize);
    }
    protected ObjectArrayList emptyRows( int subset, boolean eliminateDuplicateRows, String column_name_or_lowerBound) throws SQLException
    {
        return new ObjectArrayList( 0);
    }
    /**
     * Adds one metadata row per column whose name or alias matches driverPattern2. Type 31 builds
     * 18-value column description rows, type 32 builds 8-value privilege rows, and any other type
     * throws. A null driverPattern is reported as "_CURRENT_".
     */
    static final protected void addColumnInfo( int StatementType, ObjectArrayList all_columns, AbstractTableCursor table, String driverPattern, String schema_name, final String driverPattern2) throws SQLException
    {
        if ( driverPattern == null)
            driverPattern = "_CURRENT_";
        String table_name = table.getName();
        for (int i = 0; i < table.getColumnCount(); i++) {
            LobTarget column = table.getColumn(i);
            String column_name = column.getColumnName();
            // The alias is used both for pattern matching and in the output row.
            if ( column.getAlias()!= null)
                column_name = column.getAlias(); // prefer the alias
            if ( AbstractConnection.matchesPattern( column_name, driverPattern2)==false)
                continue;
            Object[] row;
            switch (StatementType) {
            case 31:
                row = new Object[18];
                row[0] = driverPattern;
                row[1] = schema_name;
                row[2] = table_name;
                row[3] = column_name;
                row[4] = ValueConverter.boxInt(SqlTypes.toJdbcType(column.getSqlType())); // data type
                row[5] = column.getTypeName(); // type name
                // For these types the column size is SqlTypes.UNLIMITED rather than the precision.
                switch (column.getSqlType()) {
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
                    row[6] = SqlTypes.UNLIMITED;
                    break;
                default:
                    row[6] = ValueConverter.boxInt(column.getPrecision()); // column size
                }
                row[7] = null; // buffer length
                {
                    int displaysize = column.getScale();
                    // A negative scale is reported as 0 decimal digits.
                    if ( displaysize < 0)
                        displaysize = 0;
                    row[8] = ValueConverter.boxInt( displaysize); // decimal digits
                }
                row[9] = ValueConverter.boxInt(10); // 10 Radix
                row[10] = ValueConverter.boxInt(column.getNullability()); // nullability
                // remarks
                row[11] = column.getRemarks() != null ? column.getRemarks() : column.getAlias();
                row[12] = column.getDefaultValue();
                // show the default value as text
                if ( row[12] instanceof ValueSource)
                    row[12] = row[12].toString();
                row[13] = null; // SQL data type
                row[14] = null; // SQL datetime sub
                row[15] = ValueConverter.boxInt(254);
                // Ordinal position is 1-based; the column index is 0-based.
                row[16] = ValueConverter.boxInt( column.getIndex() + 1 );
                // Nullability 0 maps to "NO", 1 to "YES" and any other value to an empty string.
                switch ( column.getNullability()) {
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
            case 32:
                row = new Object[8];
                row[0] = driverPattern;
                row[1] = schema_name;
                row[2] = table_name;
                row[3] = column_name;
                row[4] = null; // grantor
                row[5] = ""; // grantee
                row[6] = "SELECT, INSERT, UPDATE,REFRENCES,...";
                row[7] = "YES";
                break;
            default:
                throw ConversionErrors.create("Pleae report this bug in addColumnInfo", 393216);
            }
            all_columns.add( row);
        } // for
        // The _rowid_ pseudo column is listed only for an explicit pattern other than "%", so an
        // unrestricted listing omits it. It comes after the real columns with ordinal position 0.
        if ( driverPattern2 != null && "%".equals(driverPattern2) == false &&
            AbstractConnection.matchesPattern( "_rowid_", driverPattern2))
        {
            switch (StatementType) {
            case 32:
                all_columns.add( new Object[]{
                    driverPattern,
                    schema_name,
                    table_name,
                    "_rowid_",
                    null,
                    "",
                    "SELECT, INSERT, UPDATE,REFRENCES,...",
                    "YES",
                    });
                break;
            case 31:
                all_columns.add( new Object[]{
                    driverPattern,
                    schema_name,
                    table_name,
                    "_rowid_",
                    ValueConverter.boxInt( table.getRowidSize()), // data type
                    TypeUtil.typeName(table.getRowidSize()) + " AUTO_INCREMENT", // type name
                    ValueConverter.boxInt( table.getRowidDecimalDigits()), // column size
                    null, // buffer length
                    ValueConverter.boxInt( 0), // decimal digits
                    ValueConverter.boxInt(10), // 10 Radix
                    ValueConverter.boxInt(1), // nullability
                    "pseudo column", // remarks
                    null,
                    null, // SQL data type
                    null, // SQL datetime sub
                    ValueConverter.boxInt(254), // char length
                    ValueConverter.boxInt( 0), // pos
                    "YES",
                    });
                break;
            default:
                break;
            }
        }
    }
};
