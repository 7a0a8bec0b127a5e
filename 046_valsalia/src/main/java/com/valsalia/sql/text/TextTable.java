package com.valsalia.sql.text;

import com.valsalia.concurrent.AccessBase;
import com.valsalia.concurrent.LobStoreHeader;
import com.valsalia.concurrent.MemoryFile;
import com.valsalia.concurrent.OpenContext;
import com.valsalia.concurrent.StoreFactory;
import com.valsalia.concurrent.FileNode;
import com.valsalia.global.LineBuffer;
import com.valsalia.global.ByteDecoder;
import com.valsalia.global.SQLState;
import com.valsalia.global.ObjectList;
import com.valsalia.global.ValueConverter;
import com.valsalia.sql.ColumnInfo;
import com.valsalia.sql.ConnectionHandle;
import com.valsalia.sql.CursorMerger;
import com.valsalia.sql.TableHelper;
import com.valsalia.sql.RowBuffer;
import com.valsalia.sql.RecordHandle;
import com.valsalia.sql.SessionContext;
import com.valsalia.sql.TableAccess;
import com.valsalia.sql.common.TableSpec;

import java.io.InputStream;
import java.sql.SQLException;
import java.sql.SQLWarning;

/**
 * Performs Query, DML, and Data Definition operations on a text file.
 */
class TextTable extends RecordHandle {

    /**
     * Returns whether the shared table is still open.
     *
     * @return true while the data store is open.
     * @throws SQLException If any error occurs.
     */
    protected boolean canUpdate() throws SQLException {

        return !getDataStore().isClosed();
    }

    /**
     * Opens a table. A TextFileTable handle yields a TextResultSet, any other handle a TextTable.
     *
     * @param openType   Open type.
     * @param openFlag   Flag passed first to TextTableStore.openTable.
     * @param cursorType Cursor type.
     */
    protected static TableAccess open(SessionContext context, FileNode file, CsvFormat format, CsvDatabase database, TableSpec rf, int openType, int openFlag, OpenContext store, int cursorType, boolean buildIndexes) throws SQLException {

        Object handle = TextTableStore.openTable(openFlag, file, format, database, openType, store);
        // A TextFileTable handle is wrapped in a TextResultSet directly; only other handles are
        // cast to TextTableStore below.
        if (handle instanceof TextFileTable) {
            return new TextResultSet(rf, (TextFileTable) handle, openType, store.encoding);
        }
        TextTable table = null;
        // If construction fails, the raw handle is released before rethrowing so it is not left
        // open.
        try {
            table = new TextTable(context, file, format, rf, openType, openFlag, store, cursorType, buildIndexes);
        }
        catch (SQLException exc) {
            ((TextTableStore) handle).release(openType, -1);
            throw exc;
        }
        try {
            // The store must be attached before initialize runs, because the cursor is created
            // through the table's connection handle.
            ((ConnectionHandle) table.connection).setStore((TextTableStore) handle);
            initialize(table, (TextTableStore) handle, cursorType, openType, openFlag, store, buildIndexes);
        }
        catch (SQLException exc) {
            // Once the handle is attached, cleanup goes through the table instead of the raw
            // handle.
            CursorMerger.release(table, -1);
            throw exc;
        }

        return table;
    }


    /**
     * TextTable's constructor.
     *
     * @param rf          Table reference
     */
    private TextTable(SessionContext context, FileNode file, CsvFormat format, TableSpec rf, int openType, int openFlag, OpenContext store, int cursorType, boolean buildIndexes) throws SQLException {
        // This constructor builds its own connection handle from the file path. The other
        // constructor receives one from the caller.
        super(CsvDatabase.createConnectionHandle(context, file.getPath(), rf, openType, store), rf.getName());
    }

    /**
     * TextTable's constructor.
     *
     * @param fileName  A file name
     * @param openType  Open type.
     */
    protected TextTable(ConnectionHandle conn, String fileName, int openType, int openFlag, OpenContext store, int cursorType, boolean buildIndexes) throws SQLException {
        super(conn, fileName);
        // The connection belongs to the caller, so this table marks it as not owned.
        ownsConnection = false;

        try {
            // getDataStore casts the connection handle's store, so a TextTableStore must already be attached at
            // this point.
            initialize(this, getDataStore(), cursorType, openType, openFlag, store, buildIndexes);
        }
        catch (SQLException exc) {
            CursorMerger.release(this, -1);
            throw exc;
        }
    }

