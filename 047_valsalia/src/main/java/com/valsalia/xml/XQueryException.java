package com.valsalia.xml;

import java.sql.SQLException;

/**
 * An XQuery or XML Schema error: its W3C error code (such as err:XQST0033) is the SQLState, and
 * its level the vendor code.
 */
public class XQueryException extends SQLException {
	private static final long serialVersionUID = 1L;

	public XQueryException(int level, String code, String message) {
		super(message, code, level);
	}
}
