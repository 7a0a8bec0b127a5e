package com.valsalia.sql;

import com.valsalia.collect.ObjectList;
import com.valsalia.parser.Holder;

import java.io.IOException;
import java.io.Reader;
import java.math.BigDecimal;

/**
 * The tokens of an SQL text for SelectExpressionParser, written from it: setInput reads the text,
 * tokenCount counts its tokens and tokenAt gives the one at a position (the end, symbol 0, past
 * the last). A name, a quoted name, a string, a number and any other character are tokens holding
 * where their text starts and ends; the grammar's terminal numbers, like its tables, are in no
 * file, so the symbols other than the end's are a layout chosen here. kind is the parse kind the
 * caller sets; no token reads it.
 */
class SqlLexer {
    static final int EOF = 0, NAME = 2, STRING = 3, NUMBER = 4, OTHER = 6;

    int kind;
    private final ObjectList tokens = new ObjectList();

    void setInput(Reader reader) {
        StringBuilder sb = new StringBuilder();
        try {
            for (int c; (c = reader.read()) >= 0; )
                sb.append((char) c);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        tokens.clear();
        String text = sb.toString();
        int i = 0, n = text.length();
        while (i < n) {
            char c = text.charAt(i);
            int start = i;
            if (Character.isWhitespace(c)) {
                i++;
            } else if (c == '\'' || c == '"' || c == '`' || c == '[') {
                char close = c == '[' ? ']' : c;
                StringBuilder s = new StringBuilder();
                for (i++; i < n; i++) {
                    if (text.charAt(i) == close) {
                        // A doubled quote stands for one.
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
                tokens.add(new Holder(c == '\'' ? STRING : NAME, s.toString(), start, i));
            } else if (Character.isDigit(c) || c == '.' && i + 1 < n && Character.isDigit(text.charAt(i + 1))) {
                boolean point = false;
                for (; i < n && (Character.isDigit(text.charAt(i)) || text.charAt(i) == '.' && !point); i++)
                    point |= text.charAt(i) == '.';
                tokens.add(new Holder(NUMBER, new BigDecimal(text.substring(start, i)), start, i));
            } else if (Character.isLetter(c) || c == '_') {
                while (i < n && (Character.isLetterOrDigit(text.charAt(i)) || text.charAt(i) == '_'))
                    i++;
                tokens.add(new Holder(NAME, text.substring(start, i), start, i));
            } else {
                i++;
                tokens.add(new Holder(OTHER, String.valueOf(c), start, i));
            }
        }
    }

    int tokenCount() {
        return tokens.size();
    }

    Holder tokenAt(int index) {
        return index < tokens.size() ? (Holder) tokens.get(index) : new Holder(EOF, null, -1, -1);
    }
}
