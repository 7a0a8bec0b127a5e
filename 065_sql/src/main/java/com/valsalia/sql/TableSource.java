package com.valsalia.sql;

import com.valsalia.sql.common.Table;

/**
 * Where a cursor reads its table from: the open table file and the connection it belongs to.
 */
public interface TableSource {
    void attach(RecordFile file);

    RecordFile getRecordSource();

    String getFileEncoding();

    void setFileEncoding(String encoding);

    DriverConnection getConnection();

    Table getTable();
}
