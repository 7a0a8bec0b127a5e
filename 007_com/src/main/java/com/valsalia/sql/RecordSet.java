/*
 * Represents a set of row ids held in a LongList as a column whose length is the list size. Static
 * helpers build new sets by intersecting with other sets, bitmaps or row-id scopes, and a
 * SortedLongs form is computed lazily and cached.
 */
package com.valsalia.sql;

import java.sql.SQLException;

public class RecordSet extends AbstractColumn {

    /**
     * Zero-length set with flags 0.
     */
    public static final RecordSet empty(String name) {
        return new RecordSet(name, new com.dorlafen.global.LongList(0L), 0);
    }

    transient volatile com.dorlafen.global.SortedLongs cachedBytes;

    /**
     * Double-checked lazy creation: the volatile field lets readers skip the lock once it is set,
     * and the inner check under the lock keeps a second thread from rebuilding it.
     */
    protected com.dorlafen.global.SortedLongs getCachedBytes() {
        if (cachedBytes == null) {
            synchronized (this) {
                if (cachedBytes == null) {
                    cachedBytes = bitmap.toBytes();
                }
            }
        }
        return cachedBytes;
    }

    com.dorlafen.global.LongList bitmap;

    public RecordSet(String name, com.dorlafen.global.LongList bitmap, int flags) {
        super(name, flags, bitmap.size());
        this.bitmap = bitmap;
    }

    /**
     * Copies the first getEndPosition() values of the column, each turned into a key by
     * RowKeyUtil.toKey, while holding the column's lock.
     */
    public RecordSet(ArrayColumn column) {
        super(column.name, column.type, column.getEndPosition());
        synchronized (column) {
            bitmap = new com.dorlafen.global.LongList(column.getEndPosition());
            for (int i = 0; i < column.getEndPosition(); i++) {
                bitmap.add(RowKeyUtil.toKey(column.values.get(i)));
            }
        }
    }

    public long getEndPosition() {
        return bitmap.size();
    }

    /**
     * Counts eight bytes per word, so 4 words give 32.
     */
    public long getOffset() {
        return bitmap.getWords().length << 3;
    }

    protected long readLong(com.dorlafen.global.ReadPosition reader) {
        return bitmap.get(reader.position());
    }

    public ByteCursor getValueAt(int index) {
        return new RangeCursor(bitmap, true, chooseTypeCode(this, index));
    }

    /**
     * The result keeps the type of the left operand.
     */
    public static final RecordSet intersect(String name, RecordSet l, RecordSet r) throws SQLException {
        return new RecordSet(name,
            com.dorlafen.global.LongList.intersect(l.bitmap, r.bitmap), l.type);
    }

    protected final static RecordSet intersectWith(String name, RecordSet rs, BitmapSet bitmapSet) {
        return new RecordSet(name,
            com.dorlafen.global.LongList.intersect(rs.bitmap, bitmapSet.bitmap.toBitmap()), rs.type);
    }

    protected final static BitmapSet filterBy(String name, BitmapSet lbs, BitmapSet rbs) {
        return new BitmapSet(name, com.dorlafen.global.BitmapOps.combine(lbs.bitmap, rbs.bitmap));
    }

    protected final static BitmapSet combineRanges(String name, BitmapSet bs, com.valsalia.sql.RangeList rl) {
        return new BitmapSet(name, com.dorlafen.global.BitmapOps.applyRanges(bs.bitmap, rl));
    }

    protected final static RecordSet bindCondition(String name, RecordSet rs, RowidScopeList rsl) {
        return new RecordSet(name,
            RangeList.keepContained(rs.bitmap, rsl.scopeSet), rs.type);
    }

    /**
     * Here the type comes from the scope list, not from rs.
     */
    protected final static RecordSet combineReversed(String name, RowidScopeList rsl, RecordSet rs) {
        return new RecordSet(name,
            RangeList.keepMatching(rsl.scopeSet, rs.bitmap), rsl.type);
    }



    /**
     * Inserts all ids at position 0 of sink.
     */
    protected void fillSink(com.dorlafen.global.LongList sink) {
        sink.addAll(0, bitmap);
    }
}
