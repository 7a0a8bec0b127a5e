package com.valsalia.sql;

import com.valsalia.parser.ParseResult;

import java.io.IOException;
import java.io.Reader;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * SqlParser's tokenizer, written from SqlParser, which hands it the input and the dialect (mode),
 * counts its tokens and takes them one by one. It splits the input into words, numbers, quoted
 * names and strings and operator characters. The grammar's terminal symbol numbers, like its
 * tables, are in no file, so a token before the end can't be given one; the end of the input is
 * symbol 0, SqlParser's end symbol.
 */
class SqlLexer {
    int mode;
    private final List<String> tokens = new ArrayList<String>();

    void setInput(Reader reader) {
        tokens.clear();
        StringBuilder text = new StringBuilder();
        try {
            for (int c; (c = reader.read()) >= 0;)
                text.append((char) c);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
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
                while (end < text.length() && (Character.isLetterOrDigit(text.charAt(end))
                        || text.charAt(end) == '_' || text.charAt(end) == '.'))
                    end++;
            }
            tokens.add(text.substring(i, end));
            i = end;
        }
    }

    int countTokens() {
        return tokens.size();
    }

    ParseResult getToken(int index) throws SQLException {
        if (index >= tokens.size())
            return new ParseResult(0, null);
        throw new SQLException("Can't parse at " + tokens.get(index)
                + ": the terminal symbols of the SQL grammar are in no file");
    }
}
