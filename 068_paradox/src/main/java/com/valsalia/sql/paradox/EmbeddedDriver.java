package com.valsalia.sql.paradox;

import com.valsalia.concurrent.TableContext;
import com.valsalia.sql.HxttDriver;
import com.valsalia.sql.UrlParser;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Properties;

/**
 * EmbeddedDriver class is the entry of the Paradox driver in embedded mode.
 */
public class EmbeddedDriver extends HxttDriver {

	/**
	 * Constructs a Paradox Embedded Driver.
	 * 
	 * @throws SQLException
	 *             If there are any problem.
	 */
	public EmbeddedDriver() throws SQLException {
		super(8);
	}

	/**
	 * Attempts to make a database connection (a new ParadoxDatabase) to the given URL.
	 * 
	 * @param url
	 *            The given URL
	 * @param properties
	 *            Connect properties.
	 * @return The new Paradox storage, or null if the URL isn't accepted.
	 * @exception SQLException
	 *                If there're problems.
	 */
	public Connection connect(String url, Properties properties) throws SQLException {
		// Returning null instead of throwing lets DriverManager offer a URL this driver doesn't
		// accept to the other registered drivers.
		if (!acceptsURL(url)) {
			return null;
		}

		// A null properties object is replaced so the URL parser always has a map to fill.
		if (properties == null) {
			properties = new Properties();
		}

		TableContext ctx = UrlParser.parse(driverType, url, properties);

		// An empty path is stored as null.
		if (ctx.path.length() == 0) {
			ctx.path = null;
		} else if (ctx.path.length() > 0) {
			if ((ctx.path.charAt(ctx.path.length() - 1) == '/') || (ctx.path.charAt(ctx.path.length() - 1) == '\\')) {
				ctx.path = ctx.path.substring(0, ctx.path.length() - 1);
			}
		}

		ParadoxDatabase stor = new ParadoxDatabase(ctx, properties, HxttDriver.getDriverContext());

		// Any failure of this first transaction reaches the caller, an SQLException as it is.
		try {
			stor.doTransaction(200, stor);
		} catch (Throwable t) {
			if (t instanceof SQLException)
				throw (SQLException) t;
			throw new SQLException(t.toString(), t);
		}

		return stor;
	}

}
