/*
 * Opens, builds and maintains the index files of a text table, and produces rows for index
 * metadata queries. open collects the table's index file paths; if there are any, the constructor
 * opens each file through openIndexes. openIndexes loads each file's index definitions, registers
 * their expressions with the table engine and keeps the type 3 and type 2 indexes in entries2.
 * insertRecords later walks entries2 to reject duplicate keys on insert or update. createIndex and
 * reindex are static entry points that write a new index file or rebuild existing ones through the
 * table engine.
 */
package com.valsalia.sql.text;

import com.valsalia.expr.ValueOps;
import com.valsalia.global.Charsets;
import com.valsalia.global.ConnectionState;
import com.valsalia.global.ObjectList;
import com.valsalia.global.SQLState;
import com.valsalia.sql.IndexColumn;
import com.valsalia.sql.IndexFile;
import com.valsalia.sql.IndexedRecordFile;
import com.valsalia.sql.ResultCursor;
import com.valsalia.sql.TableCursor;
import com.valsalia.sql.TableCursor2;
import com.valsalia.sql.common.SqlTypes;
import com.valsalia.storage.AbstractStorage;
import com.valsalia.storage.DriverConfig;
import com.valsalia.storage.FilePath;
import com.valsalia.storage.Handle;
import com.valsalia.storage.StorageFactory;

import java.sql.SQLException;
import java.sql.Types;

public class TextIndexSet extends IndexedRecordFile
{
    private static final String TNS_PREFIX = "TNS",
                                CNS_PREFIX = "CNS", TNX_PREFIX = "TNX",
                                CNX_PREFIX = "CNX";
    /**
     * Indexes checked for key conflicts: type 3 entries are inserted at the front and type 2
     * entries appended, so type 3 checks run first.
     */
    private ObjectList          entries2 = new ObjectList(2);

    /**
     * Builds rows from every loaded index. Scope 3 gives index-info rows for all indexes but type
     * 3, and scope 4 gives short rows for type 3 only. When unique is set, both scopes are limited
     * to types 2 and 3, and any other scope throws.
     */
    protected ObjectList buildIndexInfo(int scope, boolean unique) throws SQLException
    {
        ObjectList ordinals = new ObjectList(indexes.length * 4);

        for (int tableOrdinal = 0; tableOrdinal < indexes.length; ++tableOrdinal)
        {
            for (int columnOrdinal = 0; columnOrdinal < indexes[tableOrdinal].length; ++columnOrdinal)
            {
                if (unique && indexes[tableOrdinal][columnOrdinal].indexType != 2 && indexes[tableOrdinal][columnOrdinal].indexType != 3)
                    continue;

                switch (scope)
                {
                case 3:
                    if (indexes[tableOrdinal][columnOrdinal].indexType == 3)
                        continue;

                    ordinals.add(toIndexRow(indexes[tableOrdinal][columnOrdinal]));
                    break;
                case 4:
                    if (indexes[tableOrdinal][columnOrdinal].indexType != 3)
                        continue;

                    // Only positions 3 to 5 are filled (expression text, ordinal, name), matching
                    // the column, sequence and key-name slots of JDBC getPrimaryKeys rows.
                    Object[] row = new Object[6];
                    row[3] = indexes[tableOrdinal][columnOrdinal].expression.toString();
                    row[4] = new Short((short)indexes[tableOrdinal][columnOrdinal].ordinal);
                    row[5] = indexes[tableOrdinal][columnOrdinal].getName(null);
                    ordinals.add(row);
                    break;
                default:
                    throw SQLState.SQLException("Internal Error in getIndexInfo: " + scope, 393216);
                }
            }
        }
        return ordinals;
    }

