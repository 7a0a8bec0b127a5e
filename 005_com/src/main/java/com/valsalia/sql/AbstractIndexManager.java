/*
 * Creates and rebuilds index files for a table, and writes column values into row buffers.
 * createIndex names the index file after the table's data file, merges the new columns with
 * existing definitions through mergeIndexes where that applies, works out each key column's width
 * and checks it against a size limit, then writes an empty file and hands it to the subclass's
 * buildIndex and rebuildIndexes. reindex raises the lock level, drops and rebuilds the selected
 * indexes, then restores the level in a finally block. setValue chooses a writer by value kind;
 * the subclass supplies the writer for most kinds.
 */
package com.valsalia.sql;

import java.sql.SQLException;

import com.dorlafen.global.ArrayUtil;
import com.dorlafen.global.ObjectList;
import com.dorlafen.global.SqlErrors;
import com.dorlafen.sql.DbValue;

import com.dorlafen.sql.SqlValues;
import com.valsalia.concurrent.AbstractByteStore;
import com.valsalia.concurrent.FileFactory;
import com.valsalia.concurrent.ResourcePath;
import com.valsalia.concurrent.StorageConfig;
import com.valsalia.value.ExpressionOps;

public abstract class AbstractIndexManager extends TableAccessor {
    /**
     * reindex declares a local variable with the same name, so that method reads and writes only
     * the local and never assigns this field.
     */
    protected IndexManager indexState;
    /**
     * Holds the table's data file. The constructor passes its parent path to the superclass, and
     * createIndex builds index file names from it.
     */
    protected ResourcePath file = null;

    protected AbstractIndexManager(String tableOrIndexName, ResourcePath datTableIfAny, int maxRowSize, int objectType, int maxLockLevel,
        int primaryIndex) throws SQLException
    {
        // datTableIfAny cannot be null, because getParentPath is called on it before the field is
        // set.
        super(tableOrIndexName, datTableIfAny.getParentPath(), maxRowSize, objectType, maxLockLevel, primaryIndex);
        this.file = datTableIfAny;
    }

    /**
     * Add/delete indexes to/from values
     */
    protected final static ColumnInfo[] mergeIndexes(int type, boolean alterFlag, AbstractIndexManager table, int indexId, ResourcePath idxFile,
            ColumnInfo indices[], int fetchFlags, StorageConfig conf) throws SQLException
    {
        // The store is kept in a one-element array because loadIndexKeys takes the array and a
        // slot number. The finally block closes slot 0 and clears it on every exit path, including
        // the early return and the exception.
        AbstractByteStore[] opened = new AbstractByteStore[1];
        opened[0] = FileFactory.open(idxFile, 1, fetchFlags, conf);

        try
        {
            // Get indexes to merge with
            AbstractIndexKey headers[] = table.loadIndexKeys(indexId, opened, 0, conf);
            // With no existing keys the requested columns are returned unchanged, so createIndex
            // goes on to build them all.
            if (headers == null)
            {
                return indices;
            }

            // Null slots in headers are skipped, so indexList can be shorter than headers even
            // before any merge.
            ObjectList indexList = new ObjectList();
            for (int i = 0; i < headers.length; i++)
            {
                if (headers[i] != null)
                {
                    ColumnInfo index = new ColumnInfo();
                    index.copyFrom(headers[i]);
                    indexList.add(index);
                }
            }

            // Mode 5 adds and mode 24 removes. For example, with existing A and B, adding C
            // matches nothing, so at j = 1 (the last entry) C is appended. Adding B matches at j =
            // 1: with alterFlag set the column is skipped, otherwise it throws. If indexList is
            // empty the inner loop never runs, so nothing is appended.
            for (int i = 0; i < indices.length; i++)
            {
                for (int j = 0; j < indexList.size(); j++)
                {
                    ColumnInfo index = (ColumnInfo) indexList.get(j);
                    if (indices[i].getIndexName(conf.charset).equalsIgnoreCase(index.getIndexName(conf.charset)))
                    {
                        if (type == 5)
                        {
                            if (alterFlag)
                            {
                                break;
                            }
                            else
                            {
                                throw SqlErrors.createSqlException("Failed to add index " + indices[i].getIndexName(conf.charset) + " into "
                                        + idxFile + " because it exists.", 274193);
                            }
                        }
                        else if (type == 24)
                        {
                            indexList.removeAt(j);
                            break;
                        }
                    }
                    else if (type == 5 && j + 1 == indexList.size())
                    {
                        indexList.add(indices[i]);
                        break;
                    }
                }
            }

            // Comparing against headers.length detects whether anything was added or removed. An
            // unchanged count returns null, which createIndex takes as "index not changed".
            if (indexList.size() == headers.length)
            {
                // No change still.
                return null;
            }
            else
            {
                ColumnInfo[] newHeaders = new ColumnInfo[indexList.size()];
                indexList.setElements(newHeaders);
                return newHeaders;
            }
        }
        finally
        {
            opened[0].close();
            opened[0] = null;
        }
    }

