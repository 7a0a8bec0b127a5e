/*
 * Stores fixed-width rows of `row` bytes, keeping a window of `capacity` rows in memory and
 * spilling to a temp stream when the window fills. `add` copies a row into the window; when the
 * window is full it first flushes it at byte offset `startRow*row` and starts a new window at the
 * current row count. Reads come straight from memory while nothing has spilled; otherwise the
 * window is flushed, reloaded at the wanted row when needed, and copied from. `close` deletes the
 * temp file.
 */
package com.dorlafen.io;

import java.io.File;
import java.sql.SQLException;

public class RowBuffer {

    public int getSize() {
        return count;
    }

    protected transient int count;

    private ConnectionSettings conn;
    private AbstractLobStream memstr = null;

    public RowBuffer(RowBuffer buf) {
        this(buf.row, buf.conn, buf.capacity);
    }

    public RowBuffer(int row, ConnectionSettings cfg, int capacity) {
        this.row = row;
        this.conn = cfg;
        this.capacity = capacity;
        // For example, 100-byte rows and a capacity of 50 give a 5000-byte window.
        buf = new byte[row * capacity];
    }

    private int row, capacity;
    private byte[] buf;
    private int pos = 0; // 在buf中位置
    private boolean dirty = false;
    private int startRow = 0; // 起始行号

    public void add(byte[] rbuf) throws SQLException{
        addAt(rbuf,0);
    }

    private void addAt(byte[] rbuf, int at) throws SQLException {
        // With 100-byte rows and capacity 50, the 51st add finds `pos` at 5000, writes bytes
        // 0..4999 at offset 0 and starts the next window at row 50.
        if (pos == buf.length) {
            flush();
            pos = 0;
            startRow = count;
        }
        // `rbuf` must hold at least `row` bytes starting at `at`.
        System.arraycopy(rbuf, at, buf, pos, row);
        pos += row;
        dirty = true;
        count++;
    }

    private void flush() throws SQLException {
        // `dirty` stops a reloaded, unchanged window from being written back.
        if (dirty) {
            if (memstr == null) {
                // The temp stream is created only on the first spill.
                memstr = StorageFactory.openTempFile("HXTT", conn);
            }
            memstr.writeAt2(startRow * row, buf, 0, pos);
            dirty = false;
        }
    }

    public void readRow(int at, byte[] rbuf) throws SQLException{
        readInto(at, 0, rbuf, 0, rbuf.length);
    }

    private void readInto(int row, int srcpos, byte[] dst, int dstpos, int len)
            throws SQLException {
        if (memstr == null) {
            // Nothing has spilled yet, so every row is still in `buf` at `row * this.row`.
            System.arraycopy(buf, row * this.row + srcpos, dst, dstpos, len);
        } else {
            flush();
            // The window covers rows `startRow` up to `startRow + pos/row - 1`; with `startRow`
            // 50, `pos` 3000 and 100-byte rows, that is rows 50..79.
            if (startRow <= row && startRow + pos / this.row > row) {
            } else {
                // Its return value becomes `pos`, the byte length that the window check above
                // relies on for the new window starting at `row`.
                pos = memstr.writeAt(row * this.row, buf, 0, buf.length);
                startRow = row;
            }
            System.arraycopy(buf, (row - startRow) * this.row + srcpos, dst,
                    dstpos, len);
        }
    }

    @Override
    protected void finalize(){
        close();
    }

    public void close() {
        if (memstr != null) {
            File file = memstr.getFile();
            try {
                // A failed close is ignored so that the temp file is still deleted.
                memstr.close();
            } catch (SQLException ex) {
            }
            memstr = null;
            if (file != null) {
                file.delete();
            }
        }
        // Dropping these makes the buffer unusable after close.
        conn = null;
        buf = null;
    }
}
