/*
 * Opens a table cursor over a text file. resourceID must be an array holding the FileEntry, the
 * CsvSettings and the TextDatabase, in that order. A TableInfo header is taken from the cookie or
 * a registry lookup, derived from the settings, or loaded from the file. The header's layout then
 * decides which table class is built. When no header can be had, null is returned.
 */
package com.valsalia.sql.text;

import com.valsalia.storage.CursorFactory;
import com.valsalia.storage.DatabaseConfig;
import com.valsalia.storage.FileEntry;
import com.valsalia.storage.RootFileEntry;
import com.valsalia.global.SQLState;

import java.sql.SQLException;

final class TextCursorFactory implements CursorFactory {

    public Object openCursor( String sql , int accessMode , Object resourceID , int openMode , DatabaseConfig config , Object cookie ) throws SQLException {
        FileEntry file = (FileEntry)((Object[])resourceID)[0];
        CsvSettings settings = (CsvSettings)((Object[])resourceID)[1];
        TextDatabase database = (TextDatabase)((Object[])resourceID)[2];

        TableInfo hdr = null;

        // With no cookie, it is looked up by SQL text; if none is found, by the file path it is
        // registered under.
        if(cookie == null) {
            cookie = database.indexRegistry.getObject( sql );
            if(cookie == null) {
                cookie = database.indexRegistry.getObject( file.getPath() );
            }
        }

        // A registered header with no layout is swapped for one loaded from the file when that
        // load returns non-null; otherwise the registered header is kept as is.
        if(cookie instanceof TableInfo) {
            hdr = (TableInfo)cookie;
            if(hdr.layout == null) {
                TableInfo possibleHdr = TextTable.loadBinaryTable(database.getSettings(), file, openMode, accessMode, config);
                if(possibleHdr != null) {
                    hdr = possibleHdr;
                }
            }
        }
        else if(file.isFile()) {
            // The given settings are copied before indexed is cleared, so the caller's CsvSettings
            // object keeps its own flag. The resulting header is marked derived.
            if(settings != null) {
                CsvSettings derivedSettings = new CsvSettings(settings);
                derivedSettings.indexed = false;
                hdr = new TableInfo(database.getSettings(), derivedSettings);
                hdr.derived = true;
            }
            else {
                hdr = TextTable.loadBinaryTable(database.getSettings(), file, openMode, accessMode, config);
            }
        }

        Object table = null;
        // hdr stays null when the cookie is not a TableInfo and file.isFile() is false, or when
        // loadBinaryTable returns null; the method then returns null.
        if(hdr != null ) {
            // MappedTextTable is used only when every condition holds; otherwise SharedTextTable is used.
            if( SQLState.currentVMVersion >= 14
            && hdr.layout != null
            && hdr.layout.simple
            && hdr.layout.keyColumns != null
            && hdr.layout.keyColumns.length == 1
            && hdr.layout.filter == null
            && !hdr.layout.shared
            && file instanceof RootFileEntry ) {
                table = MappedTextTable.open( sql , (RootFileEntry)file , hdr , openMode , config );
            }
            else {
                table = new SharedTextTable( sql , file , hdr , openMode , accessMode , config.options , config.timeout , config.cacheSize );
            }
        }

        return table;
    }

    protected TextCursorFactory() {}
}
