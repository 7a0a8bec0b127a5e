package com.valsalia.sql;

import com.valsalia.concurrent.FileConfig;
import com.valsalia.global.IntSet;
import com.valsalia.global.SQLState;

import java.sql.SQLException;
import java.util.Properties;

/**
 * Helpers that bind the parts of a statement together.
 */
public final class StatementBinder {
    private StatementBinder() {
    }

    /**
     * Joins the rows of two cache entries under key: joinMode 59 (OR) keeps the rows of either,
     * any other (AND) the rows of both. The result takes the source of the first.
     */
    public static CacheEntry joinDistinctResults(String key, int joinMode, CacheEntry first, CacheEntry second) {
        int[] a = first.toRecordSet(null).rows;
        int[] b = second.toRecordSet(null).rows;
        IntSet rows = new IntSet(joinMode == 59 ? a.length + b.length : Math.min(a.length, b.length));
        int i = 0;
        int j = 0;
        while (i < a.length || j < b.length) {
            if (j == b.length || (i < a.length && a[i] < b[j])) {
                if (joinMode == 59) {
                    rows.add(a[i]);
                }
                i++;
            }
            else if (i == a.length || b[j] < a[i]) {
                if (joinMode == 59) {
                    rows.add(b[j]);
                }
                j++;
            }
            else {
                rows.add(a[i]);
                i++;
                j++;
            }
        }
        return new ExpressionIndex(key, rows, first.source);
    }

    /**
     * The settings of a connection to url for the driver of the given type: the path after the
     * driver's URL prefix is the database path, the properties are the connection's.
     */
    public static FileConfig openConnection(int driverType, String url, Properties properties) throws SQLException {
        String prefix = SQLState.Driver_Infos[driverType - 1][1];
        if (url == null || !url.regionMatches(true, 0, prefix, 0, prefix.length())) {
            throw SQLState.SQLException("Invalid URL " + url + ".", 0x08001);
        }
        FileConfig config = new FileConfig(driverType, url, properties, url.substring(prefix.length()));
        config.encoding = config.charset;
        return config;
    }

    /** Closes a statement whose setup failed, so it holds no table. */
    public static void ensureBit(TableBase statement, int mode) throws SQLException {
        StatementExecutor.closeTable(statement, mode);
    }
}
