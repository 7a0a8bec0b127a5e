package com.valsalia.sql;

import com.valsalia.storage.StorageConfig;

/**
 * A table that a statement opens over other data (a result set, a large text file): its SQL
 * text, the connection's settings, and, as the stored tables hold them, the temporary index
 * builder it sorts with (header) and the names bound to its columns (trailer).
 */
public abstract class BaseStatement extends AbstractTable {
    protected final StorageConfig config;
    private TempIndexBuilder header;
    private IndexHandlers trailer;

    protected BaseStatement(String sql, StorageConfig config) {
        super(sql);
        this.config = config;
    }

    public TempIndexBuilder getHeader() {
        return header;
    }

    public void setHeader(TempIndexBuilder header) {
        this.header = header;
    }

    public IndexHandlers getTrailer() {
        return trailer;
    }

    public void setTrailer(IndexHandlers trailer) {
        this.trailer = trailer;
    }
}