    /**
     * Fills the slots of a JDBC getIndexInfo-shaped row; positions 0 to 2, 10 and 11 stay null.
     */
    private final static Object[] toIndexRow(IndexFile index) throws SQLException
    {
        Object[] row = new Object[13];
        // NON_UNIQUE is true unless the index type is 2 or 3.
        row[3] = ValueOps.boxBoolean(index.indexType != 2 && index.indexType != 3);
        row[4] = index.getQualifier().toString();
        row[5] = index.getName(null);
        // 3 is DatabaseMetaData.tableIndexOther.
        row[6] = new Short((short)3);
        row[7] = new Short((short)index.ordinal);
        row[8] = index.expression.toString();
        row[9] = index.descending ? "D" : "A";
        row[12] = index.filterText;
        return row;
    }

    /**
     * Sibling path that createIndex passes to writeFileNames when recording a new index file: CNS
     * when compound, TNS otherwise.
     */
    protected final static FilePath indexPrefix(FilePath path, boolean compoundIndex) throws SQLException
    {
        return path.resolveSibling(compoundIndex ? CNS_PREFIX : TNS_PREFIX);
    }

    /**
     * Suffix that createIndex appends after a dot to new index names; findIndexFile also uses it
     * as a sibling name.
     */
    protected final static String indexPrefixName(boolean compoundIndex)
    {
        return compoundIndex ? CNX_PREFIX : TNX_PREFIX;
    }

    protected final static FilePath findIndexFile(FilePath path, boolean compoundIndex, int level) throws SQLException
    {
        FilePath file = path.resolveSibling(indexPrefixName(compoundIndex));

        // Gives null, not an invalid path, when the sibling is missing.
        return file.isValid() ? file : null;
    }

    // A key length of 0 means the length depends on the expression itself.
    private final static int keyLength(int sqlType) throws SQLException
    {
        // TINYINT and SMALLINT take the same 4 bytes as INTEGER; numerics, floats and date-times
        // all take 8. Type code 1115 gets 2, and unknown types throw.
        switch (sqlType)
        {
        case Types.BIT:
            return 1;
        case Types.TINYINT:
        case Types.INTEGER:
        case Types.SMALLINT:
            return 4;
        case Types.BIGINT:
        case Types.NUMERIC:
        case Types.DECIMAL:
        case Types.FLOAT:
        case Types.REAL:
        case Types.DOUBLE:
        case Types.DATE:
        case Types.TIME:
        case Types.TIMESTAMP:
            return 8;
        case Types.LONGVARBINARY:
        case Types.VARBINARY:
        case Types.BINARY:
        case Types.LONGVARCHAR:
        case Types.CHAR:
        case Types.VARCHAR:
            return 0;
        case 1115:
            return 2;
        default:
            throw SQLState.SQLException("Failed to get key length for data type: " + sqlType + ".", 139264);
        }
    }

    /**
     * dataFiles was sized from indexDescriptors in the constructor, so both arrays have the same
     * length.
     */
    protected synchronized void updateIndexes(int outputMode) throws SQLException
    {
        for (int fileOrdinal = 0; fileOrdinal < indexDescriptors.length; ++fileOrdinal)
            dataFiles[fileOrdinal].setMode(outputMode);
    }

    /**
     * The arrays are allocated before anything is opened, so a failure inside openIndexes reaches
     * closeIndexes with them in place. Only an SQLException triggers that cleanup before it is
     * rethrown.
     */
    protected TextIndexSet(TextTable tableEngine, ObjectList checkedIndexes, ConnectionState connection, FilePath[] indexFiles, int openMode, int lockMode, DriverConfig driverConfig) throws SQLException
    {
        recordWriter = new TableCursor2(tableEngine);
        indexDescriptors = indexFiles;
        dataFiles = new AbstractStorage[indexFiles.length];
        indexes = new IndexFile[indexFiles.length][];

        try
        {
            openIndexes(tableEngine, checkedIndexes, connection, openMode, lockMode, driverConfig);
        }
        catch (SQLException t)
        {
            closeIndexes();
            throw t;
        }
    }