    /**
     * Returns the new index file, or null when the merge changes nothing or when IF NOT EXISTS
     * applies to an existing file of a type other than 101, 103, 201 or 2021.
     */
    public final static ResourcePath createIndex(int type, boolean ifNotExist, AbstractIndexManager table, String rawTable, String leftType,
        boolean hint, ColumnInfo columns[], int gatherer, int fetchFlags, StorageConfig conf) throws SQLException
    {
        // Create index object to write
        ResourcePath idxFile = table.getFile().resolveSibling(leftType);
        // Only when isNotLocked() reports true are the new columns merged into the existing
        // definitions. Any other type then returns null under ifNotExist or throws.
        if (idxFile.isNotLocked())
        {
            switch (type)
            {
                case 101:
                case 103:
                case 201:
                case 2021:
                    // The constant 5 selects add mode in mergeIndexes, and the index type is
                    // passed as the index id.
                    columns = mergeIndexes(5, ifNotExist, table, type, idxFile, columns, fetchFlags, conf);
                    if (columns == null)
                    {// Index not changed!
                        return null;
                    }
                    break;

                default:
                    if (ifNotExist)
                    {
                        return null; // Specific default behavior to support IF [NOT] EXISTS modifier
                    }
                    throw SqlErrors.createSqlException("Failed to create index " + idxFile + " because it exists.", 274193);
            }

        }

        // Set only for type 104 with a slot type of 2, and passed through to buildIndex.
        int precision = 0;

        for (int i = 0; i < columns.length; i++)
        {
            // A position of 0 means the key width is not yet known. It is taken from the
            // expression's SQL type, overridden by the column's precision for type 104 with slot
            // type 2, and finally measured with valueLength if it is still 0.
            if (columns[i].position == 0)
            {//!!!构造函数没有确定大小
                columns[i].resolveError();
                CacheUtil.resolveIndexExpr(null, table, leftType, null, null, columns[i].getData(), columns[i].getMeta(), conf);
                int slotType = SqlValues.getSqlType(columns[i].getData());
                columns[i].position = IndexManager.getKeyLength(slotType);

                if (type == 104 && slotType == 2)
                {
                    com.dorlafen.sql.ColumnInfo sclm = ColumnDescriptor.toColumn(columns[i].getData(), conf.charset);
                    columns[i].position = sclm.getPrecision();
                    precision = sclm.getRadix();
                }

                if (columns[i].position == 0)
                {
                    columns[i].position = ExpressionOps.valueLength(columns[i].getData(), slotType, conf.prefetchCount);
                }
            }

            // Widths up to 100 pass for every type. Above that, type 101 allows up to 255 and type
            // 201 allows up to 1016, and every other type throws. For example, a width of 300
            // throws for type 101 but passes for type 201.
            if (columns[i].position > 100)
            {
                switch (type)
                {
                    case 101:
                        if (columns[i].position > 255)
                        {
                            throw SqlErrors.createSqlException("Failed to create index " + idxFile + " because the length of " + columns[i].getData()
                                    + " expression is " + columns[i].position + " and beyond 240 bytes limitation.", 139264);
                        }
                        break;
                    case 201:
                        if (columns[i].position > 1016)
                        {
                            throw SqlErrors.createSqlException("Failed to create index " + idxFile + " because the length of " + columns[i].getData()
                                    + " expression is " + columns[i].position + " and beyond 1016 bytes limitation.", 139264);
                        }
                        break;
                    default:
                        throw SqlErrors.createSqlException("Failed to create index " + idxFile + " because the length of " + columns[i].getData()
                                + " expression is " + columns[i].position + " and beyond 100 bytes limitation.", 139264);
                }
            }
        }

        // The file is written with null data, then opened and truncated to zero length, so
        // buildIndex starts from an empty file.
        FileFactory.writeAll(idxFile, null, fetchFlags, conf);

        // Create index
        AbstractByteStore opened = FileFactory.open(idxFile, 1, fetchFlags, conf);
        try
        {
            opened.truncate(0);

            table.buildIndex(type, rawTable, idxFile, opened, hint, columns, precision, fetchFlags, conf);
        }
        finally
        {
            opened.close();
        }
        // Rebuild index record range
        ResourcePath[] indexFiles = new ResourcePath[] { idxFile };
        try
        {
            // Only the new file is rebuilt. A failure is rethrown as a chained SQLException that
            // names the index file.
            table.rebuildIndexes(indexFiles, conf);
        }
        catch (SQLException s)
        {
            throw SqlErrors.chainSqlException("Failed to create index " + idxFile + " because " + s.getMessage(), s);
        }
        return idxFile;
    }

