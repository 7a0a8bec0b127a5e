package com.valsalia.global;

import java.sql.SQLException;

/**
 * Builds the driver's SQLExceptions. The code is the driver's own error number, kept as the vendor
 * code.
 */
public final class SQLState {

    private SQLState() {
    }

    public static SQLException SQLException(String message, int code) {
        return new SQLException(message, null, code);
    }

    /** The value can't be turned into the named target form. */
    public static SQLException transferValueException(Object value, String target) {
        return SQLException("Failed to transfer " + ObjectUtil.typeName(value, "null") + " value to "
                + target + ".", 139264);
    }
}
