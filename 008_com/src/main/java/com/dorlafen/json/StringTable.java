package com.dorlafen.json;

import java.sql.SQLException;

/**
 * The member names a JSON document may use, numbered: when available, a name outside it is
 * refused, and a value under a known name is stored as its number.
 */
public interface StringTable {
    boolean isAvailable();

    int indexOfName(String name);

    JsonScalarNode createValue(String name, Object value) throws SQLException;

    String getTypeName(int index);
}
