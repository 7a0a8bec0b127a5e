/*
 * Keeps SqlType objects both in insertion order and by normalized name. Subclasses fill it through
 * addType, and forProduct picks one set per product string and caches it.
 */
package com.valsalia.sql.types;

import java.sql.DatabaseMetaData;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public abstract class TypeSet implements com.valsalia.sql.types.TypeLookup
{
	private List types = new ArrayList();
	protected HashMap typesByName = new HashMap();
	private static HashMap cache = new HashMap();

	protected void addType(SqlType sqltype) 
	{
		types.add(sqltype);
		String str=sqltype.typeName;
		// Removes parentheses, question marks and whitespace, so "VARCHAR (?)" is stored as
		// "VARCHAR".
		str = str.replaceAll("[\\(\\?\\)\\s]", "");
		typesByName.put(str,sqltype);
	}

	public SqlType findType(String str) 
	{
		// Drops digit-only parenthesised groups and whitespace, so "VARCHAR(255)" finds "VARCHAR".
		// A miss returns SqlType.UNKNOWN, never null.
		str = str.replaceAll("\\([0-9]*\\)|\\s", "");
		if(str.equals("OLE"))
			return MinimalTypeSet.otherOleType;
		if(str.equals("CURRENCY"))
			return MinimalTypeSet.otherCurrencyType;
		SqlType sqltype = (SqlType)typesByName.get(str);
		if(sqltype == null)
			sqltype = SqlType.UNKNOWN;
		return sqltype;
	}

	public List listTypes() 
	{
		return types;
	}

	public static TypeSet forProduct(String product,DatabaseMetaData dmd) 
	{
		Object obj = product;
		// Keyed by product alone: dmd is used only on the first call for a product, and later
		// calls return the cached set.
		obj = cache.get(obj);
		if(obj != null)
			return (TypeSet)obj;
		TypeSet typeset = null;
		if(product.indexOf("ORACLE") >= 0)
			typeset = OracleTypeSet.getInstance();
		else if(product.indexOf("HXTTPARADOX") >= 0)
			typeset = AltStandardTypeSet.getInstance();		
		else
			typeset = new JdbcTypeLoader(dmd);
		cache.put(product, typeset);
		return typeset;
	}
}
