/*
 * Builds, converts and reads back the fixed-width byte form of one column in a table described by
 * CsvTableInfo. The constructor reduces a column definition's SQL type to a smaller set, gives the
 * column a slot length and precomputes its default bytes in value, and applyType can re-type the
 * column later. resolveType, adjustPrecision and convertString infer a type from sample strings by
 * pruning a list of candidate types. toBytes, copyBytes, copyObject and copyFrom write values into
 * a row buffer and pad short ones, while isBlank and toObject read slots back and treat the empty
 * patterns made by emptyValue as SQL null.
 */
package com.valsalia.sql.text;

import com.valsalia.global.ByteCodec;
import com.valsalia.global.ArrayUtil;
import com.valsalia.global.Converter;
import com.valsalia.global.DateFormats;
import com.valsalia.global.IntList;
import com.valsalia.global.SQLState;
import com.valsalia.global.StringUtil;
import com.valsalia.sql.ColumnDefinition;
import com.valsalia.sql.common.SqlTypeNames;

import java.sql.SQLException;
import java.sql.Types;
import java.text.SimpleDateFormat;

/**
 * Each instance describes one column, and the static helpers take the column as a parameter and
 * switch on its current type, so any type change must be made before they are used.
 */
class ColumnValue extends ColumnDefinition {
    /**
     * Taken from the definition in the constructor; getName returns this field.
     */
    String columnName=null;
	/**
	 * Shared sentinel returned by toBytes for a long-value default of pascalstring; it is only
	 * compared by identity, never read.
	 */
	static final byte[] marker = new byte[1];
	boolean lobFlag;
	/**
	 * Set from isLobType and again for the lob cases in the constructor; applyType clears it
	 * whenever it assigns a non-lob type.
	 */
	boolean large;
	/** Byte offset of this column in the fixed-width row. */
	int scale;
	/** Position of this column among the fields of a record. */
	int digits;
	/**
	 * Default bytes of the column, normally fitted to exactly getLength bytes by the constructor;
	 * copyFrom copies it verbatim when the default is not an expression.
	 */
	byte[] value;
	
	@Override
	public String getName(){
		return this.columnName;
	}

