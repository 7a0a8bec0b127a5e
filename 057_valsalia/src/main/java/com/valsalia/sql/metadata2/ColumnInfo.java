/*
 * Holds one row of DatabaseMetaData.getTypeInfo as a read-only record. loadAll walks the result
 * set, creates an instance per row through the private constructor, fills it with the private
 * setters and resolves its JdbcType, so callers can only read the values afterwards.
 * MetaDataUtil.cachedColumns keeps the returned list per metadata object. Rows stay in the order
 * the driver returns them, and duplicates are not merged.
 */
package com.valsalia.sql.metadata2;

import com.valsalia.data.export.ColumnMapping;

import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class ColumnInfo 
{
	private String typeName;

	private JdbcType sqlType;

	private long precision;

	private String literalPrefix;

	private String literalPrefixAlt;

	private String createParams;

	private short nullable;

	private boolean caseSensitive;

	private short searchable;

	private boolean unsigned;

	private boolean fixedPrecScale;

	private boolean autoIncrement;

	private String localTypeName;

	private short minimumScale;

	private short maximumScale;

	private int sqlDataType;

	private ColumnInfo() 
	{
	}

	private void setTypeName(String str) 
	{
		typeName = str;
	}

	/**
	 * Standard codes map to the shared JdbcType constants. For a code none of them has, the type
	 * is registered under the driver string as its category and then looked up there, so every row
	 * with that code from the same driver gets one shared instance. Because register creates
	 * nothing when the pair already exists, loading twice does not add duplicates.
	 */
	private void resolveSqlType(int i, String str, String str1) 
	{
		sqlType = JdbcType.fromCode(i);
		if (sqlType == null) 
		{
			JdbcType.register(i, str, str1);
			sqlType = JdbcType.findInCategory(i, str1);
		}
	}

	private void setPrecision(long l) 
	{
		precision = l;
	}

	private void setLiteralPrefix(String str) 
	{
		literalPrefix = str;
	}

	private void setLiteralPrefixAlt(String str) 
	{
		literalPrefixAlt = str;
	}

	private void setCreateParams(String str) 
	{
		createParams = str;
	}

	private void setNullable(short word0) 
	{
		nullable = word0;
	}

	private void setCaseSensitive(boolean flag) 
	{
		caseSensitive = flag;
	}

	private void setSearchable(short word0) 
	{
		searchable = word0;
	}

	private void setUnsigned(boolean flag) 
	{
		unsigned = flag;
	}

	private void setFixedPrecScale(boolean flag) 
	{
		fixedPrecScale = flag;
	}

	private void setAutoIncrement(boolean flag) 
	{
		autoIncrement = flag;
	}

	private void setLocalTypeName(String str) 
	{
		localTypeName = str;
	}

	private void setMinimumScale(short word0) 
	{
		minimumScale = word0;
	}

	private void setMaximumScale(short word0) 
	{
		maximumScale = word0;
	}

	private void setSqlDataType(int i) 
	{
		sqlDataType = i;
	}

	public String getTypeName() 
	{
		return typeName;
	}

	public JdbcType getSqlType() 
	{
		return sqlType;
	}

	public long getPrecision() 
	{
		return precision;
	}

	public String getLiteralPrefix() 
	{
		return literalPrefix;
	}

	public String getLiteralPrefixAlt() 
	{
		return literalPrefixAlt;
	}

	public String getCreateParams() 
	{
		return createParams;
	}

	public short getNullable() 
	{
		return nullable;
	}

	public boolean isCaseSensitive() 
	{
		return caseSensitive;
	}

	public short getSearchable() 
	{
		return searchable;
	}

	public boolean isUnsigned() 
	{
		return unsigned;
	}

	public boolean isFixedPrecScale() 
	{
		return fixedPrecScale;
	}

	public boolean isAutoIncrement() 
	{
		return autoIncrement;
	}

	public String getLocalTypeName() 
	{
		return localTypeName;
	}

	public short getMinimumScale() 
	{
		return minimumScale;
	}

	public short getMaximumScale() 
	{
		return maximumScale;
	}

	public int getSqlDataType() 
	{
		return sqlDataType;
	}


			
	public boolean accepts(String s, int i, int j, boolean flag, Object obj) 
	{
		return true;
	}

	public static List loadAll(DatabaseMetaData metadata) throws SQLException 
	{
		List list = new ArrayList();
		// Driver name, version and product name are joined into one string, which becomes the
		// category for non-standard type codes. It is partial or empty if one of those metadata
		// calls fails.
		String s = MetaDataUtil.driverInfo(metadata);

		// Columns are read by position following the getTypeInfo layout; columns 16 and 17 are
		// skipped.
		ResultSet resultset = metadata.getTypeInfo();
		try
		{
		for (; resultset.next();) 
		{
			String s1 = resultset.getString(1);
			int i = resultset.getInt(2);
			long l = resultset.getLong(3);
			String s2 = resultset.getString(4);
			String s3 = resultset.getString(5);
			String s4 = resultset.getString(6);
			short word0 = resultset.getShort(7);
			boolean flag = resultset.getBoolean(8);
			short word1 = resultset.getShort(9);
			boolean flag1 = resultset.getBoolean(10);
			boolean flag2 = resultset.getBoolean(11);
			boolean flag3 = resultset.getBoolean(12);
			String s5 = resultset.getString(13);
			short word2 = resultset.getShort(14);
			short word3 = resultset.getShort(15);
			int j = resultset.getInt(18);
			ColumnInfo columninfo = new ColumnInfo();
			columninfo.setTypeName(s1);
			columninfo.resolveSqlType(i, s1, s);
			columninfo.setPrecision(l);
			columninfo.setLiteralPrefix(s2);
			columninfo.setLiteralPrefixAlt(s3);
			columninfo.setCreateParams(s4);
			columninfo.setNullable(word0);
			columninfo.setCaseSensitive(flag);
			columninfo.setSearchable(word1);
			columninfo.setUnsigned(flag1);
			columninfo.setFixedPrecScale(flag2);
			columninfo.setAutoIncrement(flag3);
			columninfo.setLocalTypeName(s5);
			columninfo.setMinimumScale(word2);
			columninfo.setMaximumScale(word3);
			columninfo.setSqlDataType(j);
			list.add(columninfo);
		}
		}
		finally
		{
			// Closing in finally releases the driver's result set even when a getter or a type
			// registration throws partway through the rows.
			resultset.close();
		}

		return list;
	}

	public int rankAgainst(ColumnMapping columnmapping) 
	{
		return -1;
	}

	private boolean isNumericPair(String s, String s1) 
	{
		return (s.equalsIgnoreCase("Number") || s.equalsIgnoreCase("Numeric") || s.equalsIgnoreCase("Decimal")) && (s1.equalsIgnoreCase("Number") || s1.equalsIgnoreCase("Numeric") || s1.equalsIgnoreCase("Decimal"));
	}

	public boolean hasCreateParams() 
	{
		return getCreateParams() != null;
	}

	public boolean hasScaledParams() 
	{
		// True only when CREATE_PARAMS is present and MAXIMUM_SCALE is above 0; for example, a
		// type with maximum scale 0 returns false even if it takes a length.
		return getCreateParams() != null && getMaximumScale() > 0;
	}

	public boolean isNotNullable() 
	{
		// 0 is DatabaseMetaData.typeNoNulls; typeNullableUnknown (2) also returns false here.
		return getNullable() == 0;
	}

	public String toString() 
	{
		// Appends the JDBC code in parentheses when a type was resolved, so name VARCHAR with code
		// 12 gives "VARCHAR(12)".
		String s = getTypeName();
		if (sqlType != null)
			s = s + "(" + sqlType.code + ")";
		return s;
	}

}