    /**
     * @param table       Table
     * @param handle      Table handle
     * @param cursorType  Cursor type.
     * @param openType    Open type.
     * @param openFlag    Open flag.
     * @param store       Open info.
     */
    private final static void initialize(TextTable table, TextTableStore handle, int cursorType, int openType, int openFlag, OpenContext store, boolean buildIndexes) throws SQLException {
        handle.initialize(store);
        handle.setAccessMode(openType);
        handle.openIndexes(buildIndexes, store);
        // The field array is sized from the column count only after initialize and openIndexes have
        // run on the handle.
        table.fields = new TextField[handle.getColumnCount()];
        table.statement = handle.createCursor((ConnectionHandle) table.connection, cursorType);
    }

    /** The connection handle the table's records are read and changed through. */
    ConnectionHandle getConnectionHandle() {
        return (ConnectionHandle) connection;
    }

    protected TextTableStore getDataStore() throws SQLException {

        return (TextTableStore) ((ConnectionHandle) connection).getStore();
    }

    /**
     * Find out if current table access is past the last record
     *
     * @return true if the cursor stands past the table's last record; otherwise, false.
     */
    public boolean isPositioned() throws SQLException {
        return getDataStore().isAfterLast(statement, statement.position);
    }

    /**
     * Create a new table using a specific header.
     *
     * @param ne       True if not exists is defined.
     * @param fileObj  File object
     * @param formats  Field formats
     * @param fvs      Field definitions
     * @return 0 if no file was created, 1 if the table file was created, 2 if a lob file was created too.
     */
    protected final static int createTable(boolean ne, FileNode fileObj, CsvFormat formats, ObjectList fvs, int storageType, OpenContext store, CsvDatabase database) throws SQLException {

        // create_phys stays true only when nothing exists at the path. An existing regular or
        // in-memory file is reused, and an existing directory is an error.
        boolean create_phys = true;
        StringBuffer buf = new StringBuffer();

        if (fileObj.exists()) {
            if (fileObj.isFile() || fileObj instanceof MemoryFile) {
                create_phys = false;
            } else {
                throw SQLState.SQLException("Failed to create table " + fileObj + " because there is a directory with the same name.", 245760);
            }
        }

        // Tracks the longest declared LOB column length, which sizes the LOB store header.
        int max_lob_len = 0;
        CsvContext ctx = new CsvContext(formats, database);
        ctx.columns = new TextColumn[fvs.size()];
        for (int k = 0; k < fvs.size(); k++) {
            ColumnInfo colDef = ((ColumnInfo) fvs.get(k));
            if (TextColumn.isLobType(colDef.getType())) {
                if (colDef.getLength() > max_lob_len) {
                    max_lob_len = colDef.getLength();
                }
            }
            ctx.columns[k] = new TextColumn(colDef, ctx, store.encoding);
            // Each column keeps its index in length and its start offset in precision, while
            // eolLength accumulates the widths. If eolLength starts at 0, widths 4 and 6 give
            // offsets 0 and 4 and a total of 10.
            ctx.columns[k].length = k;
            ctx.columns[k].precision = ctx.eolLength;
            ctx.eolLength += ctx.columns[k].getLength();
            // trimSpaces turns true if any column has lobFlag set. headerRead collects lobType
            // only from columns without lobFlag.
            ctx.trimSpaces |= ctx.columns[k].lobFlag;
            if (!ctx.columns[k].lobFlag) {
                ctx.headerRead |= ctx.columns[k].lobType;
            }
            // write column names to header
            if (formats != null && ctx.owner.hasHeader) {
                buf.append(colDef.getName());
                if (k != fvs.size() - 1) {
                    if (ctx.owner.delimiterByte != null) {
                        buf.append((char) (ctx.owner.delimiterByte.byteValue() & 0xFF));
                    }
                } else {
                    buf.append(ValueConverter.toText(ctx.owner.delimiters, store.encoding));
                }
            }
        }
        // With a format but no columns, columns is nulled and headerRead is set, which also skips
        // the header check in the finally block.
        if (formats != null && ctx.columns.length == 0) {
            ctx.columns = null;
            ctx.headerRead = true;
        }

        // Reserved names go to database.helper.defineTable and never reach the file or lock
        // handling below.
        if (TableHelper.isSystemTable(fileObj.getName())) {
            return database.helper.defineTable(ne, fileObj.getName(), ctx);
        }

        String table_key = TextTableStore.getTableKey(fileObj, storageType);
        // With IF NOT EXISTS, a key already present in the shared lock returns 0 before any lock
        // is taken.
        if (ne && TextTableStore.tableCache().contains(table_key)) {
            return 0;
        }
        int created = 0;
        try {
            // The key lock is required before anything is written, so a table that is open cannot
            // be redefined. The finally block unlocks it on every path.
            if (!TextTableStore.tableCache().tryLock(table_key, store.lockOwner)) {
                throw SQLState.SQLException("Failed to define a table view " + fileObj + " because its relative table is open.", 245760);
            }
            if (create_phys) {
                StoreFactory.initializeStore(fileObj, null, storageType, store);
                AccessBase csvTable = StoreFactory.open(fileObj, 1, storageType, store);
                if (formats != null) {
                    int writePos = 0;
                    // When maxLength is positive, the encoded comment prefix takes the first bytes
                    // and the header follows it. For example, a 2-byte prefix puts the header at
                    // offset 2.
                    if (ctx.owner.maxLength > 0) {
                        byte[] commentBytes = ValueConverter.encode(ctx.owner.commentPrefix, store.encoding);
                        csvTable.readFully(0L, commentBytes);
                        writePos += commentBytes.length;
                    }
                    if (ctx.owner.hasHeader) {
                        byte[] header = ValueConverter.encode(buf.toString(), store.encoding);
                        csvTable.readFully(writePos, header);
                    }
                }
                csvTable.release();
                csvTable = null;

                created = 1;
                // A LOB store is created only when there is no format and headerRead is set. In
                // that case created becomes 2.
                if (ctx.headerRead && formats == null) {
                    StoreFactory.initializeStore(fileObj.withExtension("LOB"), LobStoreHeader.create(max_lob_len), storageType, store);
                    created++;
                }
            } // ~if(create_phys)
        } // ~try
        finally {

            // An existing file with a header is checked through a CsvTable
            if (!create_phys && formats != null && formats.hasHeader && ctx.columns != null) {
                AccessBase csvTable = null;
                try {
                    csvTable = StoreFactory.open(fileObj, 3, storageType, store);
                    csvTable = new CsvTable(csvTable, fileObj, ctx, null, 3, storageType, store);
                    // For an existing file, the CsvTable is opened here for its warnings. Those
                    // warnings are moved to the database and then cleared before release.
                    SQLWarning warning = ((CsvTable) csvTable).getWarning();
                    if (warning != null) {
                        database.addWarning(warning);
                        ((CsvTable) csvTable).clearWarnings();
                    }
                }
                finally {
                    if (csvTable != null) {
                        csvTable.release();
                    }
                }
            }

            // The context is passed along when unlocking, unlike createTableFromStream, which
            // unlocks by key alone.
            TextTableStore.tableCache().unlockWithContext(table_key, ctx);
        }
        return created;
    }

