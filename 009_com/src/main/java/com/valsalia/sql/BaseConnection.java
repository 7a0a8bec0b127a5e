package com.valsalia.sql;

import java.sql.Connection;

/**
 * The connections of the drivers, as their statements hold them.
 */
public abstract class BaseConnection implements Connection {
}