	/** 创建数据库表结构元数据构建后新列的默认值
	 * @param info  ColumnDefinition
	 * @param tblInfo CsvTableInfo
	 * @param db_timezone 数据库时区
	 * @throws SQLException
	 */
	protected ColumnValue(ColumnDefinition info,CsvTableInfo tblInfo,String db_timezone)throws SQLException{
		// A NUMERIC or DECIMAL with no usable precision cannot get a digit slot, so it is stored
		// as DOUBLE; info itself is changed before setDefinition.
		if((info.getType()==Types.NUMERIC||info.getType()==Types.DECIMAL)&&
		   info.getPrecision()<=0) info.setType(Types.DOUBLE);
		setDefinition(info);
		this.columnName=info.getName();
		this.large=isLobType(getType());
		// Cases without break fall through: TINYINT, SMALLINT, 1115 and 1116 become INTEGER and
		// take its 4-byte length, while OTHER, 1113, 1114 and 1117 become BLOB and take the
		// 20-byte lob slot.
		switch(getType()){
			case Types.BIT:
			case Types.BOOLEAN:
				setLength(1);break;
			case Types.TINYINT:
			case Types.SMALLINT:
			case 1115:
			case 1116:
				setType(Types.INTEGER);
			case Types.INTEGER:
				setLength(4);break;
			case Types.BIGINT:
				setLength(8);break;
			case Types.OTHER:
			case 1113:
			case 1114:
			case 1117:
				setType(Types.BLOB);
			case Types.LONGVARBINARY:
			case Types.LONGVARCHAR:
			case Types.JAVA_OBJECT:
			case Types.BLOB:
			case Types.CLOB:
				setLength(20);
				large=true;
				break;
			case Types.VARBINARY:
			case Types.BINARY:
			case Types.CHAR:
			case Types.VARCHAR:
				break;
			case Types.NUMERIC:
			case Types.DECIMAL:
				// The slot is precision plus one byte, plus one more when there is a scale:
				// precision 10 and scale 2 give 12, and precision 5 and scale 0 give 6. A scale
				// above the precision is cut to the precision.
				if(getScale()<=0){
					setScale(0);setLength(getPrecision()+1);
				}else{
					if(getScale()>getPrecision())
						 setScale(getPrecision());
					 setLength(getPrecision()+2);
				}
                // A string default is taken out of the definition and handed to applyFormat, so
                // the default handling below sees null and stores the empty value.
                String sdel=null;
                if(getDefaultValue() instanceof String){
                   sdel=(String)getDefaultValue();
                   setDefaultValue(null);
                }
                applyFormat(this,getType(),sdel,tblInfo);
				value=emptyValue(this);break;
			case Types.FLOAT:
			case 1112:
				setType(Types.DOUBLE);
			case Types.DOUBLE:
				setLength(8);break;
			case Types.REAL:
				setLength(4);break;
			case Types.DATE:
			case Types.TIME:
			case Types.TIMESTAMP:
				// Date and time columns get their length and format from applyType, using the
				// declared dimensions.
				applyType(this,getType(),info.getDimensions(),tblInfo);
				value=emptyValue(this);break;
			default:
				throw SQLState.SQLException(
				    columnName+" has an unsupported SQL type:"+SqlTypeNames.typeName(getType(),false),
					139264
				);
		}
       	// This step replaces any value set in the switch. An expression default leaves value as
       	// the switch set it, which may be null, because copyFrom evaluates such a default on each
       	// copy.
       	if(getDefaultValue()==null)
       		value=emptyValue(this);
       	else{
			if(!com.valsalia.expression.Evaluator.isExpression(getDefaultValue())) {
				value=toBytes(this,getDefaultValue(),db_timezone);
				// toBytes returns a byte[] default as the same array, so it is copied to keep
				// value from sharing the definition's array.
				if(getDefaultValue()==value)
					   value=ArrayUtil.copy(value);
				// The encoded default is fitted to the slot: a longer one is truncated and a
				// shorter one is grown. Text-like types fill the new bytes with spaces, so a
				// CHAR(5) default ab becomes ab followed by three spaces.
				switch(getType()){
					case Types.BIT:
					case Types.CHAR:
					case Types.NUMERIC:
					case Types.DECIMAL:
					case Types.VARCHAR:
					case Types.BOOLEAN:
					case Types.DATE:
					case Types.TIME:
						if(value.length==getLength())
							break;
						else if(value.length>getLength())
							value=ArrayUtil.copyOf(value,0,getLength());
						else{
							int i=value.length;
							value=ArrayUtil.resize(value,0,value.length,getLength());
							for(;i<value.length;i++) value[i]=' ';
						}
						break;
					// Binary and number encodings are only resized, without space filling.
					case Types.BIGINT:
					case Types.VARBINARY:
					case Types.BINARY:
					case Types.INTEGER:
					case Types.REAL:
					case Types.DOUBLE:
					case Types.TIMESTAMP:
						if(value.length==getLength())
							break;
						else if(value.length>getLength())
							value=ArrayUtil.copyOf(value,0,getLength());
						else{
							value=ArrayUtil.resize(value,0,value.length,getLength());
						}
						break;
					case Types.LONGVARBINARY:
					case Types.LONGVARCHAR:
					case Types.JAVA_OBJECT:
					case Types.BLOB:
					case Types.CLOB:
						// A marker default is not stored as lob data.
						if(value!=marker)
							setLobData(value);
						break;
					default:
						break;
				}
			}
		}
	}
    //对列进行类型转换
	protected static final void applyType(ColumnValue col,int type,int []spe,CsvTableInfo tblInfo)throws SQLException{
		// Re-types col in place from type and spe, where spe[0] serves as width or precision and
		// spe[1] as scale; each branch that changes the type also resets value to the new empty
		// pattern.
		switch(type){
			case Types.BIT:
			case Types.BOOLEAN:
					col.large=false;
					col.setType(type);
					col.setLength(1);
					col.value=emptyValue(col);break;
			case Types.DOUBLE:
					// A DOUBLE with a positive scale and a width above scale+1 becomes NUMERIC, so
					// spe {8,2} gives length 8, scale 2 and precision 7. Otherwise it falls
					// through and stays an 8-byte DOUBLE, since only INTEGER gets 4 bytes.
					if(spe!=null&&spe[1]>0&&spe[0]>spe[1]+1){
						col.large=false;
						col.setType(Types.NUMERIC);
						col.setPrecision(spe[0]);
						col.setScale(spe[1]);
						col.setLength(spe[0]);
	                    if(col.getScale()>0)
							col.setPrecision(col.getPrecision()-1);
						col.value=emptyValue(col);break;
					}
			case Types.BIGINT:
			case Types.INTEGER:
					col.large=false;
	            	col.setType(type);
	            	col.setLength(type==Types.INTEGER?4:8);
	            	col.value=emptyValue(col);break;
			case Types.NUMERIC:
			case Types.DECIMAL:
		    	    // Without a number pattern a NUMERIC or DECIMAL column is left unchanged.
		    	    if(tblInfo.numberPattern!=null){
		    	    	applyFormat(col,type,null,tblInfo);
		    	    	col.value=emptyValue(col);
		    	    }
		    	    break;
			case Types.VARCHAR:
	            	col.large=false;
		        	col.setType(type);
			        // VARCHAR requires spe to be non-null.
			        col.setLength(spe[0]);
			        col.value=emptyValue(col);break;
	        case Types.DATE:
			case Types.TIME:
			case Types.TIMESTAMP:
		         col.large=false;
		         col.setType(type);
		         applyFormat(col,type,null,tblInfo);
		         col.value=emptyValue(col);break;
		    default:
		    	break;
		}
		// Any given dimensions overwrite the precision field declared in this class, whichever
		// branch ran.
		if(spe!=null)
	    	col.precision=spe[0];
	}
	

