package com.valsalia.xml;

import java.sql.SQLException;

/**
 * An error of XML parsing or querying: its severity, its code (an XQuery error code or a short
 * code of this package) and message.
 */
public class XQueryException extends SQLException
{
	protected final int severity;
	protected final String code;

	public XQueryException(int severity, String code, String message)
	{
		super(message);
		this.severity = severity;
		this.code = code;
	}

	public XQueryException(int severity, String code, Object message)
	{
		this(severity, code, message == null ? null : message.toString());
	}

	public XQueryException(int severity, String code, String message, SQLException cause)
	{
		this(severity, code, message);
		initCause(cause);
	}

	public static XQueryException create(String code, String message)
	{
		return new XQueryException(2, code, message);
	}

	public String getCode()
	{
		return code;
	}

	public int getSeverity()
	{
		return severity;
	}
}
