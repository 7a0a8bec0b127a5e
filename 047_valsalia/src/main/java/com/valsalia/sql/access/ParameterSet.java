package com.valsalia.sql.access;

import com.valsalia.sql.IndexOptimizer;
import com.valsalia.sql.RowDescriptor;
import com.valsalia.sql.IndexKey;
import com.valsalia.sql.QueryResult;
import com.valsalia.sql.KeyEncoder;

import java.sql.SQLException;

/**
 * A class stores parameters for searching or filling into table.
 */
class ParameterSet extends IndexKey implements KeyEncoder {

    /**
     * Constructor.
     */
    protected ParameterSet(TableDefinition table) {
        super(false);
        this.table = table;
    }

    @Override
    protected int getVersion() {
        return this.table.options;
    }

    /**
     * Get Key name.
     *
     * @return Key name.
     */
    @Override
    public String getKeyName() {
        return this.keyName;
    }

    /**
     * Get column index of index keys, in order.
     *
     * @param i key number
     * @return key column index
     */
    @Override
    public int getKeyColumnIndex(int i) {
        // i ranges from 0 to getColumnCount() - 1, without a bounds check.
        return this.columnIndexes[i];
    }

    /**
     * Convert a column index to its position among the index keys.
     *
     * @param originalIndex Original column index.
     * @return converted position.
     */
    @Override
    public int indexOfColumn(int originalIndex) {
        return com.valsalia.global.ArrayUtil.indexOf(this.columnIndexes, originalIndex);
    }

    int position;

    int offset;

    int rowCount;

    boolean nullable;

    UsageMapPage page;

    int fieldCount;

    byte mode;

    byte lengthType;

    int keyCount;

    int count;

    short flags;

    /**
     * Name of index keys.
     */
    private String keyName;

    /**
     * Parent.
     */
    TableDefinition table;

    /**
     * Index keys.
     */
    int[] columnIndexes;

    /**
     * Number of parameters.
     */
    int paramCount;

    /**
     * Build the key name and the lookup of key columns.
     *
     * @param tableNameHint Table name used as prefix.
     */
    protected void buildKeyIndex(String tableNameHint) throws SQLException {
        // Each key is the lowercased table name, a dot, and the character whose code is the column
        // index, e.g. "Orders" with index 65 gives "orders.A". findPosition lookups must use this
        // form.
        this.index = new com.valsalia.global.StringIntHash(this.columnIndexes.length << 2,
            true);
        String[] keys = new String[this.columnIndexes.length];
        String tableNameHintPrefix = tableNameHint.toLowerCase() + ".";
        for (int i = 0; i < this.columnIndexes.length; i++) {
            keys[i] = tableNameHintPrefix + (char) this.columnIndexes[i];
            this.index.put(keys[i], i);
        }
        this.keyName = com.valsalia.util.NameUtil.concat(keys);
    }

    /**
     * True for a unique or primary-key index (index type 2 or 4): a search with every key column
     * given finds at most the entry at its position, as IndexPage reads it.
     */
    protected boolean isAscending() {
        return kind == 2 || kind == 4;
    }

    /**
     * Get param count.
     *
     * @return paramCount
     */
    @Override
    public int getParameterCount() {
        return paramCount;
    }

    /**
     * Convert key values to byte array.
     *
     * @param row Key value, or an array of key values
     * @return Data codes of the key
     */
    @Override
    public byte[] encode(Object row, int flag, String referer) throws SQLException {
        // encode, encodeRecord and encodeHeader share buffer, so the lock keeps concurrent calls
        // from interleaving.
        synchronized (this.buffer) {
            this.buffer.reset();
            // With a single key, row is the value itself. With several keys, row must be an
            // Object[] holding one value per key, in key order.
            if (this.columnIndexes.length == 1) {
                AccessColumn column = this.table.columns[this.columnIndexes[0]];
                PageUtil.writeValue(this.table, column, this.buffer,
                    this.offsets[0], PageUtil.convertValue(1036, this, 0, row,
                    referer));
            } else {
                Object[] rows = (Object[]) row;
                for (int i = 0; i < this.columnIndexes.length;
                         i++) {
                    AccessColumn column = this.table.columns[this.columnIndexes[i]];
                    PageUtil.writeValue(this.table, column,
                        this.buffer, this.offsets[i],
                        PageUtil.convertValue(1036, this, i,
                        rows[i], referer));
                }
            }
            return this.buffer.toByteArray();
        }
    }