    private void openIndexes(TextTable tableEngine, ObjectList checkedIndexes, ConnectionState connection, int openMode, int lockMode, DriverConfig driverConfig) throws SQLException
    {
        for (int fileOrdinal = 0; fileOrdinal < indexDescriptors.length; ++fileOrdinal)
        {
            // Each file is opened buffered with the buffer argument 2048, and all index
            // definitions in it are loaded using the driver's encoding.
            dataFiles[fileOrdinal] = StorageFactory.openBufferedStorage(indexDescriptors[fileOrdinal], openMode, lockMode, driverConfig, 2048);
            indexes[fileOrdinal] = IndexFile.loadIndexes(dataFiles, fileOrdinal, driverConfig.encoding);

            for (int columnOrdinal = 0; columnOrdinal < indexes[fileOrdinal].length; ++columnOrdinal)
            {
                // Binds the expression and filter to recordWriter so insertRecord can evaluate
                // them on loaded rows; every index also goes into entries.
                tableEngine.addIndexExpression(recordWriter, indexDescriptors[fileOrdinal].toString(), indexes[fileOrdinal][columnOrdinal], indexes[fileOrdinal][columnOrdinal].expression, indexes[fileOrdinal][columnOrdinal].filter);
                entries.add(indexes[fileOrdinal][columnOrdinal]);

                if (indexes[fileOrdinal][columnOrdinal].indexType == 3)
                    entries2.insert(0, indexes[fileOrdinal][columnOrdinal]);
                else if (indexes[fileOrdinal][columnOrdinal].indexType == 2)
                    entries2.add(indexes[fileOrdinal][columnOrdinal]);

                if (connection != null)
                {
                    // The expression text is mapped to the size of checkedIndexes taken just
                    // before the add, which is the new entry's position; if the list already holds
                    // 2 entries, the expression maps to 2.
                    connection.put(ValueOps.appendValue(new StringBuffer(), indexes[fileOrdinal][columnOrdinal].expression).toString(), checkedIndexes.size()); // declare the indexed expression
                    checkedIndexes.add(indexes[fileOrdinal][columnOrdinal]);
                }
            }
        }
    }

    protected final static TextIndexSet open(TextTable tableEngine, ObjectList checkedIndexes, ConnectionState connection, int openMode, int lockMode, DriverConfig driverConfig) throws SQLException
    {
        ObjectList indexPaths = new ObjectList();
        Table.addTableFiles(indexPaths, tableEngine.getFile(), tableEngine.hasIndexFile(), lockMode, driverConfig, false);

        // Callers get null for a table with no index files.
        if (indexPaths.size() == 0)
            return null;

        FilePath[] indexFiles = new FilePath[indexPaths.size()];
        indexPaths.toArray(indexFiles);
        return new TextIndexSet(tableEngine, checkedIndexes, connection, indexFiles,openMode, lockMode, driverConfig);
    }

