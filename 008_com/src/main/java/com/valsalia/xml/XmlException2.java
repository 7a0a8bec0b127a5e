package com.valsalia.xml;

import java.sql.SQLException;

/**
 * A checked exception that carries a numeric error code and a string identifier alongside the
 * message, plus an optional cause. The cause field starts as this object to mean no cause, and
 * getCause maps that to null. fromSQLException splits messages with recognized codes into
 * identifier and text.
 */
public class XmlException2 extends Exception {

	public static final int CODE_DEFAULT = 787202;
	
	public static final int CODE_GENERIC = 787202;
	
	public static final int CODE_SQL = 787203;
		
	private static final long serialVersionUID = -1356901123456634234L;

	private int errorCode;
	private String errorIdentifier;
	private Throwable cause = this;

	public int getErrorCode()
	{
		return errorCode;
	}
	
	public String getErrorId()
	{
		return errorIdentifier;
	}
	
	@Override
	public Throwable getCause()
	{
		return cause == this ? null : cause;
	}
	
	public XmlException2(String message)
	{
		this(CODE_DEFAULT, "app:XQE0001", message);
	}
	
	public XmlException2(int active, String code, String message)
	{
		super(message);
		
		errorIdentifier = code;
		errorCode = active;
	}
	
	public XmlException2(int active, String code, String message, Throwable cause)
	{
		super(message);
		
		this.cause = cause;
		
		errorIdentifier = code;
		errorCode = active;
	}
	
	public static XmlException2 fromSQLException(SQLException e)
	{
		String message = e.getMessage();
		switch(e.getErrorCode())
		{
			case 787201:
			case CODE_DEFAULT:
			case CODE_SQL: {
				// The message starts with the error identifier, separated by a space
				int pos = message.indexOf(' ');
				if(pos > 0)
					return new XmlException2(e.getErrorCode(), message.substring(0, pos), message.substring(pos + 1));
			}
		}
		
		return new XmlException2(message);
	}
}
