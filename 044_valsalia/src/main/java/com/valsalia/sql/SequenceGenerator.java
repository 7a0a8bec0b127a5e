/*
 * Fills a cache of upcoming sequence values. advance moves row.start cacheSize times by
 * row.increment and appends each new value to values. When a bound would be passed it wraps to the
 * opposite bound if cycle is set, and otherwise throws. The row object is changed in place, so its
 * start ends at the last cached value.
 */
package com.valsalia.sql;

import com.valsalia.global.ObjectList;
import com.valsalia.global.SQLState;

import java.sql.SQLException;
import java.sql.Types;

class SequenceGenerator {
    int sequenceKind;
    Number currentValue;
    ObjectList values = new ObjectList();

    protected void advance(SequenceOptions row) throws SQLException {
        if (row.increment > 0) {
            for (int i = 0; i < row.cacheSize; i++) {
                // Written as maxValue - increment so the test never adds to start. With start 8,
                // max 10 and increment 2, start becomes 10, and the next step fails the test and
                // either cycles or throws.
                if (row.start <= (row.maxValue - row.increment)) {
                    row.start += row.increment;
                } else if (row.cycle) {
                    // Cycling restarts exactly at minValue, whatever the step size.
                    row.start = row.minValue;
                } else {
                    throw SQLState.SQLException(
                            String.valueOf(row.start) + "'s next value is bigger than " + row.maxValue + "(maxValue).",
                            139264);
                }
                values.add(toNumber(row));
            }
        } else {
            // An increment of 0 also takes this branch: start stays the same while it is at least
            // minValue, so the cache fills with copies of it.
            for (int i = 0; i < row.cacheSize; i++) {
                // minValue - increment adds the step size to minValue. With start 3, min 1 and
                // increment -2, start becomes 1, and the next step fails the test.
                if (row.start >= (row.minValue - row.increment)) {
                    row.start += row.increment;
                } else if (row.cycle) {
                    row.start = row.maxValue;
                } else {
                    throw SQLState.SQLException(
                            String.valueOf(row.start) + "'s next value is less than " + row.minValue + "(minValue).",
                            139264);
                }
                values.add(toNumber(row));
            }
        }
    }

    /**
     * INTEGER, SMALLINT and TINYINT are narrowed by Java casts, which wrap values out of range.
     * Every other type is boxed as Long.
     */
    protected static Number toNumber(SequenceOptions row) {
        switch (row.dataType) {
            default:
                return new Long(row.start);
            case Types.INTEGER:
                return new Integer((int) row.start);
            case Types.SMALLINT:
                return new Short((short) row.start);
            case Types.TINYINT:
                return new Byte((byte) row.start);
        }
    }
}