    /**
     * Rebuilds every index file of the table when indexNames is null, otherwise only the named
     * ones, and returns how many were rebuilt.
     */
    protected final static int reindex(TextTable tableEngine, String name, ObjectList indexNames, int openMode, int sortingBufferSize, DriverConfig driverConfig) throws SQLException
    {
        TextIndexSet indexEngine = tableEngine.getIndexSet(driverConfig);

        // With no index files, a full reindex does nothing and returns 0, but naming specific
        // indexes is an error.
        if (indexEngine == null || indexEngine.indexDescriptors.length == 0)
        {
            if (indexNames == null)
                return 0;

            throw SQLState.SQLException("Failed to reindex " + name + " because it hasn't any index files.", 393216);
        }

        int[] ordinals;
        FilePath[] indexFiles;

        if (indexNames == null)
        {
            ordinals = new int[indexEngine.indexDescriptors.length];
            indexFiles = new FilePath[ordinals.length];

            for (int fileOrdinal = 0; fileOrdinal < ordinals.length; ++fileOrdinal)
            {
                ordinals[fileOrdinal] = fileOrdinal;
                indexFiles[fileOrdinal] = indexEngine.indexDescriptors[fileOrdinal];
            }
        }
        else
        {
            ordinals = new int[indexNames.size()];
            indexFiles = new FilePath[ordinals.length];

            for (int n = 0; n < indexNames.size(); ++n)
            {
                int fileOrdinal;

                for (fileOrdinal = 0; fileOrdinal < indexEngine.indexDescriptors.length; ++fileOrdinal)
                {
                    // A name matches when resolving it against a descriptor gives back that same
                    // descriptor; the first match wins, and a name with no match throws.
                    if (indexEngine.indexDescriptors[fileOrdinal].equals(indexEngine.indexDescriptors[fileOrdinal].resolveChild((String)indexNames.get(n))))
                    {
                        ordinals[n] = fileOrdinal;
                        indexFiles[n] = indexEngine.indexDescriptors[fileOrdinal];
                        break;
                    }
                }

                if (fileOrdinal >= indexEngine.indexDescriptors.length)
                    throw SQLState.SQLException("Failed to reindex " + indexNames.get(n) + " because it isn't an index file of " + name + ".", 393216);
            }
        }

        // The table moves from openMode to level 1 for the rebuild, and the finally block moves it
        // back even if reindex fails.
        tableEngine.changeLevel(openMode, 1);

        try
        {
            tableEngine.setLevel(1);
            tableEngine.reindex(indexFiles, sortingBufferSize, driverConfig);
        }
        finally
        {
            tableEngine.changeLevel(1, openMode);
        }
        return ordinals.length;
    }

    /**
     * Returns 1 for the new file plus the count from writeFileNames, or 0 when the file exists and
     * ignoreIfExists is set.
     */
    protected final static int createIndex(boolean ignoreIfExists, Table tableEngine, String indexName, boolean caseSensitive, IndexColumn[] expressions, int sortingBufferSize, DriverConfig driverConfig) throws SQLException
    {
        TextTable textEngine = tableEngine.getTableEngine();

        if (indexName == null)
        {
            // One expression gives table_expression and several give the table name; a suffix is
            // then added unless the name ends in a dot and three characters. For example, table
            // orders with expression id gives orders_id, whose fourth-last character is s, so it
            // becomes orders_id.TNX or .CNX.
            if (expressions.length == 1)
            {
                indexName = tableEngine.getName() + "_" + expressions[0].getName(driverConfig.encoding);

                if (indexName.length() < 5 || indexName.charAt(indexName.length() - 4) != '.')
                    indexName += "." + indexPrefixName(textEngine.hasIndexFile());
            }
            else
                indexName = tableEngine.getName() + "." + indexPrefixName(textEngine.hasIndexFile());
        }
        else if (indexName.lastIndexOf('.') != indexName.length() - 4 || indexName.length() < 5)
            indexName += "." + indexPrefixName(textEngine.hasIndexFile());

        FilePath indexFile = textEngine.getFile().resolveChild(indexName);

        if (indexFile.isValid())
        {
            if (ignoreIfExists)
                return 0;

            throw SQLState.SQLException("Failed to create index " + indexFile + " because it exists.", 274193);
        }

        int recordCount = 0;

        for (int n = 0; n < expressions.length; ++n)
        {
            // A zero length means the key width is not yet known. The expression is registered
            // without a writer so its SQL type can be read, and keyLength supplies the width; for
            // variable-width types the expression's object size is used instead.
            if (expressions[n].length == 0)
            {
                textEngine.addIndexExpression(null, indexName, null, expressions[n].expression, expressions[n].filter);
                int sqlType = SqlTypes.getSqlType(expressions[n].expression);
                expressions[n].length = keyLength(sqlType);

                if (expressions[n].length == 0)
                    expressions[n].length = ValueOps.objectSize(expressions[n].expression, 1);
            }

            // Every key length, given or computed, must be at most 100, and this check runs before
            // any file is written.
            if (expressions[n].length > 100)
                throw SQLState.SQLException("Failed to create index " + indexFile + " because the length of " + expressions[n].expression + " expression is " + expressions[n].length + " and beyond 100 bytes limitation.", 139264);
        }

        StorageFactory.writeInitialData(indexFile, null, sortingBufferSize, driverConfig);
        AbstractStorage file = StorageFactory.openStorage(indexFile, 1, sortingBufferSize, driverConfig);
        // The file is closed even if createIndexFile throws.
        try
        {
            createIndexFile(indexFile, file, caseSensitive, expressions, driverConfig.encoding);
        }
        finally
        {
            file.close();
        }
        ++recordCount;
        ObjectList indexFiles = new ObjectList(10);
        indexFiles.add(indexFile);

        recordCount += Table.writeFileNames(indexFiles, indexPrefix(textEngine.getFile(), textEngine.hasIndexFile()), sortingBufferSize, null);
        FilePath[] indexFiles2 = new FilePath[1];
        indexFiles2[0] = indexFile;

        try
        {
            // The new index is filled by reindexing just this file; a failure is wrapped in a
            // create-index error that chains the original exception.
            textEngine.reindex(indexFiles2, sortingBufferSize, driverConfig);
        }
        catch (SQLException t)
        {
            SQLException exp = SQLState.SQLException("Failed to create index " + indexFile + " because " + t.getMessage(), 393216);
            exp.setNextException(t);
            throw exp;
        }

        return recordCount;
    }