    protected abstract void buildIndex(int type, String tableAlias, ResourcePath idxFile, AbstractByteStore opened, boolean hint,
            ColumnInfo columns[], int precision, int fetchFlags, StorageConfig conf) throws SQLException;

    /**
     * Rebuilds the specified indexes. If the table has no index files and no index names are given, nothing will be done
     * and 0 will be returned.
     *
     * @return number of index files rebuilt
     * @throws SQLException if index names are given but the table has no index files
     */
    public final int reindex(String idxFileList, ObjectList indexNameList, int gatherer, StorageConfig conf) throws SQLException
    {
        // With no index state, or no indexes in it, the method returns 0 only when no names were
        // requested, and otherwise throws.
        IndexManager indexState = lookupIndexState(gatherer, conf);
        if (indexState == null || indexState.indexes.length == 0)
        {
            if (indexNameList == null)
            {
                return 0;
            }
            throw SqlErrors.createSqlException("Failed to reindex " + idxFileList + " because it hasn't any index files.", 393216);
        }
        // Lock level 1 is held for the drop and rebuild. The finally block restores the caller's
        // level even when rebuilding fails.
        int newGatherer = 1;
        changeLockLevel(gatherer, newGatherer);
        ResourcePath[] indexFiles;
        try
        {
            setCapacity(newGatherer);

            indexState.dropIndexes(idxFileList, indexNameList, this);
            indexFiles = indexState.filterIndexes(idxFileList, indexNameList);
            rebuildIndexes(indexFiles, conf);
        }
        finally
        {
            changeLockLevel(newGatherer, gatherer);
        }
        lookupIndexState(gatherer, conf);
        // The count is the number of files chosen by filterIndexes, not the number of names
        // requested.
        return indexFiles.length;
    }

    protected abstract void rebuildIndexes(ResourcePath[] indexFiles, StorageConfig conf) throws SQLException;

    protected abstract IndexManager lookupIndexState(int gatherer, StorageConfig conf) throws SQLException;

    public final ResourcePath getFile() {
        return file;
    }

    protected final ValueBytes newRecordSet() {
        return new ValueBytes(getKeyWidth());
    }

    protected final ValueBytes newRecordSetFromBytes(byte[] merger) {
        return new ValueBytes(ArrayUtil.copyOf(merger));
    }

    /**
     * 写入一条记录
     */
    protected void setValues(ValueBytes target, DbValue columns[], Object values[], int invocationRows, String closeRowSet) throws SQLException {
        // values is read at the same positions as columns, so it must be at least as long as
        // columns.
        for (int i = 0; i < columns.length; i++) {
            setValue(target, columns[i], values[i], invocationRows, closeRowSet);
        }
    }

    protected final void setValue(ValueBytes recordSet, DbValue tableRef, Object parameter, int recordTable, String tableRefId) throws SQLException {
        // The value is unwrapped before dispatch. Kind 2 goes to writeSizedValue with the row
        // count. Kind 4 must be a CountedEntry and goes to LobRowWriter. Every other kind goes to
        // writeValue.
        tableRef = tableRef.getDbValue();
        switch (tableRef.getKind()) {
            case 2: {
                writeSizedValue(recordSet, tableRef, parameter, recordTable, tableRefId);
                break;
            }
            case 4: {
                LobRowWriter.setValue(recordSet, ((CountedEntry) tableRef).getValue(), parameter);
                break;
            }
            default: {
                writeValue(recordSet, tableRef, parameter, tableRefId);
                break;
            }
        }
    }

    protected abstract void writeSizedValue(ValueBytes recordSet, DbValue tableRef, Object parameter, int recordTable, String tableRefId)
            throws SQLException;

    protected abstract void writeValue(ValueBytes recordSet, DbValue tableRef, Object parameter, String tableRefId) throws SQLException;
}
