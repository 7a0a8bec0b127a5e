package com.valsalia.xml;

import java.sql.SQLException;

/**
 * A file that isn't well-formed XML.
 */
public class XmlParseException extends SQLException {

    public XmlParseException(String message, Throwable cause) {
        super(message, "22000", 0x22000, cause);
    }
}
