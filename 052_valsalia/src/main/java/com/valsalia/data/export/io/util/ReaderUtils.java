/*
 * Counts the characters a Reader yields by reading it to its end in chunks, with a 10240-char
 * default buffer, a buffer of a given size or a caller-owned array.
 */
package com.valsalia.data.export.io.util;

import java.io.IOException;
import java.io.Reader;

public class ReaderUtils {
    private static int defaultBufferSize = 10240;

    private ReaderUtils() {
    }

    public static int countChars(Reader reader) {
        return countChars(reader, defaultBufferSize);
    }

    public static int countChars(Reader reader, int bufSize) {
        char[] buf = new char[bufSize];
        int count = 0;
        try {
            // The loop stops when read returns -1 at the end of input, or 0. On an IOException the
            // stack trace is printed and the count so far is returned, and the reader is left
            // open.
            for (int read = reader.read(buf); read > 0; read = reader.read(buf)) {
                count += read;
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        return count;
    }

    public static int countChars(Reader reader, char[] buf) {
        int count = 0;
        try {
            for (int read = reader.read(buf); read > 0; read = reader.read(buf)) {
                count += read;
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        return count;
    }

}
