package com.valsalia.xml;

import java.sql.SQLException;

/**
 * An error of the XML and XQuery layer: its message starts with the XQuery error name (such as
 * err:FOCA0002), which is also its SQL state, and it carries the driver's error code.
 */
public class XQueryException extends SQLException {
    public XQueryException(String message) {
        super(message, null, 787202);
    }

    public XQueryException(int code, String errorName, String message) {
        super(errorName == null ? message : errorName + " " + message, errorName, code);
    }
}
