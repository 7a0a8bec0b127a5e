package com.valsalia.sql;

import com.dorlafen.global.ArrayUtil;
import com.dorlafen.global.ErrorFactory;
import com.dorlafen.global.ObjectArrayList;
import com.valsalia.storage.PositionedStorage;
import com.valsalia.storage.StorageConfig;
import com.valsalia.storage.StorageFactory;
import com.valsalia.storage.VfsEntry;
import com.valsalia.aggregate.Operators;
import com.valsalia.sql.common.ValueConverter;

import java.sql.SQLException;

/**
 * Internal class
 */
public abstract class IndexableTable extends AbstractBlockCache {
    protected IndexManager indexInfo;
    /** The file entry of the table */
    protected VfsEntry table = null;

    /**
     * The entry's handle is what the superclass opens, and the entry itself is kept so getVfsEntry()
     * can return it.
     */
    protected IndexableTable(String librarytable, VfsEntry indexFile, int fileType, int columnCount,
            int blockSize, int multipleSize) throws SQLException {
        super(librarytable, indexFile.getHandle(), fileType, columnCount, blockSize, multipleSize);
        this.table = indexFile;
    }

    /**
     * Merges the index columns already stored in indexFile with in. In mode 5 new names are
     * appended, and in mode 20 matching names are removed. Returns in when nothing could be
     * loaded, the merged array when the count changed, and null otherwise.
     */
    protected static final ColumnInfo[] mergeIndexes(int type, boolean text, IndexableTable index,
            int fileType, VfsEntry indexFile, ColumnInfo[] in, int blockSize, StorageConfig
            config) throws SQLException {
        // loadIndexes takes an array of storages plus a position, so the single storage sits at
        // slot 0.
        PositionedStorage[] key = new PositionedStorage[1];
        key[0] = StorageFactory.openWithDefaultBuffer(indexFile, 1, blockSize, config);
        try {
            SegmentedIndex dr[] = index.openIndexes(fileType, key, 0, config);
            if (dr == null) {
                return in;
            }
            ObjectArrayList odbc = new ObjectArrayList();
            for (int i = 0; i < dr.length; i++) {
                if (dr[i] == null) {
                    continue;
                }
                ColumnInfo ci = new ColumnInfo();
                ci.copyFrom(dr[i]);
                odbc.add(ci);
            }
            int loaded = odbc.getSize();
            for (int j = 0; j < in.length; j++) {
                if (type == 5 && odbc.getSize() == 0) {
                    odbc.add(in[j]);
                    continue;
                }
                for (int k = 0; k < odbc.getSize(); k++) {
                    ColumnInfo oldCI = (ColumnInfo) odbc.getElement(k);
                    // Names are compared case-insensitively after decoding with config.charset, so
                    // "Name" and "NAME" count as duplicates.
                    if (in[j].getIndexName(config.charset).equalsIgnoreCase(oldCI.getIndexName(config.charset))) {
                        switch (type) {
                        case 5:
                            // When text is set, a duplicate name is skipped silently instead of
                            // raising error 274193.
                            if (text) {
                                break;
                            }
                            throw ErrorFactory.newError("Failed to add index " + in[j].getIndexName(
                                    config.charset) + " into " + indexFile +
                                    " because it exists.", 274193);
                        case 20:
                            odbc.deleteIndex(k);
                            break;
                        }
                        // Only the first matching entry is handled for each column of in.
                        break;
                    }
                    // new added
                    else if (type == 5 && k + 1 == odbc.getSize()) {
                        odbc.add(in[j]);
                        break;
                    }
                }
            }
            // return in array when some columns are added
            if (odbc.getSize() != loaded) {
                in = new ColumnInfo[odbc.getSize()];
                odbc.copyInto(in);
                return in;
            }
        } finally {
            // Runs even when loading fails or a duplicate is rejected, so the storage opened above
            // is always closed.
            key[0].close();
            key[0] = null;
        }
        // Reached when the merged count equals the loaded count, meaning nothing was added or
        // removed.
        return null;
    }

