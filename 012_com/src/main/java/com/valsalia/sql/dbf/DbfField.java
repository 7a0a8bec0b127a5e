/*
 * Describes one column of a DBF table, translating in both directions between the header's
 * one-byte type letters and java.sql.Types codes. toSqlType reads a letter (plus memo availability
 * and width) into a SQL type. applySqlType goes the other way: it normalizes a requested ColumnDef
 * into a storable type, width, scale and letter, copies the column onto the field and stores its
 * encoded name. register adds the decoded expression text as an extra lookup key next to the base
 * registration. copyFrom carries the DBF-specific attributes across when the source is also a
 * DbfField.
 */
package com.valsalia.sql.dbf;

import com.dorlafen.global.CharsetUtil;
import com.dorlafen.global.ObjectHashMap;
import com.dorlafen.global.SqlExceptions;
import com.valsalia.sql.ColumnDef;
import com.valsalia.sql.FieldInfo;

import java.sql.SQLException;
import java.sql.Types;

class DbfField extends FieldInfo
{
	/**
	 * Expression bytes, registered as a lookup key when present.
	 */
	byte[] expression = null;

	int fieldOffset;

	/**
	 * Receives the scale passed to the constructor.
	 */
	int decimals;
	/**
	 * Data type letter of the field in the DBF header.
	 */
	byte dbfType;

	long dataAddress;

	short fieldWidth;

	boolean indexable; // means if this field has index file.
	boolean binary;
	boolean numeric;

	/**
	 * Runs the base registration first, then maps the decoded expression text to this same field,
	 * so the field can be found under either key; without expression bytes only the base key
	 * exists.
	 */
	@Override
	public void register(ObjectHashMap map, String charset)
	{
		super.register(map, charset);
		if (expression != null)
			map.put(getExpression(charset), this);
	}

	/**
	 * Decodes again on every call with the caller's charset, so the result depends on that
	 * argument; returns null when no expression bytes are set.
	 */
	public String getExpression(String charset)
	{
		if (expression != null)
			return CharsetUtil.decode(expression, charset);
		return null;
	}

	@Override
	protected boolean hasIndex()
	{
		return this.indexable;
	}

	/**
	 * Type and scale are the only state set here; every other DBF attribute keeps its default
	 * until copyFrom or applySqlType fills it in.
	 */
	protected DbfField(int type, int scale)
	{
		this.setSqlType(type);
		this.decimals = scale;
	}

	/**
	 * When the source is a plain FieldInfo, only the base part is copied and the DBF attributes
	 * keep their current values.
	 */
	@Override
	public void copyFrom(FieldInfo deeper)
	{
		super.copyFrom(deeper);
		if (deeper instanceof DbfField)
		{
			DbfField df = (DbfField)deeper;
			this.expression = df.expression;
			this.dbfType = df.dbfType;
			this.dataAddress = df.dataAddress;
			this.fieldWidth = df.fieldWidth;
			this.indexable = df.indexable;
			this.binary = df.binary;
			this.numeric = df.numeric;
		}
	}

	/**
	 * Only NUMERIC and DECIMAL differ: they report one more than the length, e.g. length 10 gives
	 * 11. Every other type, listed or not, reports the length unchanged.
	 */
	@Override
	public int getDisplaySize()
	{
		switch (this.getSqlType())
		{
			case Types.NUMERIC:
			case Types.DECIMAL:
				return this.getLength() + 1;
			case Types.CHAR:
			case Types.VARCHAR:
			case Types.LONGVARCHAR:
			case Types.BIT:
			case Types.TINYINT:
			case Types.SMALLINT:
			case Types.INTEGER:
			case Types.BIGINT:
			case Types.REAL:
			case Types.DOUBLE:
			case Types.FLOAT:
			case Types.BINARY:
			case Types.VARBINARY:
			case Types.LONGVARBINARY:
			case Types.DATE:
			case Types.TIME:
			case Types.TIMESTAMP:
			case Types.ARRAY:
			case Types.BLOB:
			case Types.CLOB:
			case Types.DATALINK:
			case Types.DISTINCT:
			case Types.JAVA_OBJECT:
			case Types.NULL:
			case Types.OTHER:
			case Types.REF:
			case Types.STRUCT:
				return this.getLength();
		}
		return this.getLength();
	}

