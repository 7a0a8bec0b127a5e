/*
 * Holds a result set's column descriptions and name as plain data.
 */
package com.valsalia.sql.remote;

import com.valsalia.sql.common.ColumnInfo;

public class RemoteResultSetInfo {
    ColumnInfo[] columns;
    String name;
    transient int typeCode=1007;
}
