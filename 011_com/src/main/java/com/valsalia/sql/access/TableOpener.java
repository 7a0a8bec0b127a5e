/*
 * Opens a named catalog object for the table loader. A cached managed object is returned at once;
 * otherwise the catalog entry's object type decides the outcome. Type 5 builds a stored query,
 * type 6 opens a linked file, and any other type creates an AccessTable.
 */
package com.valsalia.sql.access;

import com.dorlafen.concurrent.DataSource;
import com.dorlafen.concurrent.FileSource;
import com.dorlafen.concurrent.ManagedObject;
import com.dorlafen.concurrent.StoreConfig;
import com.dorlafen.concurrent.TableLoader;

import java.io.File;
import java.sql.SQLException;

class TableOpener implements TableLoader {

    AccessDatabaseFile database;

    public Object openTable(String name, int mode, Object object, int stmtType,
    					StoreConfig store, Object cached) throws SQLException {
    	
    	// A cached opened table is returned without a catalog lookup.
    	if(cached instanceof ManagedObject){
    		return (ManagedObject)cached;
    	}
        // The object must be a String, used as the catalog lookup key.
        String info = (String) object;
        TableInfo tableInfo = database.getTable(info, store.charset, store.lookupFlags);
    	switch (tableInfo.objectType) {
		case 5:
			// stored query
			return AccessDatabaseFile.buildSql(name, tableInfo, database, store);
		case 6: 
		    // linked table in another file; when it is missing, try the configured path and the database folder
		    DataSource t = new FileSource(new File(tableInfo.filePath), store);  
			if (!t.exists()) {
				String fileName = tableInfo.filePath;
				// Example: a stored path C:\data\sub\t.db gives fileName t.db. That name is tried
				// under missingFilePath, then under the base directory, and last as sub\t.db under
				// the base directory.
				int idx = fileName.lastIndexOf('\\');
				if (idx > 0 && idx < fileName.length() - 1) {
					fileName = fileName.substring(idx + 1);
				}
				DataSource tt = null;
				// missingFilePath is read only when the store has properties.
				String path = (store.properties == null) ? null : store.properties.getProperty("missingFilePath");
				if (path != null) {
					tt = new FileSource(new File(path + File.separator + fileName), store);
					if (tt.exists()) {
						t = tt;
					} else {
						tt = null;
					}
				}
				if (tt == null) {
					DataSource mod = database.getFile().getBaseDirectory();
					tt = mod.resolve(fileName);
					if (tt.exists()) {
						t = tt;
					} else if (idx > 0) {
						path = tableInfo.filePath.substring(0, idx);
						idx = path.lastIndexOf('\\');
						if (idx > 0 && idx < path.length() - 1) {
							path = path.substring(idx + 1);
							mod = mod.resolve(path + File.separator + fileName);
							if (mod.exists()) {
								t = mod;
							}
						}
					}
				}
			}
			// When no candidate exists, t is still the stored path and is opened as given.
			return AccessDatabaseFile.openTable(mode, t,
					tableInfo.charset, stmtType, store);
    	default:
			return new AccessTable(name, database, tableInfo, info, stmtType, mode, store);
		}
    }

    protected TableOpener(AccessDatabaseFile app) {
        this.database = app;
    }

}
