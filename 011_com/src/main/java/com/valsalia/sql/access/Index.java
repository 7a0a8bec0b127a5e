package com.valsalia.sql.access;

import com.dorlafen.global.NumberCodec;
import com.dorlafen.global.ValueConverter;
import com.valsalia.sql.KeyRecord;

import java.nio.charset.StandardCharsets;
import java.sql.SQLException;
import java.sql.Types;

/**
 * One index of a table as its definition page describes it: the indexed columns and their order,
 * the root index page, the usage map of its pages, the row and entry counts at countOffset of the
 * definition, its kind (1 plain, 2 unique, 4 primary key) and, for a relationship index, the
 * related table and index.
 */
public class Index implements com.valsalia.sql.IndexHandle {
    final TablePage table;
    int countOffset;
    int rowCount;
    int entryCount;
    int[] columnPositions;
    boolean[] descending;
    int[] columnSizes;
    int keySize;
    boolean hasDescending;
    UsageMappedPage usageMap;
    int firstIndexPage;
    byte flags;
    byte relationType;
    int relatedIndex;
    int relatedTablePage;
    short cascadeFlags;
    byte typeFlags;
    IndexPage page;

    private Object name;
    private int indexType = 1;
    private int columnCount;
    private Object keyExpressions;
    private byte[] lastEntry;
    private String openedOn;
    private Object context;

    Index(TablePage table) {
        this.table = table;
    }

    public void setName(Object name) {
        this.name = name;
    }

    /** The name, bytes decoded with the charset. */
    public String getName(String charset) {
        return name == null ? null : ValueConverter.toStringValue(name, charset);
    }

    public String getName() {
        return getName(null);
    }

    /** The width of the index's key in bytes. */
    public int getWidth() {
        return keySize;
    }

    /** Opens the index for statements on the named table. */
    public void open(String tableName, Object context) {
        this.openedOn = tableName;
        this.context = context;
    }

    public String getOpenedOn() {
        return openedOn;
    }

    public String nameFor(String charset) {
        return getName(charset);
    }

    public int getIndexType() {
        return indexType;
    }

    public void setIndexType(int type) {
        this.indexType = type;
    }

    /** Primary keys and unique indexes allow each key once. */
    public boolean isUnique() {
        return indexType == 2 || indexType == 4;
    }

    /** How many leading columns an ordered key comparison may use. */
    public int getColumnCount() {
        return columnCount;
    }

    public void setColumnCount(int count) {
        this.columnCount = count;
    }

    /** The expressions that compute the key of a row: one, or an array for several columns. */
    public void setPages(Object expressions) {
        this.keyExpressions = expressions;
    }

    public Object getKeyExpressions() {
        return keyExpressions;
    }

    /** Forgets the entry made for the last row. */
    public void reset() {
        lastEntry = null;
    }

    /** The entry makeEntry made last, or null after reset. */
    public byte[] getLastEntry() {
        return lastEntry;
    }

    /** What key comparisons of this index depend on: the sort order of the database. */
    public Object getCompareOptions() {
        return Integer.valueOf(table.database == null ? 0 : table.database.sortOrder);
    }

    /** The index entry of a row: the encoded key, then the row's page (3 bytes) and row number. */
    public byte[] makeEntry(KeyRecord key, long rowRef) {
        byte[] k = key.keys[0];
        byte[] entry = new byte[k.length + 4];
        System.arraycopy(k, 0, entry, 0, k.length);
        NumberCodec.writeInt(TablePage.pageOf(rowRef), entry, k.length, 3);
        entry[k.length + 3] = (byte) TablePage.slotOf(rowRef);
        lastEntry = entry;
        return entry;
    }

    /** The key bytes of a value of the first column. */
    public byte[] encodeValue(Object value, String charset) throws SQLException {
        return encodeKey(1031, this, 0, value, charset);
    }

    /**
     * The bytes a value of one index column sorts by: numbers and dates big-endian with the sign
     * bit turned over, text upper-cased, binary as it is. Null gives no bytes.
     */
    static byte[] encodeKey(int operator, Index index, int column, Object value, String charset) throws SQLException {
        if (value == null) {
            return null;
        }
        ColumnDef def = index.table.columns[index.columnPositions[column]];
        switch (def.getType()) {
            case Types.BIT:
            case Types.BOOLEAN:
                return new byte[] {(byte) (ValueConverter.toBoolean(value, charset) ? 0 : 1)};
            case Types.TINYINT:
            case 1116:
                return new byte[] {(byte) ValueConverter.toInt(value, charset)};
            case Types.SMALLINT:
                return bigEndian(ValueConverter.toLong(value, charset) ^ 0x8000L, 2);
            case Types.INTEGER:
            case 1118:
                return bigEndian(ValueConverter.toLong(value, charset) ^ 0x80000000L, 4);
            case Types.BIGINT:
            case 1112:
                return bigEndian(ValueConverter.toLong(value, charset) ^ Long.MIN_VALUE, 8);
            case Types.REAL:
            case Types.DOUBLE:
            case Types.NUMERIC:
            case Types.DECIMAL:
                return sortableDouble(ValueConverter.toDouble(value, charset, null));
            case Types.TIMESTAMP:
                return sortableDouble(ValueConverter.toEpochMillis(value, charset));
            case Types.CHAR:
            case Types.VARCHAR:
            case Types.LONGVARCHAR:
                return ValueConverter.toStringValue(value, charset).toUpperCase().getBytes(StandardCharsets.UTF_8);
            default:
                return ValueConverter.toBytes(value, charset);
        }
    }

    private static byte[] bigEndian(long v, int len) {
        byte[] b = new byte[len];
        for (int i = len - 1; i >= 0; i--) {
            b[i] = (byte) v;
            v >>>= 8;
        }
        return b;
    }

    private static byte[] sortableDouble(double d) {
        long bits = Double.doubleToLongBits(d);
        bits = bits < 0 ? ~bits : bits ^ Long.MIN_VALUE;
        return bigEndian(bits, 8);
    }
}
