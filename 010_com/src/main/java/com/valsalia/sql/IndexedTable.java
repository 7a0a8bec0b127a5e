package com.valsalia.sql;

import com.valsalia.storage.StorageConfig;

import java.sql.SQLException;

/**
 * What a shared table gives the cursors that read it: whether a record number is within it, its
 * row-id mode, and the index builder and column bindings it keeps for them.
 */
public interface IndexedTable {
    boolean seekRow(long recordNo, StorageConfig config) throws SQLException;

    int getCount();

    TempIndexBuilder getHeader();

    void setHeader(TempIndexBuilder builder);

    IndexHandlers getTrailer();

    void setTrailer(IndexHandlers bindings);
}
