/*
 * Opens, defines, imports and packs file-backed text tables, and presents an open one as a cursor
 * result set. open gets a possibly shared table object from TextTable.openTable. Large-file tables
 * get a FileRowCursor; others are wrapped here and prepared by initializing, resizing, checking
 * indexes and fetching the cursor. defineView and importStream create files while holding a
 * shared-cache lock on the client-prefixed path key, and buildDescriptor derives the fixed record
 * layout that defineView caches on the connection. The binary helpers use a 137-byte header: fixed
 * text at 0, a kind byte at 128, total header size at 129, serialized-column length at 133, then
 * the columns.
 */
package com.valsalia.sql.text;

import com.dorlafen.global.ArrayUtil;
import com.dorlafen.global.ByteUtil;
import com.dorlafen.global.ErrorFactory;
import com.dorlafen.global.ObjectArrayList;
import com.dorlafen.global.ObjectListBase;
import com.valsalia.util.TextUtil;
import com.valsalia.sql.StatementInfo;
import com.valsalia.sql.AbstractTable;
import com.valsalia.sql.AbstractTableAccess;
import com.valsalia.sql.ConnectionUtil;
import com.valsalia.sql.CursorResultSet;
import com.valsalia.sql.FileSetResource;
import com.valsalia.sql.FormatSettings;
import com.valsalia.sql.LongColumn;
import com.valsalia.sql.BlockTableAccess;
import com.valsalia.sql.SqlType;
import com.valsalia.sql.TableRegistry;
import com.valsalia.sql.Transaction;
import com.valsalia.storage.RemoteEntry;
import com.valsalia.storage.PositionedStorage;
import com.valsalia.storage.ByteFactory;
import com.valsalia.storage.FtpFile;
import com.valsalia.storage.StorageConfig;
import com.valsalia.storage.StorageFactory;
import com.valsalia.storage.VfsEntry;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.sql.SQLException;
import java.sql.SQLWarning;

//This implements the ResultSet interface for a table.
class TableViewLoader extends CursorResultSet {
    /**
     * Fixed text at offset 0 of a binary table file. readBinaryDescriptor compares exactly this
     * many leading bytes and returns null on any difference, so changing it stops existing files
     * from being read as binary.
     */
    private static final byte[] BINARY_HEADER = ("Acme's Binary Data File\r\n" +
            "Please don't modify manually any byte, otherwise it's possible to lose data!\r\n").getBytes();
    /**
     * Kind byte stored at offset 128. With KIND_STUFFED each record gets one extra marker byte;
     * KIND_PLAIN adds none.
     */
    private static final byte KIND_PLAIN = 15;
    protected static final byte KIND_STUFFED = 16;
    ////////////////////////////////////////////////////////////////////////////////////////////////

    /**
     * Opens a table and returns a result set for it.
     */
    protected static AbstractTable open(Transaction access, VfsEntry url,
                                        CursorOptions sm, TextDatabase connection, StatementInfo mode, int clientId,
                                        int flags, StorageConfig config, int timeoutSeconds, boolean throwError) throws
            SQLException {
        // The returned object may be a LargeFileTable or a TextTable; it can come from a cache
        // shared across connections, so each path below must release it for this client on
        // failure.
        Object tableSession = TextTable.openTable(flags, url, sm, connection, clientId, config);

        if (tableSession instanceof LargeFileTable) {
            return new FileRowCursor(mode, (LargeFileTable) tableSession, clientId, config);
        }

        TableViewLoader rString = null;

        // If the result set cannot be built, the table obtained above is released for this client
        // before the error is rethrown, so a failed open does not leave it held.
        try {
            rString = new TableViewLoader(access, url, mode, clientId, config);
        } catch (SQLException se) {
            ((TextTable) tableSession).release(clientId, -1);
            throw se;
        }

        try {
            // The table is bound to the result set's database first. From then on, cleanup goes
            // through ConnectionUtil.release on the result set, not through the table directly.
            rString.database.bindTable((TextTable) tableSession);
            prepareView(rString, (TextTable) tableSession, timeoutSeconds, clientId,
                    flags, config, throwError);
        } catch (SQLException se) {
            ConnectionUtil.release(rString, -1);
            throw se;
        }

        return rString;
    }

    private TableViewLoader(Transaction access, VfsEntry url,
                            StatementInfo mode, int clientId, StorageConfig config)
            throws SQLException {
        // The record set comes from TextDatabase for the file's base name. readOnly is cleared,
        // but isUpdatable still depends on the table being linked.
        super(TextDatabase.newRecordSet(access, url.getBaseName(), mode,
                clientId, config), mode.getSql());
        readOnly = false;
    }

