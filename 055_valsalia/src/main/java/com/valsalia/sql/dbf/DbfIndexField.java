/*
 * Wraps a DbfField as a typed column of an index and maps one-byte DBF field type codes to SQL
 * type codes, with a matching test for which codes are stored as memo data.
 */
package com.valsalia.sql.dbf;

import com.valsalia.global.StringCodec;
import com.valsalia.sql.Row;
import com.valsalia.sql.TypedColumn;
import com.valsalia.sql.ValueReader;
import com.valsalia.sql.common.TableInfo;

import java.sql.Types;

final class DbfIndexField extends TypedColumn{
	transient DbfField index;

	/**
	 * Passes the field's offset and its type name resolved with the charset to the column base,
	 * keeps the DbfField, and decodes any raw bytes with the same charset into the default value.
	 */
	protected DbfIndexField(ValueReader mio,int index,TableInfo table,DbfField fld,String cs){
		super(mio,index,table,fld.offset,fld.resolveTypeName(cs),fld,cs);
		this.index=fld;
		if(fld.rawBytes!=null){
			setDefaultValue(StringCodec.decode(fld.rawBytes, cs));
		}
	}

	private DbfIndexField(){
		super();
	}

	/**
	 * Builds through the private no-argument constructor and then copyFrom, so the clone shares
	 * the same DbfField reference.
	 */
	protected Object clone(){
		final DbfIndexField re=new DbfIndexField();
		re.copyFrom(this);
		return re;
	}

	public void copyFrom(final Row field){
		super.copyFrom(field);
		// The cast needs a DbfIndexField; any other Row fails here after super.copyFrom has
		// already run.
		this.index=((DbfIndexField)field).index;
	}


	/**
	 * 'B' counts as memo only when nested or when memoFormat equals 139&255, the same test
	 * toSqlType uses for 'B'. 'V' counts only when fSize is over 4 and memoFormat is not '2'; for
	 * example 'V' with fSize 10 and memoFormat 'x' gives true.
	 */
	protected final static boolean isMemoType(final byte mbType,final boolean nested,final short memoFormat,final int fSize){
		return mbType== 'M'
				|| mbType== 'G'
				|| mbType== 'P'
				|| mbType== '0'
				|| mbType== 'W'
				|| ( mbType== 'B' &&(nested||memoFormat==(139&255) ))
				|| mbType== 'V' && fSize>4 &&memoFormat!= '2';
							
	}
	/**
	 * Only 'C'/'c' and 'V' depend on memoFormat, and only the value '2' changes their result; any
	 * code not listed falls to the default value.
	 */
	protected final static int toSqlType(final byte mbType,final boolean nested,final short memoFormat){
		switch(mbType){
		case 'I':
		case '+':
			return Types.INTEGER;
		case 'N':	
		case 'F':
			return Types.NUMERIC;
		case 'C':
		case 'c':{
			switch(memoFormat){
			case '2': return Types.CHAR;
			default:
				return Types.VARCHAR;
			}
		}
		case 'n':		return Types.NUMERIC;
		case 'f':		return Types.NUMERIC;
		case 'D':		return Types.DATE;
		case 'M':		return Types.LONGVARCHAR;
		case 'd': return 91 ;
		case 'G':
			return 2000 ;
		case 'P':
			return 1113 ;
		case '0':
			return -4 ;
		case 'T':
		case '@':
			return 93 ;
		case 'L':
		case 'l':
			return -7;
		case 'B':
			return (nested || memoFormat==(139&255) )?-4 :Types.DOUBLE ;
		case 'V':		
			switch(memoFormat){
			case '2':	return Types.VARCHAR;
				default:	return Types.LONGVARCHAR;			
			}
		case 'Y':		return 1112 ;
		case '1':		return -3 ;
		case '2':		return -2 ;
		case 'W':		return 2004 ;
		case 'Q':		return -3 ;
		case 'O':		return Types.DOUBLE ;
		default:		return -80298029;
		}
	}
}