    /**
     * Create a new table from a stream.
     *
     * @param ne       True if not exists is defined.
     * @param fileObj  File object
     * @param stream   The input stream
     * @return The number of new tables created.
     */
    protected final static int createTableFromStream(boolean ne, FileNode fileObj, InputStream stream, int storageType, OpenContext store, CsvDatabase database) throws SQLException {

        boolean create_phys = true;

        // Same rule as createTable: reuse an existing file, reject a directory.
        if (fileObj.exists()) {
            if (fileObj.isFile() || fileObj instanceof MemoryFile) {
                create_phys = false;
            } else {
                throw SQLState.SQLException("Failed to create table " + fileObj + " because there is a directory with the same name.", 245760);
            }
        }

        String table_key = TextTableStore.getTableKey(fileObj, storageType);
        if (ne && TextTableStore.tableCache().contains(table_key)) {
            return 0;
        }
        try {
            if (!TextTableStore.tableCache().tryLock(table_key, store.lockOwner)) {
                throw SQLState.SQLException("Failed to define a table view " + fileObj + " because its relative table is open.", 245760);
            }
            boolean ret;
            // The stream is written only into a newly created file. An existing file is left
            // untouched and 0 is returned.
            if (create_phys) {
                StoreFactory.initializeStore(fileObj, null, storageType, store);
                AccessBase csvTable = StoreFactory.open(fileObj, 1, storageType, store);
                try {
                    csvTable.writeStream(0L, stream);
                }
                finally {
                    csvTable.release();
                    csvTable = null;
                }
                ret = true;
            } else {
                ret = false;
            }
            return ret ? 1 : 0;
        }
        finally {
            TextTableStore.tableCache().unlock(table_key);
        }
    }

