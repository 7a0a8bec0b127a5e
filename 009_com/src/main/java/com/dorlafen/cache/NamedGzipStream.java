package com.dorlafen.cache;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

/**
 * A gzip stream that knows the name of the file it holds.
 */
class NamedGzipStream extends GZIPInputStream {
    private final String fileName;

    NamedGzipStream(InputStream in, String fileName) throws IOException {
        super(in);
        this.fileName = fileName;
    }

    String getFileName() {
        return fileName;
    }
}
