/*
 * Describes one indexed DBF column: the constructor passes the field's size and decoded expression
 * to ColumnDesc and relabels the column from the field's text bytes when it has any. Two static
 * helpers turn a one-byte field type code, an override flag and a subtype into a binary test and a
 * java.sql.Types code. Cloning builds an empty instance and fills it through copyFrom, so copyFrom
 * must carry every field.
 */
package com.valsalia.sql.dbf;

import com.valsalia.global.TextBytes;
import com.valsalia.sql.ColumnDesc;
import com.valsalia.sql.ColumnInfo;
import com.valsalia.sql.DriverConnection;
import com.valsalia.sql.common.Table;

import java.sql.Types;

final class DbfIndex extends ColumnDesc
{
	transient DbfField indexInfo;
	
	protected DbfIndex(DriverConnection connection,int position,Table table,DbfField c,String expression)
	{
		super(connection,position,table,c.size,c.decode(expression),c,expression);
		indexInfo=c;
		if(c.textBytes!=null)
		{
			setLabel(TextBytes.label(c.textBytes,expression));
		}
	}

	////////////////////////////////////////////////////////////////
	private DbfIndex()
	{
	}
	////////////////////////////////////////////////////////////////
	protected Object clone()
	{
		DbfIndex clone=new DbfIndex();
		clone.copyFrom(this);
		return clone;
	}
	public void copyFrom(ColumnInfo d)
	{
		super.copyFrom(d);
		// The cast requires d to be a DbfIndex; any other ColumnInfo throws ClassCastException
		// here.
		this.indexInfo=((DbfIndex)d).indexInfo;
	}

	protected final static boolean isBinaryType(byte type,boolean override,short subtype,int size)
	{
		switch(type)
		{
			case 'M':
			case 'G':
			case 'P':
			case '0'://null-flag
			case 'W':
				return true;
			// Agrees with toSqlType: 'B' is binary (LONGVARBINARY) when override is set or subtype
			// is 0x8B, and DOUBLE otherwise.
			case 'B':
				return override||subtype==0x8B;
			case 'V'://Varbinary 
				// Example: size 10 with subtype 0x32 gives false, and size 4 gives false for any
				// subtype.
				return size>4 && subtype!=0x32;
			default:
		}
		return false;
	}

	protected final static int toSqlType(byte type,boolean override,short subtype)
	{
		switch(type)
		{
			case '+':
			case 'I':
				return Types.INTEGER;
			case '0'://null-flag
				return Types.LONGVARBINARY;
			case '1':
				return Types.VARBINARY;
			case '2':
				return Types.BINARY;
			case '@':
			case 'T':
				return Types.TIMESTAMP;
			case 'B':
				return (!override && subtype!=0x8B)?Types.DOUBLE:Types.LONGVARBINARY;
			case 'C':
			case 'c':
				switch(subtype)
				{
					case 0x32:
						return Types.CHAR;
					default:
						return Types.VARCHAR;
				}
			case 'D':
			case 'd':
				return Types.DATE;
			case 'F':
			case 'N':
			case 'f':
			case 'n':
				return Types.NUMERIC;
			case 'G':
				return Types.JAVA_OBJECT;
			case 'L':
			case 'l':
				return Types.BIT;//LOGICAL
			case 'M':
				return Types.LONGVARCHAR;
			case 'O':
				return Types.DOUBLE;
			case 'P':
				return 1113;
			case 'Q':
				return Types.VARBINARY;
			case 'V':
				switch(subtype)
				{
					case 0x32:
						return Types.VARCHAR;
					default:
						return Types.LONGVARCHAR;
				}
			case 'W':
				return Types.BLOB;
			case 'Y':
				return 1112;
			default:
				//unknown type
				return -80298029;
		}
	}
}
