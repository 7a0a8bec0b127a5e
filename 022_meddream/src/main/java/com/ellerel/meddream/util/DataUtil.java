/*
 * Reads a stream to its end in chunks of a set size and hands each chunk to a consumer.
 */
package com.ellerel.meddream.util;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.function.Consumer;

public final class DataUtil {

    private DataUtil() {
        throw new IllegalStateException("Utility class");
    }

    public static void split(InputStream in, int bufferSize, Consumer<byte[]> c) throws IOException {
        // A full buffer is passed as the same array and is overwritten by the next read, so a
        // consumer that keeps the bytes must copy them.
        byte[] buf = new byte[bufferSize];
        int read;

        while ((read = in.read(buf)) != -1) {
            // a short read passes only the bytes actually read
            c.accept(read == buf.length ? buf : Arrays.copyOf(buf, read));
        }
    }
}
