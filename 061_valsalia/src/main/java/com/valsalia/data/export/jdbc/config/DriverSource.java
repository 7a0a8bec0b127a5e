package com.valsalia.data.export.jdbc.config;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Properties;

/**
 * Describe a JDBC Driver
 * Basically,each driver have a unique name and dynamic class path,sometimes,Their dynamic
 * class path can be empty,that is,their class path is same to system class path.
 * Driver source can build Connection object,that is represent with a certain JDBC
 * protocol.
 * 
 */
public interface DriverSource {

	/**
	 * Retrieval driver unique name
	 */
	String getName();

	void setClassRef(ClassRef classRef);

	/**
	 * The class reference the driver is loaded from.
	 */
	ClassRef getClassRef();

	/**
	 * Builds a connection for url and passes dbProp to the driver.
	 */
	Connection connect(String url, Properties dbProp) throws SQLException;
}
