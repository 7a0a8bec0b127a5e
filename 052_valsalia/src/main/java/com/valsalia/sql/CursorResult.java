package com.valsalia.sql;

import com.valsalia.global.ByteUtil;
import com.valsalia.util.ByteArrayStore;

/**
 * A search step's rows as the bookmarks of the matching rows, written from its callers (the
 * cached and cursor row sets, which find rows by bookmark, and the table statement's cache).
 */
public class CursorResult extends CacheEntry {
    private final ByteArrayStore bookmarks;

    public CursorResult(String key, ByteArrayStore bookmarks, int mode) {
        super(key, mode, 0);
        this.bookmarks = bookmarks;
    }

    public int size() {
        return bookmarks.size();
    }

    public int getLength() {
        int n = 0;
        for (int i = 0; i < bookmarks.size(); i++) {
            n += bookmarks.get(i).length;
        }
        return n;
    }

    /** The bookmarks are the entry's own, so the stream copies them before its first change. */
    public ResultSetHandle getStream(int capacity) {
        return new LobBuffer(bookmarks, true, mode);
    }

    public void flush() {
    }

    public boolean isDirty() {
        return false;
    }

    protected byte[] getBytes() {
        byte[] b = new byte[getLength()];
        for (int i = 0, at = 0; i < bookmarks.size(); i++) {
            byte[] k = bookmarks.get(i);
            System.arraycopy(k, 0, b, at, k.length);
            at += k.length;
        }
        return b;
    }

    public int next() {
        return ByteUtil.toInt(current());
    }

    public byte[] current() {
        return bookmarks.get(position);
    }

    public void write(int index, byte[] bookmark) {
        bookmarks.write(index, bookmark);
    }

    public void append(byte[] bookmark) {
        bookmarks.append(bookmark);
    }

    public void remove(int index) {
        bookmarks.remove(index);
    }
}
