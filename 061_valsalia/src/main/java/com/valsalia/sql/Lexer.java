package com.valsalia.sql;

import com.valsalia.parse.ParseItem;

import java.io.IOException;
import java.io.Reader;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * The SQL parser's tokenizer (in no file), written from SqlParser and AbstractConnection, which
 * hand it the input, its scope and identifier settings, count its tokens and take them one by
 * one. It splits the input into words, numbers, quoted strings and operator characters. The
 * terminal symbol numbers of the grammar, like its tables, are in no file, so a token before the
 * end can't be given one; the end of the input is symbol 0.
 */
class Lexer {
    int scopes;
    int identifierFlags;
    private final List tokens = new ArrayList();

    void setReader(Reader reader) {
        tokens.clear();
        StringBuffer text = new StringBuffer();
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
                while (end < text.length() && (text.charAt(end) != close
                        || (++end < text.length() && text.charAt(end) == close && close != ']')))
                    end++;
                end = Math.min(end + (end < text.length() && text.charAt(end) == close ? 1 : 0), text.length());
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

    ParseItem getToken(int index) throws SQLException {
        if (index >= tokens.size())
            return new ParseItem(0, null);
        throw new SQLException("Can't parse at " + tokens.get(index)
                + ": the terminal symbols of the SQL grammar are in no file");
    }
}
