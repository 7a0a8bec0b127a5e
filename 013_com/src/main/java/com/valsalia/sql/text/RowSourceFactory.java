/*
 * Builds a row source for a text table from an info array that holds the data file, the CSV
 * options and the owning database. The layout is settled in order: the passed one, then the
 * registry by key, then by file path. A layout without options, or a plain file with no CSV
 * options, is replaced by a binary descriptor read from the file when one is found. With a layout
 * it returns a MappedTextReader when the runtime, lock mode, quoting and file type allow it, and
 * otherwise a TextTable; with none it returns null.
 */
package com.valsalia.sql.text;

import com.dorlafen.global.SystemInfo;
import com.valsalia.concurrent.LocalFile;
import com.valsalia.concurrent.StorageFactory;
import com.valsalia.concurrent.ConnectionConfig;
import com.valsalia.concurrent.VirtualFile;

import java.sql.SQLException;

/**
 * A factory for creating RowSources, this is the text extension variant.
 */
final class RowSourceFactory implements StorageFactory {

    /**
     * Create a row source for a text table.
     * @return a MappedTextReader or TextTable, or null when no layout is found
     */
    public Object create(String pathKey, int openFlag, Object info,
            int lockMode, ConnectionConfig settings, Object paramLayout)
            throws SQLException {
        // The info argument must be an array with the data file, the CSV options and the database
        // at indexes 0, 1 and 2; any other shape fails with a cast or index exception.
        final VirtualFile dataFile = (VirtualFile) ((Object[]) info)[0];
        final CsvOptions csvOptions = (CsvOptions) ((Object[]) info)[1];
        final TextDatabase database = (TextDatabase) ((Object[]) info)[2];

        CsvTableInfo fileInfo = null;
        if (paramLayout == null) {
            // The layout has not been passed, first check the cached layouts
            paramLayout = database.schemaRegistry.lookup(pathKey);
            if (paramLayout == null) {
                // The key lookup wins; the data file's path is only tried when the key finds
                // nothing.
                paramLayout = database.schemaRegistry.getByPath(dataFile.getPath());
            }
        }

        CsvTableInfo paramOptions = null;
        // A registry result that is not a CsvTableInfo, or null, falls to the file branch, so a
        // directory or missing file leaves fileInfo null and the method returns null.
        if (paramLayout instanceof CsvTableInfo) {
            fileInfo = (CsvTableInfo) paramLayout;
            if (fileInfo.options == null) {
                paramOptions = BinaryFileTable.readBinaryDescriptor(
                        database.getSettings(), dataFile, lockMode,
                        openFlag, settings);

                if (paramOptions != null) {
                    // When no descriptor is found, fileInfo keeps a layout with null options, so
                    // the mapped check below fails and a TextTable is built.
                    fileInfo = paramOptions;
                }
            }
        } else if (dataFile.isFile()) {
            if (csvOptions != null) {
                // Work on a copy of the options
                CsvOptions useOptions = new CsvOptions(csvOptions);

                // Only the copy is changed, so the caller's options keep their enabled setting.
                useOptions.enabled = false;

                fileInfo = new CsvTableInfo(database.getSettings(), useOptions);
                fileInfo.quotedValues = true;
            } else {
                paramOptions = BinaryFileTable.readBinaryDescriptor(
                        database.getSettings(), dataFile, lockMode, openFlag,
                        settings);

                if (paramOptions != null) {
                    fileInfo = paramOptions;
                }
            }
        }

        if (fileInfo != null) {
            // Try to create a mapped implementation, else fall back to the
            // TextTable variant.
            if (SystemInfo.javaVersion >= 14
                    && (lockMode == 6
                            || lockMode == 4
                            || lockMode == 5)
                    && fileInfo.options != null
                    && fileInfo.options.quoted
                    && fileInfo.options.quoter != null
                    && fileInfo.options.quoter.length() == 1
                    && fileInfo.options.quoter.charAt(0) <= 255
                    && fileInfo.options.separator == null
                    && fileInfo.options.headerEnabled == false
                    && dataFile instanceof LocalFile) {

                final MappedTextReader rc = MappedTextReader.open(
                        pathKey, (LocalFile) dataFile, fileInfo,
                        lockMode, settings);
                // A null from open means the file could not be mapped; control falls through to
                // the TextTable.
                if (rc != null) {
                    return rc;
                }
            }
            // Settings is dereferenced here, so it must not be null whenever a layout was found.
            return new TextTable(
                    pathKey, dataFile, fileInfo, lockMode, openFlag,
                    settings.accessMode, settings.timeout, settings.bufferSize);
        }

        return null;
    }

    protected RowSourceFactory() {}
}
