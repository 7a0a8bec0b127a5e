/*
 * Drains an InputStream in chunks and returns the total number of bytes read as an int. It either
 * only counts the bytes or also writes each chunk to an OutputStream.
 */
package com.valsalia.data.export.io.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class StreamUtils {
    private static int defaultBufferSize = 10240;

    public static int countBytes(InputStream in) {
        return countBytes(in, defaultBufferSize);
    }

    /**
     * A bufSize of 0 gives an empty array, for which read returns 0, so the loop ends at once with
     * 0. A negative size throws NegativeArraySizeException.
     */
    public static int countBytes(InputStream in, int bufSize) {
        byte[] buf = new byte[bufSize];
        int count = 0;
        try {
            for (int read = in.read(buf); read > 0; read = in.read(buf)) {
                count += read;
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        return count;
    }

    /**
     * Writes only the bytes actually read in each chunk. On an IOException from either stream, the
     * stack trace is printed and the bytes counted so far are returned; neither stream is closed.
     */
    public static int copy(InputStream in, OutputStream out) {
        byte[] buf = new byte[defaultBufferSize];
        int count = 0;
        try {
            for (int read = in.read(buf); read > 0; read = in.read(buf)) {
                out.write(buf, 0, read);
                count += read;
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        return count;
    }

    public static int countBytes(InputStream in, byte[] buf) {
        int count = 0;
        try {
            for (int read = in.read(buf); read > 0; read = in.read(buf)) {
                count += read;
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        return count;
    }
}
