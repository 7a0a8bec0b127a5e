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
            String[] sheets = workbook.getTableDirectory().listTables(null);
            int sheetIndex = -1;
            for (int i = 0; i < sheets.length && sheetIndex < 0; i++) {
                if (sheets[i].equalsIgnoreCase(tableName)) {
                    sheetIndex = i;
                }
            }
            // The table's lock mode, lock timeout, delayed close and cache size, in the order
            // its constructors hand them on.
            return new ExcelTable(tableName, workbook, sheet, key, sheetIndex, accessMode, waitMode,
                    config.lockTimeout, config.delayedCloseMillis, config.maxCacheSize);
        } finally {
            workbook.release(accessMode, config.delayedCloseMillis);
        }
    }
}
