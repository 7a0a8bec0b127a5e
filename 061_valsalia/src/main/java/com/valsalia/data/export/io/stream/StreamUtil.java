package com.valsalia.data.export.io.stream;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class StreamUtil {

    private StreamUtil() {
    }

    /**
     * Reads the stream to its end and gives the number of bytes read.
     */
    public static int countBytes(InputStream in) throws IOException {
        byte[] buffer = new byte[8192];
        int count = 0;
        for (int n; (n = in.read(buffer)) > 0; ) {
            count += n;
        }
        return count;
    }

    public static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
    }
}
