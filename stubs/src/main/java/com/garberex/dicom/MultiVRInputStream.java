package com.garberex.dicom;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.PushbackInputStream;

/**
 * Stand-in for the garberex DICOM toolkit's input stream (that toolkit is served nowhere): reads
 * the little or big endian numbers of a DICOM stream and counts the bytes read from its start,
 * so a listener can tell where a value lies in the file.
 */
public class MultiVRInputStream extends InputStream {
    private final PushbackInputStream in;
    private long offset;
    private boolean bigEndian;

    public MultiVRInputStream(InputStream in) {
        this.in = new PushbackInputStream(in, 256);
    }

    public long getOffset() {
        return offset;
    }

    public boolean isBigEndian() {
        return bigEndian;
    }

    public void setBigEndian(boolean bigEndian) {
        this.bigEndian = bigEndian;
    }

    @Override
    public int read() throws IOException {
        int b = in.read();
        if (b >= 0) {
            offset++;
        }
        return b;
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        int n = in.read(b, off, len);
        if (n > 0) {
            offset += n;
        }
        return n;
    }

    @Override
    public long skip(long n) throws IOException {
        long left = n;
        byte[] buf = new byte[8192];
        while (left > 0) {
            int r = read(buf, 0, (int) Math.min(buf.length, left));
            if (r < 0) {
                throw new EOFException();
            }
            left -= r;
        }
        return n;
    }

    @Override
    public void close() throws IOException {
        in.close();
    }

    /** Pushes back bytes just read, for a look ahead. */
    void unread(byte[] b, int off, int len) throws IOException {
        in.unread(b, off, len);
        offset -= len;
    }

    public void readFully(byte[] b) throws IOException {
        int done = 0;
        while (done < b.length) {
            int r = read(b, done, b.length - done);
            if (r < 0) {
                throw new EOFException("DICOM stream ends " + (b.length - done) + " bytes early at offset " + offset);
            }
            done += r;
        }
    }

    public int readUInt16() throws IOException {
        int a = readByte();
        int b = readByte();
        return bigEndian ? (a << 8) | b : (b << 8) | a;
    }

    public long readUInt32() throws IOException {
        long a = readUInt16();
        long b = readUInt16();
        return bigEndian ? (a << 16) | b : (b << 16) | a;
    }

    /** A tag as group &lt;&lt; 16 | element. */
    public int readTag() throws IOException {
        int g = readUInt16();
        int e = readUInt16();
        return (g << 16) | e;
    }

    private int readByte() throws IOException {
        int b = read();
        if (b < 0) {
            throw new EOFException("DICOM stream ends at offset " + offset);
        }
        return b;
    }
}
