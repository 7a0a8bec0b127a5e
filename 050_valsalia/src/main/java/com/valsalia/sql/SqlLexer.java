package com.valsalia.sql;

import com.valsalia.expr.ParameterExpression;
import com.valsalia.global.ObjectList;
import com.valsalia.parser.Symbol;

import java.io.IOException;
import java.io.Reader;
import java.math.BigDecimal;

/**
 * The tokens of an SQL text for SelectParser, written from it: setInput reads the text, tokenAt
 * gives the token at a position (EOF, id 0, past the last) and getColumnCount the parameter
 * markers met, each token a ParameterExpression numbered from 0. A name, a quoted name, a string,
 * a number and any other character are tokens spanning their characters; the ids other than
 * EOF's are a layout chosen here, as the parser's tables are not in this release.
 */
class SqlLexer {
    static final int EOF = 0, NAME = 2, STRING = 3, NUMBER = 4, PARAMETER = 5, OTHER = 6;

    /** The parse mode SelectParser.parseColumn sets. */
    int mode;
    private final ObjectList tokens = new ObjectList();
    private int parameters;

    void setInput(Reader reader) {
        StringBuilder sb = new StringBuilder();
        try {
            for (int c; (c = reader.read()) >= 0; )
                sb.append((char) c);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        tokens.clear();
        parameters = 0;
        String text = sb.toString();
        int i = 0, n = text.length();
        while (i < n) {
            char c = text.charAt(i);
            int start = i;
            if (Character.isWhitespace(c)) {
                i++;
                continue;
            }
            if (c == '\'' || c == '"' || c == '`' || c == '[') {
                char close = c == '[' ? ']' : c;
                StringBuilder s = new StringBuilder();
                for (i++; i < n; i++) {
                    if (text.charAt(i) == close) {
                        if (i + 1 < n && text.charAt(i + 1) == close && close != ']') {
                            s.append(close);
                            i++;
                            continue;
                        }
                        break;
                    }
                    s.append(text.charAt(i));
                }
                i = Math.min(i + 1, n);
                add(c == '\'' ? STRING : NAME, start, i, s.toString());
            } else if (Character.isDigit(c) || (c == '.' && i + 1 < n && Character.isDigit(text.charAt(i + 1)))) {
                while (i < n && (Character.isDigit(text.charAt(i)) || text.charAt(i) == '.'))
                    i++;
                add(NUMBER, start, i, new BigDecimal(text.substring(start, i)));
            } else if (Character.isLetter(c) || c == '_' || c == '@' || c == '#' || c == '$') {
                while (i < n && (Character.isLetterOrDigit(text.charAt(i)) || "_@#$".indexOf(text.charAt(i)) >= 0))
                    i++;
                add(NAME, start, i, text.substring(start, i));
            } else if (c == '?') {
                i++;
                add(PARAMETER, start, i, new ParameterExpression(parameters++, null));
            } else {
                i++;
                add(OTHER, start, i, String.valueOf(c));
            }
        }
    }

    private void add(int id, int left, int right, Object value) {
        Symbol token = new Symbol(id, left, right);
        token.value = value;
        tokens.add(token);
    }

    Symbol tokenAt(int index) {
        return index < tokens.size() ? (Symbol) tokens.get(index) : new Symbol(EOF, -1, -1);
    }

    /** The parameter markers of the text last read. */
    int getColumnCount() {
        return parameters;
    }
}