	//获取列的合适的数据类型
    protected static int resolveType(IntList types){
		if(types.size()==1)
			return types.get(0);
		if(types.contains(Types.INTEGER))
			return Types.INTEGER;
		if(types.contains(Types.BIGINT))
			return Types.BIGINT;
		if(types.contains(Types.DOUBLE))
			return Types.DOUBLE;
		if(types.contains(Types.DATE))
			return Types.DATE;
		if(types.contains(Types.TIME))
			return Types.TIME;
		if(types.contains(Types.TIMESTAMP))
			return Types.TIMESTAMP;
		if(types.contains(Types.BIT))
			return Types.BIT;
		return -1;
	}
	
	/**
	 * rt is an accumulator shared across sample strings: rt[0] keeps the widest text length and
	 * rt[1] the most fraction digits. convertString runs first, so a string that rules out DOUBLE
	 * leaves rt[1] unchanged.
	 */
	protected static void adjustPrecision(IntList types,int []rt,int text_len,String str,String timezone,CsvTableInfo tableInfo){
		if(rt[0]<text_len)rt[0]=text_len;
		convertString(types,str,timezone,tableInfo);
	    if(str!=null&&types.indexOf(Types.DOUBLE)>=0){
	       // For example, "12.345" with rt[1]=1 raises rt[1] to 3. "1234" with rt={4,2} has no
	       // point, so rt[0] grows to 6. A point in the first position is not counted. A value whose
	       // point stands rt[1] places from its end, as "2.25" with rt[1]=2, changes nothing.
	       if(rt[1]<str.length()&&str.charAt(str.length()-rt[1]-1)!='.'){
	          int i=str.lastIndexOf('.');
	          if(i>0){
				  if((str.length()-i-1)>rt[1])
						rt[1]=str.length()-i-1;
			  }
		      else if(rt[1]>0&&rt[1]+str.length()>rt[0])
				  rt[0]=rt[1]+str.length();
	        }
	             
	    }
	}

