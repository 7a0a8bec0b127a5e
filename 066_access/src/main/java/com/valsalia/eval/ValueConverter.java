package com.valsalia.eval;

import com.valsalia.global.SQLState;

import java.sql.SQLException;
import java.sql.Timestamp;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.util.Locale;

/**
 * Computes dynamic values: Date() is today at midnight, Time() the time of day on 1899-12-30,
 * Now() the current moment.
 */
public final class ValueConverter {
    private ValueConverter() {
    }

    /**
     * The value of a DynamicValue; any other value is returned as it is.
     */
    public static Object convert(Object value, int flags, String charset) throws SQLException {
        if (!(value instanceof DynamicValue)) {
            return value;
        }
        String f = ((DynamicValue) value).function.toUpperCase(Locale.ROOT);
        switch (f) {
            case "NOW":
                return new Timestamp(System.currentTimeMillis());
            case "DATE":
                return Timestamp.valueOf(LocalDate.now().atStartOfDay());
            case "TIME":
                return Timestamp.valueOf(LocalDateTime.of(LocalDate.of(1899, 12, 30), LocalTime.now()));
            default:
                throw SQLState.SQLException("Unknown function " + value, 0x42000);
        }
    }
}
