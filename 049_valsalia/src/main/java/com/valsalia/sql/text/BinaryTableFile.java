/*
 * Opens, creates, drops and packs tables kept in text files, and reads and writes the binary
 * header that non-CSV tables use for their column definitions. openTable asks TextTableStore for a
 * store and wraps it in a TextCursor or in this class; initTable then waits for loading, raises
 * the access mode, prepares indexes, sizes cachedColumns by record count and borrows a row buffer.
 * The static createTable and createTableFromStream guard their work with a placeholder in the
 * shared lock pool, while dropTable and packTable open the store and unlock it in finally.
 * Descriptor files are lists of sibling file names, read by addChildTables and appended to by
 * writeFileNames. readTableMeta and buildHeaderBytes share one header layout: a fixed signature,
 * then at byte 128 a kind byte, the total header length and the column-data length, then the
 * serialized columns.
 */
package com.valsalia.sql.text;

import com.valsalia.concurrent.AbstractDataFile;
import com.valsalia.concurrent.AbstractFile;
import com.valsalia.concurrent.DataSourceFactory;
import com.valsalia.concurrent.FileFactory;
import com.valsalia.concurrent.FileOptions;
import com.valsalia.concurrent.LobStore;
import com.valsalia.global.ArrayUtil;
import com.valsalia.global.ByteConverter;
import com.valsalia.global.CallArgs;
import com.valsalia.global.CharUtil;
import com.valsalia.global.ObjectList;
import com.valsalia.global.SQLState;
import com.valsalia.global.ValueConverter;
import com.valsalia.sql.CountedFetchBlock;
import com.valsalia.sql.ColumnInfo;
import com.valsalia.sql.AbstractTable3;
import com.valsalia.sql.FormatOptions;
import com.valsalia.sql.ResultRowAccess;
import com.valsalia.sql.ScrollableResult;
import com.valsalia.sql.StatementSupport;
import com.valsalia.sql.TableRegistry;
import com.valsalia.sql.RecordList;
import com.valsalia.sql.common.ColumnMeta;

import java.io.InputStream;
import java.sql.SQLException;
import java.sql.SQLWarning;

/**
 * Table access for text (CSV) files. Tables without a CSV format keep their column definitions
 * in a binary file header, with LOB data in a companion file.
 */
class BinaryTableFile extends ResultRowAccess {
    /**
     * Signature written at offset 0 of every binary data file; readTableMeta treats a file as
     * binary only when its first bytes match this array exactly.
     */
    private static final byte[] header;
    /**
     * Kind byte stored at offset 128 of the header; readTableMeta rejects any file whose byte
     * there differs.
     */
    private static final byte fileKind;
    static {
        header = ("Acme's Binary Data File\r\n" + "Please don't modify manually any byte, otherwise it's possible "
                + "to lose data!\r\n").getBytes();
        fileKind = 15;
    }

    /**
     * 是否可更新
     */
    protected boolean canUpdate() throws SQLException {
        // The answer comes from the store, so a table is updatable only when its store reports a
        // descriptor.
        return getStore().hasDescriptor();
    }

    /**
     * Returns a TextCursor for mapped tables and otherwise a BinaryTableFile bound to the opened
     * store; whatever was acquired before a failure is released before the exception propagates.
     */
    protected static AbstractTable3 openTable(RecordList manager, AbstractFile file, CsvFormat csv_,
            TextConnection conn, ColumnMeta meta, int open2mode, int mode, FileOptions option, int fileLockResolution,
            boolean s) throws SQLException {
        Object target = TextTableStore.openTable(mode, file, csv_, conn, open2mode, option);
        // The opened store may be a MappedTextTable, which is served through a TextCursor instead of
        // this class.
        if (target instanceof MappedTextTable) {
            return new TextCursor(meta, (MappedTextTable) target, open2mode, option);
        }
        // If construction fails, the store opened above is unlocked with the same open mode, since
        // no cursor owns it yet.
        BinaryTableFile tab;
        try {
            tab = new BinaryTableFile(manager, file, csv_, meta, open2mode, mode, option, fileLockResolution, s);
        } catch (SQLException ex) {
            ((TextTableStore) target).unlock(open2mode, -1);
            throw ex;
        }
        try {
            // The store is registered with the context before initTable, which depends on it being
            // there; from here on a failure is handled by closing the whole cursor instead of
            // unlocking the store directly.
            tab.context.register((TextTableStore) target);
            initTable(tab, (TextTableStore) target, fileLockResolution, open2mode, mode, option, s);
            return tab;
        } catch (SQLException ex) {
            StatementSupport.closeCursor(tab, -1);
            throw ex;
        }
    }