    /**
     * Builds the index file named indexColumn beside the table file, checks each key length,
     * writes the index and attaches it. Returns null when there is nothing to do.
     */
    public static final VfsEntry createIndex(int type, boolean strict, IndexableTable fs,
            String indexTag, String indexColumn, boolean create, ColumnInfo[] expr, int indexType,
            int blockSize, StorageConfig config) throws SQLException {
        VfsEntry table = fs.getVfsEntry();
        VfsEntry indexFile = table.siblingNamed(indexColumn);
        // Only types 101, 103, 201 and 2021 may add tags to an existing file. strict is passed on
        // as text, so under strict a tag that already exists is skipped rather than rejected.
        if (indexFile.isPlain()) { // the index file exists
            switch (type) {
            // try to add a new index
            case 101:
            case 103:
            case 201:
            case 2021:
                expr = mergeIndexes(5, strict, fs, type, indexFile, expr,
                        blockSize, config);
                // Null means the existing file already holds every requested tag.
                if (expr == null) {
                    return null;
                }
                break;
            default:
                // For other types, strict turns the existing-file error into a null result.
                if (strict) {
                    return null;
                }
                throw ErrorFactory.newError("Failed to create index " + indexFile +
                        " because it exists.", 274193);
            }
        }

        int decimalPrecision = 0;
        // Only expressions whose size is still 0 are measured. Each is validated first, then given
        // the default key length for its type code.
        for (int i = 0; i < expr.length; i++) {
            if (expr[i].size == 0) {
                expr[i].prepareDescription();
                ConnectionUtil.register(null, fs, indexColumn, null, null,
                        expr[i].getUserData(), expr[i].getExtraData());
                int vt = ValueConverter.getTypeCode(expr[i].getUserData());
                expr[i].size = IndexManager.keyLength(vt);
                switch (type) {
                case 104:
                    // For type 104 with a type code of 2, the key length is the field precision.
                    // The scale is kept for doCreateIndex, and when several columns qualify the
                    // last one wins.
                    if (vt == 2) {
                        com.valsalia.sql.common.ColumnInfo name = ColumnValue.toColumn(expr[i].getUserData(), config.charset);
                        expr[i].size = name.getPrecision();
                        decimalPrecision = name.getScale();
                    }
                    break;
                default:
                    break;
                }
                // This is the fallback when the type code has no fixed key length.
                if (expr[i].size == 0) {
                    expr[i].size = Operators.resolveTypeCode(expr[i].getUserData(), 1);
                }
            }
            // The limit is 100 bytes, except 240 for type 101 and 1016 for type 201. For example,
            // a 200-byte key passes for 101 and 201 but fails for all other types.
            if (expr[i].size > 100) {
                switch (type) {
                case 101:
                    if (expr[i].size > 240)
                        throw ErrorFactory.newError("Failed to create index " + indexFile + " " +
                                "because the length of " + expr[i].getUserData() + " expression " +
                                "is " + expr[i].size + " and beyond 240 bytes limitation.",
                                139264);
                    break;
                case 201:
                    if (expr[i].size > 1016) {
                        throw ErrorFactory.newError("Failed to create index " + indexFile + " " +
                                "because the length of " + expr[i].getUserData() + " expression " +
                                "is " + expr[i].size + " and beyond 1016 bytes limitation.",
                                139264);
                    }
                    break;
                default:
                    throw ErrorFactory.newError("Failed to create index " + indexFile + " " +
                            "because the length of " + expr[i].getUserData() + " expression " +
                            "is " + expr[i].size + " and beyond 100 bytes limitation.",
                            139264);
                }
            }
        }
        // The file is written before being opened, and the index is then built from offset 0.
        StorageFactory.writeAll(indexFile, null, blockSize, config);
        PositionedStorage dest = StorageFactory.openWithDefaultBuffer(indexFile, 1,
                blockSize, config);
        try {
            dest.seek(0L);
            fs.doCreateIndex(type, indexTag, indexFile, dest, create, expr, decimalPrecision, config);
        } finally {
            dest.close();
        }

        VfsEntry[] indexFiles = new VfsEntry[1];
        indexFiles[0] = indexFile;
        try {
            // Attaching makes the table use the new file. A failure is rewrapped with the file
            // name.
            fs.attachIndexes(indexFiles, config);
        } catch (SQLException e) {
            throw ErrorFactory.wrapError("Failed to create index " + indexFile + " " +
                    "because " + e.getMessage(), e);
        }
        return indexFile;
    }

