package com.valsalia.sql;

import java.sql.SQLException;

/**
 * A row set that takes back, at commit, the row a PageRequest inserted under the record number it
 * kept the row under until then.
 */
public interface PageRowSet {
    void addPageRequest(int recordNumber, PageRequest request) throws SQLException;
}
