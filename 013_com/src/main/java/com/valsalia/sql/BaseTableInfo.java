package com.valsalia.sql;

import com.valsalia.concurrent.ConnectionConfig;

/**
 * What a table's layout takes from its connection: the charset of its text and the session
 * flags that values are read with.
 */
public class BaseTableInfo {
    public String charset;
    public int flags;

    public BaseTableInfo(ConnectionConfig config) {
        charset = config.charset;
        flags = config.flags;
    }

    public BaseTableInfo(BaseTableInfo other) {
        charset = other.charset;
        flags = other.flags;
    }
}
