package com.valsalia.sql;

import com.valsalia.global.HashTable;

/**
 * The options of a SET TRANSACTION or START TRANSACTION statement, as BaseConnection applies
 * them: an isolation level (-80298029, the engine's unset marker, leaves it as it is) and whether
 * the connection becomes read-only (null leaves it as it is). SqlParseActions collects a statement's
 * options by their tokens (addOption) and makes the statement's options of them (wrap): the level
 * is the number given, read-only the flag given.
 */
class TxOptions {
    int isolation = -80298029;
    Boolean readOnly;

    protected static void addOption(HashTable options, int key, Object value) {
        options.put(key, value);
    }

    /** The options of a statement (command type 134 or 135) from its collected ones; none for null. */
    protected static TxOptions wrap(int commandType, HashTable options) {
        TxOptions tx = new TxOptions();
        if (options != null) {
            Object[] values = options.values();
            for (int i = 0; i < values.length; i++) {
                if (values[i] instanceof Number)
                    tx.isolation = ((Number) values[i]).intValue();
                else if (values[i] instanceof Boolean)
                    tx.readOnly = (Boolean) values[i];
            }
        }
        return tx;
    }
}
