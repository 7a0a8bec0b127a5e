package com.valsalia.sql;

import com.dorlafen.global.ObjectMap;

/**
 * The options of SET TRANSACTION and START TRANSACTION as the parser collects them: a map from
 * each option's symbol to its value (SymbolID.ISOLATION_LEVEL, a Connection.TRANSACTION_ level;
 * SymbolID.ONLY, TRUE for READ ONLY and FALSE for READ WRITE), made into the statement's
 * TransactionOptions.
 */
final class OptionBuilder {
    private OptionBuilder() {
    }

    /** Sets an option; a later value of the same option replaces the earlier one. */
    static void put(ObjectMap options, int symbol, Object value) {
        options.put(Integer.valueOf(symbol), value);
    }

    /**
     * The options of the statement of the given type (SET_TRANSACTION or START_TRANSACTION); an
     * option not given keeps its unset value.
     */
    static TransactionOptions build(int statementType, ObjectMap options) {
        TransactionOptions result = new TransactionOptions();
        Object isolation = options.get(Integer.valueOf(SymbolID.ISOLATION_LEVEL));
        if (isolation != null) {
            result.isolation = ((Number) isolation).intValue();
        }
        result.readOnly = (Boolean) options.get(Integer.valueOf(SymbolID.ONLY));
        return result;
    }
}