    /**
     * Wraps an existing BlockTableAccess, prepares the table it holds, and releases itself if
     * preparation throws.
     */
    protected TableViewLoader(BlockTableAccess value, StatementInfo mode, int clientId,
                              int flags, StorageConfig config, int timeoutSeconds, boolean throwError)
            throws SQLException {
        super(value, mode.getSql());
        readOnly = false;

        try {
            prepareView(this, getSession(), timeoutSeconds, clientId, flags,
                    config, throwError);
        } catch (SQLException se) {
            ConnectionUtil.release(this, -1);
            throw se;
        }
    }

    private static final void prepareView(TableViewLoader pString,
                                          TextTable value, int timeoutSeconds, int clientId, int flag2,
                                          StorageConfig config, boolean throwError) throws SQLException {
        // Steps run in this order: initialize for the client, resize, check indexes (throwError is
        // passed through), and only then fetch the cursor within timeoutSeconds.
        value.initialize(clientId, config);
        value.resize(clientId);
        value.ensureIndexes(throwError, clientId, config);
        pString.fetchCursor(timeoutSeconds);
    }

    protected TextTable getSession() throws SQLException {
        // The database's handle is cast to TextTable; any other handle type raises
        // ClassCastException.
        return (TextTable) database.getTableHandle();
    }

    /**
     * @return true, if it's possible to update this record set.
     */
    @Override
    protected boolean isUpdatable() throws SQLException {
        return getSession().isLinked();
    }
////////////////////////////////////////////////////////////////////////////////////////////////

    static final protected TableDescriptor buildDescriptor(FormatSettings formatSettings, CursorOptions cursorOptions,
                                                           ObjectListBase columns, StorageConfig config) throws SQLException {
        // Columns are laid out back to back. Each column's precision2 gets its start offset and
        // recordSize keeps the running total: precisions 10, 4, 2 give offsets 0, 10, 14 and
        // recordSize 16. hasLob is set by any lob column; needsLob is set by any non-lob column
        // whose isSpecialKind is true.
        TableDescriptor tableDescriptor = new TableDescriptor(formatSettings, cursorOptions);
        tableDescriptor.columnCount = columns.getSize();
        tableDescriptor.columns = new PaddedColumn[tableDescriptor.columnCount];
        for (int n = 0; n < columns.getSize(); n++) {
            SqlType columnMeta = (SqlType) columns.getElement(n);
            tableDescriptor.columns[n] = new PaddedColumn(columnMeta, tableDescriptor, config.charset);
            tableDescriptor.columns[n].setOrdinal(n);
            tableDescriptor.columns[n].precision2 = tableDescriptor.recordSize;
            tableDescriptor.recordSize += tableDescriptor.columns[n].getPrecision();
            tableDescriptor.hasLob |= tableDescriptor.columns[n].lob;
            if (!tableDescriptor.columns[n].lob) {
                tableDescriptor.needsLob |= (tableDescriptor.columns[n].isSpecialKind());
            }
        }

        // With cursor options and no columns, columns becomes null and needsLob is forced on.
        // Otherwise, cursor options or any lob column reserve one marker byte per record, so 16
        // becomes 17.
        if (cursorOptions != null && tableDescriptor.columns.length == 0) {
            tableDescriptor.columns = null;
            tableDescriptor.needsLob = true;
        } else if (cursorOptions != null || tableDescriptor.hasLob) {
            tableDescriptor.hasMarker = true;
            tableDescriptor.recordSize++;
        }

        return tableDescriptor;
    }

