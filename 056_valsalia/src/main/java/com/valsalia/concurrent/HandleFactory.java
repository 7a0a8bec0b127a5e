package com.valsalia.concurrent;

import com.valsalia.global.ErrorFactory;

import java.io.File;
import java.io.IOException;
import java.sql.SQLException;

/**
 * Makes the handles of a connection's scratch files: a "MEM" file is a temporary file that its
 * caller deletes when done with it.
 */
public final class HandleFactory {

    private HandleFactory() {
    }

    public static FileHandle create(boolean keep, String kind, String name, ConnectionConfig config) throws SQLException {
        try {
            File f = File.createTempFile(name, "." + kind);
            if (!keep)
                f.deleteOnExit();
            return new FileHandle(f);
        } catch (IOException e) {
            throw ErrorFactory.create("Failed to create a " + kind + " file: " + e.getMessage(), 0x8000);
        }
    }
}
