/*
 * Builds the cursor object for the text table called name. The TableDescriptor comes from the
 * caller's hint, the database's cache by name, a match on the entry's raw path, a copy of a
 * CursorOptions template, or a binary descriptor read from the entry. With a descriptor it returns
 * a LargeFileTable when that path applies and opens, otherwise a TextTable. Without one it returns
 * null.
 */
package com.valsalia.sql.text;

import com.dorlafen.global.Platform;
import com.valsalia.storage.DiskFile;
import com.valsalia.storage.ObjectFactory;
import com.valsalia.storage.StorageConfig;
import com.valsalia.storage.VfsEntry;

import java.sql.SQLException;

final class TextCursorFactory implements ObjectFactory {
   @Override
   public Object create(String name, int options, Object context, int mode, StorageConfig config, Object hint) throws SQLException {
      // context must be an Object[] holding the VfsEntry, an optional CursorOptions template and
      // the TextDatabase, in that order; any other shape fails with a cast or index exception.
      VfsEntry entry = (VfsEntry)((Object[])context)[0];
      CursorOptions template = (CursorOptions)((Object[])context)[1];
      TextDatabase database = (TextDatabase)((Object[])context)[2];
      TableDescriptor descriptor = null;
      // Without a caller hint, the descriptor cached under the table name is tried first, then one
      // matching the entry's raw path.
      if (hint == null) {
         hint = database.textHelper.getCached(name);
         if (hint == null) {
            hint = database.textHelper.findMatching(entry.getRawPath());
         }
      }

      if (hint instanceof TableDescriptor) {
         descriptor = (TableDescriptor)hint;
         // A descriptor without options is replaced by one read from the entry only when that read
         // returns a descriptor; otherwise it is used as it stands.
         if (descriptor.options == null) {
            TableDescriptor loaded = TableViewLoader.readBinaryDescriptor(database.getFormatSettings(), entry, mode, options, config);
            if (loaded != null) {
               descriptor = loaded;
            }
         }
      } else if (entry.isPlain()) {
         if (template != null) {
            // Setting owned to false is done on a new CursorOptions built from the template, not
            // on the template object passed in.
            template = new CursorOptions(template);
            template.owned = false;
            descriptor = new TableDescriptor(database.getFormatSettings(), template);
            descriptor.fromTemplate = true;
         } else {
            descriptor = TableViewLoader.readBinaryDescriptor(database.getFormatSettings(), entry, mode, options, config);
         }
      }

      if (descriptor != null) {
         // The large-file table is tried only for modes 4 to 6 on a disk file with one single-byte
         // separator, no quote and no escaping. A null result falls back to TextTable.
         if (Platform.javaVersion >= 14 && (mode == 6 || mode == 4 || mode == 5) && descriptor.options != null && descriptor.options.singleChar && descriptor.options.separator != null && descriptor.options.separator.length() == 1 && descriptor.options.separator.charAt(0) <= 255 && descriptor.options.quoter == null && !descriptor.options.escaped && entry instanceof DiskFile) {
            // Besides the conditions above, this path needs Java 14 or later, and open may still
            // decline by returning null.
            LargeFileTable table = LargeFileTable.open(name, (DiskFile)entry, descriptor, mode, config);
            if (table != null) {
               return table;
            }
         }

         // Every other case with a descriptor gets a TextTable, passing the config's byte mode and
         // delayed-close time.
         return new TextTable(name, entry, descriptor, mode, options, config.byteMode, config.delayedCloseMillis);
      } else {
         return null;
      }
   }

   /**
    * create works only on its arguments and locals, so instances keep no state between calls.
    */
   protected TextCursorFactory() {
   }
}