	/**
	 * Removes from types each candidate that str cannot be parsed as, while a null or blank string
	 * keeps every candidate. The list is walked from its end so that removeAt does not shift
	 * entries not yet checked, and any SQLException from a parse also removes that type.
	 */
	protected static void convertString(IntList types,String str,String db_timezone,CsvTableInfo tableInfo){
		if(str==null)return;
		str=str.trim();
        if(str.length()==0)return;
		for(int i=types.size()-1;i>=0;i--){
			try{
				switch(types.get(i)){
					case Types.BIT:
								Converter.parseBoolean(str);
								break;
		            case Types.BIGINT:
									// Integer types reject any point or exponent before parsing,
									// so 1e3 can stay only as a DOUBLE candidate.
									if(str.indexOf(".")>=0||str.indexOf("e")>=0||str.indexOf("E")>=0)
									types.removeAt(i);
								else if(Converter.isNumber(str,tableInfo.numberStyle))
									Converter.parseLong(str,db_timezone);
								else
									types.removeAt(i);
								break;
					case Types.INTEGER:
									if(str.indexOf(".")>=0||str.indexOf("e")>=0||str.indexOf("E")>=0)
									types.removeAt(i);
								else if(Converter.isNumber(str,tableInfo.numberStyle))
									Converter.parseInt(str,db_timezone);
								else
									types.removeAt(i);
								break;
		            case Types.DOUBLE:
									if(Converter.isNumber(str,tableInfo.numberStyle))
										Converter.parseDouble(str,db_timezone,tableInfo.numberStyle);
									else
										types.removeAt(i);
									break;
					// With no pattern configured, DATE rejects text with a colon or a space, TIME
					// rejects a dash, a slash or a space, and TIMESTAMP needs both a colon and a
					// space, so 12:30 can stay only as TIME.
					case Types.DATE:SimpleDateFormat sdf=
						DateFormats.getFormat(tableInfo.datePattern,tableInfo.locale);
						if(sdf==null&&(str.indexOf(":")>=0||str.indexOf(" ")>=0))
							types.removeAt(i);
						else
			            	Converter.parseDate(str,db_timezone,sdf);
			        	 	break;
					case Types.TIME:
						sdf=
						DateFormats.getFormat(tableInfo.timePattern,tableInfo.locale);
						if(sdf==null&&(str.indexOf("-")>=0||str.indexOf("/")>=0||str.indexOf(" ")>=0))
							types.removeAt(i);
						else
							Converter.parseTime(str,db_timezone,sdf);
						break;
					case Types.TIMESTAMP:
						sdf=
						DateFormats.getFormat(tableInfo.timestampPattern,tableInfo.locale);
						if(sdf==null&&(str.indexOf(":")<0||str.indexOf(" ")<0))
							types.removeAt(i);
						else
							Converter.parseTimestamp(str,db_timezone,sdf);
						break;
					default:
						break;
					}
				}catch(SQLException ex){
					types.removeAt(i);
				}
			}
		}
		protected static final boolean isLobType(int arg){
			return arg==Types.LONGVARCHAR
				||arg==Types.LONGVARBINARY||arg==Types.BLOB
				||arg==Types.CLOB
				||arg==Types.JAVA_OBJECT;
		
		}

	/**
	 * Builds the null pattern for a slot of getLength bytes: spaces for text-like types, 0x80
	 * followed by zeros for the four number types, and all zeros for binary, lob and TIMESTAMP.
	 * isBlank tests these same patterns, so the two methods must change together.
	 */
	protected static final byte[] emptyValue(ColumnValue column)throws SQLException{
		byte[] empty=new byte[column.getLength()];
		switch(column.getType()){
			case Types.BIT:
			case Types.CHAR:
			case Types.NUMERIC:
			case Types.DECIMAL:
			case Types.VARCHAR:
			case Types.BOOLEAN:
			case Types.DATE:
			case Types.TIME:
				for(int i=0;i<empty.length;i++){
					empty[i]=' ';
				}
				break;
			case Types.BIGINT:
			case Types.INTEGER:
			case Types.REAL:
			case Types.DOUBLE:
				empty[0]=(byte)0x80;
				break;
			case Types.LONGVARBINARY:
			case Types.VARBINARY:
			case Types.BINARY:
			case Types.LONGVARCHAR:
			case Types.TIMESTAMP:
			case Types.JAVA_OBJECT:
			case Types.BLOB:
			case Types.CLOB:
				break;
			default:
				throw SQLState.SQLException(
				    column.columnName+" has an unsupported SQL type:"+SqlTypeNames.typeName(column.getType(),false),
					139264
				);
		}
		return empty;
	}

	/**
	 * Encodes value with toBytes and writes exactly limited_len bytes of it into dst.
	 */
	protected final static void copyObject(byte[]dst,int dst_offset,int limited_len,ColumnValue column,Object value,String db_timezone)	
												throws SQLException{
		byte[]value_bytes=toBytes(column,value,db_timezone);
		copyBytes(dst,dst_offset,limited_len,column,value_bytes,0,value_bytes.length);
	}
	protected static final void copyBytes(byte[]dst,int dst_offset,int limited_len,
		ColumnValue column,byte[]src,int offset,int len)throws SQLException{
		// A source at least limited_len long is truncated to the slot. A shorter one is padded
		// with spaces for text-like types and with zero bytes otherwise, so ab in a VARCHAR slot
		// of 5 gets three spaces.
		if(len>=limited_len)
        	System.arraycopy(src,offset,dst,dst_offset,limited_len);
	    else{
        	System.arraycopy(src,offset,dst,dst_offset,len);
            byte truncate_pad=0;
			switch(column.getType()){
				case Types.BIT:
				case Types.CHAR:
				case Types.NUMERIC:
				case Types.DECIMAL:
				case Types.VARCHAR:
				case Types.BOOLEAN:
				case Types.DATE:
				case Types.TIME:
					truncate_pad=' ';break;
				case Types.LONGVARBINARY:
				case Types.LONGVARCHAR:
				case Types.JAVA_OBJECT:
				case Types.BLOB:
				case Types.CLOB:
					// A lob value shorter than its slot raises an error instead of being padded.
					throw SQLState.SQLException(
						"Inner error for lob column",
						139264
					);
				default:break;
			}
			for(int i=len;i<limited_len;i++)
		       	dst[dst_offset+i]=truncate_pad;
		}
	}

