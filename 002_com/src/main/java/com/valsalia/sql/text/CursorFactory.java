package com.valsalia.sql.text;

import com.valsalia.collect.ErrorFactory;
import com.valsalia.concurrent.HandleFactory;
import com.valsalia.concurrent.FileNode;
import com.valsalia.concurrent.LocalFile;
import com.valsalia.concurrent.OpenOptions;

import java.sql.SQLException;

/**
 * Creates the cursors of text tables.
 */
final class CursorFactory implements HandleFactory {
    /**
     * Opens a cursor over a table file.
     *
     * @param args
     *            the file, an optional table schema and the database metadata
     * @return the new cursor, or null if no table information is found
     * @exception SQLException
     *                if the table can not be opened
     */
    public Object createHandle(String name, int openMode, Object args, int accessType, OpenOptions config, Object cached) throws SQLException {
        // Args must be an array holding the file node, an optional schema and the metadata, in
        // that order.
        FileNode file = (FileNode) ((Object[]) args)[0];
        Session fp = (Session) ((Object[]) args)[1];
        TextDatabaseMetaData dbmd = (TextDatabaseMetaData) ((Object[]) args)[2];

        ColumnMeta tableInfo = null;
        // The table is looked up first by name, then by the file's cache key.
        if (cached == null) {
            cached = dbmd.tableCache.get(name);
            if (cached == null) {
                cached = dbmd.tableCache.get(file.getCanonicalPath());
            }
        }

        if (cached instanceof ColumnMeta) {
            tableInfo = (ColumnMeta) cached;
            if (tableInfo.session == null) {
                ColumnMeta built = TextTable.readBinaryDescriptor(dbmd.getAccessGuard(), file, accessType, openMode, config);
                // A layout without CSV settings is read again from the binary file; when the file is
                // not binary, the cached layout is still used.
                if (built != null) {
                    tableInfo = built;
                }
            }
        } else {
            // Without cached information, only a plain file yields a table. Anything else returns
            // null.
            if (file.isFile()) {
                if (fp != null) {
                    Session schemaCopy = new Session(fp);
                    // readOnly is cleared on a new Session built from fp, so fp itself is left
                    // as it was.
                    schemaCopy.readOnlyMode = false;
                    tableInfo = new ColumnMeta(dbmd.getAccessGuard(), schemaCopy);
                    tableInfo.synthetic = true;
                } else {
                    tableInfo = TextTable.readBinaryDescriptor(dbmd.getAccessGuard(), file, accessType, openMode, config);
                }
            }
        }

        if (tableInfo != null) {
            // A read-only CSV layout with a one-byte line end, no comment and dirty XML not ignored,
            // on a local file, is read through the mapped MappedTextTable
            if ((ErrorFactory.serverVersion >= 14) && ((accessType == 6) || (accessType == 4) || (accessType == 5)) && (tableInfo.session != null) && tableInfo.session.readOnlyMode && (tableInfo.session.lineSeparator != null) && (tableInfo.session.lineSeparator.length == 1) && (tableInfo.session.comment == null) && !tableInfo.session.ignoreDirtyXml && (file instanceof LocalFile)) {
                return MappedTextTable.open(name, (LocalFile) file, tableInfo, accessType, config);
            }
            // Every other table is opened through FixedWidthTextTable.
            return new FixedWidthTextTable(name, file, tableInfo, accessType, openMode, config.timeout, config.pageSize, config.maxCacheSize);
        }

        return null;
    }

    protected CursorFactory() {
    }
}
