package com.dorlafen.cache;

import java.sql.SQLException;

/**
 * A store over the file a ResolvedView stands for.
 */
public class ViewStore extends StreamFileStore {
    public ViewStore(String path, ResolvedView view, int type, int timeoutMillis) throws SQLException {
        super(path, view.getFile(), type, timeoutMillis);
    }
}