    /**
     * Drop table
     *
     * @param ie       True: if exists is defined.
     * @param fileObj  File object
     * @param formats  User specified format by SchemaTable
     * @return The number of files deleted.
     */
    protected final static int dropTable(boolean ie, FileNode fileObj, CsvFormat formats, CsvDatabase database, int storageType, OpenContext store) throws SQLException {

        // A missing table returns 0 when IF EXISTS is given. A directory always fails.
        if (!fileObj.exists()) {
            if (ie) {
                return 0;
            }
            throw SQLState.SQLException("Failed to drop table " + fileObj + " because it doesn't exist.", 212992);
        }
        if (!fileObj.isFile()) {
            throw SQLState.SQLException("Failed to drop table " + fileObj + " because it is a directory, not a file.", 212992);
        }

        // Create a handle
        TextTableStore handle = null;
        ObjectList v = new ObjectList(5);
        try {
            String table_key = TextTableStore.getTableKey(fileObj, storageType);

            // Open this table if it is in use
            if (TextTableStore.tableCache().contains(table_key)) {
                handle = (TextTableStore) TextTableStore.openTable(storageType, fileObj, formats, database, 1, store);
            }

            // With a format, the companion files use CSL and CSI extensions. Without one, only LOB
            // is used. Only companion files that exist are listed.
            boolean useSens = (formats != null);
            v.add(fileObj);
            FileNode lobFile = fileObj.withExtension(useSens ? "CSL" : "LOB");
            if (lobFile.isFile()) {
                v.add(lobFile);
            }
            if (useSens) {
                FileNode indexFile = fileObj.withExtension("CSI");
                if (indexFile.isFile()) {
                    v.add(indexFile);
                }
            }

            // ws is true, so the table list file itself is also deleted.
            addRelatedTables(v, fileObj, useSens, storageType, store, true);
        }
        finally {
            // release all resources
            if (handle != null) {
                handle.release(1, -1);

                handle = null;
            }
        }

        // Files are deleted only after the handle is released. The count returned is the number of
        // files listed, whatever delete reports.
        for (int k = 0; k < v.size(); k++) {
            ((FileNode) v.get(k)).delete();
        }
        return v.size();
    }

    /**
     * Pack table
     *
     * @param countLob True: returns 0 instead of failing if the table doesn't exist.
     * @param fileObj  File object
     * @param formats  User specified format by SchemaTable
     * @return The result of packing the table.
     */
    protected final static int packTable(boolean countLob, FileNode fileObj, CsvFormat formats, CsvDatabase database, int storageType, OpenContext store, String newFile) throws SQLException {

        // countLob here only decides whether a missing file returns 0 or throws.
        if (!fileObj.exists()) {
            if (countLob) {
                return 0;
            }
            throw SQLState.SQLException("Failed to pack table " + fileObj + " because it doesn't exist.", 212992);
        }
        if (!fileObj.isFile()) {
            throw SQLState.SQLException("Failed to pack table " + fileObj + " because it is a directory, not a file.", 212992);
        }

        // Create a handle
        TextTableStore handle = null;
        try {
            TextTableStore.getTableKey(fileObj, storageType);

            handle = (TextTableStore) TextTableStore.openTable(storageType, fileObj, formats, database, 1, store);
            handle.initialize(store);

            // Indexes are always built before packing, whatever the caller's settings.
            handle.openIndexes(true, store);

            // The same count sizes the RowBuffer and is passed to packTable, so the two stay in
            // step.
            int buffer_count = 10;

            RowBuffer scanner = new RowBuffer(buffer_count, handle.getColumnCount(), handle.getRecordSize());
            return handle.packTable(fileObj.getPath(), buffer_count, scanner, store);
        }
        finally {
            // release all resources
            if (handle != null) {
                // The handle is released on every path, including a failed pack.
                handle.release(1, -1);

                handle = null;
            }
        }
    }

