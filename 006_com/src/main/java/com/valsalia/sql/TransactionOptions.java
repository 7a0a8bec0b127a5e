/*
 * Collects SET TRANSACTION options in an int-keyed map, rejecting repeats, and then reads them
 * into a TransactionOptions.
 */
package com.valsalia.sql;

import com.dorlafen.global.ErrorFactory;
import com.dorlafen.global.IntObjectMap;
import java.sql.SQLException;

class TransactionOptions {
    protected static void setOption(IntObjectMap params, int key, Object value) throws SQLException {
        // A second value for the same key is a syntax error with code 270336, and the first value
        // stays.
        if (params.containsKey(key)) {
            throw ErrorFactory.create("Syntax Error: SET TRANSACTION " + describeOption(key) + "properity more than one time.", 270336);
        } else {
            params.put(key, value);
            return;
        }
    }

    private static String describeOption(int optionId) {
        switch (optionId) {
            case 138:
            case 139:
                return "isolation level";
            case 147:
                return "transaction access mode";
        }
        // Keys other than 138, 139 and 147 are described by their number.
        return "UNKNOWN OPTION " + (optionId);
    }

    protected static TransactionOptions parse(int defaultIsolation, IntObjectMap params) throws SQLException {
        TransactionOptions options = new TransactionOptions();
        if (params.containsKey(147)) {
            options.readOnly = (Boolean) params.get(147);
        }
        // defaultIsolation is used as the map key, so only the isolation entry stored under that
        // key is read.
        if (params.containsKey(defaultIsolation)) {
            options.isolation = ((Number) params.get(defaultIsolation)).intValue();
        }
        return options;
    }

    /**
     * Both fields keep their initial values when the map lacks the matching key. readOnly stays
     * null and isolation stays at its initial value.
     */
    Boolean readOnly = null;
    int isolation = -80298029;
}
