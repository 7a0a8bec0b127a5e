package com.valsalia.sql;

import java.io.File;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.logging.Logger;

import com.valsalia.global.SQLState;
import com.valsalia.sql.driver.CsvDialect;
import com.valsalia.sql.text.TextConnection;

/**
 * Base of the drivers of this release. The kind passed by a driver selects its URL prefix; kind 3
 * is the text driver, jdbc:csv: followed by the folder of the table files. A remote URL
 * (jdbc:csv://host:port/) names a server this release holds no client for; a web URL is refused
 * too, as the text connection reads a folder on disk.
 */
public abstract class HxttDriver implements Driver
{
	/** The text driver's kind. */
	protected static final int TEXT = 3;

	/** The connections open in this VM; cH closes them all and so frees what they hold. */
	protected static final OpenConnections l = new OpenConnections();

	protected final int driverKind;

	protected HxttDriver(int driverKind)
	{
		this.driverKind = driverKind;
	}

	/** Registers the driver with DriverManager; a driver calls it when its class loads. */
	protected static void a(HxttDriver driver)
	{
		try
		{
			DriverManager.registerDriver(driver);
		}
		catch (SQLException e)
		{
			throw new IllegalStateException("Failed to register " + driver.getClass().getName(), e);
		}
	}

	/** The URL prefix of this driver's kind, or null for a kind this release doesn't hold. */
	protected String urlPrefix()
	{
		return driverKind == TEXT ? "jdbc:csv:" : null;
	}

	public boolean acceptsURL(String url) throws SQLException
	{
		String prefix = urlPrefix();
		return url != null && prefix != null && url.regionMatches(true, 0, prefix, 0, prefix.length());
	}

	/** Opens a connection on the folder the URL names; null for another driver's URL. */
	public Connection connect(String url, Properties info) throws SQLException
	{
		if (!acceptsURL(url))
		{
			return null;
		}
		String path = url.substring(urlPrefix().length());
		if (path.startsWith("//") || path.indexOf("://") > 0)
		{
			throw SQLState.SQLException("Can't connect " + url + ": this release holds no client for a server, and the text connection reads a folder on disk", 0x08001);
		}
		File directory = new File(path.length() == 0 ? "." : path);
		if (!directory.isDirectory())
		{
			throw SQLState.SQLException("Can't connect " + url + ": " + directory + " is no folder", 0x08001);
		}
		TextConnection connection = new TextConnection(url, directory, info, l);
		l.add(connection);
		return connection;
	}

	/** The settings the text dialect names, with the values given in info. */
	public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) throws SQLException
	{
		String[] names = CsvDialect.getInstance().getPropertyNames(null);
		DriverPropertyInfo[] result = new DriverPropertyInfo[names.length];
		for (int i = 0; i < names.length; i++)
		{
			result[i] = new DriverPropertyInfo(names[i], info == null ? null : info.getProperty(names[i]));
		}
		return result;
	}

	public int getMajorVersion()
	{
		return 3;
	}

	public int getMinorVersion()
	{
		return 0;
	}

	public boolean jdbcCompliant()
	{
		return false;
	}

	public Logger getParentLogger() throws SQLFeatureNotSupportedException
	{
		throw new SQLFeatureNotSupportedException("The drivers don't log through java.util.logging");
	}

	/** The connections open in this VM. */
	public static final class OpenConnections
	{
		private final List connections = new ArrayList();

		synchronized void add(Connection connection)
		{
			connections.add(connection);
		}

		public synchronized void remove(Connection connection)
		{
			connections.remove(connection);
		}

		/** Closes every open connection. */
		public void cH()
		{
			Connection[] open;
			synchronized (this)
			{
				open = (Connection[]) connections.toArray(new Connection[connections.size()]);
			}
			for (int i = 0; i < open.length; i++)
			{
				try
				{
					open[i].close();
				}
				catch (SQLException e)
				{
					e.printStackTrace();
				}
			}
		}
	}
}