    /**
     * Builds the row-access base on a new table handler named after the file's base name; the
     * remaining arguments are not used here.
     */
    private BinaryTableFile(RecordList manager, AbstractFile file, CsvFormat csv, ColumnMeta meta,
            int open2mode, int mode, FileOptions tools, int fileLockResolution, boolean s) throws SQLException {
        super(TextConnection.createTableHandler(manager, file.getBaseName(), meta, open2mode, tools), meta.getTable());
    }

    protected BinaryTableFile(ScrollableResult source, String mainTableName, int mode, int oldOpenMode,
            FileOptions tools, int fileLockResolution, boolean s) throws SQLException {
        super(source, mainTableName);
        // Relies on context already holding a TextTableStore, since initTable is given getStore().
        open = false;
        try {
            // On failure the partly built cursor is closed and the exception rethrown, so the
            // caller never receives a half-initialized object.
            initTable(this, getStore(), fileLockResolution, mode, oldOpenMode, tools, s);
        } catch (SQLException ex) {
            StatementSupport.closeCursor(this, -1);
            throw ex;
        }
    }

    private static final void initTable(BinaryTableFile tab, TextTableStore source, int fileLockResolution, int mode,
            int oldOpenMode, FileOptions tools, boolean s) throws SQLException {
        // Loading completes before getRecordCount so cachedColumns gets one slot per record.
        source.awaitLoad(tools);
        // The mode upgrade and index preparation both come before the row buffer is borrowed at
        // the end; the s flag goes only to prepareIndexes.
        source.upgradeAccessMode(mode);
        source.prepareIndexes(s, tools);
        tab.cachedColumns = new IndexKey[source.getRecordCount()];
        // The borrowed buffer becomes cursor, which isRecordAccepted later hands to the store
        // together with its position.
        tab.cursor = source.borrowRowBuffer(tab.context, fileLockResolution);
    }

    protected TextTableStore getStore() throws SQLException {
        // Casts whatever the context holds, so callers need a TextTableStore to have been
        // registered first, as openTable and initTable arrange.
        return (TextTableStore) context.getTable();
    }

    public boolean isRecordAccepted() throws SQLException {
        // The store applies its filter to the row at the cursor's current position.
        return getStore().checkFilter(cursor, cursor.position);
    }

    /**
     * Turns a list of ColumnInfo into a CsvTableState whose columns each know their index and byte
     * offset, with recordSize left at the sum of all column lengths.
     */
    protected static CsvTableState buildColumns(FormatOptions tools, CsvFormat csv, ObjectList columns,
            FileOptions asyncReader) throws SQLException {
        CsvTableState tx = new CsvTableState(tools, csv);
        tx.columns = new ColumnValue[columns.size()];
        for (int i = 0; i < columns.size(); i++) {
            ColumnInfo column = (ColumnInfo) columns.get(i);
            tx.columns[i] = new ColumnValue(column, tx, asyncReader.encoding);
            // maxSize receives the column's position and sizeHint the running byte offset; with
            // sizes 4, 10 and 8 the hints are 0, 4 and 14 and recordSize ends at 22.
            tx.columns[i].maxSize = i;
            tx.columns[i].sizeHint = tx.recordSize;
            tx.recordSize += tx.columns[i].getLength();
            // hasLob is set if any column has LOB data; variableLength is set only by LOB columns without
            // it, and later decides whether a LOB file is created.
            tx.hasLob |= tx.columns[i].hasLobData;
            if (!tx.columns[i].hasLobData) {
                tx.variableLength |= tx.columns[i].isLob;
            }
        }
        // A CSV table with no columns gets a null column array and variableLength forced to true.
        if (csv != null && tx.columns.length == 0) {
            tx.columns = null;
            tx.variableLength = true;
        }
        return tx;
    }

