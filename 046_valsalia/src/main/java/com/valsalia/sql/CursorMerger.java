package com.valsalia.sql;

import com.valsalia.concurrent.OpenContext;
import com.valsalia.global.ConnectionInfo;

import java.util.Properties;

/**
 * Turns a driver URL and its connection properties into the settings a database is opened with.
 */
public class CursorMerger {

    /**
     * The open settings of a local driver URL: the driver type is the mode, the path is what
     * follows the URL prefix ("" when the URL names none), and the properties give the rest.
     *
     * @param driverType row of the driver that takes the URL
     * @param url        the driver URL
     * @param info       connection properties
     */
    public static OpenContext parseURL(int driverType, String url, Properties info) {
        ConnectionInfo parsed = HxttDriver.parseConnectionInfo(url);
        String path = parsed == null || parsed.database == null ? "" : parsed.database;
        return new OpenContext(driverType, path, info, null);
    }

    /** Releases an opened table's cursor, if there is one; mode is how it was opened (-1: any). */
    public static void release(RowSetRef cursor, int mode) {
        if (cursor instanceof RecordBase) {
            ((RecordBase) cursor).release();
        }
    }
}