    /**
     * Defines a new table and/or schema for this table.
     * @return the number of created files
     */
    protected static final int defineView(boolean reuseExisting, boolean createFile, VfsEntry content,
                                          CursorOptions sm, TextDatabase connection, ObjectListBase sString, int
                                                  clientId, StorageConfig config) throws SQLException {
        // Returns the number of files created: 0 when a cached or shared descriptor makes creation
        // unnecessary or the file already exists, 1 for a new table file, 2 when a "lob" companion
        // is also written.
        TableDescriptor tableDescriptor = buildDescriptor(connection.getFormatSettings(), sm, sString, config);

        int ret = 0;

        // A wildcard path is handed whole to textHelper.addTable, and nothing is written here.
        if (TableRegistry.hasWildcard(content.getRawPath())) {
            //Defines meta tables with wildcard in table path.
            return connection.textHelper.addTable(reuseExisting, content.getRawPath(), tableDescriptor);
        } else {
            String key = TextTable.prefixWithChar(content, clientId);
            TableDescriptor cached = (TableDescriptor) connection.textHelper.getCached(key);
            // With reuseExisting, any cached descriptor is kept even if it differs; without it,
            // only an equal one skips creation.
            if (cached != null && (reuseExisting || tableDescriptor.equals(cached))) {
                // We do not create anything here.
                return ret;
            }

            // Search the shared cache first.
            if (TextTable.getSharedCache().contains(key)) {
                if (reuseExisting) {
                    return ret;
                }

                // The shared entry may be an open TextTable, a LargeFileTable or a bare
                // descriptor. The first two are reduced to their descriptor before comparing, and
                // an equal one is copied into the connection's cache.
                Object obj = TextTable.getSharedCache().get(key);

                if (obj instanceof TextTable) {
                    obj = ((TextTable) obj).tableDef2;
                } else if (obj instanceof LargeFileTable) {
                    obj = ((LargeFileTable) obj).tableState;
                }

                if ((obj instanceof TableDescriptor) && tableDescriptor.equals(obj)) {
                    connection.textHelper.putCached(reuseExisting, key, tableDescriptor);
                    return ret;
                }
            }

            // By default, we still need to create a table.
            boolean needTableCreated = true;

            // A bufferSize under 120000 is raised to that floor before it is passed to tryLock:
            // 8192 becomes 120000, while 500000 stays.
            int packSize = config.bufferSize;
            if (packSize < 120000) {
                packSize = 120000;
            }

            // tryLock fails while the table is open elsewhere. Everything up to the finally runs
            // under this lock, and the finally always unlocks.
            if (!TextTable.getSharedCache().tryLock(key, packSize)) {
                throw ErrorFactory.create("Failed to define a table view " + content +
                        " because its relative table is open.", 245760);
            }

            try {
                // An existing file is rewritten only when createFile is set. An FtpFile of type 5
                // is recreated if createFile is set or its length is negative; other FtpFile types
                // are left alone. Any other non-file entry aborts.
                if (content.isPlain()) {
                    if (content.isFileLike()) {
                        if (!createFile) {
                            needTableCreated = false;
                        }
                    } else {
                        if (content instanceof FtpFile) {
                            if (((FtpFile) content).getType() == 5) {
                                needTableCreated = createFile || content.getLength() < 0;
                            } else {
                                needTableCreated = false;
                            }
                        } else {
                            throw ErrorFactory.create("Failed to create table " + content +
                                    " because there is a directory with the same name.", 245760);
                        }
                    }
                }

                if (needTableCreated) {
                    // Just clear it up first.
                    StorageFactory.writeAll(content, null, clientId, config);
                    //Creates a new file on the disk.
                    PositionedStorage od = StorageFactory.openWithDefaultBuffer(content, 0, clientId, config);

                    if (sm != null) {
                        int w = 0;
                        // The comment text is written only when commentIndex > 0, and w advances
                        // past it so the header line starts right after.
                        if (sm.commentIndex > 0) {
                            byte[] data = TextUtil.getBytes(sm.comment, config.charset);
                            od.writeFully(0, data);
                            w += data.length;
                        }

                        // The header line joins column names with the separator, adding none after
                        // the last and none at all when the separator is null. Columns A, B, C
                        // with "," give "A,B,C" followed by eol encoded in the charset.
                        if (sm.header) {
                            StringBuffer sb = new StringBuffer();
                            if (tableDescriptor.columns != null) {
                                for (int n = 0; n < tableDescriptor.columns.length; n++) {
                                    sb.append(tableDescriptor.columns[n].getText());

                                    if ((n != (tableDescriptor.columns.length - 1)) &&
                                            (sm.separator != null)) {
                                        sb.append(sm.separator);
                                    }
                                }
                            }

                            sb.append(TextUtil.formatString(sm.eol, config.charset));
                            od.writeFully(w, TextUtil.getBytes(sb.toString(), config.charset));
                        }
                    }

                    od.close();
                    od = null;

                    // A "lob" companion holding an int 0 is written only for a native layout (sm
                    // null) that needs lob and is not remote. Each file written adds one to ret.
                    if (tableDescriptor.needsLob && (sm == null)) {
                        if (!(content instanceof RemoteEntry)) {
                            StorageFactory.writeAll(content.withExtension("lob"),
                                    ByteFactory.fromInt(0), clientId, config);
                            ret++;
                        }
                    }

                    ret++; //ret: affectedRows.
                } //end needCreateInitialTable
            } finally {
                // A descriptor with no options, or with cacheable options, is handed to the shared
                // cache on unlock; otherwise the key is only unlocked.
                if (tableDescriptor != null && (tableDescriptor.options == null || tableDescriptor.options.cacheable)) {
                    TextTable.getSharedCache().unlock(key, tableDescriptor);
                } else {
                    TextTable.getSharedCache().unlock(key);
                }

                // The check below runs only for a file that was not recreated. It applies with
                // cursor options when a header is expected and columns exist, or for a native
                // layout at data offset 0 whose last column is the two-byte "_StuffedColumn"
                // holding CR LF.
                try {
                    // For an existing file, check its header and line separator.
                    if (!needTableCreated &&
                            (((sm != null) && sm.header && (tableDescriptor.columns != null)) ||
                            ((sm == null) && (tableDescriptor.dataStart == 0) &&
                                    tableDescriptor.columns[tableDescriptor.columns.length -
                                            1].getText().equals("_StuffedColumn") &&
                                    (tableDescriptor.columns[tableDescriptor.columns.length -
                                    1].getPrecision() == 2) &&
                                    (tableDescriptor.columns[tableDescriptor.columns.length -
                                    1].value != null) &&
                                    (tableDescriptor.columns[tableDescriptor.columns.length - 1].value[0] ==
                                         '\r') &&
                                    (tableDescriptor.columns[tableDescriptor.columns.length - 1].value[1] ==
                                         '\n')))) {
                        //Here we need to know what kind of line separator we're using.
                        PositionedStorage od = null;

                        try {
                            // With cursor options, wrapping the file in TextDataFile reads it
                            // against the descriptor. Any warnings it raises are moved to the
                            // connection and then cleared.
                            od = StorageFactory.openWithDefaultBuffer(content, 3, clientId, config);

                            if (sm != null) {
                                od = new TextDataFile(od, content, tableDescriptor, null, 3,
                                        clientId, config, true);

                                SQLWarning warning = ((TextDataFile) od).getWarnings();

                                if (warning != null) {
                                    connection.addWarning(warning);
                                    ((TextDataFile) od).clearWarnings();
                                }
                            } else if (od.getSize() - 1 > tableDescriptor.recordSize) {
                                // When the file is longer than recordSize + 1 bytes, the last two
                                // bytes of the first record are read. If the second is not LF, the
                                // line ending shrinks to the single byte found first, and
                                // recordSize drops by one. In a CR-only file, buffer[0] is that
                                // CR.
                                byte[] buffer = new byte[2];
                                od.readAt(tableDescriptor.dataStart + tableDescriptor.recordSize - 2, buffer);

                                if ((buffer[1] != '\n') &&
                                        ((buffer[0] != '\r') || (buffer[0] != '\n'))) {
                                    tableDescriptor.columns[tableDescriptor.columns.length - 1].setPrecision(1);
                                    tableDescriptor.columns[tableDescriptor.columns.length - 1].value = new byte[] {
                                            buffer[0]
                                        };
                                    tableDescriptor.recordSize--;
                                }
                            }
                        } finally {
                            if (od != null) {
                                od.close();
                                od = null;
                            }
                        }
                    }
                } finally {
                    // Runs whether or not the check succeeded, so the descriptor is cached on the
                    // connection with any adjusted line ending.
                    connection.textHelper.putCached(reuseExisting, key, tableDescriptor);
                }
            }

            return ret;
        }
    }

