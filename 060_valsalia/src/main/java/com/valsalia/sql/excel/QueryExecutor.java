package com.valsalia.sql.excel;

import com.valsalia.concurrent.AbstractFile;
import com.valsalia.concurrent.CacheLoader;
import com.valsalia.concurrent.FileConfig;

import java.sql.SQLException;

/**
 * Opens a sheet of a workbook as a shared table for the table cache. The source holds the file,
 * the sheet name and the connection.
 */
class QueryExecutor implements CacheLoader {
    public Object load(String key, int accessMode, Object source, int waitMode, FileConfig config, Object previous) throws SQLException {
        Object[] args = (Object[]) source;
        AbstractFile file = (AbstractFile) args[0];
        String tableName = (String) args[1];
        Workbook workbook = Workbook.openDatabase(accessMode, file, accessMode, config);
        try {
            SheetWriter sheet = workbook.findTable(tableName, config.encoding);
            // The rows a column's type is guessed from (the connection's maxScanRows), then the
            // table's lock mode, lock timeout, delayed close and cache size, in the order its
            // constructors hand them on.
            int maxScanRows = ((ExcelConnection) args[2]).maxScanRows;
            return new ExcelTable(tableName, workbook, sheet, key, maxScanRows, accessMode, waitMode,
                    config.lockTimeout, config.delayedCloseMillis, config.maxCacheSize);
        } finally {
            workbook.release(accessMode, config.delayedCloseMillis);
        }
    }
}
