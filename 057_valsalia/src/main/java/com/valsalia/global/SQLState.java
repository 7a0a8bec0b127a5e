package com.valsalia.global;

import java.sql.SQLException;

/**
 * Builds the drivers' SQLExceptions. An error code is the SQLSTATE written as hexadecimal digits:
 * 0x0A000 gives SQLSTATE "0A000", 0x60000 gives "60000"; the code is also the vendor code.
 */
public class SQLState
{
	/** The running Java version as major and minor digits: 14 for 1.4, 170 for 17. */
	public static final int currentVMVersion = vmVersion(System.getProperty("java.specification.version", "1.4"));

	private SQLState()
	{
	}

	private static int vmVersion(String version)
	{
		String[] parts = version.split("\\.");
		try
		{
			return parts.length > 1 ? Integer.parseInt(parts[0]) * 10 + Integer.parseInt(parts[1]) : Integer.parseInt(parts[0]) * 10;
		}
		catch (NumberFormatException e)
		{
			return 14;
		}
	}

	/** The SQLSTATE of an error code: its five hexadecimal digits. */
	public static String sqlState(int code)
	{
		String state = Integer.toHexString(code).toUpperCase();
		while (state.length() < 5)
		{
			state = "0" + state;
		}
		return state;
	}

	public static SQLException SQLException(String message, int code)
	{
		return new SQLException(message, sqlState(code), code);
	}

	/** The cause's message stands in for a null message. */
	public static SQLException SQLException(String message, Throwable cause, int code)
	{
		if (message == null && cause != null)
		{
			message = cause.toString();
		}
		SQLException e = SQLException(message, code);
		e.initCause(cause);
		return e;
	}

	/**
	 * The encryption algorithm a cryptType setting names: 1 DES, 2 TRIDES (triple DES), 3 BLOWFISH,
	 * 0 for none or an unknown name.
	 */
	public static int getCryptMethod(String cryptType)
	{
		if (cryptType == null)
		{
			return 0;
		}
		cryptType = cryptType.trim();
		if (cryptType.equalsIgnoreCase("DES"))
		{
			return 1;
		}
		if (cryptType.equalsIgnoreCase("TRIDES"))
		{
			return 2;
		}
		if (cryptType.equalsIgnoreCase("BLOWFISH"))
		{
			return 3;
		}
		return 0;
	}
}
