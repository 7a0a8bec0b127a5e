package com.valsalia.sql.access;

import com.dorlafen.global.ByteCodec;
import com.dorlafen.global.ByteWriter;
import com.dorlafen.global.SqlException;
import com.dorlafen.global.ValueParser;
import com.valsalia.sql.ColumnReader;
import com.valsalia.sql.SearchSpec;

import java.sql.SQLException;
import java.sql.Types;

/**
 * An index of an Access table as its definition page describes it: the key columns (positions in
 * the table's columns) with their direction and key sizes, the counters stored in the table page,
 * the root page of its tree, its flags and name, and its kind (1 plain, 2 unique, 4 primary key).
 */
class Index implements ColumnReader, com.valsalia.sql.TableIndex {
    /** The table the index belongs to. */
    final AccessTable table;

    int[] columnIndexes;
    boolean[] descending;
    int[] columnSizes;
    int totalKeySize;
    /** The index ignores nulls (a key column's flag byte has bit 0 clear). */
    boolean ignoreNulls;

    /** Where the index's two counters (ownCount, rowCount) sit in the table definition page. */
    int headerOffset;
    int ownCount;
    int rowCount;

    UsageMap usageMap;
    int rootPageNumber;
    AccessIndexPage rootPage;

    byte indexFlags;
    byte ordinalNumber;
    int keyLength;
    int linkPage;
    short relationFlags;
    byte fieldFlags;

    private int type;
    private Object name;
    private int keyColumnCount;
    /** The key column expressions (one, or an array), as the table's IndexSet builds them. */
    private Object columns;

    Index(AccessTable table) {
        this.table = table;
    }

    /** Sets the name: a String, or its bytes in the file's encoding. */
    void setName(Object name) {
        this.name = name;
    }

    /** The name, bytes decoded with encoding (null for the platform's). */
    String buildName(String encoding) {
        try {
            return ValueParser.toText(name, encoding);
        } catch (SQLException e) {
            return new String((byte[]) name);
        }
    }

    /** The name, bytes decoded with the platform's encoding, as ColumnRef.getName gives a column's. */
    String getName() {
        return buildName(null);
    }

    String nameFor(String encoding) {
        return buildName(encoding);
    }

    /** 1 for a plain index, 2 for a unique one, 4 for the primary key. */
    int getType() {
        return type;
    }

    void setType(int type) {
        this.type = type;
    }

    int getIndexType() {
        return type;
    }

    /** The kind as flags: 4 primary key, 2 unique. */
    int getFlags() {
        return type;
    }

    /** Primary keys and unique indexes allow one row per key. */
    boolean isUnique() {
        return type == 2 || type == 4;
    }

    /** The number of leading key columns that can be searched by their encoded bytes. */
    void setKeyColumnCount(int keyColumnCount) {
        this.keyColumnCount = keyColumnCount;
    }

    int getKeyColumnCount() {
        return keyColumnCount;
    }

    /**
     * The leaf entry of a row: the row's encoded key followed by its row pointer, the page number
     * in three big-endian bytes and the row index in one.
     */
    byte[] encodeEntry(SearchSpec key, long rowId) {
        byte[] keyBytes = key.keyBytes[0];
        byte[] entry = new byte[keyBytes.length + 4];
        System.arraycopy(keyBytes, 0, entry, 0, keyBytes.length);
        ByteCodec.writeBe(AccessTable.getPageNumber(rowId), entry, keyBytes.length, 3);
        entry[keyBytes.length + 3] = (byte) AccessTable.getRowIndex(rowId);
        return entry;
    }

    void setColumns(Object columns) {
        this.columns = columns;
    }

    /** Every row is in an Access index: it has no condition. */
    public Object getFilter() {
        return null;
    }

    /** The key expressions a row's key value is evaluated from. */
    public Object getValueIndex() {
        return columns;
    }

    /** A key value's bytes in the index's order. */
    public byte[] getBytes(Object value, int mode, String encoding) throws SQLException {
        return encodeValue(value, mode, encoding);
    }

    /**
     * A key value's bytes (one value, or one per key column) as the index's leaf entries hold
     * them: per column its flag byte and bytes (IndexSet.writeKeyValue).
     */
    byte[] encodeValue(Object value, int mode, String encoding) throws SQLException {
        Object[] values = value instanceof Object[] ? (Object[]) value : new Object[] {value};
        ByteWriter key = new ByteWriter(10);
        for (int col = 0; col < values.length; col++) {
            IndexSet.writeKeyValue(table, table.columns[columnIndexes[col]], key, descending[col],
                    encodeColumnValue(1036, this, col, values[col], encoding));
        }
        return key.toByteArray();
    }

    /**
     * One key column's value in the index's order, without its flag byte; null for null. A number
     * or date is the value as the table stores it, big-endian, so that bytes compare as values do:
     * an integer or currency with its sign bit flipped, a float, double or date with its sign bit
     * flipped where positive and every bit inverted where negative, a byte (unsigned) as it is.
     * The sort-order encoding of text and the other kinds is not in this release.
     */
    static byte[] encodeColumnValue(int sqlType, Index index, int col, Object value, String charset) throws SQLException {
        Column column = index.table.columns[index.columnIndexes[col]];
        int type = column.getType();
        byte[] stored = value == null ? null : DataPage.encodeValue(column, value, index.table, charset);
        if (stored == null) {
            return null;
        }
        byte[] key = new byte[stored.length];
        for (int i = 0; i < key.length; i++) {
            key[i] = stored[stored.length - 1 - i];
        }
        switch (type) {
        case Types.TINYINT:
        case 1116:
            return key;
        case Types.SMALLINT:
        case Types.INTEGER:
        case 1118:
        case Types.BIGINT:
        case 1112:
            key[0] ^= (byte) 0x80;
            return key;
        case Types.REAL:
        case Types.DOUBLE:
        case Types.TIMESTAMP:
            boolean negative = key[0] < 0;
            for (int i = 0; i < key.length; i++) {
                key[i] = negative ? (byte) ~key[i] : key[i];
            }
            key[0] ^= negative ? 0 : (byte) 0x80;
            return key;
        default:
            throw SqlException.create("The index key of column " + column.getName() + " (" + column.getSqlTypeName()
                    + "): its sort-order encoding is not in this release.", 139264);
        }
    }

    /** The table the index is bound to and the collation its keys are read in (AccessTableHandle.lockForWrite). */
    String tableName;
    String collation;

    void bind(String tableName, String collation) {
        this.tableName = tableName;
        this.collation = collation;
    }

    /** Nothing to prepare: the key columns are read as setColumns gives them. */
    void prepareColumns() {
    }

    /** How many rows a key picks: one in a unique index, more in another. */
    int getSelectivity() {
        return isUnique() ? 1 : 2;
    }

    /** The order of each key column, as a search on the index compares its keys (KeySpec). */
    Object getKeyOptions() {
        return descending;
    }
}
