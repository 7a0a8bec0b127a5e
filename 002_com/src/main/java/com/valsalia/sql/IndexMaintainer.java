package com.valsalia.sql;

import com.valsalia.concurrent.FileNodeFactory;
import com.valsalia.concurrent.OpenOptions;

import java.sql.SQLException;
import java.util.Properties;

/** The engine's static helpers, as the drivers and statements call them. */
public final class IndexMaintainer {
    private IndexMaintainer() {
    }

    /**
     * The options of an embedded driver's URL: the text after the driver's prefix is the database
     * path, options after '?' or ';' go into the properties, and the path's node (a directory, an
     * archive, memory or a remote location by its prefix) becomes the root of the tables. An
     * empty path is the current directory.
     */
    public static OpenOptions parseUrl(int driverMode, String url, Properties info) throws SQLException {
        String prefix = HxttDriver.getUrlPrefix(driverMode);
        OpenOptions options = new OpenOptions(driverMode, url.substring(prefix.length()), info,
                HxttDriver.subprotocolOf(prefix));
        options.url = url;
        if (options.path == null)
            options.path = "";
        options.host = FileNodeFactory.create(options.path, options);
        return options;
    }
}
