/*
 * Collects SET TRANSACTION options. setOption stores each option in an integer-keyed map and
 * rejects a key given twice. fromOptions then reads key 168 as the read-only Boolean and key 159
 * as the isolation level. Keys absent from the map leave the defaults in place.
 */
package com.valsalia.sql;

import com.valsalia.global.IntObjectMap;
import com.valsalia.global.SQLState;

import java.sql.SQLException;

class TransactionOptions {
    /**
     * Stays null when no access mode option was given.
     */
    Boolean readOnly = null;
    // sentinel kept until an isolation level option is given
    int isolationLevel = -19720829;

    protected static void setOption(IntObjectMap map, int key, Object value) throws SQLException {
        // The check comes before put, so a repeated key throws and the first value stays in the
        // map.
        if (map.containsKey(key)) {
            throw SQLState.SQLException("Syntax Error: SET TRANSACTION " + optionName(key) + "properity more than one time.",
                    270336);
        }
        map.put(key, value);
    }

    private static String optionName(int key) {
        switch (key) {
            default:
                // Any key other than 168 or 159 is named "UNKNOWN OPTION" followed by the number.
                return "UNKNOWN OPTION " + key;
            case 168:
                return "transaction access mode";
            case 159:
                return "isolation level";
        }
    }

    /**
     * The value under 168 must be a Boolean and the one under 159 a Number, or the cast throws
     * ClassCastException.
     */
    protected static TransactionOptions fromOptions(IntObjectMap options) throws SQLException {
        TransactionOptions plan = new TransactionOptions();
        if (options.containsKey(168)) {
            plan.readOnly = (Boolean) options.get(168);
        }
        if (options.containsKey(159)) {
            plan.isolationLevel = ((Number) options.get(159)).intValue();
        }
        return plan;
    }
}
