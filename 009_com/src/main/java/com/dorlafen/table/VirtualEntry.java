package com.dorlafen.table;

import com.dorlafen.parser.Symbol;

import java.io.IOException;
import java.io.Reader;

/**
 * The lexer of the table Parser: an array of values written as [value, ...], where a value is
 * true, false, null, a whole number, a decimal number, a text in double or single quotes (with
 * backslash escapes) or an array. Its tokens: 0 the end, 1 a character it doesn't know, 2 [, 3 ],
 * 4 ",", 5 true, 6 false, 7 null, 8 a whole number, 9 a decimal number, 10 a text.
 */
class VirtualEntry {
    private Reader in;
    private int next = -2;

    void setInput(Reader in) {
        this.in = in;
        this.next = -2;
    }

    private int peek() throws IOException {
        if (next == -2)
            next = in.read();
        return next;
    }

    private int read() throws IOException {
        int c = peek();
        next = -2;
        return c;
    }

    Symbol nextToken() throws IOException {
        while (peek() >= 0 && Character.isWhitespace(peek()))
            read();
        int c = read();
        switch (c) {
        case -1:
            return new Symbol(0);
        case '[':
            return new Symbol(2);
        case ']':
            return new Symbol(3);
        case ',':
            return new Symbol(4);
        case '"':
        case '\'':
            return new Symbol(10, text((char) c));
        default:
            if (c == '-' || c == '+' || c == '.' || Character.isDigit(c))
                return number((char) c);
            if (Character.isLetter(c)) {
                StringBuilder word = new StringBuilder().append((char) c);
                while (peek() >= 0 && Character.isLetter(peek()))
                    word.append((char) read());
                switch (word.toString().toLowerCase()) {
                case "true":
                    return new Symbol(5, Boolean.TRUE);
                case "false":
                    return new Symbol(6, Boolean.FALSE);
                case "null":
                    return new Symbol(7);
                default:
                    return new Symbol(1, word.toString());
                }
            }
            return new Symbol(1, String.valueOf((char) c));
        }
    }

    private String text(char quote) throws IOException {
        StringBuilder sb = new StringBuilder();
        for (int c = read(); c >= 0 && c != quote; c = read()) {
            if (c == '\\') {
                c = read();
                switch (c) {
                case 'n':
                    c = '\n';
                    break;
                case 't':
                    c = '\t';
                    break;
                case 'r':
                    c = '\r';
                    break;
                case 'u':
                    char[] hex = new char[4];
                    for (int i = 0; i < 4; i++)
                        hex[i] = (char) read();
                    c = Integer.parseInt(new String(hex), 16);
                    break;
                default:
                    break;
                }
            }
            sb.append((char) c);
        }
        return sb.toString();
    }

    /** A whole number as an Integer (a Long where it doesn't fit), a decimal one as a Double. */
    private Symbol number(char first) throws IOException {
        StringBuilder sb = new StringBuilder().append(first);
        boolean decimal = first == '.';
        while (peek() >= 0 && (Character.isDigit(peek()) || ".eE+-".indexOf(peek()) >= 0)) {
            char c = (char) read();
            decimal |= c == '.' || c == 'e' || c == 'E';
            sb.append(c);
        }
        try {
            if (decimal)
                return new Symbol(9, Double.valueOf(sb.toString()));
            long value = Long.parseLong(sb.charAt(0) == '+' ? sb.substring(1) : sb.toString());
            return new Symbol(8, value == (int) value ? (Number) Integer.valueOf((int) value) : (Number) Long.valueOf(value));
        } catch (NumberFormatException e) {
            return new Symbol(1, sb.toString());
        }
    }
}
