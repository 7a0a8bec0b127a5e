package com.valsalia.sql;

/**
 * A row value that a row buffer keeps and fills again in place: set takes the row's next value,
 * reset clears it when the rows are cleared.
 */
public interface ReusableValue {
    void set(Object value);

    void reset();
}
