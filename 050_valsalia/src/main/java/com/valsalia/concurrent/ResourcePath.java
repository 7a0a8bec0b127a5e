package com.valsalia.concurrent;

import com.valsalia.global.SQLState;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.sql.SQLException;

/**
 * A file named by a URL (http, ftp, jar, ...; DatabaseFile.getType 2 to 5): read whole into
 * memory when opened.
 */
public class ResourcePath extends DatabaseFile {
    final int type;
    final String url;

    ResourcePath(int type, String url) {
        super(new File(url));
        this.type = type;
        this.url = url;
    }

    public static ResourcePath create(int type, String path, String suffix, ExecutionContext e) {
        return new ResourcePath(type, suffix == null || path.endsWith("." + suffix) ? path : path + "." + suffix);
    }

    @Override
    public String getPath() {
        return url;
    }

    @Override
    public DatabaseFile getChild(String name) {
        return new ResourcePath(type, url.endsWith("/") ? url + name : url + "/" + name);
    }

    public static WriteContext openFile(ResourcePath path, int openMode, ExecutionContext e) throws SQLException {
        MemoryBlock memory = new MemoryBlock();
        try (InputStream in = new URL(path.url).openStream()) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; )
                bytes.write(buf, 0, n);
            memory.write(0, bytes.toByteArray(), 0, bytes.size());
        } catch (IOException ex) {
            throw SQLState.SQLException("Failed to read " + path.url, ex, 393216);
        }
        return new MemoryLockableFile(path.url, memory, openMode, e.timeout);
    }
}
