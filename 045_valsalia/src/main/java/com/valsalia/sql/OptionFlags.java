package com.valsalia.sql;

import com.dorlafen.parser.ParseValue;
import com.dorlafen.parser.Parser;

import java.sql.SQLFeatureNotSupportedException;

/**
 * The connection's SQL parser (AbstractConnection.parseSql): reset to a statement text, it reads
 * the statement list, whose ParsedSql is its value, running ParseActions on each reduction. Its
 * grammar tables are not in this release, so statement() stops, as the README says.
 */
class OptionFlags extends Parser {
    /** The lexer the parser reads tokens from; mode 5 for the embedded driver (type 10). */
    final Lexer lexer = new Lexer();
    /** What the parser keeps while it reads one text, as its actions read it. */
    final ParserState state = new ParserState();

    static final class Lexer {
        int mode;
    }

    OptionFlags(com.valsalia.sql.common.BaseConnection connection) {
        state.context = connection;
    }

    /** Starts over on a new statement text. */
    void reset(String sql) {
        state.sqlText = sql;
        state.position = 0;
        done = false;
    }

    /** Reads the statement list of the text. */
    ParseValue statement() throws SQLFeatureNotSupportedException {
        throw new SQLFeatureNotSupportedException(
                "Statements need the SQL parser, whose tables are not in this release: " + state.sqlText);
    }
}