    /**
     * Returns the number of files created. This is 0 when the table is skipped or the file already
     * existed, 1 for a new data file, and 2 when a LOB file is added as well. Wildcard names are
     * handed to the index registry and its result is returned instead.
     */
    protected static final int createTable(boolean skipExisting, AbstractFile file, CsvFormat csv_,
            ObjectList columns, int mode, FileOptions tools, TextConnection conn) throws SQLException {
        boolean added = false;
        int c = 0;
        // An existing path is accepted only if it is an uncompressed file or a DataSourceFactory;
        // anything else is reported as a directory.
        if (file.exists()) {
            // 存在同名文件夹
            if (!file.isUncompressedFile() && !(file instanceof DataSourceFactory)) {
                throw SQLState.SQLException("Failed to create table "
                        + file + " because there is a directory with the same name.", 245760);
            }
        } else {
            added = true;
        }
        // Column state is built before any lock is taken, so a wildcard name returns without
        // touching the lock pool.
        CsvTableState txt = buildColumns(conn.getSettings(), csv_, columns, tools);
        if (TableRegistry.hasWildcard(file.getFullName())) {
            return conn.indexRegistry.addTable(skipExisting, file.getFullName(), txt);
        }
        String filePath = TextTableStore.buildKey(file, mode);
        // With skipExisting, a table already known to the registry or holding an entry in the lock
        // pool is left alone and 0 is returned.
        if (skipExisting &&
                (conn.indexRegistry.getObject(filePath) != null || TextTableStore.sharedLockPool().hasEntry(filePath))) {
            return 0;
        }
        boolean locked = false;
        try {
            // Waits up to the timeout for the table lock; failing to get it aborts with an
            // exception.
            if (!TextTableStore.sharedLockPool().putPlaceholder(filePath, tools.timeout)) {
                throw SQLState.SQLException("Failed to define a table view " + file + " because "
                        + "its relative table is open.", 245760);
            }
            locked = true;
            // Only a newly added file is initialized and written; for an existing file the lock is
            // still taken and released and the state is still registered.
            if (added) {
                byte[] buffer = null;
                if (csv_ == null) {
                    // 非CSV格式: 表结构写入二进制文件头
                    buffer = buildHeaderBytes(columns, tools);
                    // headerSize is where rows begin, which is the full length of the binary
                    // header.
                    txt.headerSize = buffer.length;
                }
                // The file is initialized with the header bytes for binary tables and with null
                // for CSV tables.
                FileFactory.initialize(file, buffer, mode, tools);

                // 将表头写入文件
                AbstractDataFile accessor = FileFactory.open(file, 1, mode, tools);
                try {

                // Write table structure (CSV header) if necessary
                if (csv_ != null) {
                    int pos = 0;
                    // When columnCount is above zero, the format name is written at offset 0 and
                    // pos moves past it, so the column-name line follows it.
                    if (txt.format.columnCount > 0) {
                        byte[] at = ValueConverter.toBytes(txt.format.name, tools.encoding);
                        accessor.writeAt(0, at);
                        pos += at.length;
                    }
                    if (txt.format.hasHeader) {
                        StringBuffer names = new StringBuffer();
                        // Names are joined with the decoded separator, and the end-of-line bytes
                        // are appended after the last name, each byte mapped to the char with that
                        // code; columns a and b with a comma separator and CR LF give "a,b\r\n".
                        for (int j = 0; j < txt.columns.length; j++) {
                            names.append(txt.columns[j].getColumnName());
                            if (j == columns.size() - 1) {
                                if (txt.format.eolBytes != null) {
                                    for (int k = 0; k < txt.format.eolBytes.length; k++) {
                                        names.append((char) (txt.format.eolBytes[k] & 0xFF));
                                    }
                                }
                            } else {
                                names.append(ValueConverter.decodeBytes(txt.format.separatorBytes,
                                        tools.encoding));
                            }
                        }
                        // The joined line is encoded with the options' encoding and written at
                        // pos, after the optional format name.
                        byte[] header = ValueConverter.toBytes(names.toString(), tools.encoding);
                        accessor.writeAt(pos, header);
                    }
                }
                } finally {
                    // The accessor is released even when a write throws.
                    accessor.release();
                    accessor = null;
                }
                ++c;

                // The LOB companion file, started with an empty LobStore header, is created only
                // for non-CSV tables whose state has variableLength set.
                if (txt.variableLength && csv_ == null) {
                    // 创建LOB文件
                    AbstractFile lobFile = file.withExtension("LOB");
                    FileFactory.initialize(lobFile, LobStore.header(0), mode, tools);
                    ++c;
                }
            }
        } finally {
            try {
                // This runs only for a CSV file that already existed, has a header and has
                // columns; any warning moves to the connection and is then cleared on the
                // TextTable.
                if (!added && csv_ != null && csv_.hasHeader && txt.columns != null) {
                    // load header and show warnings
                    AbstractDataFile accessor = null;
                    try {
                        accessor = FileFactory.open(file, 3, mode, tools);
                        // The wrapper replaces the raw accessor in the variable, so the finally
                        // releases the TextTable; if the TextTable constructor throws, the raw
                        // accessor is released instead.
                        accessor = new TextTable(accessor, file, txt, null,
                                3, mode, tools);
                        SQLWarning warning = ((TextTable) accessor).getWarning();
                        if (warning != null) {
                            conn.addWarning(warning);
                            ((TextTable) accessor).clearWarning();
                        }
                    } finally {
                        if (accessor != null) {
                            accessor.release();
                        }
                    }
                }
            } finally {
                // Runs even when an earlier step throws, so a lock taken here is released and the
                // table state registered in every case.
                if (locked) {
                    TextTableStore.sharedLockPool().removePlaceholder(filePath);
                }
                conn.indexRegistry.addObject(skipExisting, filePath, txt);
            }
        }
        return c;
    }

