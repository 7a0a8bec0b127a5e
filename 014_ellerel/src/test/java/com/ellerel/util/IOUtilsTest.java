package com.ellerel.util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.ByteArrayInputStream;
import java.io.EOFException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

/**
 * Ranges of a stream are handed on in chunks of at most the buffer size, as a partial download
 * reads them.
 */
class IOUtilsTest {

    private final byte[] data = new byte[5000];

    IOUtilsTest() {
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) i;
        }
    }

    @Test
    void aRangeIsReadFromItsOffsetInBufferSizedChunks() throws Exception {
        List<byte[]> chunks = new ArrayList<>();
        IOUtils.consumeStreamPartially(chunks::add, new ByteArrayInputStream(data), 100, 2500, 1024);

        assertEquals(Arrays.asList(1024, 1024, 452), chunks.stream().map(chunk -> chunk.length).collect(Collectors.toList()));
        assertArrayEquals(Arrays.copyOfRange(data, 100, 1124), chunks.get(0));
        assertArrayEquals(Arrays.copyOfRange(data, 2148, 2600), chunks.get(2));
    }

    @Test
    void noLengthReadsToTheEnd() throws Exception {
        List<byte[]> chunks = new ArrayList<>();
        IOUtils.consumeStreamPartially(chunks::add, new ByteArrayInputStream(data), 4000, 0, 1024);

        assertEquals(1000, chunks.stream().mapToInt(chunk -> chunk.length).sum());
        assertEquals(data[4999], chunks.get(chunks.size() - 1)[chunks.get(chunks.size() - 1).length - 1]);
    }

    @Test
    void anOffsetPastTheEndFails() {
        assertThrows(EOFException.class, () -> IOUtils.consumeStreamPartially(chunk -> { }, new ByteArrayInputStream(data), 6000, 10, 1024));
    }
}