	/**
	 * arg reaches only the evaluator. The plain path needs column.value to hold at least
	 * limited_len bytes.
	 */
	protected final static void copyFrom(byte[]dst,int dst_offset,
						int limited_len,ColumnValue column,int arg,String db_timezone)throws SQLException{
		// The default is evaluated only when it is an expression; otherwise the stored bytes are
		// copied.
		if(column.getDefaultValue()==null||!com.valsalia.expression.Evaluator.isExpression(column.getDefaultValue())){
			System.arraycopy(column.value,0,dst,dst_offset,limited_len);
		}else{
			copyObject(dst,dst_offset,limited_len,column,com.valsalia.expression.Evaluator.evaluate(column.getDefaultValue(),arg,db_timezone),db_timezone);
		}
	}

	/**
	 * For any type, null becomes the empty pattern and a byte[] is returned as the same array.
	 * Other objects are encoded by column type, and lob types other than the two long-value ones
	 * reach the default case and throw.
	 */
	private final static byte[] toBytes(ColumnValue column,Object value,String db_timezone)throws SQLException{
		byte[]value_bytes=null;
		if(value==null)value_bytes=emptyValue(column);
		else if(value instanceof byte[])
			value_bytes=(byte[])value;
		else{
			switch(column.getType()){
				case Types.BIT:
				case Types.BOOLEAN:
					value_bytes=new byte[1];
					if(Converter.toBoolean(value))value_bytes[0]=(byte)'T';
					else value_bytes[0]=(byte)'F';break;
				case Types.BIGINT:
					value_bytes=ByteCodec.encodeLong(Converter.toLong(value,db_timezone));
					break;
				case Types.LONGVARBINARY:
				case Types.LONGVARCHAR:
					// lobFlag is set on the column for every long value that is not null and not a
					// byte[]. The string pascalstring, in any letter case, yields the shared
					// marker instead of bytes.
					column.lobFlag=true;
					if(value instanceof String&&"pascalstring".equalsIgnoreCase((String)value)){
						value_bytes=ColumnValue.marker;
						break;
					}
					value_bytes=Converter.toBytes(value,db_timezone);
					break;
				case Types.VARBINARY:
				case Types.BINARY:
				case Types.CHAR:
				case Types.VARCHAR:
					value_bytes=Converter.toBytes(value,db_timezone);break;
				case Types.NUMERIC:
				case Types.DECIMAL:
					// encodeDecimal writes the decimal, converted at the column scale, into
					// getLength bytes; its null result means the value does not fit and is
					// reported as overflow.
					value_bytes=com.valsalia.codec.TextCodec.encodeDecimal(Converter.toDecimal(value,column.getScale(),db_timezone),column.getLength());
					if(value_bytes==null)
						throw SQLState.SQLException(
							"Overflow Error: Can't set "+column.columnName+" with "+value+"!",
							139264
						);
					break;
				case Types.INTEGER:
					value_bytes=ByteCodec.encodeInt(Converter.toInt(value,db_timezone));
					break;
				case Types.REAL:
					value_bytes=ByteCodec.encodeInt(Float.floatToIntBits(Converter.toFloat(value,db_timezone)));
					break;
				case Types.DOUBLE:
					value_bytes=ByteCodec.encodeLong(Converter.toDoubleBits(((Number)ColumnDefinition.convertValue(value,column,db_timezone)).doubleValue()));
					break;
				case Types.DATE:
				case Types.TIME:
				case Types.TIMESTAMP:
					// Date and time values are stored as the text from convertValue, encoded with
					// the platform default charset.
					value_bytes=((String)ColumnDefinition.convertValue(value,column,db_timezone)).getBytes();
					break;
				default:
					throw SQLState.SQLException(
				    	column.columnName+" has an unsupported SQL type.",
						139264
					);
				}
			}
			return value_bytes;
	}

