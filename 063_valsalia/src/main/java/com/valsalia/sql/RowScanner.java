package com.valsalia.sql;

import java.sql.SQLException;

import com.valsalia.expr.SqlPredicate;
import com.valsalia.global.BitSet;
import com.valsalia.global.IntAppender;
import com.valsalia.global.IntArrayList;
import com.valsalia.global.ObjectUtils;

/**
 * A scanner of one row-sensitive table.
 */
class RowScanner extends TemporaryIndex {

    /**
     * The original table object
     */
    private Object source;

    /**
     * Whether the scanner is open
     */
    private boolean open = false;

    /**
     * The rows of the scanner
     */
    private RowList rowList;

    /*-----------------------------------------------------------------------*
     * Constructors
     *-----------------------------------------------------------------------*/

    /**
     * Construct one instance for the specified table.
     */
    protected RowScanner(AbstractTable table, Object source) {
        super();
        this.source = source;
        this.rowList = new RowList();
    }

    /*-----------------------------------------------------------------------*
     * Row Changes
     *-----------------------------------------------------------------------*/

    protected synchronized void setValue(Object table, int index,
                                          String tableName) throws SQLException {
        // Row changes are ignored while the scanner is closed; clear() empties the list, so a
        // closed scanner never holds rows.
        if (open) {
            rowList.addOrUpdate(fetchBytes(table, tableName), index);
        }
    }

    protected synchronized void insertRowAt(Object table, int index,
                                            String tableName, int xRowIndex) throws SQLException {
        if (open) {
            // Only the first element of the fetched bytes is passed, together with both positions.
            rowList.addOrUpdateByte(fetchBytes(table, tableName)[0], index, xRowIndex);
        }
    }

    protected synchronized void setValueAt(Object table, int index,
                                          String tableName) throws SQLException {
        if (open) {
            rowList.updateIfPresent(fetchBytes(table, tableName), index);
        }
    }

    /*-----------------------------------------------------------------------*
     * Methods
     *-----------------------------------------------------------------------*/

    /**
     * Returns the original table object
     */
    protected Object getKeyObject() {
        return source;
    }

    /** What a row's key is read through: the key expression, bound to the holder's record. */
    protected Object getContext() {
        return source;
    }

    /**
     * Returns the bytes of the specified field
     */
    private byte[] fetchBytes(Object table, String field) throws SQLException {
        // Every field read goes through the scanner's context.
        return ObjectUtils.getBytes(getContext(), table, field);
    }

    /**
     * Returns the bytes of the specified field as both bounds of a pair.
     */
    public byte[][] encode(Object table, String field) throws SQLException {
        // Both bounds are the same array instance, so a change made through one bound shows in the
        // other.
        byte[] bytes = fetchBytes(table, field);
        return new byte[][] { bytes, bytes };
    }

    /*-----------------------------------------------------------------------*
     * Operations
     *-----------------------------------------------------------------------*/

    /**
     * Opens the scanner and registers it with the specified owner.
     */
    protected void writeTo(TempIndexHolder cursor, int options)
        throws SQLException {
        // Opening twice is a no-op, so the owner registers this scanner once per open/clear cycle.
        if (!open) {
            open = true;
            cursor.register(this, options);
        }
    }

    /**
     * Close the scanner
     */
    protected synchronized void clear() {
        // After clear the scanner can be opened and registered again, starting from an empty row
        // list.
        if (open) {
            open = false;
            rowList.clear();
        }
    }

