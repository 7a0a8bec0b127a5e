package com.valsalia.sql;

import java.sql.SQLException;

import com.dorlafen.global.ErrorFactory;
import com.dorlafen.parsing.ParseSymbol;
import com.valsalia.xml.parse.CharArrayParser;

/**
 * The scanner of the SQL parser: it would number the SQL text's tokens by the grammar tables of
 * this driver release. Those tables are empty strings in this release, so no token can be
 * numbered and the parse stops at the first one.
 */
class SqlScanner {
    /** What the text is parsed as: 1 for statements. */
    int flags;
    /** The syntax level the connection sets for its driver type (5 for type 10). */
    int level;
    private CharArrayParser input;

    void setInput(CharArrayParser input) {
        this.input = input;
    }

    /** The number of tokens scanned; none without grammar tables. */
    int tokenCount() {
        return 0;
    }

    ParseSymbol tokenAt(int index) throws SQLException {
        throw ErrorFactory.create("the SQL grammar tables of this driver release are empty, so \""
                + (input == null ? "" : input.toString()) + "\" can't be read", 0x42000);
    }
}
