/*
 * A row source that keeps a scan cursor and a named list of indexes and answers single conditions
 * through them. lookupColumn resolves the condition's column to an index position, turns the
 * condition into a key or value plus a query string, and then either builds a filter (no index) or
 * runs that index's execute. It can copy the matches into a BitmapResult before positioning the
 * cursor. doUpdate reports the flags of the index registered for an expression, first creating a
 * temporary one when values are given.
 */
package com.valsalia.sql;

import java.sql.SQLException;

import com.dorlafen.global.LongList;
import com.dorlafen.global.SqlErrors;

public abstract class AbstractQuery extends AbstractMetaDataSet implements RowSource {

    private ScanCursor binder;

    /**
     * Null until setTail is called; while null, doUpdate returns 0 and lookupColumn uses position
     * -1.
     */
    private transient NamedObjectList indexMap = null;

    public long fetch(boolean flag, int i)
            throws SQLException {
        return getLimit(flag);
    }

    public int getPosition() {
        return 0x00001000;
    }

    public ScanCursor getHead() {
        return binder;
    }

    public void setHead(ScanCursor binder) {
        this.binder = binder;
    }

    public NamedObjectList getTail() {
        return indexMap;
    }

    public void setTail(NamedObjectList indexMap) {
        this.indexMap = indexMap;
    }

    protected AbstractQuery(String name, com.valsalia.concurrent.StorageConfig config) {
        super(name, config);
    }

    protected int doUpdate(int type, final String expression,
            Object[] values) throws SQLException {
        if (indexMap == null) {
            return 0;
        }
        // When no index exists for the expression and values are given, a temporary index is
        // created from them and the key is looked up again.
        int i = indexMap.indexOfKey(expression);
        if (i < 0) {
            if (values == null) {
                // nothing
            } else {
                ScanCursor.createTempIndex(this, type, expression, values, 0);
                i = indexMap.indexOfKey(expression);
            }
        }
        // A still-missing key yields 2 for -1 or -2 and 0 for any other negative.
        if (i < 0) {
            if (i == -2
                    || i == -1) {
                return 2;
            } else {
                return 0;
            }
        } else {
            return ((AbstractIndexCursor) indexMap.getItem(i)).getIndexFlags();
        }
    }

    protected AbstractRowCursor lookupColumn(Condition condition)
            throws SQLException {
        String errTxet = null;
        int index;
        // -1 means no index for the column, which includes a null indexMap; -1 and -2 both go to
        // FilterFactory, and any other negative raises an internal error.
        index = indexMap == null ? -1 : indexMap.indexOfKey(condition.column);
        Object indexValue = AbstractCachedQuery.resolveIndexValue(
                indexMap, index, condition, getContext(), errTxet);
        String q = Condition.toQueryString(condition, indexValue);
        AbstractCursor result = null;
        // Bit 0 of state asks for the index hits to be copied into a bitmap.
        final boolean isBitmap = (condition.state & 1) != 0;
        if (index == -2 || index == -1) {
            result = FilterFactory.buildFilter(
                    this, condition, indexValue, q, getContext());
        } else if (index < 0) {
            // error
            throw SqlErrors.createSqlException("Inner error on query with index expression", 393216);
        } else {
            final ResultProvider hs2 = (ResultProvider) indexMap.getItem(index);
            result = hs2.execute(
                    this, condition, indexValue, q, getContext(), errTxet);
            if (isBitmap) {
                // collect the matching rows into a bitmap
                LongList results = new LongList(1000L);
                // The cursor is rewound before copying; a row is kept only if acceptValue passes,
                // isExhausted is false and isIndexMatch holds.
                result.reset();
                while (result.hasNext()) {
                    Object value = result.nextBoxed();
                    if (!acceptValue(value)) {
                        continue;
                    }
                    if (isExhausted()) {
                        continue;
                    }
                    if (AbstractTable.isIndexMatch(condition, getContext(), errTxet)) {
                        results.add(result.nextRaw());
                    }
                }
                // The bitmap keeps the query string and the kind of the index cursor it replaces.
                result = new BitmapResult(q, results, result.kind);
            }
        }
        return result.getAt(condition.quoteChar);
    }

}
