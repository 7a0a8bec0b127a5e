/*
 * Answers key conditions against a sorted list of encoded keys: createRef turns each operator code
 * into one or more slices of that list and gathers the row positions stored under the entries it
 * selects. Values are encoded through toBytes before they are stored or looked up. The mutating
 * methods and the queries are all synchronized on this object, so a search does not run in the
 * middle of a change made through them. sizeOf returns the first position stored under one key,
 * and getType reports the active state.
 */
package com.valsalia.sql;

import java.sql.SQLException;

import com.valsalia.aggregate.BinaryValue;
import com.valsalia.collect.IntList;

/**
 * Keeps an ordered list of encoded keys, each an IndexedRow or ValueHolderList holding row positions, and answers
 * key conditions from it. While inactive, inserts and deletes are ignored.
 */
class IndexScanCursor extends ResultSetBase
{
    /**
     * Kept in key order so each createRef case can answer with contiguous slices.
     */
    private SortedObjectList rows;
    private Object owner;

    protected Object getValue()
    {
        return owner;
    }

    public byte[] toBytes(Object value, int type, String tableName) throws SQLException
    {
        return this.encodeValue(this, value, type, tableName);
    }

    /**
     * Only an active cursor is cleared; afterwards setValue, insertRowsAt and updateValue do
     * nothing until active is set again.
     */
    protected synchronized void reset()
    {
        if (this.active) {

            this.active = false;

            this.rows.clear();
        }
    }

    protected synchronized void setValue(Object src, int index, int type, String tableName) throws SQLException
    {
        if (this.active) {

            this.rows.putValue(this.toBytes(src, type, tableName), index);
        }
    }

    protected synchronized void insertRowsAt(Object src, int index, int type, String tableName, int pos) throws SQLException
    {
        if (this.active) {

            this.rows.putEntry(this.toBytes(src, type, tableName), index, pos);
        }
    }

    protected synchronized void updateValue(Object src, int index, int type, String tableName) throws SQLException
    {
        if (this.active) {

            this.rows.modifyValue(this.toBytes(src, type, tableName), index);
        }
    }

    protected IndexScanCursor(Object index)
    {
        this.owner = index;
        this.rows = new SortedObjectList();
    }

    /**
     * Adds positions from entries start through start + count - 1; a count of zero adds nothing.
     */
    private void collectRange(IntList list, int start, int count)
    {
        int len = start + count;

        for (int i = start; i < len; i++) {

            IndexedRow.appendIndices(list, (Row) this.rows.get(i));
        }
    }

    private void collectRangeReverse(IntList list, int start, int count)
    {
        int len = start + count;

        for (int i = start; i < len; i++) {

            IndexedRow.fillIndices(list, (Row) this.rows.get(i));
        }
    }

