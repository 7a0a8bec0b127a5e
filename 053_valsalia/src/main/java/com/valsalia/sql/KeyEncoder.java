/*
 * IndexDefinition subtype whose subclasses turn a value reference and an expression into key
 * bytes.
 */
package com.valsalia.sql;

import java.sql.SQLException;

public abstract class KeyEncoder extends IndexDefinition
{
	// 根据表达式和当前位置的值产生一个键值
	public abstract byte[] encodeKey(java.lang.Object valueRef,String expr) throws SQLException;
}
