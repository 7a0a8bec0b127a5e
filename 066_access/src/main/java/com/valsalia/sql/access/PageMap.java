package com.valsalia.sql.access;

import com.valsalia.concurrent.RowSink;
import com.valsalia.global.ByteArrays;
import com.valsalia.global.SQLState;

import java.sql.SQLException;
import java.util.BitSet;

/**
 * A page usage map: the set of pages that belong to a table or a column, kept in a record the
 * table definition points at. Type 0 maps hold a start page and a bitmap in the record; type 1
 * maps hold the numbers of bitmap pages, each covering (pageSize - 4) * 8 pages.
 */
class PageMap {
    /** Page of the record holding the map. */
    int pageNumber;
    /** Row of that record in its page. */
    int rowNumber;
    private BitSet pages;
    private int[] bitmapPages;
    private int recordLength;

    /**
     * The map whose record the four bytes at offset point at: row number, then the page in three
     * bytes.
     */
    PageMap(byte[] data, int offset, AccessDatabase db, RowSink session) {
        this.rowNumber = data[offset] & 0xff;
        this.pageNumber = ByteArrays.readInt(data, offset + 1, 3);
    }

    private void load(AccessDatabase db, RowSink session) throws SQLException {
        AccessPage page = AccessDatabase.load(pageNumber, db, db, session);
        byte[] record = page.recordBytes(rowNumber);
        if (record == null || record.length < 1) {
            throw SQLState.SQLException("An invalid Access page usage map at page " + pageNumber, 0x22000);
        }
        recordLength = record.length;
        BitSet set = new BitSet();
        switch (record[0]) {
            case 0: {
                int start = ByteArrays.readInt(record, 1, 4);
                for (int i = 5; i < record.length; i++) {
                    for (int b = 0; b < 8; b++) {
                        if ((record[i] & (1 << b)) != 0) {
                            set.set(start + (i - 5) * 8 + b);
                        }
                    }
                }
                bitmapPages = null;
                break;
            }
            case 1: {
                int perPage = (db.pageSize - 4) * 8;
                bitmapPages = new int[(record.length - 1) / 4];
                for (int k = 0; k < bitmapPages.length; k++) {
                    int mapPage = ByteArrays.readInt(record, 1 + k * 4, 4);
                    bitmapPages[k] = mapPage;
                    if (mapPage == 0) {
                        continue;
                    }
                    IndexPage bitmap = readBitmap(mapPage, db, session);
                    for (int i = 4; i < db.pageSize; i++) {
                        int bits = bitmap.data[i] & 0xff;
                        for (int b = 0; bits != 0 && b < 8; b++) {
                            if ((bits & (1 << b)) != 0) {
                                set.set(k * perPage + (i - 4) * 8 + b);
                            }
                        }
                    }
                }
                break;
            }
            default:
                throw SQLState.SQLException("An unknown Access page usage map type " + record[0] + " at page " + pageNumber, 0x22000);
        }
        pages = set;
    }

    private static IndexPage readBitmap(int page, AccessDatabase db, RowSink session) throws SQLException {
        byte[] b = new byte[db.pageSize];
        session.read((long) page * db.pageSize, b);
        IndexPage bitmap = new IndexPage(db, page, b);
        bitmap.validateHeader();
        return bitmap;
    }

    /**
     * The first page of the map after page, or AccessTable.INVALID_PAGE when none follows. A scan
     * from page 0 rereads the map.
     */
    protected int next(int page, AccessDatabase db, RowSink session) throws SQLException {
        if (pages == null || page <= 0) {
            load(db, session);
        }
        int n = pages.nextSetBit(Math.max(page + 1, 1));
        return n < 0 || n >= AccessTable.INVALID_PAGE ? AccessTable.INVALID_PAGE : n;
    }

