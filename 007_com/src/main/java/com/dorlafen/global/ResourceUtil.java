package com.dorlafen.global;

import java.sql.SQLException;

/** Resources read whole. */
public final class ResourceUtil {
    private ResourceUtil() {
    }

    public static String[] load(String names) throws SQLException {
        return ResourceReader.readAll(names);
    }
}
