package com.dorlafen.concurrent;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

/**
 * A gzip stream that also tells the file name stored in its header (flag FNAME), if any.
 */
public class NamedGzipStream extends GZIPInputStream {
    private final String name;

    public NamedGzipStream(InputStream in) throws IOException {
        this(in instanceof BufferedInputStream ? (BufferedInputStream) in : new BufferedInputStream(in));
    }

    private NamedGzipStream(BufferedInputStream in) throws IOException {
        this(in, readName(in));
    }

    private NamedGzipStream(BufferedInputStream in, String name) throws IOException {
        super(in);
        this.name = name;
    }

    /** Reads the name from the header, leaving the stream where it was. */
    private static String readName(BufferedInputStream in) throws IOException {
        in.mark(65536);
        try {
            byte[] head = new byte[10];
            if (in.read(head) < 10 || (head[3] & 0x08) == 0) {
                return null;
            }
            if ((head[3] & 0x04) != 0) {
                int xlen = in.read() | in.read() << 8;
                in.skip(xlen);
            }
            ByteArrayOutputStream name = new ByteArrayOutputStream();
            for (int c; (c = in.read()) > 0; ) {
                name.write(c);
            }
            return name.size() == 0 ? null : name.toString("ISO-8859-1");
        } finally {
            in.reset();
        }
    }

    public String getName() {
        return name;
    }
}
