package com.valsalia.sql.text;

import com.valsalia.global.SQLState;
import com.valsalia.storage.DriverConfig;
import com.valsalia.storage.FilePath;
import com.valsalia.storage.LocalFile;
import com.valsalia.storage.StatementExecutor;

import java.sql.SQLException;

final class TextCursorFactory implements StatementExecutor {
  
  /**
   * open_arguments_array holds the file, the charset and the driver. With no cached options passed
   * in, they are looked up by file name.
   */
  public Object execute(String name, int flags, Object open_arguments_array, int mode, DriverConfig stateLib, Object conn_cache) throws SQLException {
    FilePath file = (FilePath)((Object[])open_arguments_array)[0];
    CharsetInfo charset = (CharsetInfo)((Object[])open_arguments_array)[1];
    ReaderOptions model = null;
    Object erri = conn_cache;
    if(erri==null){
      erri = ((CsvFileDriver)((Object[])open_arguments_array)[2]).delegate.lookupOptions(file.getName());
	}
    if(erri instanceof ReaderOptions){
      model = (ReaderOptions) erri;
	} else if (charset != null && file.isValid()) {
      CharsetInfo charset_m = new CharsetInfo(charset);
      charset_m.useBom = false;
      model = new ReaderOptions(charset_m);
      model.hasLongColumn = true;
    }
    if (model != null) {
		// The index-based reader is used only on a VM of version 14 or later, for a local file
		// whose format is read-only (the readOnlyMode setting) with no quote character and is not
		// forced to read. Otherwise a TextTable is opened.
		if (SQLState.currentVMVersion >= 14 && model.format!=null && model.format.nullAsEmpty && model.format.quote==null && !model.format.forceRead && file instanceof LocalFile) {
          return BaseFileReader.open(name, (LocalFile) file, model, mode, stateLib);
        } else {
			return new TextTable(name, file, model, mode, flags, stateLib.lockTimeout, stateLib.delayedCloseMillis, stateLib.maxCacheSize);
		}
    } else {
	  return null;
    }
  }
  
  protected TextCursorFactory() {}
  
}