    /**
     * Adds the table list file and the files it lists, if they exist.
     *
     * @param v           File list.
     * @param fileObj     File.
     * @param useSens     Use sensitive.
     * @param ws          True if the table list file itself is added.
     */
    protected final static void addRelatedTables(ObjectList v, FileNode fileObj, boolean useSens, int storageType, OpenContext store, boolean ws) throws SQLException {

        FileNode tablesFile = RelatedFiles.getTableListFile(fileObj, useSens);

        // Files named in the list come first. The list file itself is added only when ws is true.
        int sons_count = addSubTables(v, tablesFile, storageType, store.encoding);
        if (ws && tablesFile.isFile()) {
            v.add(tablesFile);
        }
        // The single related file is a fallback used only when the list yielded no files. It is
        // never added twice.
        if (sons_count == 0) {

            FileNode impl = RelatedFiles.findRelatedFile(fileObj, useSens, storageType);
            if (impl != null && !v.contains(impl)) {
                v.add(impl);
            }
        }
    }


    /**
     * Adds the existing files listed line by line in a list file.
     *
     * @param v                File list.
     * @param sonsFile         List file.
     * @param fileNameEncoding Encoding of the listed file names.
     * @return The number of files added.
     */
    protected final static int addSubTables(ObjectList v, FileNode sonsFile, int storageType, String fileNameEncoding) throws SQLException {

        int sons_count = 0;
        if (sonsFile.isFile()) {

            // Create a handle
            AccessBase sonHandle = StoreFactory.open(sonsFile, 6, storageType, new OpenContext(0, null, null, null));
            // pos advances by each line's length. Reading stops at the first readLine result of 0
            // or less.
            int pos = 0;
            LineBuffer fu = new LineBuffer(100);
            int len;
            while ((len = sonHandle.readLine(pos, fu)) > 0) {
                pos += len;
                String sonFileName = fu.decode(fileNameEncoding);
                // The buffer is cleared after each decode so lines do not run together.
                fu.clear();

                // Empty lines are skipped. Names resolve next to the list file, and only existing
                // files not already in v are counted.
                if (sonFileName != null && sonFileName.length() != 0) {
                    FileNode sonFile = sonsFile.resolveSibling(sonFileName);
                    if (sonFile.isFile() && !v.contains(sonFile)) {
                        v.add(sonFile);
                        ++sons_count;
                    }
                }
            }
            sonHandle.release();
            sonHandle = null;
        }
        return sons_count;
    }

    /**
     * Appends the names of the existing files to a list file.
     *
     * @param v                File list.
     * @param sonsFile         List file.
     * @param fileNameEncoding Encoding of the written file names.
     * @return 1 if the list file was not empty before, otherwise 0.
     */
    protected final static int writeTableList(ObjectList v, FileNode sonsFile, int storageType, String fileNameEncoding) throws SQLException {

        // Create a handle
        LineBuffer fu = new LineBuffer(100);

        // Only existing files are written, one name per line ending in CR LF, e.g. "a.csv\r\n".
        for (int k = 0; k < v.size(); k++) {
            FileNode tab_file = (FileNode) v.get(k);
            if (tab_file.isFile()) {
                fu.write(ByteDecoder.toBytes(tab_file.getName(), fileNameEncoding));

                fu.append((byte) '\r');
                fu.append((byte) '\n');
            }
        }

        // The list file is opened only when at least one name was written. Names are appended at
        // its current end.
        if (fu.size() > 0) {
            AccessBase handle = StoreFactory.open(sonsFile, 3, storageType, new OpenContext(0, null, null, null));
            long len_ = handle.size();
            handle.writeAt(len_, fu.getBytes(fu.size()), 0, fu.size());
            handle.release();
            handle = null;
            return (len_ > 0) ? 1 : 0;
        }
        return 0;
    }


    /**
     * Return a column info data container vector.
     *
     * @param errorType   Error type.
     * @param findPrimary Find primary parameter.
     * @param primaryKey  Not used.
     * @return Column info data container vector.
     */
    protected ObjectList getRowIndex(int errorType, boolean findPrimary, String primaryKey) throws SQLException {

        // primaryKey is not passed on; only errorType and findPrimary reach the store.
        return getDataStore().listIndexFiles(errorType, findPrimary);
    }
}
