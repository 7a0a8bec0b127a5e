/*
 * Holds one index's settings (type, name, key and filter expressions, uniqueness and key length),
 * with the name kept either as a String or as encoded bytes.
 */
package com.valsalia.sql;

import com.valsalia.global.SQLState;

import java.sql.SQLException;

public class IndexDefinition
{
	// index types
	public static final int TYPE_NORMAL = 0;
	public static final int TYPE_UNIQUE = 1;
	public static final int TYPE_PRIMARY = 2;
	public static final int TYPE_FOREIGN = 3;
	public static final int TYPE_FULLTEXT = 4;

	public int indexType;//，0:Normal, 1: Unique; 2: Primary Key; 3: Foreign Key, 4:FULLTEXT
	private Object indexName;
	public String expression;
	public String filterExpression = null;
	public boolean unique;
	public Object keyData; //用于计算索引键值
	public Object indexFilter = null; //非空，检测值真假，假忽略该记录
	public int keyLength;
	/** Keys in descending order, as the index listings and the B-tree read it; nothing sets it. */
	public boolean descending;

	/**
	 * Returns a String name as is; byte names are decoded with the given encoding.
	 */
	public String decodeName(String encoding_)
	{
		if (indexName instanceof String)
		{
			return (String) indexName;
		}
		return com.valsalia.global.ByteConverter.decode((byte[]) indexName, encoding_);
	}

	// indexName: String/byte[]/char[]

	public void setIndexName(Object indexName_) throws SQLException
	{
		// Accepts String, byte[] or null directly and converts char[] through
		// ValueConverter.fromChars; any other type raises an SQLException.
		if (indexName_ instanceof String || indexName_ instanceof byte[] || indexName_ == null)
			indexName = indexName_;
		else if (indexName_ instanceof char[])
			indexName = com.valsalia.global.ValueConverter.fromChars((char[]) indexName_);
		else 
			throw SQLState.SQLException(
				"Inner error: unexpected index name object type " + com.valsalia.global.ValueConverter.typeName(indexName_, null),
				139264);
	}

	/**
	 * Copies only the settings written to index headers; keyData, indexFilter and descending are
	 * not copied and keep this object's values.
	 */
	public void copyFrom(IndexDefinition s)
	{
		indexType = s.indexType;
		indexName = s.indexName;
		expression = s.expression;
		filterExpression = s.filterExpression;
		unique = s.unique;
		keyLength = s.keyLength;
	}
}
