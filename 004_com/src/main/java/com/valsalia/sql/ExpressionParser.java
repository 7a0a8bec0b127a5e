package com.valsalia.sql;

import com.dorlafen.global.ExceptionFactory;

import java.sql.SQLException;

/**
 * Parses SQL text and the key and FOR expressions of the index files. The grammar it runs on is
 * CodeTables, whose tables are empty in this release, so every text stops here.
 */
public final class ExpressionParser {
    private ExpressionParser() {
    }

    /**
     * Parses text as the given kind (2 is an index expression) for the table alias; the flags
     * are the parser's options.
     */
    public static Object parse(int kind, String text, int flags, String alias) throws SQLException {
        if (CodeTables.primaryTable.length == 0 || CodeTables.tableGroups[0].length == 0) {
            throw ExceptionFactory.create("Can't parse " + text + ": the SQL grammar tables of this driver release are empty",
                    0x42000);
        }
        throw ExceptionFactory.create("Can't parse " + text + ": no SQL parser runs on the grammar tables", 0x42000);
    }
}
