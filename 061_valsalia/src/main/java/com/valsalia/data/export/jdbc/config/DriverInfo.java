/*
 * Common view of a configured JDBC driver: its name, class references, jar package paths and the
 * ability to open a connection for a URL.
 */
package com.valsalia.data.export.jdbc.config;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;
import java.util.Properties;

public interface DriverInfo {

	boolean isSystemClassPath();

	Connection connect(String s, Properties properties) throws SQLException;

	ClassRef getClassRef();

	String getName();

	void setClassRef(ClassRef classRef);

	String[] getPackages();

	List getClassRefs();
}
