/*
 * Fixed set of three named database kinds. The private constructor keeps these the only instances,
 * so == comparisons suffice, and toString gives the name.
 */
package com.valsalia.data.export.jdbc.util;

public class DbType {
	public final static DbType TEXT = new DbType("Text");
	public final static DbType ORACLE = new DbType("Oracle");
	public static final DbType DB2 = new DbType("DB2");

	private final String name;

	private DbType(String name) {
		this.name = name;
	}

	public String toString() {
		return name;
	}

}