    /**
     * Encode the key values of a row followed by its row reference.
     *
     * @param descriptor Row descriptor
     * @param value Row reference
     * @return bytes array
     */
    public byte[] encodeRecord(RowDescriptor descriptor, byte[] value) throws SQLException {
        synchronized (this.buffer) {
            this.buffer.reset();
            for (int i = 0; i < this.columnIndexes.length; i++) {
                AccessColumn column = this.table.columns[this.columnIndexes[i]];
                PageUtil.writeValue(this.table, column, this.buffer,
                    offsets[i], descriptor.values[i][0]);
            }
            // The reference is written as bytes 1 to 3 of the page number's encoding, then one
            // row-number byte truncated to 8 bits, e.g. 300 becomes 44.
            this.buffer.write(com.valsalia.global.BigEndianWriter.toBytes(
                TableDefinition.getPageNumber(value)), 1, 3);
            this.buffer.append(
                (byte) TableDefinition.getRowNumber(value));
            return this.buffer.toByteArray();
        }
    }

    com.valsalia.global.ByteBuilder buffer = new com.valsalia.global.ByteBuilder(512);

    com.valsalia.global.ByteBuilder headerBuffer = new com.valsalia.global.ByteBuilder(64);

    com.valsalia.global.ByteBuilder tailBuffer = new com.valsalia.global.ByteBuilder(64);

    /**
     * Lookup of key positions by name.
     */
    private transient com.valsalia.global.StringIntHash index = null;

    /**
     * Encode an encoded key followed by its row reference.
     *
     * @param descriptor Query result holding the encoded key
     * @param value Row reference
     * @return bytes array
     */
    public byte[] encodeHeader(QueryResult descriptor, byte[] value) throws SQLException {
        synchronized (this.buffer) {
            this.buffer.reset();
            // The first encoded key is copied as is, followed by the same reference layout as
            // encodeRecord.
            this.buffer.write(descriptor.values[0]);
            this.buffer.write(com.valsalia.global.BigEndianWriter.toBytes(
                TableDefinition.getPageNumber(value)), 1, 3);
            this.buffer.append(
                (byte) TableDefinition.getRowNumber(value));
            return this.buffer.toByteArray();
        }
    }

    /**
     * Get number of columns in parameter set.
     *
     * @return Number of key columns
     */
    @Override
    public int getColumnCount() {
        return this.columnIndexes.length;
    }

    /**
     * Get position of a parameter.
     *
     * @param i parameter
     * @return Position of the parameter
     */
    @Override
    public int getPosition(int i) {
        // A parameter's position is its own number.
        return i;
    }

    /**
     * Search column by reference.
     *
     * @param columnRef Column reference
     * @return Position of the column
     */
    @Override
    public int findColumn(String columnRef) {
        return findPosition(columnRef);
    }

    /**
     * Search column by name.
     *
     * @param columnName Column name
     * @return Position of the column, -1 if the lookup is not built
     */
    @Override
    public int findPosition(String columnName) {
        // This returns -1 whenever the lookup throws NullPointerException, for example when it
        // runs before buildKeyIndex.
        try {
            return this.index.get(columnName);
        } catch (NullPointerException errNullColumnName) {
            return -1;
        }
    }

    /**
     * Create a index optimizer.
     *
     * @return Index optimizer
     */
    @Override
    public IndexOptimizer createOptimizer() throws SQLException {
        // The optimizer is sized by the table's column count, not the key count.
        return new IndexOptimizer(this,
            this.table.columnCount);
    }
}
