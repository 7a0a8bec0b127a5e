package com.valsalia.sql;

import com.valsalia.global.ErrorFactory;
import com.valsalia.parser.ParseEntry;
import com.valsalia.xml.parse.CharInput;

import java.sql.SQLException;

/**
 * Stands where the SQL scanner goes. The scanner is table driven (CodeTables) and its tables are
 * empty in the first commit (they are not rebuilt), so no statement is split into tokens: every
 * SQL text stops here, when the parser asks for its first token.
 */
class SqlTokenizer {
    /** The scan mode parseQuery sets; 1 scans a column expression. */
    int mode;
    /** The tokens read ahead, as dialect 10 sets it. */
    int lookahead;
    private CharInput input;

    void setInput(CharInput input) {
        this.input = input;
    }

    int getTokenCount() throws SQLException {
        throw refused();
    }

    ParseEntry getToken(int i) throws SQLException {
        throw refused();
    }

    private static SQLException refused() {
        return ErrorFactory.create("The SQL scanner's tables are not available, so no statement can be parsed.", 0x42000);
    }
}
