package com.dorlafen.json;

import java.sql.SQLException;

/**
 * The symbol mapping a JSON object takes its entry names from: names by index and index by name,
 * and the entries it creates. With a type registry, names outside it are refused.
 */
public interface Schema {
    boolean hasTypeRegistry();

    String typeNameOf(int typeIndex);

    int typeIndexOf(String typeName);

    JsonObject createValue(String typeName, Object content) throws SQLException;
}
