/*
 * Opens a catalog object by name for the shared database, and returns oldObject unchanged when it
 * is already a TableSource. Otherwise it looks up the catalog entry. Object type 6 is opened as a
 * linked table from its file, type 5 yields the view's SQL, and every other type gets an
 * AccessTableHandle. When a linked table's stored path does not exist, it tries the
 * missingFilePath directory, then the database root, then the root plus the stored path's last
 * parent folder.
 */
package com.valsalia.sql.access;

import com.valsalia.concurrent.ConnectionConfig;
import com.valsalia.concurrent.DbFile;
import com.valsalia.sql.TableSource;

import java.io.File;
import java.sql.SQLException;

class TableFactory implements com.valsalia.concurrent.ObjectFactory {

    public Object openObject(String rootName, int ref, Object referand, int mode, ConnectionConfig options, Object oldObject) throws SQLException {
        if(oldObject instanceof TableSource) {
            return (TableSource) oldObject;
        } else {
            String tableName = (String) referand;

            // referand is cast to String, so callers must pass the table name there.
            CatalogEntry entry = catalog.getTable(tableName, options.databaseRoot, options.exclusive);
            switch (entry.objectType) {
                case 6:
                    // A linked table: look for its file, also under missingFilePath
                    // and below the database root.
                    DbFile file = new DbFile(new File(entry.path));
                    if (!file.exists()) {
                        String fName = entry.path;
                        // Stored paths use backslashes: "C:\data\orders.mdb" gives fName
                        // "orders.mdb". A path with no backslash, one only at index 0, or one
                        // ending in a backslash keeps the whole path as fName.
                        int slashAt = fName.lastIndexOf('\\');
                        if (slashAt > 0 && slashAt < fName.length() - 1) {
                            fName = fName.substring(slashAt + 1);
                        }
                        DbFile tmp = null;
                        String prop = options.properties == null ? null : options.properties.getProperty("missingFilePath");
                        if (prop != null) {
                            tmp = new DbFile(new File(prop+File.separator+fName));
                            if (tmp.exists()) {
                                file = tmp;
                            } else {
                                // Cleared so that the database-root search below still runs.
                                tmp = null;
                            }
                        }
                        if (tmp == null) {
                            DbFile rootEntry = catalog.getFileSystem().getRoot();
                            tmp = rootEntry.child(fName);
                            if (tmp.exists()) {
                                file = tmp;
                            } else if (slashAt > 0) {
                                // For "C:\data\orders.mdb", prop becomes "C:\data" and then
                                // "data", so root/data/orders.mdb is tried.
                                prop = entry.path.substring(0, slashAt);
                                slashAt = prop.lastIndexOf('\\');
                                if (slashAt > 0 && slashAt < prop.length() - 1) {
                                    prop = prop.substring(slashAt + 1);
                                    tmp = rootEntry.child(prop + File.separator + fName);
                                    if (tmp.exists()) {
                                        file = tmp;
                                    }
                                }
                            }
                        }
                    }
                    // If no candidate exists, the DbFile for the original stored path is still
                    // passed on.
                    return SharedAccessDatabase.openTable(ref, file, entry.fileName, mode, options);
                case 5:
                    return SharedAccessDatabase.getViewSql(rootName, entry, catalog,options);
                default:
                    return new AccessTableHandle(rootName, catalog, entry, tableName, mode, ref, options);
            }
        }
    }

    /**
     * The catalog given here serves entry lookups, view SQL and the file-system root for every
     * later open.
     */
    protected TableFactory(SharedAccessDatabase catalog) {
        this.catalog = catalog;
    }

    SharedAccessDatabase catalog;
}
