package com.valsalia.sql;

import com.valsalia.file.Context;

import java.sql.Connection;

/**
 * A connection of the drivers, which column descriptors belong to.
 */
public interface DriverConnection extends Connection {
    Context getContext();
}
