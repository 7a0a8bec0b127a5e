/*
 * Stream helpers: readBytes drains a stream into one array, closeQuietly closes while ignoring
 * IOException, and consumeStreamPartially skips an offset and hands byte chunks to a consumer
 * until a length budget or end of stream. The streams passed in are left open.
 */
package com.ellerel.util;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.function.Consumer;

public class IOUtils {
    private IOUtils() {
    }

    /**
     * Read all bytes from InputStream.
     */
    public static byte[] readBytes(InputStream inputStream) throws IOException {
        byte[] data = new byte[1024];
        int nRead;

        try (ByteArrayOutputStream buffer = new ByteArrayOutputStream()) {

            // A read may fill less than the buffer, so only nRead bytes are written each pass.
            while ((nRead = inputStream.read(data, 0, data.length)) != -1) {
                buffer.write(data, 0, nRead);
            }

            buffer.flush();

            return buffer.toByteArray();
        }
    }

    public static void closeQuietly(Closeable closeable) {
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (IOException ignored) {
        }
    }

    /**
     * Consume InputStream partially. Skips offset bytes, then reads up to length bytes
     * (the rest of the stream when length is not positive) in chunks of at most bufferSize.
     */
    public static void consumeStreamPartially(Consumer<byte[]> consumer,
            InputStream inputStream,
            long offset,
            long length,
            int bufferSize) throws IOException {
        if (offset > 0) {
            org.apache.commons.io.IOUtils.skipFully(inputStream, offset);
        }
        
        final byte[] data = new byte[bufferSize];

        // The first read is capped at length when it is smaller than the buffer, e.g. bufferSize
        // 1024 and length 100 reads at most 100.
        int partialFileBytesRead = data.length;

        if(length > 0 && length < data.length) {
            partialFileBytesRead = (int) length;
        }
        int nRead;
        long totalBytesRead = 0;

        while (partialFileBytesRead > 0 && -1 != (nRead = inputStream.read(data, 0, partialFileBytesRead))) {
            // The buffer is reused by the next read, so each consumer call gets its own array of
            // exactly nRead bytes.
            byte[] copy = Arrays.copyOf(data, nRead);
            consumer.accept(copy);

            totalBytesRead += nRead;

            if (length > 0) {
                // Remaining budget, e.g. length 2500 with buffer 1024 reads 1024, 1024, 452, then
                // 0 ends the loop.
                partialFileBytesRead = (int) Math.min(length - totalBytesRead, data.length);
            }
        }
    }
}
