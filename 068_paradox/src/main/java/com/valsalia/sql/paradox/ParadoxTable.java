/*
 * Opens Paradox table files as BaseTable objects and runs whole-table operations on them. Each
 * constructor ends in init, which readies the table file and sizes the columns and row cursor, and
 * releases the table if anything throws. alterTable, dropTable and truncateTable each open the
 * file with access mode 1, do their work, and release it in a finally block before renaming or
 * deleting anything on disk. Instance methods forward to the ParadoxTableFile fetched from storage
 * on each call.
 */
package com.valsalia.sql.paradox;

import com.valsalia.concurrent.DbFile;
import com.valsalia.concurrent.TableContext;
import com.valsalia.global.SQLState;
import com.valsalia.global.IntHashMap;
import com.valsalia.global.ObjectList;
import com.valsalia.global.ObjectVector;
import com.valsalia.sql.BaseTable;
import com.valsalia.sql.ClosableTable;
import com.valsalia.sql.DatabaseConnection;
import com.valsalia.sql.TableStorage;
import com.valsalia.sql.common.ColumnResolver;

import java.sql.SQLException;

/**
 * Table opened over a ParadoxTableFile file that is kept in the storage object. Every member that
 * touches the file fetches it again through getFile().
 */
class ParadoxTable extends BaseTable {
    protected ParadoxTable(DatabaseConnection connection, DbFile dbFile, ColumnResolver resolver, int mode, int openMode, TableContext context, int flags, boolean exclusive) throws SQLException {
        // Storage is opened first through the super call; the table file is then opened and set
        // into it before init reads it.
        super(ParadoxDatabase.openStorage(connection, dbFile.getBaseName(), resolver, mode, context), resolver.getTableName());
        try {
            ParadoxTableFile table = ParadoxTableFile.openTable(openMode, dbFile, mode, context);
            this.storage.setFile(table);
            ParadoxTable.init(this, table, flags, mode, openMode, context, exclusive);
        }
        catch (SQLException ex1) {
            ClosableTable.release(this, -1);
            throw ex1;
        }
    }

    /**
     * Used when the storage already holds an opened ParadoxTableFile. This constructor does not open
     * a file itself.
     */
    protected ParadoxTable(TableStorage connection, String name, int mode, int openMode, TableContext context, int flags, boolean exclusive) throws SQLException {
        super(connection, name);
        try {
            ParadoxTable.init(this, this.getFile(), flags, mode, openMode, context, exclusive);
        }
        catch (SQLException ex1) {
            ClosableTable.release(this, -1);
            throw ex1;
        }
    }

    /**
     * The file must be initialized before its column count, encoding and row cursor are read. The
     * storage's encoding is kept when already set; otherwise it takes the file's. The columns
     * array is only allocated here, with null entries.
     */
    private static final void init(ParadoxTable t, ParadoxTableFile f, int flags, int mode, int openMode, TableContext context, boolean exclusive) throws SQLException {
        f.ensureInitialized(context);
        f.upgradeAccess(mode);
        f.ensureIndexFiles(exclusive, context);
        if (t.storage.getEncoding() == null && f.getEncoding() != null) {
            t.storage.setEncoding(f.getEncoding());
        }
        t.columns = new ColumnDefinition[f.getColumnCount()];
        t.rowCursor = f.createRowCursor(flags);
    }

    protected ParadoxTableFile getFile() throws SQLException {
        return (ParadoxTableFile)this.storage.getFile();
    }

    protected static int alterTable(DbFile dbFile, IntHashMap alterSpec, int mode, int openMode, TableContext context) throws SQLException {
        if (!dbFile.exists()) {
            throw SQLState.SQLException("Failed to alter table " + dbFile + " because it doesn't exist.", 212992);
        }
        if (!dbFile.isFile()) {
            throw SQLState.SQLException("Failed to alter table " + dbFile + " because it is a directory, not a file.", 212992);
        }
        ParadoxTableFile f = null;
        ObjectList objectList = null;
        int ret;
        try {
            // Opened with access mode 1 while altering; openMode is passed on to the file's
            // alterTable.
            f = ParadoxTableFile.openTable(openMode, dbFile, 1, context);
            f.ensureInitialized(context);
            ret = f.alterTable(alterSpec, mode, openMode, context);
            // When the spec holds key 81 and the alter did not fail, the table's companion files
            // are gathered while the file is still open.
            if (alterSpec.get(81) != null && ret >= 0) {
                objectList = new ObjectVector(5);
                objectList.add(dbFile);
                ParadoxTable.collectFiles(objectList, f, openMode, context);
            }
        }
        finally {
            if (f != null) {
                f.release(1, -1);
                f = null;
            }
        }
        // A negative result drops the table and all its files, and the drop's file count is
        // returned.
        if (ret < 0) {
            return ParadoxTable.dropTable(false, dbFile, openMode, context);
        }
        if (objectList != null) {
            // Rename every companion file of the table to the new base name.
            ObjectList fileNames = (ObjectList)alterSpec.get(81);
            // The new base name is the last element of the list under key 81. Only files whose
            // base name matches the current one, ignoring case, are renamed, and each keeps its
            // extension: ORDERS.mb becomes SALES.mb for new name SALES. The result is then the
            // number renamed.
            String baseName = (String)fileNames.get(fileNames.size() - 1);
            String currentName = dbFile.getBaseName();
            int changed = 0;
            for (int i = 0; i < objectList.size(); ++i) {
                DbFile file = (DbFile)objectList.get(i);
                if (!file.getBaseName().equalsIgnoreCase(currentName)) continue;
                String newName = baseName;
                if (file.getExtension() != null) {
                    newName = newName + "." + file.getExtension();
                }
                file.renameTo(file.resolveSibling(newName));
                ++changed;
            }
            ret = changed;
        }
        return ret;
    }