    // A negative search result encodes the insertion point as -(point + 1).
    protected synchronized IntList createRef(BinaryValue bv, Object[] params, int type) throws SQLException
    {
        IntList ret = new IntList(5);

        switch (bv.operator) {

        // Exact match: the single entry equal to params[0], or nothing.
        case 30:
        case 37:

            int pos = this.rows.indexOf(params[0]);

            if (pos >= 0) {

                this.collectRange(ret, pos, 1);
            }

            break;

        // Entries sorting strictly after params[0]: with keys 10, 20, 30, a key of 20 gives
        // indexOf 1, so pos 2, while 25 gives -3, also pos 2; either way only 30 is collected.
        case 32:

            pos = this.rows.indexOf(params[0]);

            if (pos < 0) {

                pos = -(pos + 1);

            } else {

                pos++;
            }

            if (pos < this.rows.size()) {

                this.collectRange(ret, pos, this.rows.size() - pos);
            }

            break;

        // Entries strictly before params[0]; the insertion point, or the match's own index, is
        // their count.
        case 33:

            pos = this.rows.indexOf(params[0]);

            if (pos < 0) {

                pos = -(pos + 1);
            }

            if (pos > 0) {

                this.collectRange(ret, 0, pos);
            }

            break;

        // From params[0] inclusive to the end.
        case 34:

            pos = this.rows.indexOf(params[0]);

            if (pos < 0) {

                pos = -(pos + 1);
            }

            if (pos < this.rows.size()) {

                this.collectRange(ret, pos, this.rows.size() - pos);
            }

            break;

        // From the start up to and including params[0].
        case 35:

            pos = this.rows.indexOf(params[0]);

            if (pos < 0) {

                pos = -(pos + 1);

            } else {

                pos++;
            }

            if (pos > 0) {

                this.collectRange(ret, 0, pos);
            }

            break;

        // Every entry except an exact match; with no match the whole list is returned.
        case 36:

            pos = this.rows.indexOf(params[0]);

            if (pos >= 0) {

                if (pos > 0) {

                    this.collectRange(ret, 0, pos);
                }

                if (pos + 1 < this.rows.size()) {

                    this.collectRange(ret, pos + 1, this.rows.size() - pos - 1);
                }

            } else {

                this.collectRange(ret, 0, this.rows.size());
            }

            break;

        case 43:

            pos = this.rows.indexOf(params[0]);

            if (pos >= 0) {

                this.collectRangeReverse(ret, pos, 1);
            }

            break;

        // Scans forward from params[0] while compareTo gives 0 or Integer.MAX_VALUE, keeping
        // entries whose stored bytes satisfy bv.right; any other result ends the scan, and a null
        // from evaluate fails the instanceof test.
        case 38:

            pos = this.rows.indexOf(params[0]);

            if (pos < 0) {

                pos = -(pos + 1);
            }

            for (; pos < this.rows.size(); pos++) {

                Row row = (Row) this.rows.get(pos);

                int cf = row.compareTo(params[0]);

                if (cf == 0 || cf == Integer.MAX_VALUE) {

                    Boolean res = BinaryValue.evaluate((byte[]) row.value, (Object[]) bv.right, type, null);

                    if (res instanceof Boolean && res.booleanValue()) {

                        this.collectRange(ret, pos, 1);
                    }

                } else {

                    break;
                }
            }

            break;

        // Each search starts where the previous one stopped, so params must be in ascending key
        // order for every match to be found; the loop ends once an insertion point passes the end.
        case 40:

            pos = 0;

            for (int i = 0; i < params.length; i++) {

                pos = this.rows.indexOfFrom(pos, params[i]);

                if (pos >= 0) {

                    this.collectRange(ret, pos, 1);
                    pos++;

                } else {

                    pos = -(pos + 1);

                    if (pos >= this.rows.size()) break;
                }
            }

            break;

        // Inclusive range from params[0] to params[1]: with keys 10, 20, 30, 40 and bounds 15 and
        // 30, pos is 1 and pos2 is 3, collecting 20 and 30.
        case 41:

            pos = this.rows.indexOf(params[0]);

            if (pos < 0) {

                pos = -(pos + 1);
            }

            if (pos < this.rows.size()) {

                int pos2 = this.rows.indexOfFrom(pos, params[1]);

                if (pos2 < 0) {

                    pos2 = -(pos2 + 1);

                } else {

                    pos2++;
                }

                if (pos2 >= pos) {

                    this.collectRange(ret, pos, pos2 - pos);
                }
            }

            break;

        // All entries, the first row of each.
        case 96:

            this.collectRangeReverse(ret, 0, this.rows.size());

            break;

        case 99:

            this.collectRange(ret, 0, this.rows.size());

            break;
        }

        return ret;
    }

    /**
     * Returns the first position stored under the encoded key; an absent key or an entry with no
     * positions returns 0, the same as a real position 0.
     */
    protected synchronized int sizeOf(Object value, int type, String tableName) throws SQLException
    {
        int index = this.rows.indexOf(this.toBytes(value, type, tableName));

        if (index >= 0) {

            Row row = (Row) this.rows.get(index);

            if (row instanceof ValueHolderList) {

                if (((ValueHolderList) row).items.getSize() > 0) {

                    return ((ValueHolderList) row).items.get(0);
                }

            } else {

                IntList indices = ((IndexedRow) row).indices;
                index = indices.getSize() > 0 ? indices.get(0) : -1;

                if (index >= 0) {

                    return index;
                }
            }
        }

        return 0;
    }

    public int getType()
    {
        // Gives 257 while active and 129 otherwise; bit 1 is set in both.
        return 1 | (this.active ? 256 : 128);
    }
}
