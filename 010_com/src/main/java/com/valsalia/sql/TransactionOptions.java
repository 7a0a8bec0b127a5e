package com.valsalia.sql;

import com.dorlafen.global.IntKeyMap;

/**
 * The options of SET TRANSACTION and BEGIN TRANSACTION: the isolation level (one of the
 * java.sql.Connection levels, or UNSET to keep the connection's) and the read-only mode (null to
 * keep it). The parser collects them by option key: 139 the isolation level, 140 read only.
 */
class TransactionOptions {
    /** The isolation level of no ISOLATION LEVEL option. */
    static final int UNSET = -80298029;

    /** The statement kind the options belong to: 138 SET TRANSACTION, 139 BEGIN TRANSACTION. */
    final int kind;
    int isolationLevel = UNSET;
    Boolean readOnly;

    private TransactionOptions(int kind) {
        this.kind = kind;
    }

    /** Keeps VALUE under the option code KEY; a repeated option replaces the earlier one. */
    static void setOption(IntKeyMap options, int key, Object value) {
        options.put(key, value);
    }

    /** The options of a statement of KIND from the codes the parser collected (null for none). */
    static TransactionOptions parse(int kind, IntKeyMap options) {
        TransactionOptions result = new TransactionOptions(kind);
        if (options != null) {
            Object level = options.get(139);
            if (level != null) {
                result.isolationLevel = ((Number) level).intValue();
            }
            result.readOnly = (Boolean) options.get(140);
        }
        return result;
    }
}