    protected static final int updateRows(ParadoxTable table, ObjectList propertyIDs, int mode, int openMode, TableContext context, String condition) throws SQLException {
        return table.getFile().reindex(table.getOwner(), propertyIDs, mode, openMode, context, condition);
    }

    protected static final int dropTable(boolean ifExists, DbFile dbFile, int mode, TableContext context) throws SQLException {
        if (!dbFile.exists()) {
            // With ifExists a missing table returns 0; otherwise a missing table is an error, as
            // is a path that is not a file.
            if (ifExists) {
                return 0;
            }
            throw SQLState.SQLException("Failed to drop table " + dbFile + " because it doesn't exist.", 212992);
        }
        if (!dbFile.isFile()) {
            throw SQLState.SQLException("Failed to drop table " + dbFile + " because it is a directory, not a file.", 212992);
        }
        ParadoxTableFile f = null;
        ObjectList allFiles = new ObjectVector(5);
        try {
            f = ParadoxTableFile.openTable(mode, dbFile, 1, context);
            f.ensureInitialized(context);
            allFiles.add(dbFile);
            ParadoxTable.collectFiles(allFiles, f, mode, context);
        }
        finally {
            if (f != null) {
                f.release(1, -1);
                f = null;
            }
        }
        // Deletion happens after release, so no handle stays open on the files; the count returned
        // is the number collected, whatever each delete reports.
        for (int i = 0; i < allFiles.size(); ++i) {
            ((DbFile)allFiles.get(i)).delete();
        }
        return allFiles.size();
    }

    protected static final int truncateTable(boolean ifExists, DbFile dbFile, int mode, TableContext context) throws SQLException {
        if (!dbFile.exists()) {
            if (ifExists) {
                return 0;
            }
            throw SQLState.SQLException("Failed to truncate table " + dbFile + " because it doesn't exist.", 212992);
        }
        if (!dbFile.isFile()) {
            throw SQLState.SQLException("Failed to truncate table " + dbFile + " because it is a directory, not a file.", 212992);
        }
        ParadoxTableFile f = null;
        try {
            f = ParadoxTableFile.openTable(mode, dbFile, 1, context);
            f.ensureInitialized(context);
            // Index files are ensured with exclusive set to true before the data is truncated; the
            // result of truncate is returned.
            f.ensureIndexFiles(true, context);
            int n = f.truncate();
            return n;
        }
        finally {
            if (f != null) {
                f.release(1, -1);
                f = null;
            }
        }
    }

    private static void collectFiles(ObjectList allFiles, ParadoxTableFile tableFile, int mode, TableContext context) throws SQLException {
        // The mb sibling is listed only when the header reports a coded field; index files follow.
        if (tableFile.getHeader().hasCodedField) {
            allFiles.add(tableFile.getPrimaryFile().table.withExtension("mb"));
        }
        IndexBuilder.collectIndexFiles(allFiles, tableFile.getPrimaryFile(), true, true, mode, context);
    }

    @Override
    protected ObjectVector getIndexInfo(int unique, boolean ascending, String fields) throws SQLException {
        return this.getFile().getIndexEntries(unique, ascending, fields);
    }

    @Override
    protected void writeRecords(int mode, ObjectVector man, ObjectVector columns, int type, boolean use64BitLengths) throws SQLException {
        this.getFile().writeRecords(mode, man, columns, type);
    }

    @Override
    protected int getRowCount() throws SQLException {
        return this.getFile().getRowCount();
    }

    /**
     * Reads block number read4096Block of the primary file into the given array and returns that
     * same array.
     */
    protected byte[] readBlock(byte[] block, int read4096Block) throws SQLException {
        this.getFile().getHeader().readBlock(read4096Block, block, this.getFile().getPrimaryFile().store);
        return block;
    }

    @Override
    protected boolean refreshBuffer(byte[] buffer, boolean deleted) throws SQLException {
        // A copy of the record is taken before the base refresh. If the refresh succeeds and the
        // cursor's current slot still holds this very array, compared by identity, the slot is
        // pointed at the copy.
        byte[] newBuffer = this.storage.copyRecord(buffer, -1);
        boolean didRefresh = super.refreshBuffer(buffer, deleted);
        if (didRefresh && this.rowCursor.records[this.rowCursor.position] == buffer) {
            this.rowCursor.records[this.rowCursor.position] = newBuffer;
        }
        return didRefresh;
    }

    @Override
    protected Object getProperty(String propertyToken) throws SQLException {
        return this.getFile().getProperty(propertyToken);
    }
}