    /**
     * The last page of the map before page, or AccessTable.NULL_PAGE when none comes before.
     */
    protected int previous(int page, AccessDatabase db, RowSink session) throws SQLException {
        if (pages == null || page >= AccessTable.INVALID_PAGE) {
            load(db, session);
        }
        int n = page <= 1 ? -1 : pages.previousSetBit(page - 1);
        return n <= 0 ? AccessTable.NULL_PAGE : n;
    }

    /**
     * Adds page to the map, or with set false takes it out, and writes the map back.
     */
    protected static void update(int page, boolean set, PageMap map, AccessDatabase db, RowSink session) throws SQLException {
        map.load(db, session);
        if (map.pages.get(page) == set) {
            return;
        }
        map.pages.set(page, set);
        if (map.bitmapPages == null) {
            map.writeInline(db, session);
        } else {
            map.writeBitmapPage(page / ((db.pageSize - 4) * 8), db, session);
        }
    }

    /**
     * An inline map starts at its first page; when its pages span more than the record's bitmap,
     * it becomes a map of bitmap pages.
     */
    private void writeInline(AccessDatabase db, RowSink session) throws SQLException {
        int bits = (recordLength - 5) * 8;
        int first = pages.isEmpty() ? 0 : pages.nextSetBit(0);
        int last = pages.isEmpty() ? 0 : pages.length() - 1;
        if (last - first >= bits) {
            toReference(db, session);
            return;
        }
        byte[] record = new byte[recordLength];
        record[0] = 0;
        ByteArrays.writeInt(first, record, 1, 4);
        for (int p = pages.nextSetBit(0); p >= 0; p = pages.nextSetBit(p + 1)) {
            int bit = p - first;
            record[5 + bit / 8] |= (byte) (1 << (bit % 8));
        }
        AccessDatabase.load(pageNumber, db, db, session).overwriteRecord(rowNumber, record, session);
    }

    private void toReference(AccessDatabase db, RowSink session) throws SQLException {
        int perPage = (db.pageSize - 4) * 8;
        int slots = (recordLength - 1) / 4;
        if ((pages.length() - 1) / perPage >= slots) {
            throw SQLState.SQLException("The page usage map at page " + pageNumber + " can't hold page " + (pages.length() - 1), 0x22000);
        }
        bitmapPages = new int[slots];
        for (int k = 0; k < slots; k++) {
            if (pages.nextSetBit(k * perPage) >= 0 && pages.nextSetBit(k * perPage) < (k + 1) * perPage) {
                writeBitmapPage(k, db, session);
            }
        }
        writeReferenceRecord(db, session);
    }

    private void writeReferenceRecord(AccessDatabase db, RowSink session) throws SQLException {
        byte[] record = new byte[recordLength];
        record[0] = 1;
        for (int k = 0; k < bitmapPages.length; k++) {
            ByteArrays.writeInt(bitmapPages[k], record, 1 + k * 4, 4);
        }
        AccessDatabase.load(pageNumber, db, db, session).overwriteRecord(rowNumber, record, session);
    }

    private void writeBitmapPage(int k, AccessDatabase db, RowSink session) throws SQLException {
        if (k >= bitmapPages.length) {
            throw SQLState.SQLException("The page usage map at page " + pageNumber + " can't hold page " + (pages.length() - 1), 0x22000);
        }
        int perPage = (db.pageSize - 4) * 8;
        byte[] page = IndexPage.createHeader(db.pageSize);
        for (int p = pages.nextSetBit(k * perPage); p >= 0 && p < (k + 1) * perPage; p = pages.nextSetBit(p + 1)) {
            int bit = p - k * perPage;
            page[4 + bit / 8] |= (byte) (1 << (bit % 8));
        }
        boolean added = bitmapPages[k] == 0;
        if (added) {
            bitmapPages[k] = db.allocatePage(session);
        }
        session.write((long) bitmapPages[k] * db.pageSize, page);
        if (added) {
            writeReferenceRecord(db, session);
        }
    }
}
