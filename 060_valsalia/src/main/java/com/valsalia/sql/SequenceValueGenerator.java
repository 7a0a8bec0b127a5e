package com.valsalia.sql;

import com.valsalia.global.RecordList;
import com.valsalia.global.SQLState;

import java.sql.SQLException;
import java.sql.Types;

/**
 * Generates the next values of a sequence into a value list.<p>
 */
class SequenceValueGenerator {

    /**
     * Advance the sequence info and collect the next values
     */
    protected void nextSequenceValues(SequenceInfo info) throws SQLException {
        if (info.increment > 0) {
            // Produces cache values per call into values; on overflow without cycle, values
            // already produced stay in the list and start stays advanced.
            for (int iii = 0; iii < info.cache; iii++) {
                // Written as maxValue - increment so the sum is never formed; with max 10,
                // increment 3 and current 8, 8 <= 7 fails and the sequence cycles or throws.
                if (info.start <= info.maxValue - info.increment) {
                    info.start += info.increment;
                }
                else if (info.cycle) {
                    // Cycling restarts at minValue itself, not at minValue plus the leftover.
                    info.start = info.minValue;
                }
                else {
                    throw SQLState.SQLException(info.start +
                        "'s next value is bigger than " + info.maxValue +
                        "(maxValue).", 139264);
                }
                    values.add(toNumberValue(info));
            }
        }
        else {
            // A zero increment also lands here and repeats start.
            for (int iii = 0; iii < info.cache; iii++) {
                if (info.start >= info.minValue - info.increment) {
                    info.start += info.increment;
                }
                else if (info.cycle) {
                    // Cycling downward restarts at maxValue.
                    info.start = info.maxValue;
                }
                else {
                    throw SQLState.SQLException(info.start +
                        "'s next value is less than " + info.minValue +
                        "(minValue).", 139264);
                }
                    values.add(toNumberValue(info));
            }
        }
    }

    /**
     * Narrowing casts truncate: 300 as TINYINT becomes 44. Types other than the three listed come
     * back as Long.
     */
    protected static Number toNumberValue(SequenceInfo info) {
        switch (info.sqlType) {
            case Types.TINYINT:
                return new Byte((byte) info.start);
            case Types.SMALLINT:
                return new Short((short) info.start);
            case Types.INTEGER:
                return new Integer((int) info.start);

        }
        return new Long(info.start);
    }

    int type;

    Number lastValue;

    /**
     * list to store generated sequence values<p>
     */
    RecordList values = new RecordList();
}
