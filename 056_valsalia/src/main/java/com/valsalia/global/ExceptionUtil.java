package com.valsalia.global;

import java.sql.SQLException;

/**
 * Turns the exceptions of a remote call into the driver's SQLException: an SQLException that the
 * remote side threw comes back as it is, any other cause is carried under the given code.
 */
public final class ExceptionUtil {

    private ExceptionUtil() {
    }

    public static SQLException toSQLException(Throwable t, int code) {
        Throwable c = t;
        while (c != null && !(c instanceof SQLException) && c.getCause() != null && c.getCause() != c)
            c = c.getCause();
        if (c instanceof SQLException)
            return (SQLException) c;
        SQLException e = ErrorFactory.create(String.valueOf(t.getMessage()), code);
        e.initCause(t);
        return e;
    }
}