    /**
     * Runs the same existence and skip checks as createTable, but a new file's content is copied
     * from the stream with no header. Returns 1 only when a file was created and 0 otherwise.
     */
    protected static final int createTableFromStream(boolean skipExisting, AbstractFile file, InputStream input_,
            int mode, FileOptions tools, TextConnection conn) throws SQLException {
        boolean added = false;
        if (file.exists()) {
            // 存在同名文件夹
            if (!file.isUncompressedFile() && !(file instanceof DataSourceFactory)) {
                throw SQLState.SQLException("Failed to create table "
                        + file + " because there is a directory with the same name.", 245760);
            }
        } else {
            added = true;
        }
        String filePath = TextTableStore.buildKey(file, mode);
        if (skipExisting &&
                (conn.indexRegistry.getObject(filePath) != null || TextTableStore.sharedLockPool().hasEntry(filePath))) {
            return 0;
        }
        // A failed placeholder throws before the try block, so the finally only ever removes a
        // placeholder that was actually placed.
        if (!TextTableStore.sharedLockPool().putPlaceholder(filePath, tools.timeout)) {
            throw SQLState.SQLException("Failed to define a table view " + file + " because "
                    + "its relative table is open.", 245760);
        }
        try {
            boolean c = false;
            if (added) {
                FileFactory.initialize(file, null, mode, tools);

                // 将流内容写入文件
                AbstractDataFile accessor = FileFactory.open(file, 1, mode, tools);
                try {
                    // The whole stream is written into the new file starting at offset 0.
                    accessor.writeStream(0, input_);
                } finally {
                    accessor.release();
                    accessor = null;
                }
                c = true;
            }
            return c ? 1 : 0;
        } finally {
            TextTableStore.sharedLockPool().removePlaceholder(filePath);
        }
    }

    /**
     * Returns the number of files deleted: the data file plus any existing LOB or CSL file, CSI
     * descriptor, listed child tables and index files. A missing file returns 0 only when tryout
     * is set.
     */
    protected static final int dropTable(boolean tryout, AbstractFile file, CsvFormat csvFormat_,
            TextConnection connection, int havingAccessMode, FileOptions props) throws SQLException {
        if (!file.exists()) {
            if (tryout) {
                return 0;
            }
            throw SQLState.SQLException("Failed to drop table "
                    + file + " because it doesn't exist.", 212992);
        }
        if (!file.isUncompressedFile()) {
            throw SQLState.SQLException("Failed to drop table "
                    + file + " because it is a directory, not a file.", 212992);
        }
        // drop the table
        TextTableStore store = null;
        ObjectList files = new ObjectList(5);
        try {
            // Opening the store with mode 1 comes first; if it throws, nothing is deleted, and if
            // it succeeds the store is unlocked before any delete runs.
            store = (TextTableStore) TextTableStore.openTable(havingAccessMode, file, csvFormat_,
                    connection, 1, props);
            boolean csv = csvFormat_ != null;
            files.add(file);
            // CSV tables keep their LOB data under the CSL extension and other tables under LOB; a
            // file is listed only when it exists.
            AbstractFile lob = file.withExtension(csv ? "CSL" : "LOB");
            if (lob.isUncompressedFile()) {
                files.add(lob);
            }
            if (csv) {
                AbstractFile desc = file.withExtension("CSI");
                if (desc.isUncompressedFile()) {
                    files.add(desc);
                }
            }
            // deleteIndex is true here, so the named index file is listed for deletion as well.
            addCompanionFiles(files, file, csv, havingAccessMode, props, true);
        } finally {
            if (store != null) {
                store.unlock(1, -1);
                store = null;
            }
        }
        // The delete results are not checked; the count returned is the number of files listed.
        for (int index = 0; index < files.size(); ++index) {
            ((AbstractFile) files.get(index)).delete();
        }
        return files.size();
    }

