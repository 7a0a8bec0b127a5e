package com.valsalia.sql.common;

import java.sql.SQLException;

/**
 * Hears what a connection does (ConnectionCore.doTransaction): 200 opened, 201 closed, 202 and 203
 * its transaction state, 300 and 301 a table opened and closed. A host of the driver hands one in
 * (HxttDriver.getDefaultSettings); an embedded connection without a host has none.
 */
public interface ConnectionConfig {
    void doTransaction(int type, Object source) throws SQLException;
}
