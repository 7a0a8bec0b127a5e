package com.dorlafen.concurrent;

/**
 * A data source an application supplies in place of a file, such as a stream it manages.
 */
public abstract class CustomDataSource extends DataSource {
    protected CustomDataSource(StoreConfig config) {
        super(config);
    }
}