	/**
	 * Maps a header type letter to a SQL type code; some letters fold together ('+' and 'I', '@'
	 * and 'T'). Unknown letters return the same sentinel that NtxIndex uses for a key type that
	 * has not been resolved yet.
	 */
	protected static final int toSqlType(byte c, boolean isMemoLengthAvailable, short length)
	{
		switch (c)
		{
			case '+':
			case 'I':
			{
				return Types.INTEGER;
			}
			case '0':
			{
				return Types.LONGVARBINARY;
			}
			case '1':
			{
				return Types.VARBINARY;
			}
			case '2':
			{
				return Types.BINARY;
			}
			case '@':
			case 'T':
			{
				return Types.TIMESTAMP;
			}
			case 'A':
			{
				return Types.ARRAY;
			}
			case 'B':
			{
				// A 'B' column is DOUBLE only when memo lengths are unavailable and the width is
				// not 139; e.g. width 8 without memo gives DOUBLE, and any width with memo gives
				// LONGVARBINARY.
				if ((!isMemoLengthAvailable) && (length != 139))
					return Types.DOUBLE;
				else
					return Types.LONGVARBINARY;
			}
			case 'C':
			case 'c':
			{
				// Width 50 is the only width that maps 'C' to CHAR; every other width gives
				// VARCHAR.
				switch (length)
				{
					case 50:
					{
						return Types.CHAR;
					}
					default:
						return Types.VARCHAR;
				}
			}
			case 'D':
			case 'd':
			{
				return Types.DATE;
			}
			case 'F':
			case 'N':
			case 'f':
			case 'n':
			{
				return Types.NUMERIC;
			}
			case 'G':
			{
				return 2000;
			}
			case 'J':
			{
				return 1132;
			}
			case 'L':
			case 'l':
				return Types.BIT;
			case 'M':
				return Types.LONGVARCHAR;
			case 'O':
				return Types.DOUBLE;
			case 'P':
			{
				return 1113;
			}
			case 'Q':
				return Types.VARBINARY;
			case 'V':
			{
				// Same width test as 'C', shifted one step: 50 gives VARCHAR, anything else
				// LONGVARCHAR.
				switch (length)
				{
					case 50:
					{
						return Types.VARCHAR;
					}
					default:
						return Types.LONGVARCHAR;
				}
			}
			case 'W':
				return 2004;
			case 'X':
				return 2009;
			case 'Y':
				return 1112;
			case 'j':
				return 1133;
		}
		return -80298029;
	}

