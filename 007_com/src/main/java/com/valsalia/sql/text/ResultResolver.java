/*
 * Resolves a table name to an opened text table over a file. The context array carries the file,
 * optional format options and the connection at positions 0, 1 and 2. Table info comes from a
 * cache lookup, from explicit format options or from the file's own header. It then opens either a
 * TextTable or an IndexedTextTable. Null means no table info could be found.
 */
package com.valsalia.sql.text;

import com.dorlafen.concurrent.ConnectOptions;
import com.dorlafen.concurrent.FileObject;
import com.dorlafen.concurrent.LocalFile;
import com.dorlafen.concurrent.TableResolver;
import com.dorlafen.global.Platform;

import java.sql.SQLException;

final class ResultResolver implements TableResolver {
   public Object resolve(String name, int mode, Object context, int type, ConnectOptions options, Object cached) throws SQLException {
      FileObject file = (FileObject)((Object[])context)[0];
      TextFormatOptions formatOptions = (TextFormatOptions)((Object[])context)[1];
      TextConnection connection = (TextConnection)((Object[])context)[2];
      // The table name is tried first and the file name second, and only when the caller passed no
      // cached entry.
      if (cached == null) {
         cached = connection.nameResolver.findTable(name);
         if (cached == null) {
            cached = connection.nameResolver.findTable(file.getFileName());
         }
      }

      // Older option levels cannot reuse cached format options
      if (cached instanceof TextTableInfo && ((TextTableInfo)cached).formatOptions != null && options.version < 10) {
         cached = null;
      }

      TextTableInfo tableInfo = null;
      if (cached instanceof TextTableInfo) {
         tableInfo = (TextTableInfo)cached;
         // Cached info without format options is refreshed from the file header; if that read
         // returns null, the cached info is kept.
         if (tableInfo.formatOptions == null) {
            TextTableInfo headerInfo = IndexedTextTable.readStructure(connection.getExtraProperties(), file, type, mode, options);
            if (headerInfo != null) {
               tableInfo = headerInfo;
            }
         }
      } else if (file.exists()) {
         if (formatOptions != null) {
            // A new options object is built from the given one so the table gets its own instance,
            // and ignoreHeader is set on the info built from it.
            formatOptions = new TextFormatOptions(formatOptions);
            tableInfo = new TextTableInfo(connection.getExtraProperties(), formatOptions, connection.csvHeader);
            tableInfo.ignoreHeader = true;
         } else {
            tableInfo = IndexedTextTable.readStructure(connection.getExtraProperties(), file, type, mode, options);
         }
      }

      if (tableInfo != null) {
         // The TextTable path needs Java 14 or later, type 4, 5 or 6, and quoting. It also needs
         // exactly one single-character column name entry with code 0–255, no format value, no
         // ANSI charset and a random-access file. Otherwise, or if open returns null, a
         // IndexedTextTable is used.
         if (Platform.javaVersion >= 14 && (type == 6 || type == 4 || type == 5) && tableInfo.formatOptions != null && tableInfo.formatOptions.hasQuotes && tableInfo.formatOptions.columnNames != null && tableInfo.formatOptions.columnNames.length == 1 && tableInfo.formatOptions.columnNames[0] != null && tableInfo.formatOptions.columnNames[0].length() == 1 && tableInfo.formatOptions.columnNames[0].charAt(0) <= 255 && tableInfo.formatOptions.formatValue == null && !tableInfo.formatOptions.ansiCharset && file instanceof LocalFile) {
            TextTable table = TextTable.open(name, (LocalFile)file, tableInfo, type, options);
            if (table != null) {
               return table;
            }
         }

         return new IndexedTextTable(name, file, tableInfo, type, mode, options.decodeMode, options.accessMode);
      } else {
         return null;
      }
   }

   protected ResultResolver() {
   }
}