	/**
	 * For the number types truncate_pad stays 0, so blank means 0x80 followed by zeros. A lob slot
	 * is blank when its first byte is 0, VARBINARY, BINARY and TIMESTAMP need all zeros, and text
	 * types need all spaces; a zero len counts as blank for these last two groups.
	 */
	protected static final boolean isBlank(byte[]value,int offset,int len,ColumnValue col){
		byte truncate_pad=0;
		switch(col.getType()){
			case Types.BIT:
			case Types.CHAR:
			case Types.NUMERIC:
			case Types.DECIMAL:
			case Types.VARCHAR:
			case Types.BOOLEAN:
			case Types.DATE:
			case Types.TIME:
				truncate_pad=' ';
				break;
			case Types.BIGINT:
			case Types.INTEGER:
			case Types.REAL:
			case Types.DOUBLE:
				if(value[offset]==(byte)0x80){
				    for(int i=1;i<len;i++)
		                if(value[offset+i]!=truncate_pad)return false;
		             	return true;
		        }
		        return false;
			case Types.LONGVARBINARY:
			case Types.LONGVARCHAR:
			case Types.JAVA_OBJECT:
			case Types.BLOB:
			case Types.CLOB:
		        return value[offset]==0;
			case Types.VARBINARY:
			case Types.BINARY:
			case Types.TIMESTAMP:
				break;
			default:
				return false;
		}
	    for(int i=0;i<len;i++)
	    	if(value[offset+i]!=truncate_pad)return false;
	    return true;
	}

	/**
	 * Reverses toBytes for one slot. BINARY and CHAR return a copy of the raw bytes even when
	 * blank, while every other type first maps the empty pattern to null.
	 */
	protected final static Object toObject(byte[]value,int value_offset,int value_len,ColumnValue col,int arg,String db_timezone)throws SQLException{
		int type=col.getType();
		switch(type){
			case Types.BINARY:
			case Types.CHAR:
				return ArrayUtil.copyOf(value,value_offset,value_len);
			default:
				if(isBlank(value,value_offset,value_len,col))return null;
				switch(col.getType()){
					case Types.BIT:
					case Types.BOOLEAN:
						// 32 is a space and gives null; t, T, y and Y give true, and any other
						// byte gives false.
						return value[value_offset]==32?null:
							(value[value_offset]=='t'||value[value_offset]=='T'
							||value[value_offset]=='y'||value[value_offset]=='Y'?
							Boolean.TRUE:Boolean.FALSE);
					case Types.BIGINT:
						long lv=ByteCodec.decodeLong(value,value_offset,value_len);
						// A decoded Long.MIN_VALUE is also treated as null, as Integer.MIN_VALUE
						// is for INTEGER and REAL.
						if(lv==Long.MIN_VALUE)return null;
						return Converter.boxLong(lv);
					case Types.VARBINARY:
						return com.valsalia.codec.TextCodec.decodeText(value,value_offset,value_len,(byte)0,32);
					case Types.NUMERIC:
					case Types.DECIMAL:
					case Types.DATE:
					case Types.TIME:
					case Types.TIMESTAMP:
						// These types are stored as text, so the bytes are decoded to a string and
						// converted back through convertValue.
						return ColumnDefinition.convertValue(StringUtil.decode(value,value_offset,value_len,db_timezone),col,db_timezone);
					case Types.INTEGER:
						int iv=ByteCodec.decodeInt(value,value_offset,value_len);
						if(iv==Integer.MIN_VALUE)return null;
						else return Converter.boxInt(iv);
					case Types.REAL:
						int fiv=ByteCodec.decodeInt(value,value_offset,value_len);
						if(fiv==Integer.MIN_VALUE)return null;
						return new Float(Float.intBitsToFloat(fiv));
					case Types.DOUBLE:
						long lfv=ByteCodec.decodeLong(value,value_offset,value_len);
						if(lfv==Long.MIN_VALUE)return null;
						else return Converter.fromDoubleBits(lfv);
					case Types.VARCHAR:
						// 标志位 1 时返回原始字节
						if((arg&1)!=0)
							return ArrayUtil.copyOf(value,value_offset,value_len);
						// The other bits of arg are passed on to decodeText, with space as the pad
						// byte.
						return com.valsalia.codec.TextCodec.decodeText(value,value_offset,value_len,(byte)' ',arg);
					default:
						throw SQLState.SQLException(
							col.columnName+" has an unsupported SQL type:"+SqlTypeNames.typeName(col.getType(),false),
								139264
						);
				}
		}
	}

	/**
	 * Starts at -1 and is set only by applyType from spe[0]; because it is declared here,
	 * col.precision in applyType refers to this field.
	 */
	protected int precision=-1;
}
