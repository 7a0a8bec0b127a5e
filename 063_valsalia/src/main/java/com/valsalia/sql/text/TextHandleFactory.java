/*
 * Builds the open handle for a text table from a handles array holding the session file, a CSV
 * format and the metadata. A known descriptor is used as is. Otherwise an existing file with a
 * format gets a new descriptor, built from a copy of that format with enabled set to false and
 * marked as having a CSV header. Returns null when neither applies.
 */
package com.valsalia.sql.text;

import com.valsalia.concurrent.OpenOptions;
import com.valsalia.concurrent.ObjectLoader;
import com.valsalia.concurrent.AbstractFile;
import com.valsalia.global.SQLState;

import java.sql.SQLException;

final class TextHandleFactory implements ObjectLoader {
  protected TextHandleFactory() {
  }

  public Object load(String tableName, int openFlags, Object handles, int accessMode, OpenOptions context, Object cached) throws SQLException {
    AbstractFile session = (AbstractFile)((Object[])handles)[0];
    CsvFormat format = (CsvFormat)((Object[])handles)[1];
    TableDescriptor descriptor = null;

    if (cached == null) {
      cached = ((TextDatabaseMetaData)((Object[])handles)[2]).fileIndex.findTable(session.getPrefix());
    }
    if ((cached instanceof TableDescriptor)) {
      descriptor = (TableDescriptor)cached;
    } else if ((format != null) && 
      (session.exists())) {
      format = new CsvFormat(format);
      format.enabled = false;
      descriptor = new TableDescriptor(format);
      descriptor.hasCsvHeader = true;
    }

    if (descriptor != null) {
      // The cursor path needs VM version 14 or later, blank-line skipping and no quote character;
      // every other case gets a TextTableHandle.
      if ((SQLState.currentVMVersion >= 14) && (
        (descriptor.csvFormat != null) && (descriptor.csvFormat.skipBlankLines) && (descriptor.csvFormat.quoteChar == null))) {
        return TextFileCursor.open(tableName, session, descriptor, accessMode, context);
      }
      return new TextTableHandle(tableName, session, descriptor, accessMode, openFlags, context.mode, context.options);
    }

    return null;
  }
}