    /**
     * Insert or update all relevant index entries.
     */
    protected void insertRecords(ResultCursor cursor, int recordNo, byte[] oldData, byte[] newData, int dbVersion, String database) throws SQLException
    {
        // Only entries2 is walked, so indexes of other types get no conflict check here.
        for (int n = 0; n < entries2.size(); ++n)
        {
            insertRecord(cursor, (IndexFile)entries2.get(n), recordNo, oldData, newData, dbVersion, database);
        }
    }

    /**
     * Checks one index for a duplicate key while holding the index lock, which is released in the
     * finally block. It returns early when the new row fails the filter or its key equals the old
     * row's, and throws when another record already holds the key.
     */
    private void insertRecord(ResultCursor cursor, IndexFile indexWriter, int recordNo, byte[] oldData, byte[] newData, int dbVersion, String database) throws SQLException
    {
        Handle fileHandle = indexWriter.lock(false, dbVersion);

        try
        {
            Object oldColumnValue;

            // recordWriter is shared by every index, so loading a row and evaluating on it stay in
            // one synchronized block. oldColumnValue holds the expression value of newData.
            synchronized (recordWriter)
            {
                recordWriter.setData(recordNo, newData, 0);

                if (indexWriter.filter != null && !ValueOps.toBoolean(indexWriter.filter, 1, database))
                    return;

                oldColumnValue = ValueOps.convertValue(indexWriter.expression, 1, database);
            }

            // On insert oldData is null. On update the old row is reloaded, and if it also passes
            // the filter and gives an equal value, the key is unchanged.
            if (oldData != null)
            {
                synchronized (recordWriter)
                {
                    recordWriter.setData(recordNo, oldData, 0);

                    // unchanged key: nothing to update
                    if ((indexWriter.filter == null || ValueOps.toBoolean(indexWriter.filter, 1, database)) && Charsets.equalValues(oldColumnValue, ValueOps.convertValue(indexWriter.expression, 1, database)))
                        return;
                }
            }

            byte[][] newKeys = indexWriter.computeIndexKeys(oldColumnValue, database);
            // lookup returns a record number, with 0 meaning none, and a TableCursor may refine it
            // through findMatchingRow. A match equal to recordNo is the row being written, not a
            // conflict.
            int conflictRecord = indexWriter.getTree().lookup(newKeys);

            if (cursor instanceof TableCursor)
                conflictRecord = ((TableCursor)cursor).findMatchingRow(conflictRecord, newKeys[0], recordWriter, indexWriter, 1, database);

            if (conflictRecord != 0 && conflictRecord != recordNo)
            {
                throw SQLState.SQLException("Failed to insert a duplicate key for conflict with record " + conflictRecord, 143360);
            }
        }
        finally
        {
            Handle.close(fileHandle);
        }
    }
}