    abstract protected void doCreateIndex(int type, String indexTag, VfsEntry indexFile,
            PositionedStorage dest, boolean create, ColumnInfo[] expr, int decimalPrecision,
            StorageConfig config) throws SQLException;

    abstract protected void attachIndexes(VfsEntry[] indexFiles, StorageConfig config) throws
            SQLException;

    /**
     * Rebuilds the index tags under mode 1 and returns how many index files were attached. With no
     * index files it returns 0 when files is null and raises 393216 otherwise.
     */
    public final int reindex(String indexTag, ObjectArrayList files, int indexType,
            StorageConfig config) throws SQLException {
        IndexManager m = findIndexInfo(indexType, config);
        if (m == null || m.indexes.length == 0) {
            if (files == null) {
                return 0;
            }
            throw ErrorFactory.newError("Failed to reindex " + indexTag + " because it hasn't " +
                    "any index files.", 393216);
        }
        // Binding and attaching happen in mode 1. The old mode is restored afterwards and its
        // index info is looked up again.
        int oldType = indexType, newType = 1;
        switchMode(oldType, newType);
        VfsEntry[] indexFiles;
        try {
            resize(newType);
            m.removeFromIndexes(indexTag, files, this);
            indexFiles = m.getIndexFiles(indexTag, files);
            attachIndexes(indexFiles, config);
        } finally {
            switchMode(newType, oldType);
        }
        findIndexInfo(oldType, config);
        return indexFiles.length;
    }

    /** The holder that took this table in mode FROM holds it in mode TO instead. */
    private void switchMode(int from, int to) throws SQLException {
        lock(to);
        release(from, -1);
    }

    /**
     * find out the indexColumn information
     *
     * @param indexType int
     * @param config    StorageConfig
     * @return IndexManager
     * @throws SQLException SQLException
     */
    protected abstract IndexManager findIndexInfo(int indexType, StorageConfig config) throws
            SQLException;

    @Override
    public final VfsEntry getVfsEntry() {
        return table;
    }

    /**
     * Create a new editable record for the table.
     * Return a new empty record with each column is
     * of the same type of the corresponding ones in the table.
     * @return The new empty record
     */
    protected final BytesValue createRecord() {
        return new BytesValue(getRecordSize());
    }

    /**
     * Create a new editable record for the table.
     * @param rec Bytes to copy into the record
     * @return The new record
     */
    protected final BytesValue createRecordFromBytes(byte[] rec) {
        rec = ArrayUtil.copyOf(rec);
        return new BytesValue(rec);
    }

    /**
     * Initialize a record by a set of value
     * @param record The record to be initialized
     * @param columns Columns to subscribe
     * @param values Values for columns
     * @param fileType Value type
     * @param charset Charset used for string values
     * @throws SQLException
     */
    protected void setValues(BytesValue record, Column[] columns, Object[] values, int fileType,
            String charset) throws
            SQLException {
        // values must have at least columns.length entries; any extra entries are ignored.
        for (int i = 0; i < columns.length; i++) {
            setValue(record, columns[i], values[i], fileType, charset);
        }
    }

    protected final void setValue(BytesValue record, Column col, Object value, int fileType,
            String charset) throws
            SQLException {
        // col is replaced by its resolved column before dispatch. Kind 4 must be a VirtualColumn, and
        // only the numeric path receives fileType.
        switch ((col = col.getColumn()).getKind()) {
        case 2:
            setNumericValue(record, col, value, fileType, charset);
            break;
        case 4:
            writeCell(record, (VirtualColumn) col, value);
            break;
        default:
            setOtherValue(record, col, value, charset);
        }
    }

    /**
     * Set a value to a column for a record
     * @param record Record to change
     * @param col Target column
     * @param value Given value
     * @param fileType Value type
     * @param charset Charset used for string values
     * @throws SQLException
     */
    abstract protected void setNumericValue(BytesValue record, Column col, Object value, int
            fileType, String charset) throws
            SQLException;

    abstract protected void setOtherValue(BytesValue record, Column col, Object value, String
            charset) throws
            SQLException;
}
