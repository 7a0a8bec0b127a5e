/*
 * Chooses and opens a cursor over a text table file. The table definition comes from the passed
 * schema, or from the schema cache looked up by table name and then by file name, or else it is
 * built from the given settings or read from the file layout. With a definition, it returns a
 * memory-mapped table when every listed condition holds, or a shared table otherwise.
 */
package com.valsalia.sql.text;

import com.valsalia.concurrent.ConnectionInfo;
import com.valsalia.concurrent.CursorFactory;
import com.valsalia.concurrent.LocalFileNode;
import com.valsalia.concurrent.VirtualFile;
import com.valsalia.global.SQLState;

import java.sql.SQLException;

/**
 * Builds a text table cursor; filterOptions must be an Object[] holding a VirtualFile,
 * CsvSettings and TextDatabaseMetaData at indexes 0, 1 and 2.
 */
final class TextCursorFactory implements CursorFactory {
    @Override
    public Object createCursor(String tableName, int access, Object filterOptions, int cursorType, ConnectionInfo par, Object schema) throws SQLException {
        VirtualFile accessor = (VirtualFile) ((Object[]) filterOptions)[0];
        CsvSettings settings = (CsvSettings) ((Object[]) filterOptions)[1];
        TextDatabaseMetaData metaData = (TextDatabaseMetaData) ((Object[]) filterOptions)[2];
        CsvTableInfo tableDef = null;
        if (schema == null) {
            // The table name is tried first; the accessor's file name is the fallback key.
            schema = metaData.schemaCache.lookup(tableName);
            if (schema == null) {
                schema = metaData.schemaCache.lookup(accessor.getName());
            }
        }
        if (schema instanceof CsvTableInfo) {
            tableDef = (CsvTableInfo) schema;
            // A definition without settings is refilled from the file layout, but the cached one
            // is kept if that read returns null.
            if (tableDef.settings == null) {
                CsvTableInfo temp = TextTable.readBinaryLayout(metaData.getPropertyParser(), accessor, cursorType, access, par);
                if (temp != null) tableDef = temp;
            }
        } else if (accessor.canRead()) {
            if (settings!=null){
                // The settings are copied first, so turning off autoDetect leaves the caller's
                // object unchanged.
                settings = new CsvSettings(settings);
                settings.autoDetect = false;
                tableDef = new CsvTableInfo(metaData.getPropertyParser(), settings);
                tableDef.quotedRecord=true;
            }
            else tableDef = TextTable.readBinaryLayout(metaData.getPropertyParser(), accessor, cursorType, access, par);
        }

        if (tableDef != null) {
            // Any failed condition falls through to the shared table below.
            if(SQLState.currentVMVersion>=14 && (cursorType==6 || cursorType==4 || cursorType==5)
                    && tableDef.settings!=null  && tableDef.settings.trimSpaces
                    && tableDef.settings.separator!=null && tableDef.settings.separator.length ==1
                    && tableDef.settings.commentChar==null
                    && !tableDef.settings.ignoreCase
                    && accessor instanceof LocalFileNode){

                return MappedTextTable.open(tableName, (LocalFileNode)accessor, tableDef , cursorType, par);
            }
            return new TextSharedTable(tableName, accessor, tableDef, cursorType, access, par.lockType , par.lockTimeout , par.cacheSize);
        }
        // Null is returned when the file is unreadable without a usable schema, or when the layout
        // read yields nothing.
        return null;
    }

    protected TextCursorFactory() {}
}
