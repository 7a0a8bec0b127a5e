package com.dorlafen.json.parse;

import com.dorlafen.global.ExceptionFactory;
import com.dorlafen.global.ExprList;
import com.dorlafen.global.ValueMap;
import com.dorlafen.json.JsonFactory;
import com.dorlafen.json.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.sql.SQLException;

/**
 * Reads JSON text into nodes: an object (members kept in order when keepOrder, names matched without
 * case when ignoreCase), an array, or a single value; inside them a scalar is a String, Long,
 * BigDecimal, Boolean or null.
 */
public final class JsonParser {
    private final String text;
    private final boolean keepOrder;
    private final boolean ignoreCase;
    private int pos;

    private JsonParser(String text, boolean keepOrder, boolean ignoreCase) {
        this.text = text;
        this.keepOrder = keepOrder;
        this.ignoreCase = ignoreCase;
    }

    public static Object parse(String text, boolean keepOrder, boolean ignoreCase) throws SQLException {
        JsonParser parser = new JsonParser(text, keepOrder, ignoreCase);
        Object value = parser.value();
        parser.skipSpace();
        if (parser.pos < text.length()) {
            throw parser.error("end of text");
        }
        return value instanceof com.dorlafen.json.JsonValue ? value : JsonFactory.create((byte) 34, value);
    }

    public static Object parseStream(InputStream in, boolean keepOrder, boolean ignoreCase) throws SQLException {
        try (InputStream stream = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0;) {
                out.write(buf, 0, n);
            }
            return parse(new String(out.toByteArray(), StandardCharsets.UTF_8), keepOrder, ignoreCase);
        } catch (IOException e) {
            throw ExceptionFactory.create(e, 393216);
        }
    }

    /**
     * The steps of a path: '{a,b,0}' (or a JSON array) gives "a", "b" and the index 0; a plain
     * name is one step.
     */
    public static Object[] parsePath(String path) throws SQLException {
        String p = path.trim();
        if (p.startsWith("[")) {
            return ((ExprList) ((com.dorlafen.json.JsonValue) parse(p, true, false)).getValue()).toArray();
        }
        if (p.startsWith("{") && p.endsWith("}")) {
            p = p.substring(1, p.length() - 1);
        }
        ExprList steps = new ExprList();
        StringBuilder step = new StringBuilder();
        boolean quoted = false;
        for (int i = 0; i <= p.length(); i++) {
            char c = i < p.length() ? p.charAt(i) : ',';
            if (c == '"') {
                quoted = !quoted;
            } else if (c == ',' && !quoted) {
                String s = step.toString().trim();
                steps.add(s.matches("-?\\d+") ? (Object) Integer.valueOf(s) : s);
                step.setLength(0);
            } else {
                step.append(c);
            }
        }
        return steps.toArray();
    }

    private Object value() throws SQLException {
        skipSpace();
        if (pos >= text.length()) {
            throw error("a value");
        }
        char c = text.charAt(pos);
        switch (c) {
        case '{':
            return object();
        case '[':
            return array();
        case '"':
            return string();
        default:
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
            return number();
        }
    }

    private Object object() throws SQLException {
        pos++;
        JsonObject object = (JsonObject) (keepOrder ? JsonFactory.create((byte) 32, new ValueMap(16, ignoreCase))
                : JsonFactory.create((byte) 31, new ExprList()));
        skipSpace();
        if (next('}')) {
            return object;
        }
        do {
            skipSpace();
            if (pos >= text.length() || text.charAt(pos) != '"') {
                throw error("a member name");
            }
            String name = string();
            skipSpace();
            if (!next(':')) {
                throw error("':'");
            }
            object.put(name, value());
            skipSpace();
        } while (next(','));
        if (!next('}')) {
            throw error("'}'");
        }
        return object;
    }

    private Object array() throws SQLException {
        pos++;
        ExprList items = new ExprList();
        skipSpace();
        if (!next(']')) {
            do {
                items.add(value());
                skipSpace();
            } while (next(','));
            if (!next(']')) {
                throw error("']'");
            }
        }
        return JsonFactory.create((byte) 33, items);
    }

    private String string() throws SQLException {
        StringBuilder s = new StringBuilder();
        for (pos++; pos < text.length(); pos++) {
            char c = text.charAt(pos);
            if (c == '"') {
                pos++;
                return s.toString();
            }
            if (c == '\\' && pos + 1 < text.length()) {
                c = text.charAt(++pos);
                switch (c) {
                case 'b': c = '\b'; break;
                case 'f': c = '\f'; break;
                case 'n': c = '\n'; break;
                case 'r': c = '\r'; break;
                case 't': c = '\t'; break;
                case 'u':
                    if (pos + 4 >= text.length()) {
                        throw error("four hex digits");
                    }
                    try {
                        c = (char) Integer.parseInt(text.substring(pos + 1, pos + 5), 16);
                    } catch (NumberFormatException e) {
                        throw error("four hex digits");
                    }
                    pos += 4;
                    break;
                default:
                }
            }
            s.append(c);
        }
        throw error("'\"'");
    }

    private Object number() throws SQLException {
        int start = pos;
        while (pos < text.length() && "+-0123456789.eE".indexOf(text.charAt(pos)) >= 0) {
            pos++;
        }
        String s = text.substring(start, pos);
        try {
            BigDecimal d = new BigDecimal(s);
            if (d.scale() <= 0 && s.indexOf('.') < 0 && s.indexOf('e') < 0 && s.indexOf('E') < 0
                    && d.toBigInteger().bitLength() < 64) {
                return Long.valueOf(d.longValue());
            }
            return d;
        } catch (NumberFormatException e) {
            pos = start;
            throw error("a value");
        }
    }

    private boolean next(char c) {
        if (pos < text.length() && text.charAt(pos) == c) {
            pos++;
            return true;
        }
        return false;
    }

    private void skipSpace() {
        while (pos < text.length() && Character.isWhitespace(text.charAt(pos))) {
            pos++;
        }
    }

    private SQLException error(String expected) {
        return ExceptionFactory.create("Invalid JSON text: expected " + expected + " at " + pos, 393216);
    }
}
