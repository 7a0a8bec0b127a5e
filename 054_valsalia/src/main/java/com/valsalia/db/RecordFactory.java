package com.valsalia.db;

import com.valsalia.data.ConnectionUrl;

import java.sql.SQLException;

/**
 * Makes the object a cache holds under a key when the cache has none yet: name is the key, idx
 * the mode the key was asked in, o the file, priv the access mode and dataBase the connection's
 * settings.
 */
public interface RecordFactory {

    Object createRecord(String name, int idx, Object o, int priv, ConnectionUrl dataBase, Object setupData) throws SQLException;
}
