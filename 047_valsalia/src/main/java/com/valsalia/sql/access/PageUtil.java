package com.valsalia.sql.access;

import java.sql.SQLException;

/**
 * A table's indexes (its index set), the upkeep of their entries as rows are stored, removed and
 * changed, and the index pages' usage: written from TableDefinition, IndexPage and AccessTable.
 * An index page is owned in the index's usage map (ParameterSet.page) as a data page is in its
 * column's, and goes back to the database when released.
 */
class PageUtil {
    /** The table's index definitions, in definition order. */
    ParameterSet[] indexes;

    /** Each index's root page (ParameterSet.position), which its searches start from. */
    IndexPage[] indexReaders;

    /** The primary-key index (type 4), null when the table has none; AccessTable reads it. */
    ParameterSet primaryIndex;

    PageUtil(ParameterSet[] indexes, TableDefinition table, com.valsalia.concurrent.ConcurrentFile context)
        throws SQLException {
        this.indexes = indexes;
        indexReaders = new IndexPage[indexes.length];
        for (int i = 0; i < indexes.length; i++) {
            indexReaders[i] = AccessDatabase.getIndexPage(indexes[i].position, table, table, context);
            if (indexes[i].kind == 4 && primaryIndex == null)
                primaryIndex = indexes[i];
        }
    }

    /**
     * Binds the indexes to the table that opens them (AccessTable, before its columns' defaults):
     * each index's key names and the lookup of its key columns, under the table's name.
     */
    void bind(AccessTable table, String charset) throws SQLException {
        for (int i = 0; i < indexes.length; i++)
            indexes[i].buildKeyIndex(table.getTableName());
    }

    /** True when an index of that name (any case) is defined. */
    boolean containsIndex(String name, String charset) throws SQLException {
        for (int i = 0; i < indexes.length; i++)
            if (name.equalsIgnoreCase(indexes[i].getName(charset)))
                return true;
        return false;
    }

    /**
     * The table's rows of DatabaseMetaData.getIndexInfo (kind 51; only the unique indexes, types 2
     * and 4, when unique is set) or getPrimaryKeys (kind 52), one a key column, as the connection's
     * getIndexInfo and getPrimaryKeys read them through AccessResultSet.emptyRows (which fill in the
     * catalog, schema and table and sort them): NON_UNIQUE, INDEX_NAME, TYPE (tableIndexOther),
     * ORDINAL_POSITION, COLUMN_NAME and ASC_OR_DESC, or COLUMN_NAME, KEY_SEQ and PK_NAME; names in
     * the charset.
     */
    com.valsalia.global.ObjectArrayList getIndexes(String catalog, TableDefinition table, boolean unique, int kind,
        String charset) throws SQLException {
        com.valsalia.global.ObjectArrayList rows = new com.valsalia.global.ObjectArrayList();
        for (int i = 0; i < indexes.length; i++) {
            ParameterSet index = indexes[i];
            boolean isUnique = index.kind == 2 || index.kind == 4;
            if (kind == 52 ? index.kind != 4 : unique && !isUnique)
                continue;
            String name = index.getName(charset);
            for (int k = 0; k < index.columnIndexes.length; k++) {
                String column = table.columns[index.columnIndexes[k]].getName(charset);
                Short position = Short.valueOf((short) (k + 1));
                if (kind == 52)
                    rows.add(new Object[] { catalog, null, null, column, position, name });
                else
                    rows.add(new Object[] { catalog, null, null, Boolean.valueOf(!isUnique), null, name,
                        Short.valueOf(java.sql.DatabaseMetaData.tableIndexOther), position, column,
                        index.descending[k] ? "D" : "A", null, null, null });
            }
        }
        return rows;
    }

    /** True when one of the indexes is the primary key (index type 4). */
    boolean hasPrimary() {
        return primaryIndex != null;
    }

    /**
     * Adds a stored row's entries to the indexes (TableDefinition's row writes): in each index, the
     * row's key as IndexPage.buildResult encodes it from the row's bytes, followed by the row's
     * pointer (ParameterSet.encodeHeader), inserted from the index's root page; a unique index
     * refuses a duplicate there.
     */
    void insertKeys(byte[] pointer, byte[] row, TableDefinition table, com.valsalia.concurrent.ConcurrentFile context,
        String charset) throws SQLException {
        for (int i = 0; i < indexes.length; i++)
            insertKey(i, pointer, row, table, context, charset);
    }

