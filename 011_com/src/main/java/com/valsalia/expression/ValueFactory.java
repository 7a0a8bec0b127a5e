package com.valsalia.expression;

import com.dorlafen.expression.Expression;
import com.valsalia.sql.CacheBase;

import java.sql.Date;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;

/**
 * Reads default-value text into a value or an expression, and works expressions out.
 */
public final class ValueFactory {
    private ValueFactory() {
    }

    /** Now, Date and Time (with or without parentheses) become clock expressions; other text stays text. */
    public static Object parse(String text) {
        String t = text.trim();
        if (t.endsWith("()")) {
            t = t.substring(0, t.length() - 2).trim();
        }
        final String fn = t.toLowerCase();
        if (fn.equals("now") || fn.equals("date") || fn.equals("time")) {
            return new Expression() {
                public void bind(CacheBase owner) {
                }

                public Object evaluate(int opening, String charset) {
                    long now = System.currentTimeMillis();
                    switch (fn) {
                        case "date":
                            return Date.valueOf(new Date(now).toString());
                        case "time":
                            return Time.valueOf(new Time(now).toString());
                        default:
                            return new Timestamp(now);
                    }
                }
            };
        }
        return new LazyValue(text);
    }

    /** The value of an expression, or the value itself. */
    public static Object convert(Object value, int opening, String charset) throws SQLException {
        return value instanceof Expression ? ((Expression) value).evaluate(opening, charset) : value;
    }
}
