package com.valsalia.sql;

import com.valsalia.eval.DynamicValue;

import java.math.BigDecimal;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.Locale;

/**
 * Reads a literal as a column's default value or a saved query writes it: 'text' or "text", a
 * number, True/False/Yes/No, #date#, Null, or a function call such as Date() that is computed when
 * used. The parameters besides the text are the callers' kind and mode codes and a context, all
 * the same for every literal here.
 */
public final class LiteralParser {
    private static final DateTimeFormatter[] DATES = {
        DateTimeFormatter.ofPattern("M/d/yyyy H:mm:ss", Locale.ROOT),
        DateTimeFormatter.ofPattern("M/d/yyyy H:mm", Locale.ROOT),
        DateTimeFormatter.ofPattern("yyyy-M-d H:mm:ss", Locale.ROOT),
    };

    private LiteralParser() {
    }

    public static Object parseValue(int kind, String text, int mode, Object context) throws SQLException {
        if (text == null) {
            return null;
        }
        String t = text.trim();
        if (t.startsWith("=")) {
            t = t.substring(1).trim();
        }
        int n = t.length();
        if (n == 0 || t.equalsIgnoreCase("null")) {
            return null;
        }
        char first = t.charAt(0);
        if (n >= 2 && (first == '\'' || first == '"') && t.charAt(n - 1) == first) {
            return t.substring(1, n - 1).replace("" + first + first, "" + first);
        }
        if (n >= 2 && first == '#' && t.charAt(n - 1) == '#') {
            return date(t.substring(1, n - 1).trim());
        }
        if (t.equalsIgnoreCase("true") || t.equalsIgnoreCase("yes")) {
            return Boolean.TRUE;
        }
        if (t.equalsIgnoreCase("false") || t.equalsIgnoreCase("no")) {
            return Boolean.FALSE;
        }
        if (t.endsWith("()") && t.length() > 2 && Character.isLetter(first)) {
            return new DynamicValue(t.substring(0, t.length() - 2).trim());
        }
        try {
            BigDecimal d = new BigDecimal(t);
            if (d.scale() <= 0 && d.abs().compareTo(BigDecimal.valueOf(Integer.MAX_VALUE)) <= 0) {
                return d.intValueExact();
            }
            return d;
        } catch (NumberFormatException | ArithmeticException e) {
            return t;
        }
    }

    private static Timestamp date(String text) {
        for (DateTimeFormatter f : DATES) {
            try {
                return Timestamp.valueOf(LocalDateTime.parse(text, f));
            } catch (DateTimeParseException e) {
                // next pattern
            }
        }
        try {
            return Timestamp.valueOf(LocalDate.parse(text, DateTimeFormatter.ofPattern("M/d/yyyy", Locale.ROOT)).atStartOfDay());
        } catch (DateTimeParseException e) {
            return Timestamp.valueOf(LocalDate.parse(text).atStartOfDay());
        }
    }
}