    private void insertKey(int i, byte[] pointer, byte[] row, TableDefinition table,
        com.valsalia.concurrent.ConcurrentFile context, String charset) throws SQLException {
        ParameterSet set = indexes[i];
        byte[] entry = set.encodeHeader(IndexPage.buildResult(set, row, table, context, charset), pointer);
        indexReaders[i].insertKey(new byte[][] { entry }, new ByteBlock(set.columnIndexes.length), set, table, context);
    }

    /**
     * Fills index number i with the entries of the table's stored rows, in row order
     * (SharedAccessDatabase, after it gives the index a new empty root page or adds it to the table).
     */
    void updateIndex(int i, TableDefinition table, com.valsalia.concurrent.ConcurrentFile context, String charset)
        throws SQLException {
        for (byte[] pointer = table.moveRowPointer(TableDefinition.zeroBytes, 1, context);
            pointer != TableDefinition.maxBoundBytes; pointer = table.moveRowPointer(pointer, 1, context)) {
            byte[] row = table.getPage(TableDefinition.getPageNumber(pointer), context)
                .readRow(TableDefinition.getRowNumber(pointer), table.database, context);
            insertKey(i, pointer, row, table, context, charset);
        }
    }

    /** Takes a removed row's entries out of the indexes: the entry of its key that points at it. */
    void deleteKeys(byte[] pointer, byte[] row, TableDefinition table, com.valsalia.concurrent.ConcurrentFile context,
        String charset) throws SQLException {
        for (int i = 0; i < indexes.length; i++) {
            ParameterSet set = indexes[i];
            indexReaders[i].findAndInsert(IndexPage.buildResult(set, row, table, context, charset), pointer,
                new ByteBlock(set.columnIndexes.length), set, table, context);
        }
    }

    /** Moves a changed row's entries: those of its old bytes out, those of its new bytes in. */
    void updateKeys(byte[] pointer, byte[] oldRow, byte[] newRow, TableDefinition table,
        com.valsalia.concurrent.ConcurrentFile context, String charset) throws SQLException {
        deleteKeys(pointer, oldRow, table, context, charset);
        insertKeys(pointer, newRow, table, context, charset);
    }

    /**
     * A row's index upkeep as AccessTable records an insert (no old bytes), an update, or undoes one
     * (new and old swapped, so no new bytes takes the entries out): through insertKeys, deleteKeys
     * or updateKeys, on the table's definition and data file.
     */
    void updateEntries(com.valsalia.sql.StatementContext statement, byte[] pointer, byte[] oldRow, byte[] newRow,
        AccessTable table, int conversionMode, String charset) throws SQLException {
        TableDefinition definition = table.getState();
        com.valsalia.concurrent.ConcurrentFile context = table.getAccessor();
        if (oldRow == null)
            insertKeys(pointer, newRow, definition, context, charset);
        else if (newRow == null)
            deleteKeys(pointer, oldRow, definition, context, charset);
        else
            updateKeys(pointer, oldRow, newRow, definition, context, charset);
    }

    /** Takes a new page from the database and marks it owned by the index. */
    static int allocateUsagePage(ParameterSet set, TableDefinition table, com.valsalia.concurrent.ConcurrentFile context)
        throws SQLException {
        int page = table.database.allocatePage(context);
        UsageMapPage.setRowUsed(page, true, set.page, table.database, context);
        return page;
    }

    /** Drops an emptied index page from the index's usage map and gives it back to the database. */
    static void releaseUsage(IndexPage page, ParameterSet set, TableDefinition table, com.valsalia.concurrent.ConcurrentFile context)
        throws SQLException {
        UsageMapPage.setRowUsed(page.pageNumber, false, set.page, table.database, context);
        table.database.freePage(page, context);
    }

