/*
 * Shared base for JDBC drivers that holds a display name and a class reference, and opens
 * connections through a java.sql.Driver that a subclass loads lazily. Subclasses implement
 * loadDriver, which fills the driver field and returns null on success or an error message.
 */
package com.valsalia.data.export.jdbc.config;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.SQLException;
import java.util.Properties;

abstract class BaseDriver implements DriverInfo {

	protected boolean initialized = false;
	protected Driver driver = null;
	private String name = null;
	ClassRef classRef = null;

	public String getName() {
		return name;
	}

	public String toString() {
		return getName();
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setClassRef(ClassRef classRef) {
		this.classRef = classRef;
	}

	public ClassRef getClassRef() {
		return classRef;
	}

	/**
	 * The driver is loaded only on the first call. After that the URL is checked with acceptsURL,
	 * so an unsupported URL fails with SQLException instead of reaching Driver.connect.
	 */
	public Connection connect(String url, Properties dbProp) throws SQLException {
		String moreInfo = null;
		if (!initialized) {
			if ((moreInfo = loadDriver(true)) != null)
				throw new SQLException(moreInfo);
			initialized = true;
		}
		if (!driver.acceptsURL(url))
			throw new SQLException(
					new StringBuffer().append("this driver cannot build connection for \"").append(url).append("\" ")
							.toString());
		return driver.connect(url, dbProp);
	}

	protected abstract String loadDriver(boolean b);
}
