package com.valsalia.sql;

import com.valsalia.global.SQLState;

import java.sql.SQLException;

import java_cup.runtime.Symbol;

/**
 * The scanner QueryRunner feeds the parser from, written from its calls: parse takes the SQL
 * text and counts its parameter markers ('?' outside quotes) into fieldIndex, which
 * getResultCount gives (the parameter count PreparedStatementImpl reads from the parse), and
 * getResult gives the tokens in order. The numbers of the grammar's terminals are in no file of
 * this release (its grammar tables are empty), but for the end of the text (0, QueryRunner's
 * EOF_sym); any other token is refused with that reason.
 */
class SqlParser {

    int fieldIndex;

    private String text = "";

    void parse(String sql) {
        text = sql;
        char quote = 0;
        for (int i = 0; i < sql.length(); i++) {
            char c = sql.charAt(i);
            if (quote != 0) {
                if (c == quote) quote = 0;
            } else if (c == '\'' || c == '"') {
                quote = c;
            } else if (c == '?') {
                fieldIndex++;
            }
        }
    }

    int getResultCount() {
        return fieldIndex;
    }

    Symbol getResult(int index) throws SQLException {
        if (text.trim().length() == 0) return new Symbol(0, text.length(), text.length(), null);
        throw SQLState.SQLException("Can't scan '" + text.trim()
                + "': the token numbers of the SQL grammar are not in this driver release", 270336);
    }
}