	/**
	 * Works in three passes over the column. First it resolves OTHER by type name and turns
	 * NUMERIC/DECIMAL without precision into DOUBLE. Then it widens related types into one
	 * storable type. Finally it fixes width, scale, the type letter and the numeric flag per type.
	 * Any type left unmatched raises an SQLException, so the field is only filled in after a
	 * successful mapping.
	 */
	protected static void applySqlType(DbfField field, ColumnDef col, boolean supportMySqlTypes, boolean supportmakedot, boolean hasDbtFile, boolean upbidCharset, String charset) throws SQLException
	{
		if (col.getSqlType() == Types.OTHER)
		{
			if ("Currency".equalsIgnoreCase(col.getTypeName()))
				col.setSqlType(1112);
			else if ("Graphics".equalsIgnoreCase(col.getTypeName()))
				col.setSqlType(1113);
			else
				throw SqlExceptions.create("DBF driver don't know the SQL type " + col.getTypeName() + " of " + col.getName(), 139264);
		}
		else if (((col.getSqlType() == Types.NUMERIC) || (col.getSqlType() == Types.DECIMAL)) && (col.getPrecision() <= 0))
			col.setSqlType(Types.DOUBLE);
		switch (col.getSqlType())
		{
			case Types.TINYINT:
			case Types.SMALLINT:
			case 1115:
			case 1116:
				// Deliberately falls through into the INTEGER case, so the narrowed types get the
				// same check.
				col.setSqlType(Types.INTEGER);
			case Types.INTEGER:
				// Example: SMALLINT with supportMySqlTypes false and a DBT file becomes INTEGER,
				// then NUMERIC(11). The second switch then gives it length 11 and letter 'N'.
				if (!supportMySqlTypes && hasDbtFile)
				{
					col.setSqlType(Types.NUMERIC);
					col.setLength(11);
					col.setPrecision(11);
				}
				break;
			case Types.BIGINT:
			{
				col.setSqlType(Types.NUMERIC);
				col.setLength(20);
				col.setPrecision(20);
				break;
			}
			case Types.TIME:
			{
				col.setSqlType(Types.TIMESTAMP);
				break;
			}
			case 1114:
			case 1117:
			case 1118:
			{
				col.setSqlType(Types.BLOB);
				break;
			}
			default:
				break;
		}
		switch (col.getSqlType())
		{
			case Types.BIT:
			case Types.BOOLEAN:
			{
				col.setLength(1);
				field.dbfType = (byte) 'L';
				break;
			}
			case Types.LONGVARBINARY:
			{
				// Memo-style types get a 4-byte or a 10-byte reference width depending on
				// supportmakedot; the same rule repeats for CLOB, 1113 and BLOB below.
				if (supportmakedot)
					col.setLength(4);
				else
					col.setLength(10);
				if (supportMySqlTypes)
					field.dbfType = (byte) 'B';
				else
					field.dbfType = (byte) '0';
				field.numeric = true;
				break;
			}
			case Types.VARBINARY:
			{
				if (col.getLength() > 255)
					col.setLength(255);
				field.dbfType = (byte) '1';
				field.numeric = true;
				break;
			}
			case Types.BINARY:
			{
				if (col.getLength() > 255)
					col.setLength(255);
				field.dbfType = (byte) '2';
				field.numeric = true;
				break;
			}
			case Types.LONGVARCHAR:
			case Types.CLOB:
			{
				if (supportmakedot)
					col.setLength(4);
				else
					col.setLength(10);
				field.dbfType = (byte) 'M';
				field.numeric = true;
				break;
			}
			case Types.CHAR:
			case Types.VARCHAR:
			{
				// Width over 255 is capped at 1024 when a DBT file exists, otherwise at 255; e.g.
				// 2000 with DBT gives 1024, and 300 without gives 255.
				if (col.getLength() > 255)
				{
					if (hasDbtFile)
					{
						if (col.getLength() > 1024)
							col.setLength(1024);
					}
					else
						col.setLength(255);
				}
				field.dbfType = (byte) 'C';
				break;
			}
			case Types.NUMERIC:
			case Types.DECIMAL:
			{
				// Without a scale the width equals the precision. With a scale, the scale is
				// clamped to the precision and one byte is added.
				if (col.getScale() <= 0)
				{
					col.setScale(0);
					col.setLength(col.getPrecision());
				}
				else
				{
					if (col.getScale() > col.getPrecision())
						col.setScale(col.getPrecision());
					col.setLength(col.getPrecision() + 1);
				}
				// Example: precision 25, scale 2 gives length 26, which is capped to length 20 and
				// precision 19; scale 2 still fits. With scale 0 the precision would be 20.
				if (col.getLength() > 20)
				{
					col.setLength(20);
					if (col.getScale() == 0)
						col.setPrecision(20);
					else
						col.setPrecision(19);
					if (col.getScale() > col.getPrecision())
						col.setScale(col.getPrecision());
				}
				field.dbfType = (col.getSqlType() == Types.NUMERIC) ? (byte) 'N' : (byte) 'F';
				break;
			}
			case Types.INTEGER:
			{
				col.setLength(4);
				field.dbfType = (byte) 'I';
				field.numeric = true;
				break;
			}
			// Without supportMySqlTypes both this case and FLOAT fall through to REAL, ending with
			// width 8 and letter 'B'.
			case Types.DOUBLE:
			{
				if (supportMySqlTypes)
				{
					col.setLength(8);
					field.dbfType = (byte) 'O';
					break;
				}
			}
			case Types.FLOAT:
			{
				if (supportMySqlTypes)
				{
					// FLOAT under supportMySqlTypes is stored as NUMERIC(9,3) with width 10 and
					// letter 'F'.
					col.setSqlType(Types.NUMERIC);
					field.dbfType = (byte) 'F';
					col.setLength(10);
					col.setPrecision(9);
					col.setScale(3);
					break;
				}
			}
			case Types.REAL:
			{
				col.setLength(8);
				if (supportMySqlTypes)
					field.dbfType = (byte) 'O';
				else
					field.dbfType = (byte) 'B';
				field.numeric = true;
				// The column's scale reaches the field only when it lies within 0..18.
				if ((col.getScale() >= 0) && (col.getScale() <= 18))
					field.setScale(col.getScale());
				break;
			}
			case Types.DATE:
			{
				col.setLength(8);
				field.dbfType = (byte) 'D';
				break;
			}
			case Types.TIMESTAMP:
			{
				col.setLength(8);
				if (supportMySqlTypes)
					field.dbfType = (byte) '@';
				else
					field.dbfType = (byte) 'T';
				field.numeric = true;
				break;
			}
			case 1112:
			{
				col.setLength(8);
				col.setScale(4);
				field.dbfType = (byte) 'Y';
				field.numeric = true;
				break;
			}
			case 1113:
			{
				if (supportmakedot)
					col.setLength(4);
				else
					col.setLength(10);
				field.dbfType = (byte) 'P';
				field.numeric = true;
				break;
			}
			case 1132:
			case 1133:
			{
				col.setLength(4);
				field.dbfType = (col.getSqlType() == 1133) ? (byte) 'j' : (byte) 'J';
				field.numeric = true;
				break;
			}
			case Types.JAVA_OBJECT:
			case Types.BLOB:
			{
				if (supportmakedot)
					col.setLength(4);
				else
					col.setLength(10);
				field.dbfType = (byte) 'G';
				field.numeric = true;
				break;
			}
			case Types.ARRAY:
			{
				col.setLength(4);
				field.dbfType = (byte) 'A';
				field.numeric = true;
				break;
			}
			case Types.SQLXML:
			{
				col.setLength(4);
				field.dbfType = (byte) 'X';
				field.numeric = true;
				break;
			}
			default:
				throw SqlExceptions.create(col.getName() + " has an unsupported SQL type:" + col.getTypeName(), 139264);
		}
		// The name is set last, from the column name, uppercased unless upbidCharset is set and
		// encoded with the table charset.
		field.applyColumn(col);
		String labelUse = col.getName();
		if (!upbidCharset)
			labelUse = labelUse.toUpperCase();
		field.setName(CharsetUtil.encode(labelUse, charset));
	}
}