    /**
     * Directly writes an input stream to a file.
     * @param content A url.
     * @param stream A stream containing all data for a table.
     * @return 1 for success. Otherwise the table maybe exists.
     */
    protected static final int importStream(boolean replace, VfsEntry content,
                                            TextDatabase connection, InputStream stream, int clientId,
                                            StorageConfig config) throws SQLException {
        // Returns 0 without writing when replace is set and the table is cached or open, or when a
        // file already exists; returns 1 after writing the stream to a new file.
        String key = TextTable.prefixWithChar(content, clientId);

        // Already have a table opened in editing.
        if (replace &&
                ((connection.textHelper.getCached(key) != null) ||
                TextTable.getSharedCache().contains(key))) {
            return 0;
        }

        int packSize = config.bufferSize;
        if (packSize < 120000) {
            packSize = 120000;
        }

        // Uses the same 120000-byte floor and shared-cache lock as defineView, but unlocks without
        // a descriptor, so nothing is cached.
        if (!TextTable.getSharedCache().tryLock(key, packSize)) {
            throw ErrorFactory.create("Failed to define a table view " + content + " because its relative table is open.",
                245760);
        }

        try {
            int ret = 0;
            boolean createFile = true;

            if (content.isPlain()) {
                if (content.isFileLike()) {
                    createFile = false;
                } else {
                    if (content instanceof FtpFile) {
                        if (((FtpFile) content).getType() != 5) {
                            createFile = false;
                        }
                    } else {
                        throw ErrorFactory.create("Failed to create table " + content + " because there is a directory with the same name.", 245760);
                    }
                }
            }

            // The stream is copied from offset 0, and the file is closed even if the copy throws.
            if (createFile) {
                StorageFactory.writeAll(content, null, clientId, config);
                //Creates a new file on the disk.
                PositionedStorage od = StorageFactory.openWithDefaultBuffer(content, 0, clientId, config);

                try {
                    od.writeStream(0, stream);
                } finally{
                    od.close();
                    od = null;
                }

                ret = 1;
            }

            return ret;
        } finally {
            TextTable.getSharedCache().unlock(key); 
        }
    }

