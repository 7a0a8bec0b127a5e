package com.dorlafen.json;

import java.sql.SQLException;

/**
 * What a JSON object was read from: it makes the object's members in its own form.
 */
public interface BinarySource {
    XPathWildcard createEntry(String key, Object value) throws SQLException;
}
