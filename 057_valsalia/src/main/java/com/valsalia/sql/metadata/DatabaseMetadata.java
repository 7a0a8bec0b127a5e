/*
 * Reads structure as JdbcMetadata does and can also create a database with CREATE DATABASE, adding
 * it to the cached list as a catalog-only namespace.
 */
package com.valsalia.sql.metadata;

import com.valsalia.sql.metadata2.JdbcUtil;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * 通用的从DatabaseMetadata获取数据库结构信息的类
 *
 */
public class DatabaseMetadata extends JdbcMetadata {
	public DatabaseMetadata(String databaseName, Connection connection) {
		super(databaseName, connection);
	}
	
	/**
	 * CREATE language: CREATE DATABASE name;
	 */
	public Namespace createNamespace(Connection connection, String name){
		String quotedName;
		try {
			quotedName=quoteIdentifier(connection, name);
		} catch (SQLException e) {
			e.printStackTrace();
			return null;
		}
		
		// A negative result from JdbcUtil.execute is taken as failure, and null is returned
		// without touching the cache.
		if(JdbcUtil.execute(connection, "CREATE DATABASE "+quotedName)<0){
			return null;
		}
		
		Namespace newNamespace=new Namespace(name, null, this);
		getNamespaces().add(newNamespace);
		
		return newNamespace;
	}
	
	private static String quoteIdentifier(Connection connection, String name) throws SQLException {
		String quote=connection.getMetaData().getIdentifierQuoteString();
		// JDBC reports a space when quoting is unsupported, so a blank quote leaves the name as
		// is; otherwise embedded quotes are doubled, so a"b becomes "a""b".
		if(quote==null || quote.trim().length()==0)
			return name;
		return quote+name.replace(quote, quote+quote)+quote;
	}
}
