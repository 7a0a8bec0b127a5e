/*
 * Driver that opens an embedded XML database. connect builds connection info from the URL and
 * properties, tidies the location, and returns a new XmlDatabase as the Connection.
 */
package com.valsalia.sql.xml;

import com.valsalia.concurrent.ExecutionContext;
import com.valsalia.sql.ExpressionBinder2;
import com.valsalia.sql.HxttDriver;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Properties;

public class EmbeddedDriver extends HxttDriver
{
	public EmbeddedDriver() throws java.sql.SQLException
	{
		super(14);
	}
	@Override
	public Connection connect(String url, Properties properties)
	throws SQLException
	{
		// Returning null for a URL this driver does not accept lets DriverManager try its other
		// registered drivers.
		if (!acceptsURL(url)) return null;
		if (properties == null) {
			properties = new Properties();
		}
    ExecutionContext connectionInfo1 = ExpressionBinder2.createConnectionInfo(driverType, url,properties);
		// An empty location becomes null, and one trailing '/' or '\' is trimmed, so "data/"
		// becomes "data".
		if (connectionInfo1.location.length() == 0) {
			connectionInfo1.location = null;
		} else if (connectionInfo1.location.length() > 0 &&
		    (connectionInfo1.location.charAt(connectionInfo1.location.length() - 1) == '/' ||
		     connectionInfo1.location.charAt(connectionInfo1.location.length() - 1) == '\\')) {
			connectionInfo1.location = connectionInfo1.location.
			    substring(0, connectionInfo1.location.length() - 1);
		}
		connectionInfo1.embedded = true;
		XmlDatabase xmlDatabase = new XmlDatabase(connectionInfo1, properties, HxttDriver.getDefaultSettings());
		try {
			xmlDatabase.doTransaction(200, xmlDatabase);
		}
		catch (Throwable ex) {
		}
		return xmlDatabase;
	}
}
