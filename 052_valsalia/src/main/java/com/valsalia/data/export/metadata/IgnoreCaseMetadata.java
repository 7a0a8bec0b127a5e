/*
 * JDBC metadata whose table lookups ignore case, so "orders" finds a table loaded as "ORDERS".
 */
package com.valsalia.data.export.metadata;

import com.valsalia.data.export.jdbc.types.TypeRegistry;

import java.sql.Connection;

class IgnoreCaseMetadata extends JdbcMetadata {
	public IgnoreCaseMetadata(Connection conn,TypeRegistry mapper){
		super(conn,mapper);
	}
	protected boolean matchName(String n1,String n2){
		return n1.equalsIgnoreCase(n2);
	}
}