    /**
     * The key part of a value for key column i of an index, as ParameterSet writes it at the
     * part's place in a key: the value taken as the column's type and encoded (encodeKeyPart). op
     * is the comparison the key is looked up with (1036, equal, for a whole key).
     */
    static byte[] convertValue(int op, ParameterSet set, int i, Object value, String charset) throws SQLException {
        return encodeKeyPart(op, set, i, value, charset);
    }

    /**
     * Writes a key part at its place in the key (offset, from IndexKey.offsets): the buffer filled
     * with zeros up to there, then the part's bytes as convertValue gives them (none for a null).
     */
    static void writeValue(TableDefinition table, AccessColumn column, com.valsalia.global.ByteBuilder buffer, int offset, Object value) {
        while (buffer.size() < offset)
            buffer.write(0);
        if (value != null)
            buffer.write((byte[]) value, 0, ((byte[]) value).length);
    }

    /**
     * The bytes of key column i's value as an index entry holds them after the column's flag
     * byte, ascending (the caller inverts them for a descending column); null for a null value.
     * Integers are big-endian with the sign bit flipped, currency as its ten-thousandths; floating
     * point values and dates (days since 1899-12-30, as a row stores them) big-endian with every
     * bit inverted when negative, else the sign bit flipped; a byte as it is. A text key is made
     * of the sort order's weights, whose table is in no file of this release, so it (and a type
     * no rule here is given for) stops with SQLFeatureNotSupportedException.
     */
    static byte[] encodeKeyPart(int op, ParameterSet set, int i, Object value, String charset) throws SQLException {
        if (value == null)
            return null;
        AccessColumn column = set.table.columns[set.columnIndexes[i]];
        switch (column.getSqlType()) {
        case java.sql.Types.TINYINT:
        case 1116:
            return new byte[] { (byte) com.valsalia.global.ValueConverter.toInt(value, charset) };
        case java.sql.Types.SMALLINT:
            return signFlipped(com.valsalia.global.ValueConverter.toShort(value, charset), 2);
        case java.sql.Types.INTEGER:
        case 1118:
            return signFlipped(com.valsalia.global.ValueConverter.toInt(value, charset), 4);
        case java.sql.Types.BIGINT:
            return signFlipped(com.valsalia.global.ValueConverter.toLongPrimitive(value, charset), 8);
        case 1112:
            return signFlipped(com.valsalia.global.ValueConverter.toFixed4Long(value, charset), 8);
        case java.sql.Types.REAL:
            return floatOrdered(Float.floatToIntBits(com.valsalia.global.ValueConverter.toFloatPrimitive(value, charset)), 4);
        case java.sql.Types.DOUBLE:
            return floatOrdered(Double.doubleToLongBits(com.valsalia.global.ValueConverter.toDoublePrimitive(value, charset, null)), 8);
        case java.sql.Types.TIMESTAMP: {
            java.util.Date date = com.valsalia.global.ValueConverter.toUtilDate(value, charset);
            long millis = com.valsalia.global.DateTimeFactory.toMillis(date);
            double days = date instanceof java.sql.Time ? (double) (millis % 86400000L) / 8.64E7D
                : (double) (millis + 2209161600000L) / 8.64E7D;
            return floatOrdered(Double.doubleToLongBits(days), 8);
        }
        default:
            throw new java.sql.SQLFeatureNotSupportedException("An index key on column " + column.getName()
                + " of type " + column.getTypeName() + " needs the sort order's weight table, which is not in this release");
        }
    }

    private static byte[] bigEndian(long bits, int length) {
        byte[] bytes = new byte[length];
        for (int k = length - 1; k >= 0; k--, bits >>>= 8)
            bytes[k] = (byte) bits;
        return bytes;
    }

    private static byte[] signFlipped(long value, int length) {
        byte[] bytes = bigEndian(value, length);
        bytes[0] ^= (byte) 0x80;
        return bytes;
    }

    private static byte[] floatOrdered(long bits, int length) {
        byte[] bytes = bigEndian(bits, length);
        if (bytes[0] < 0) {
            for (int k = 0; k < length; k++)
                bytes[k] = (byte) ~bytes[k];
        } else
            bytes[0] ^= (byte) 0x80;
        return bytes;
    }
}