    /**
     * Opens the store with mode 1, waits for loading, prepares indexes and then has the store pack
     * its rows, returning the store's result; tryout only turns a missing file into a return of 0.
     */
    protected static final int packTable(boolean tryout, AbstractFile file, CsvFormat csvFormat_,
            TextConnection connection, int havingAccessMode, FileOptions props, String kind) throws SQLException {
        if (!file.exists()) {
            if (tryout) {
                return 0;
            }
            throw SQLState.SQLException("Failed to pack table "
                    + file + " because it doesn't exist.", 212992);
        }
        if (!file.isUncompressedFile()) {
            throw SQLState.SQLException("Failed to pack table "
                    + file + " because it is a directory, not a file.",
                    212992);
        }
        TextTableStore store = null;
        try {
            TextTableStore.buildKey(file, havingAccessMode);
            store = (TextTableStore) TextTableStore.openTable(havingAccessMode, file, csvFormat_,
                    connection, 1, props);
            store.awaitLoad(props);
            store.prepareIndexes(true, props);
            // askLevel is passed both to the fetch block, which is sized from the record count and
            // record size, and to the store's packTable.
            int askLevel = 10;
            CountedFetchBlock answer = new CountedFetchBlock(askLevel, store.getRecordCount(),
                    store.getRecordSize());
            return store.packTable(file.getBaseName(), askLevel, answer, props);
        } finally {
            if (store != null) {
                store.unlock(1, -1);
                store = null;
            }
        }
    }

    /**
     * First adds the files listed in the named index descriptor. Only when that adds no child
     * files does it fall back to TextIndexes.findIndexFile, whose result is added unless it is
     * already present.
     */
    protected static final void addCompanionFiles(ObjectList files, AbstractFile file, boolean oldCSV,
            int havingAccessMode, FileOptions props, boolean deleteIndex) throws SQLException {
        AbstractFile index = TextIndexes.getNamedIndex(file, oldCSV);
        int c = addChildTables(files, index, havingAccessMode, props.encoding);
        if (deleteIndex && index.isUncompressedFile()) {
            files.add(index);
        }
        if (c == 0) {
            index = TextIndexes.findIndexFile(file, oldCSV, havingAccessMode);
            if (index != null && !files.contains(index)) {
                files.add(index);
            }
        }
    }

    /**
     * Reads the descriptor line by line, decodes each line with the given encoding and adds every
     * non-empty name, resolved as a sibling of the descriptor, whose file exists and is not listed
     * yet. Returns the number of files added, or 0 when the descriptor is missing.
     */
    protected static final int addChildTables(ObjectList files, AbstractFile desc,
            int havingAccessMode, String encoding) throws SQLException {
        int c = 0;
        if (desc.isUncompressedFile()) {
            AbstractDataFile accessor = FileFactory.open(desc, 6, havingAccessMode,
                    new FileOptions(0, null, null, null));
            try {
            // read the file line by line and collect the listed sibling files
            int pos = 0;
            CallArgs callArgs = new CallArgs(100);
            int bytesRead;
            // readLineTo returns the count of bytes consumed, which advances pos; a result of 0 or
            // less ends the loop.
            while ((bytesRead = accessor.readLineTo(pos, callArgs)) > 0) {
                pos += bytesRead;
                String str = callArgs.decode(encoding);
                // The buffer is reset after each decode so the next line starts empty.
                callArgs.reset();
                if (str != null && str.length() != 0) {
                    AbstractFile file = desc.getSibling(str);
                    if (file.isUncompressedFile() && !files.contains(file)) {
                        files.add(file);
                        ++c;
                    }
                }
            }
            } finally {
                accessor.release();
                accessor = null;
            }
        }
        return c;
    }

