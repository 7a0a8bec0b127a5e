package com.valsalia.sql;

import com.valsalia.parse.Symbol;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * The SQL parser's scanner (missing from the first commit, written from SqlEvaluator, which hands it the input and
 * the evaluation mode, counts its tokens and takes them one by one): it splits the input into words, numbers, quoted
 * names and strings and operator characters. The grammar's terminal symbol numbers, like its tables, are in no file,
 * so a token before the end can't be given one and is refused; the end of the input is symbol 0.
 */
class SqlSession {
    int mode;
    private final List tokens = new ArrayList();

    void setInput(String text) {
        tokens.clear();
        for (int i = 0; i < text.length();) {
            char c = text.charAt(i);
            int end = i + 1;
            if (Character.isWhitespace(c)) {
                i++;
                continue;
            }
            if (c == '\'' || c == '"' || c == '`' || c == '[') {
                char close = c == '[' ? ']' : c;
                while (end < text.length() && text.charAt(end) != close)
                    end++;
                end = Math.min(end + 1, text.length());
            } else if (Character.isLetterOrDigit(c) || c == '_' || c == '.') {
                while (end < text.length() && (Character.isLetterOrDigit(text.charAt(end)) || text.charAt(end) == '_'
                        || text.charAt(end) == '.'))
                    end++;
            }
            tokens.add(text.substring(i, end));
            i = end;
        }
    }

    int count() {
        return tokens.size();
    }

    Symbol symbolAt(int index) throws SQLException {
        if (index >= tokens.size())
            return new Symbol(0, null);
        throw new SQLException("Can't parse at " + tokens.get(index) + ": the terminal symbols of the SQL grammar are in no file");
    }
}
