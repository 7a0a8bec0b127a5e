package com.valsalia.xml.xquery;

import com.dorlafen.parser.ParseItem;
import com.valsalia.xml.XQueryException;
import com.valsalia.xml.xpath.LocationStep;

/**
 * The lexer of XQueryParser: splits a schema component designator,
 * <code>schemaURI#xmlns(p=uri)xscd(/~p:name/@attr)</code>, into the tokens its tables read. The
 * token codes are the terminals of those tables: 2 a namespace prefix, 3 its URI, 4 '=', 5 the
 * schema URI before '#', 6 "xmlns(", 7 "xscd(", 8 ')', 9 '/', 10 "//", 11 an axis (a name
 * followed by "::", '~' for type, '@' for attribute), 12 a name test, 13 '*' or a component
 * number, 15 '[', 16 ']', 17 the number between them.
 */
class XscdLexer {
    private final XQueryParser owner;
    private String input;
    private int pos;
    private int last;

    XscdLexer(XQueryParser owner) {
        this.owner = owner;
    }

    void setInput(String input) {
        this.input = input;
        pos = 0;
        last = -1;
    }

    ParseItem nextToken() throws XQueryException {
        while (pos < input.length() && Character.isWhitespace(input.charAt(pos)))
            pos++;
        int start = pos;
        ParseItem item = read();
        item.left = start;
        last = item.sym;
        return item;
    }

    private ParseItem read() throws XQueryException {
        if (pos >= input.length())
            return new ParseItem(0);
        if (last == -1 && !input.startsWith("xmlns(", pos) && !input.startsWith("xscd(", pos)) {
            int hash = input.indexOf('#', pos);
            if (hash >= 0) {
                owner.schemaUri = input.substring(pos, hash);
                pos = hash + 1;
                return new ParseItem(5, owner.schemaUri);
            }
        }
        if (last == 4) {
            int end = input.indexOf(')', pos);
            if (end < 0)
                throw new XQueryException("xmlns( isn't closed at position " + pos);
            String uri = input.substring(pos, end).trim();
            pos = end + 1;
            return new ParseItem(3, uri);
        }
        if (input.startsWith("xmlns(", pos)) {
            pos += 6;
            return new ParseItem(6);
        }
        if (input.startsWith("xscd(", pos)) {
            pos += 5;
            return new ParseItem(7);
        }
        char c = input.charAt(pos);
        switch (c) {
        case ')':
            pos++;
            return new ParseItem(8);
        case '/':
            if (input.startsWith("//", pos)) {
                pos += 2;
                return new ParseItem(10);
            }
            pos++;
            return new ParseItem(9);
        case '=':
            pos++;
            return new ParseItem(4);
        case '~':
            pos++;
            return new ParseItem(11, "type");
        case '@':
            pos++;
            return new ParseItem(11, "attribute");
        case '*':
            pos++;
            return new ParseItem(13, "*");
        case '[':
            pos++;
            return new ParseItem(15);
        case ']':
            pos++;
            return new ParseItem(16);
        default:
            break;
        }
        if (Character.isDigit(c)) {
            int start = pos;
            while (pos < input.length() && Character.isDigit(input.charAt(pos)))
                pos++;
            String digits = input.substring(start, pos);
            return last == 15 ? new ParseItem(17, Integer.valueOf(digits)) : new ParseItem(13, digits);
        }
        if (Character.isLetter(c) || c == '_') {
            int start = pos;
            while (pos < input.length()) {
                char n = input.charAt(pos);
                if (Character.isLetterOrDigit(n) || n == '_' || n == '-' || n == '.'
                        || n == ':' && !input.startsWith("::", pos) && last != 6)
                    pos++;
                else
                    break;
            }
            String name = input.substring(start, pos);
            if (input.startsWith("::", pos)) {
                pos += 2;
                return new ParseItem(11, name);
            }
            return last == 6 ? new ParseItem(2, name) : new ParseItem(12, new LocationStep(name));
        }
        throw new XQueryException("Unexpected character '" + c + "' at position " + pos);
    }
}