    /**
     * Appends each existing file's full name, encoded and followed by CR LF, to the end of the
     * descriptor, in the line form addChildTables reads. Returns 1 only when bytes were written
     * and the descriptor's old length was above zero.
     */
    protected static final int writeFileNames(ObjectList files, AbstractFile desc,
            int havingAccessMode, String encoding) throws SQLException {
        CallArgs binResult = new CallArgs(100);
        for (int i = 0; i < files.size(); ++i) {
            AbstractFile file = (AbstractFile) files.get(i);
            if (file.isUncompressedFile()) {
                binResult.write(ByteConverter.encode(file.getFullName(), encoding));
                binResult.writeByte((byte) '\r');
                binResult.writeByte((byte) '\n');
            }
        }
        boolean c = false;
        // When none of the files exist, the descriptor is never opened and 0 is returned.
        if (binResult.size() > 0) {
            AbstractDataFile accessor = FileFactory.open(desc, 3, havingAccessMode,
                    new FileOptions(0, null, null, null));
            long pos;
            try {
                pos = accessor.getLength();
                accessor.writeRange(pos, binResult.toByteArray(), 0, binResult.size());
            } finally {
                accessor.release();
                accessor = null;
            }
            if (pos > 0) {
                c = true;
            }
        }
        return c ? 1 : 0;
    }

    protected ObjectList createResult(int indexId, boolean radical, String recordIndex) throws SQLException {
        // recordIndex is ignored; the result is the store's list of index locks for indexId.
        return getStore().getIndexLocks(indexId, radical);
    }

    /**
     * Returns null when the file does not start with the signature and throws when the header
     * fields disagree; otherwise it rebuilds the column state from the serialized descriptions.
     */
    protected static CsvTableState readTableMeta(FormatOptions tools, AbstractFile file, int mode, int fileLockResolution, FileOptions asyncReader)
            throws SQLException {
        AbstractDataFile accessor = FileFactory.open(file, mode, fileLockResolution, asyncReader);
        try {
            byte[] header_ = new byte[header.length];
            accessor.readAt(0, header_);
            if (ArrayUtil.compare(header, 0, header_) != 0) {
                // 不是二进制数据文件
                return null;
            }
            // The buffer sized to the signature is reused to read from offset 128: the kind byte
            // at index 0 and two four-byte ints at indexes 1 and 5.
            accessor.readAt(128, header_);
            int tableOffset = CharUtil.readInt(header_, 1, 4);
            int descLen = CharUtil.readInt(header_, 5, 4);
            // tableOffset must leave room for the 137-byte fixed part, be at least descLen and fit
            // within the file length; for 200 bytes of column data, buildHeaderBytes writes a
            // tableOffset of 337 and a descLen of 200.
            if (header_[0] != fileKind || tableOffset < 128 + 9 || tableOffset < descLen ||
                    accessor.getLength() < tableOffset) {
                throw SQLState.SQLException("Acme doesn't know that kind binary data file.",
                        786689);
            }
            // The buffer is enlarged only when the descriptions are longer than the signature.
            if (header_.length < descLen) {
                header_ = new byte[descLen];
            }
            accessor.readRange(128 + 9, header_, 0, descLen);
            ObjectList columnsRead = ColumnInfo.deserialize(header_, 0, descLen);
            CsvTableState tx = buildColumns(tools, null, columnsRead, asyncReader);
            // Rows begin at tableOffset, so that value becomes headerSize.
            tx.headerSize = tableOffset;
            return tx;
        } finally {
            accessor.release();
        }
    }

    /**
     * Places the signature at 0, the kind at 128, the total header length at 129 and the
     * column-data length at 133, then the serialized columns from 137; the bytes between the end
     * of the signature and offset 128 stay zero.
     */
    private static final byte[] buildHeaderBytes(ObjectList columns_, FileOptions asyncReader) throws SQLException {
        byte[] columns = ColumnInfo.serialize(columns_);
        byte[] header_;
        header_ = new byte[128 + 9 + columns.length];
        ArrayUtil.copyTo(header, header_, 0);
        header_[128] = fileKind;
        CharUtil.writeInt(header_.length, header_, 128 + 1, 4);
        CharUtil.writeInt(columns.length, header_, 128 + 5, 4);
        ArrayUtil.copyInto(columns, header_, 128 + 9, columns.length);
        return header_;
    }
}