    protected static final int packTable(boolean ignoreError, VfsEntry content,
                                         CursorOptions sm, TextDatabase connection, int flags, StorageConfig config, String splitKey)
            throws SQLException {
        // A missing entry returns 0 when ignoreError is set and raises otherwise. A directory
        // raises in every case.
        if (!content.isPlain()) {
            if (ignoreError) {
                return 0;
            }

            throw ErrorFactory.create("Failed to pack table " + content + " because it doesn't exist.", 212992);
        }

        if (!content.isFileLike()) {
            throw ErrorFactory.create("Failed to pack table " + content + " because it is a directory, not a file.", 212992);
        }

        int ret = 0;
        TextTable textTable = null;
        // Packing runs as client 1, and that client's hold on the table is released in the finally
        // even when packing fails.
        int clientId = 1;

        try {
            TextTable.prefixWithChar(content, flags);
            textTable = (TextTable) TextTable.openTable(flags, content, sm, connection, clientId, config);
            textTable.initialize(clientId, config);
            textTable.ensureIndexes(true, clientId, config);
            // The LongColumn is sized from the table's column count and record size. ret is
            // whatever textTable.packTable reports.
            LongColumn longColumn = new LongColumn(1,
                    textTable.getColumnCount((AbstractTableAccess) null), textTable.getRecordSize());

            ret = textTable.packTable(content.getBaseName(), longColumn, clientId, config);
        } finally {
            if (textTable != null) {
                textTable.release(clientId, -1);
                textTable = null;
            }
        }

        return ret;
    }

    /**
     * Adds the tns file of a table, or its tnx file if no tns entry was read, to the list.
     */
    protected static final void applyTnsFiles(ObjectListBase list, VfsEntry content, int clientId,
                                              StorageConfig config, boolean close) throws SQLException {
        // Entries are read from the "tns" file into the list, and with close the file itself is
        // appended after them. If that file is missing or yields no entries, the "tnx" file is
        // added instead, unless the list already holds it.
        VfsEntry fileSet = content.withExtension("tns");
        int count = 0;

        if (fileSet.isFileLike()) {
            count = FileSetResource.readEntries(list, fileSet, clientId, config.charset);

            if (close) {
                list.add(fileSet);
            }
        }

        if (count == 0) {
            //Let's search tnx settings, instead.
            fileSet = content.withExtension("tnx");

            if (fileSet.isFileLike() && !list.contains(fileSet)) {
                list.add(fileSet);
            }
        }
    }

    @Override
    protected ObjectArrayList createList(int timeoutSeconds, boolean ascending, String collation)
            throws SQLException {
        // Index values come from the table in the requested order; collation is not used here.
        return getSession().getIndexValues(timeoutSeconds, ascending);
    }

