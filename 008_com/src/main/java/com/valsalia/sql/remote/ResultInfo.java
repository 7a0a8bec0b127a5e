package com.valsalia.sql.remote;

import com.dorlafen.sql.ResultColumn;

import java.sql.ResultSet;

/**
 * What the server tells of a result set it keeps open: its columns, its cursor name (null for a
 * read-only result) and its concurrency.
 */
class ResultInfo {
    ResultColumn[] columns;
    String cursorName;
    int concurrency = ResultSet.CONCUR_READ_ONLY;
}
