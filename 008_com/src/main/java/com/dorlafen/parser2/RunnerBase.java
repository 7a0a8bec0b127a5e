package com.dorlafen.parser2;

import java.sql.SQLException;

/**
 * The runner contract a QueryRunner joins: a value worked out when it is read.
 */
public interface RunnerBase {

    /** The value, worked out under the driver's flags and encoding. */
    Object evaluate(int flags, String encoding) throws SQLException;
}
