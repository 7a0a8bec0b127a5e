/*
 * Collects SET TRANSACTION options into an IntObjectMap keyed by option code, rejects an option
 * given twice, and reads them back as an access mode and an isolation level. Key 181 is reported
 * as the access mode and 172 or 173 as the isolation level. readOptions takes the isolation key
 * from its caller.
 */
package com.valsalia.sql;

import com.valsalia.collect.ErrorFactory;
import com.valsalia.collect.IntObjectMap;

import java.sql.SQLException;

class TransactionOptions {

    Boolean accessMode = null;
    /**
     * Left unchanged when readOptions finds no isolation option.
     */
    int isolationLevel = -80298029;

    protected static void setOption(IntObjectMap options, int key, Object value) throws SQLException {

        if (options.containsKey(key)) {
            throw ErrorFactory.create("Syntax Error: SET TRANSACTION " + optionName(key) + "properity more than one time.",
                    270336);
        } else {
            options.set(key, value);
        }
    }

    private static String optionName(int key) {
        String ret;
        switch (key) {
            case 181:
                ret = "transaction access mode";
                break;
            case 172:
            case 173:
                ret = "isolation level";
                break;
            default:
                ret = "UNKNOWN OPTION " + key;
        }
        return ret;
    }

    protected static TransactionOptions readOptions(int isolationOption, IntObjectMap options) throws SQLException {
        TransactionOptions result = new TransactionOptions();
        if (options.containsKey(181)) {
            // The access mode must be stored as a Boolean or this cast throws.
            result.accessMode = (Boolean) options.get(181);
        }

        if (options.containsKey(isolationOption)) {
            // Any Number is accepted and narrowed with intValue.
            result.isolationLevel = ((Number) options.get(isolationOption)).intValue();
        }
        return result;
    }
}
