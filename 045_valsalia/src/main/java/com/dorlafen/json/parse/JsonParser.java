package com.dorlafen.json.parse;

import com.dorlafen.global.SqlException;

import java.math.BigDecimal;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads a JSON text into Java values: an object into a Map, an array into a List, a string, a
 * number (BigDecimal), true, false and null.
 */
public final class JsonParser {
    private final String text;
    private final boolean preserveOrder;
    private final boolean preserveKeyCase;
    private int pos;

    private JsonParser(String text, boolean preserveOrder, boolean preserveKeyCase) {
        this.text = text;
        this.preserveOrder = preserveOrder;
        this.preserveKeyCase = preserveKeyCase;
    }

    /**
     * The value of one JSON text. An object keeps its members in their order where preserveOrder
     * is set, and its keys as written where preserveKeyCase is set (else in lower case). Text
     * that is not JSON fails with a syntax error.
     */
    public static Object parse(String text, boolean preserveOrder, boolean preserveKeyCase) throws SQLException {
        JsonParser parser = new JsonParser(text, preserveOrder, preserveKeyCase);
        Object value = parser.value();
        parser.skipSpace();
        if (parser.pos < text.length()) {
            throw parser.error();
        }
        return value;
    }

    private SQLException error() {
        return SqlException.create("Syntax Error: invalid JSON text at position " + pos + ": " + text, 270336);
    }

    private void skipSpace() {
        while (pos < text.length() && Character.isWhitespace(text.charAt(pos))) {
            pos++;
        }
    }

    private boolean take(char c) {
        skipSpace();
        if (pos < text.length() && text.charAt(pos) == c) {
            pos++;
            return true;
        }
        return false;
    }

    private void expect(char c) throws SQLException {
        if (!take(c)) {
            throw error();
        }
    }

    private Object value() throws SQLException {
        skipSpace();
        if (pos >= text.length()) {
            throw error();
        }
        char c = text.charAt(pos);
        if (c == '{') {
            pos++;
            Map<String, Object> object = preserveOrder ? new LinkedHashMap<String, Object>() : new HashMap<String, Object>();
            if (!take('}')) {
                do {
                    skipSpace();
                    String key = string();
                    expect(':');
                    object.put(preserveKeyCase ? key : key.toLowerCase(), value());
                } while (take(','));
                expect('}');
            }
            return object;
        }
        if (c == '[') {
            pos++;
            List<Object> array = new ArrayList<Object>();
            if (!take(']')) {
                do {
                    array.add(value());
                } while (take(','));
                expect(']');
            }
            return array;
        }
        if (c == '"') {
            return string();
        }
        if (text.startsWith("true", pos)) {
            pos += 4;
            return Boolean.TRUE;
        }
        if (text.startsWith("false", pos)) {
            pos += 5;
            return Boolean.FALSE;
        }
        if (text.startsWith("null", pos)) {
            pos += 4;
            return null;
        }
        int start = pos;
        while (pos < text.length() && "+-0123456789.eE".indexOf(text.charAt(pos)) >= 0) {
            pos++;
        }
        try {
            return new BigDecimal(text.substring(start, pos));
        } catch (NumberFormatException e) {
            pos = start;
            throw error();
        }
    }

    private String string() throws SQLException {
        if (pos >= text.length() || text.charAt(pos) != '"') {
            throw error();
        }
        StringBuilder out = new StringBuilder();
        pos++;
        while (pos < text.length()) {
            char c = text.charAt(pos++);
            if (c == '"') {
                return out.toString();
            }
            if (c != '\\') {
                out.append(c);
                continue;
            }
            if (pos >= text.length()) {
                break;
            }
            char e = text.charAt(pos++);
            switch (e) {
                case 'b': out.append('\b'); break;
                case 'f': out.append('\f'); break;
                case 'n': out.append('\n'); break;
                case 'r': out.append('\r'); break;
                case 't': out.append('\t'); break;
                case 'u':
                    if (pos + 4 > text.length()) {
                        throw error();
                    }
                    try {
                        out.append((char) Integer.parseInt(text.substring(pos, pos + 4), 16));
                    } catch (NumberFormatException x) {
                        throw error();
                    }
                    pos += 4;
                    break;
                default: out.append(e);
            }
        }
        throw error();
    }
}
