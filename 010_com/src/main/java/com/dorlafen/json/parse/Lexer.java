package com.dorlafen.json.parse;

import com.dorlafen.parsing.ParseSymbol;

import java.io.IOException;
import java.io.PushbackReader;
import java.io.Reader;
import java.math.BigDecimal;

/**
 * Splits JSON text into the tokens of GrammarParser's tables: 0 end of input, 2 '[', 3 ']',
 * 4 '{', 5 '}', 6 ':', 7 ',', 8 true, 9 false, 10 null, 11 an integer, 12 a decimal number,
 * 13 a string.
 */
class Lexer {
    static final int EOF = 0;
    static final int LBRACKET = 2;
    static final int RBRACKET = 3;
    static final int LBRACE = 4;
    static final int RBRACE = 5;
    static final int COLON = 6;
    static final int COMMA = 7;
    static final int TRUE = 8;
    static final int FALSE = 9;
    static final int NULL = 10;
    static final int INTEGER = 11;
    static final int DECIMAL = 12;
    static final int STRING = 13;

    private PushbackReader in;

    void initialize(Reader reader) {
        this.in = new PushbackReader(reader, 64);
    }

    /**
     * The charset an XML-style declaration at the start names, as in
     * &lt;?xml encoding="..."?&gt;; null without one. The text read is given back.
     */
    String readEncoding() throws IOException {
        char[] buf = new char[64];
        int n = in.read(buf);
        if (n <= 0) {
            return null;
        }
        in.unread(buf, 0, n);
        String head = new String(buf, 0, n);
        int i = head.indexOf("encoding=");
        if (!head.startsWith("<?") || i < 0 || i + 10 >= n) {
            return null;
        }
        char q = head.charAt(i + 9);
        int end = head.indexOf(q, i + 10);
        return end > 0 ? head.substring(i + 10, end) : null;
    }

    private int read() throws IOException {
        return in.read();
    }

    ParseSymbol nextToken() throws IOException {
        int c;
        do {
            c = read();
        } while (c == ' ' || c == '\t' || c == '\r' || c == '\n' || c == '\uFEFF');
        switch (c) {
        case -1:
            return new ParseSymbol(EOF);
        case '[':
            return new ParseSymbol(LBRACKET);
        case ']':
            return new ParseSymbol(RBRACKET);
        case '{':
            return new ParseSymbol(LBRACE);
        case '}':
            return new ParseSymbol(RBRACE);
        case ':':
            return new ParseSymbol(COLON);
        case ',':
            return new ParseSymbol(COMMA);
        case '"':
            return new ParseSymbol(STRING, readString());
        default:
            if (c == '-' || (c >= '0' && c <= '9')) {
                return readNumber((char) c);
            }
            if (Character.isLetter(c)) {
                StringBuilder sb = new StringBuilder().append((char) c);
                while ((c = read()) >= 0 && Character.isLetter(c)) {
                    sb.append((char) c);
                }
                if (c >= 0) {
                    in.unread(c);
                }
                String word = sb.toString();
                if (word.equals("true")) {
                    return new ParseSymbol(TRUE, Boolean.TRUE);
                }
                if (word.equals("false")) {
                    return new ParseSymbol(FALSE, Boolean.FALSE);
                }
                if (word.equals("null")) {
                    return new ParseSymbol(NULL);
                }
                throw new IOException("Unexpected word in JSON text: " + word);
            }
            throw new IOException("Unexpected character in JSON text: " + (char) c);
        }
    }

    private String readString() throws IOException {
        StringBuilder sb = new StringBuilder();
        while (true) {
            int c = read();
            if (c < 0) {
                throw new IOException("Unterminated string in JSON text");
            }
            if (c == '"') {
                return sb.toString();
            }
            if (c == '\\') {
                int e = read();
                switch (e) {
                case 'n':
                    sb.append('\n');
                    break;
                case 'r':
                    sb.append('\r');
                    break;
                case 't':
                    sb.append('\t');
                    break;
                case 'b':
                    sb.append('\b');
                    break;
                case 'f':
                    sb.append('\f');
                    break;
                case 'u': {
                    char[] h = new char[4];
                    for (int i = 0; i < 4; i++) {
                        h[i] = (char) read();
                    }
                    sb.append((char) Integer.parseInt(new String(h), 16));
                    break;
                }
                default:
                    if (e < 0) {
                        throw new IOException("Unterminated string in JSON text");
                    }
                    sb.append((char) e);
                }
            } else {
                sb.append((char) c);
            }
        }
    }

    private ParseSymbol readNumber(char first) throws IOException {
        StringBuilder sb = new StringBuilder().append(first);
        boolean decimal = false;
        int c;
        while ((c = read()) >= 0 && ((c >= '0' && c <= '9') || c == '.' || c == 'e' || c == 'E' || c == '+' || c == '-')) {
            decimal |= c == '.' || c == 'e' || c == 'E';
            sb.append((char) c);
        }
        if (c >= 0) {
            in.unread(c);
        }
        String s = sb.toString();
        try {
            if (decimal) {
                return new ParseSymbol(DECIMAL, Double.valueOf(s));
            }
            long v = Long.parseLong(s);
            return new ParseSymbol(INTEGER, v >= Integer.MIN_VALUE && v <= Integer.MAX_VALUE ? (Number) Integer.valueOf((int) v) : Long.valueOf(v));
        } catch (NumberFormatException e) {
            return new ParseSymbol(DECIMAL, new BigDecimal(s));
        }
    }
}