    //////////////////////////////////////////////////////////////////////////////////////////////
    // The following is for a binary file.
    protected static TableDescriptor readBinaryDescriptor(FormatSettings formatSettings, VfsEntry source, int flags, int clientId, StorageConfig config) throws SQLException {
        // Returns null when the leading bytes differ from BINARY_HEADER, so a caller can fall back
        // to treating the file as text.
        PositionedStorage file = StorageFactory.openWithDefaultBuffer(source, flags, clientId, config);

        try {
            byte[] buffer = new byte[BINARY_HEADER.length];
            file.readAt(0, buffer);

            if (ArrayUtil.compareRange(BINARY_HEADER, 0, buffer) != 0) {
                return null;
            }

            // The buffer is reused to read the fields at 128: the kind byte, header size and
            // descriptor length. The kind must be known, the header at least 137 bytes and no
            // smaller than dataSize, and the file at least header size long.
            file.readAt(128, buffer);
            byte type = buffer[0];
            int headerSize = ByteUtil.readInt(buffer, 1, 4);
            int dataSize = ByteUtil.readInt(buffer, 5, 4);

            if ((type != KIND_PLAIN && type != KIND_STUFFED) || (headerSize < 137) || (headerSize < dataSize) || file.getSize() < headerSize) {
                throw ErrorFactory.create("Acme doesn't know that kind binary data file.", 786689);
            }

            // The buffer grows only when dataSize exceeds the header text length. The serialized
            // columns are read from offset 137.
            if (buffer.length < dataSize) {
                buffer = new byte[dataSize];
            }

            file.readAt(137, buffer, 0, dataSize);

            TableDescriptor ret = buildDescriptor(formatSettings, null, deserializeList(buffer, 0, dataSize), config);

            // Records start right after the header, and a stuffed kind adds the marker byte to
            // each record.
            ret.dataStart = headerSize;

            if (type == KIND_STUFFED) {
                ret.hasMarker = true;
                ret.recordSize++;
            }

            return ret;
        } finally {
            file.close();
            file = null;
        }
    }

    /**
     * Reads an int count, then that many SqlType objects, from buffer[p, p + quoteLength). IO and
     * class errors both become the same "Invalid data" SQLException.
     */
    private static ObjectListBase deserializeList(byte[] buffer, int p, int quoteLength) throws SQLException {
        ObjectArrayList ret = new ObjectArrayList();

        try {
            ByteArrayInputStream bis = new ByteArrayInputStream(buffer, p, quoteLength);
            ObjectInputStream ois = new ObjectInputStream(bis);
            // The columns and their default values are the driver's own classes and JDK values only.
            ois.setObjectInputFilter(java.io.ObjectInputFilter.Config.createFilter("com.valsalia.**;com.dorlafen.**;java.lang.*;java.math.*;java.util.*;java.sql.*;java.time.*;!*"));
            int size = ois.readInt();

            for (int n = 0; n < size; n++) {
                // A class outside the filter's list makes readObject throw InvalidClassException,
                // an IOException, so it is reported as Invalid data.
                ret.add((SqlType) ois.readObject());
            }

            return ret;
        } catch (IOException e) {
            throw ErrorFactory.create("Invalid data", e, 139264);
        } catch (ClassNotFoundException e2) {
            throw ErrorFactory.create("Invalid data", e2, 139264);
        }
    }

    /**
     * Writes the count and then each element, the format deserializeList reads. 2048 is only the
     * initial buffer capacity.
     */
    private static byte[] serialize(ObjectListBase value) throws SQLException {
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream(2048);
            ObjectOutputStream oos = new ObjectOutputStream(bos);
            oos.writeInt(value.getSize());

            for (int n = 0; n < value.getSize(); n++) {
                oos.writeObject(value.getElement(n));
            }

            oos.flush();
            return bos.toByteArray();
        } catch (IOException e) {
            throw ErrorFactory.create("Invalid data", e, 139264);
        }
    }

    /**
     * For a 300-byte serialized list, ret is 437 bytes: header text at 0, KIND_STUFFED at 128, 437
     * at 129, 300 at 133, list from 137. Bytes between the text and 128 stay zero.
     */
    private static final byte[] encodeBinaryFile(ObjectListBase columns,
                                                 StorageConfig config) throws SQLException {
        byte[] descriptor = serialize(columns);
        byte[] ret = new byte[137 + descriptor.length];
        ArrayUtil.copy(BINARY_HEADER, ret, 0);
        ret[128] = KIND_STUFFED;
        ByteUtil.writeInt(ret.length, ret, 129, 4);
        ByteUtil.writeInt(descriptor.length, ret, 133, 4);
        ArrayUtil.copyRange(descriptor, ret, 137,
                descriptor.length);

        return ret;
    }

    @Override
    public Object[] fetchRow(int clientId, String expression)
            throws SQLException {
        // Builds one value per column with fetch, using the same clientId and expression for each.
        Object[] ret = new Object[getColumnCount()];

        for (int n = 0; n < ret.length; n++) {
            ret[n] = fetch(columnAt(n), clientId, expression);
        }

        return ret;
    }
}
