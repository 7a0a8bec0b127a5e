package com.dorlafen.msg.admin;

import com.dorlafen.json.JsonArray2;
import com.dorlafen.msg.MessageStatement;
import com.dorlafen.msg.server.MessageServer;
import com.dorlafen.msg.server.ServerHandler;

import java.io.File;
import java.io.FileInputStream;
import java.sql.SQLException;
import java.util.Properties;

/**
 * A server whose settings are loaded from a properties file or from JSON settings.
 */
public abstract class ConfiguredAdminServer extends MessageServer
{
	/**
	 * Loads properties from the given file, creating the file if it does not exist.
	 */
	protected static Properties loadProperties(String extProps)
	{
		File file = new File(extProps);
		Properties properties = new Properties();
		try
		{
			// A missing settings file is created empty, so a first run starts with no settings
			// instead of failing.
			if (!file.exists())
			{
				file.createNewFile();
			}
			try (FileInputStream in = new FileInputStream(extProps))
			{
				properties.load(in);
			}
		}
		catch (Exception e)
		{
			// Any error is printed and the method still returns a Properties object, possibly
			// empty or partly loaded, never null.
			e.printStackTrace(System.err);
		}
		return properties;
	}

	/**
	 * creates and configures a server with the settings file at the given path
	 */
	public ConfiguredAdminServer(String extColumns, String extProps,
		byte[] extTables, String url,
		String extVector, ServerHandler handler)
	{
		super(extColumns, extProps, extTables, url,
			handler);
		System.out.println("Load service setting from " + extVector);
		// Settings are applied only after the superclass constructor has finished.
		applySettings(
			ConfiguredAdminServer.loadProperties(extVector));
	}

	/**
	 * creates and configures a server with the given JSON settings, if any
	 */
	public ConfiguredAdminServer(String stmt, String extProps,
		byte[] stmtCtx, String extArrayList,
		JsonArray2 connProps, ServerHandler handler)
	{
		super(stmt, extProps, stmtCtx, extArrayList,
			handler);
		// With null settings the server keeps the defaults set up by the superclass.
		if (connProps != null)
		{
			applyJsonSettings(connProps);
		}
	}

	/**
	 * Frees a statement, cleaning it up first if needed.
	 * @param message the statement to be freed
	 * @throws SQLException if the statement cannot be freed
	 * @see MessageStatement
	 */
	public synchronized MessageStatement freeStatement(MessageStatement message)
		throws SQLException
	{
		if (message != null)
		{
			// Cleanup runs before the base class frees the statement.
			if (message.needsCleanup())
			{
				message.cleanup();
			}
			message = super.freeStatement(message);
			// The callback fires only when the base class hands back a statement; a null argument
			// returns null with no callbacks.
			if (message != null)
			{
				onStatementFreed();
			}
		}
		return message;
	}
}