    /**
     * Adds the rows that match the specified predicate to the appender.
     */
    protected synchronized void readFrom(IntAppender appender,
                                            SqlPredicate expr, byte[][] bounds) throws SQLException {

        // search returns the index of a match, or -(insertion point + 1)
        switch (expr.operator) {

            case 25: {
                // Takes the matched row, or the row just before the insertion point, then extends
                // forward. For example, insertion point 3 (search returns -4) gives offset 2 and
                // end 2, so row 2 is checked first.
                int offset = rowList.findKey(bounds[0]);
                int end = 0;
                if (offset >= 0) {
                    end = offset + 1;
                } else {
                    offset = -(offset + 1);
                    if (offset > 0) {
                        offset--;
                    }
                    end = offset;
                }

                for (; end < rowList.size(); end++) {
                    Row row = (Row) rowList.get(end);
                    int k = row.compareKey(bounds[0]);
                    // Rows comparing 0 or Integer.MIN_VALUE stay in the range; the first other
                    // result ends it.
                    if (k != 0 && k != Integer.MIN_VALUE) {
                        break;
                    }
                }
                // Adds the half-open range [offset, end). The length is 0 when not even the first
                // row qualifies.
                applyRange(appender, offset, end - offset);
            }
            break;

            case 27: {
                // Starts after a matched row, or at the insertion point when there is none. For
                // example, -3 gives offset 2.
                int offset = rowList.findKey(bounds[0]);
                if (offset < 0) {
                    offset = -(offset + 1);
                } else {
                    offset++;
                }

                if (offset < rowList.size()) {
                    applyRange(appender, offset, rowList.size() - offset);
                }
            }
            break;

            case 28: {
                // Adds only the rows before the match or insertion point; the matched row itself
                // is left out.
                int offset = rowList.findKey(bounds[0]);
                if (offset < 0) {
                    offset = -(offset + 1);
                }

                if (offset > 0) {
                    applyRange(appender, 0, offset);
                }
            }
            break;

            case 29: {
                // Adds from the match or insertion point to the end, so the matched row is
                // included.
                int offset = rowList.findKey(bounds[0]);
                if (offset < 0) {
                    offset = -(offset + 1);
                }

                if (offset < rowList.size()) {
                    applyRange(appender, offset, rowList.size() - offset);
                }
            }
            break;

            case 30: {
                // Adds rows 0 through the matched row inclusive, or every row before the insertion
                // point.
                int offset = rowList.findKey(bounds[0]);
                if (offset < 0) {
                    offset = -(offset + 1);
                } else {
                    offset++;
                }

                if (offset > 0) {
                    applyRange(appender, 0, offset);
                }
            }
            break;

            case 31: {
                // Adds every row except the matched one; with no match, all rows are added.
                int pos = rowList.findKey(bounds[0]);
                if (pos >= 0) {
                    if (pos > 0) {
                        applyRange(appender, 0, pos);
                    }
                    if (pos + 1 < rowList.size()) {
                        applyRange(appender, pos + 1,
                                rowList.size() - pos - 1);
                    }

                } else {
                    applyRange(appender, 0, rowList.size());
                }
            }
            break;

            case 32: {
                // Adds at most the single matched row.
                int offset = rowList.findKey(bounds[0]);
                if (offset >= 0) {
                    applyRange(appender, offset, 1);
                }
            }
            break;

            case 33: {
                int rowOffset = rowList.findKey(bounds[0]);
                if (rowOffset < 0) {
                    rowOffset = -(rowOffset + 1);
                }
                // Each row whose key compares 0 or Integer.MAX_VALUE is tested against the
                // predicate operands; any other result stops the scan.
                for (; rowOffset < rowList.size(); rowOffset++) {
                    Row row = (Row) rowList.get(rowOffset);
                    int k = row.compareKey(bounds[0]);
                    if (k != 0 && k != Integer.MAX_VALUE) {
                        break;
                    }
                    Boolean matched = SqlPredicate.like(row.rowBytes, (Object[]) expr.right, 0, null);
                    // Only a Boolean TRUE adds the row. The instanceof check keeps a null result
                    // from being unboxed.
                    if (matched instanceof Boolean && matched) {
                        applyRange(appender, rowOffset, 1);
                    }
                }
            }
            break;

            case 35: {
                int offset = 0;
                // Only the even entries of bounds are searched. Each search resumes where the last
                // one ended, so those keys must be in ascending order.
                for (int j = 0; j < bounds.length; j += 2) {
                    offset = rowList.findKeyFrom(offset, bounds[j]);
                    if (offset >= 0) {
                        applyRange(appender, offset, 1);
                        offset++;

                    } else {
                        offset = -(offset + 1);
                        // A key past the last row means no later key can match either.
                        if (offset >= rowList.size()) {
                            break;
                        }
                    }
                }
            }
            break;

            case 36: {
                int offset = rowList.findKey(bounds[0]);
                if (offset < 0) {
                    offset = -(offset + 1);
                }
                if (offset < rowList.size()) {
                    // The upper key is searched from the lower position onward. If the range comes
                    // out reversed, the break leaves the switch without adding anything.
                    int end = rowList.findKeyFrom(offset, bounds[2]);
                    if (end < 0) {
                        end = -(end + 1);
                    } else {
                        end++;
                    }
                    if (end < offset) {
                        break;
                    }
                    applyRange(appender, offset, end - offset);
                }
            }
            break;

            case 76: {
                // Adds every row of the scanner.
                applyRange(appender, 0, rowList.size());
            }
            break;

            case 82:
                // Removes every row of the scanner from the appender.
                applyRangeInverse(appender, 0, rowList.size());
                break;

            default:
                break;
        }
    }

    /**
     * Adds a range of result indexes to the specified appender.
     *
     * @param appender the appender
     * @param offset   the rowList offset
     * @param length   the number of rows to add
     */
    private void applyRange(IntAppender appender, int offset, int length) {
        // A zero or negative length adds nothing. The appender must be a BitSet or an
        // IntArrayList; any other type fails the cast.
        int end = offset + length;
        if (appender instanceof BitSet) {
            BitSet bitmap = (BitSet) appender;
            for (int i = offset; i < end; i++) {
                ListValue.appendTo(bitmap, (Row) rowList.get(i));
            }

        } else {
            IntArrayList ia = (IntArrayList) appender;
            for (int i = offset; i < end; i++) {
                BufferedRecord.copyTo(ia, (Row) rowList.get(i));
            }
        }
    }

    /**
     * Excludes a range of result indexes from the specified appender.
     *
     * @param appender the appender
     * @param offset   the rowList offset
     * @param length   the number of rows to exclude
     */
    private void applyRangeInverse(IntAppender appender, int offset, int length) {
        // Works the same way as applyRange but excludes rows; the same two appender types are
        // required.
        int end = offset + length;
        if (appender instanceof BitSet) {
            BitSet bs = (BitSet) appender;
            for (int i = offset; i < end; i++) {
                ListValue.removeFrom(bs, (Row) rowList.get(i));
            }
        } else {
            IntArrayList ia = (IntArrayList) appender;
            for (int i = offset; i < end; i++) {
                BufferedRecord.removeFrom(ia, (Row) rowList.get(i));
            }
        }
    }
}
