package com.dorlafen.cache;

import com.dorlafen.global.ErrorFactory;

import java.nio.charset.StandardCharsets;
import java.sql.SQLException;
import java.util.Arrays;

/**
 * A wrapped file: one that begins with the 16-byte header createHeader writes (a mark, then a
 * hash of the wrap options' parameter). The wrapper opens it only with the same parameter, and
 * reads and writes the bytes after the header as the file's own.
 */
public class XPathParser extends BlobStream {
    private static final byte[] MARK = "HXTTWRAP".getBytes(StandardCharsets.US_ASCII);
    private static final int HEADER_LENGTH = 16;

    /** The wrap options of a connection: the parameter the file is opened with. */
    public static class Options {
        public final String parameter;

        public Options(String parameter) {
            this.parameter = parameter;
        }
    }

    public XPathParser(RandomAccessStore store, String parameter) throws SQLException {
        super(store, null);
        byte[] header = new byte[HEADER_LENGTH];
        store.readRange(0, header, 0, HEADER_LENGTH);
        if (!Arrays.equals(header, createHeader(new Options(parameter))))
            throw ErrorFactory.create("The wrapped file " + store + " needs another parameter", 40960);
    }

    /** Whether the store holds a wrapped file. */
    public static boolean shouldWrap(RandomAccessStore store) throws SQLException {
        if (store.fileLength() < HEADER_LENGTH)
            return false;
        byte[] mark = new byte[MARK.length];
        return store.readRange(0, mark, 0, mark.length) == mark.length && Arrays.equals(mark, MARK);
    }

    public static byte[] createHeader(Options options) {
        byte[] header = Arrays.copyOf(MARK, HEADER_LENGTH);
        long hash = options == null || options.parameter == null ? 0 : options.parameter.hashCode() * 0x9E3779B97F4A7C15L;
        for (int i = 0; i < 8; i++)
            header[MARK.length + i] = (byte) (hash >>> (8 * i));
        return header;
    }

    @Override
    public void seek(long position) throws SQLException {
        delegate.seek(position + HEADER_LENGTH);
    }

    @Override
    protected long fileLength() throws SQLException {
        return Math.max(0, delegate.fileLength() - HEADER_LENGTH);
    }

    @Override
    protected void truncateTo(long size) throws SQLException {
        delegate.truncateTo(size + HEADER_LENGTH);
    }

    @Override
    protected void lock(long size) throws SQLException {
        delegate.lock(size + HEADER_LENGTH);
    }

    @Override
    protected long mapOffset(long offset) {
        return offset + HEADER_LENGTH;
    }
}
