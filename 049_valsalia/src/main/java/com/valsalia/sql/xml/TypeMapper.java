/*
 * Maps one integer JDBC type code to another.
 */
package com.valsalia.sql.xml;

interface TypeMapper {
	int mapType(int jdbcType);
}
