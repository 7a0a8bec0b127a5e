package com.valsalia.sql.common;

import com.valsalia.global.Describable;

import java.sql.SQLException;
import java.sql.Types;

/**
 * 描述表中的一个字段,或已经执行的select SQL的符合条件字段,或已执行的Insert/update/delete SQL的参数.<p>
 *
 */
public abstract class FieldDescriptor implements Describable {

	private int sqlType;
	private int length;
	private int scale;
	private int radix;
	/**
	 * Starts at 2. Only setFetchDirection, copyFrom and setValue(null) change it; setValue(null)
	 * sets it to 1.
	 */
	private int fetchDirection=2;
	private boolean signed;
	private boolean hasValue=false;
	private Object value;
	private boolean readOnly=false;
	private boolean writable=false;
	/**
	 * 描述字段
	 * @param h String
	 * @return String 描述当前对象的字符串
	 */
	public String describe(final String h) {
		return toSqlString();
	}
	public abstract String toSqlString();

	/**
	 * 读取sql数据类型
	 * @return int Type属性
	 */
	public final int getSqlType() {
		return sqlType;
	}
	/**
	 * 设置sql数据类型
	 * @param n int Type新属性
	 */
	public final void setSqlType(final int n) {
		this.sqlType=n;
	}

	/**
	 * 读取数据尺寸
	 * @return int 尺寸
	 */

	public int getLength() {
		return length;
	}
	/**
	 * 设置数据尺寸
	 * @param length_ int 尺寸,字节或位
	 */
	public final void setLength(final int length_) {
		this.length=length_;
	}
	
	/**
	 * column's length in Java measure; 未列出的类型返回getLength()
	 */
	public int getJavaType(){
		// Returns a fixed width for the listed types and 0 for the long and large-object types
		// listed. Any other type falls back to the stored length. For example, INTEGER gives 11,
		// enough for "-2147483648".
		switch(getSqlType()){
		case Types.BIT:
		case Types.BOOLEAN:
			return 5;
		case Types.TINYINT:
		case 1116:
			return 4;
		case Types.BIGINT:
		case Types.FLOAT:
		case Types.DOUBLE:
			return 20;
		case Types.LONGVARBINARY:
		case Types.LONGVARCHAR:
		case 1113:
		case 1114:
		case 1117:
		case Types.JAVA_OBJECT:
		case Types.BLOB:
		case Types.CLOB:
			return 0;
		case Types.INTEGER:
			return 11;
		case Types.SMALLINT:
			return 6;
		case Types.DATE:
			return 10;
		case Types.TIME:
			return 12;
		case Types.TIMESTAMP:
			return 20;
		case 1112:
			return 21;
		default:
			return getLength();
		}
	}

	/**
	 * 读取字段位数
	 * @return int getScale属性
	 * 
	 */
	public final int getScale() {
		return scale;
	}

	/**
	 * 设置字段位数
	 * @param n int getScale新属性
	 * 
	 */
	public final void setScale(final int n) {
		scale= n;
	}

	public final int getRadix() {
		return radix;
	}
	public final void setRadix(final int n) {
		radix= n;
	}


	public final int getFetchDirection() {
		return fetchDirection;
	}

	public final void setFetchDirection(final int n) {
		fetchDirection= n;
	}

	/**
	 * 判断字段是否已签名
	 * @return boolean isSigned属性
	 */
	public final boolean isSigned() {
		return signed;
	}

	/**
	 * 设置字段是否已签名
	 * @param b boolean isSigned新属性
	 */
	public final void setSigned(final boolean b) {
		signed=b;
	}


	/**
	 * 判断字段是否已经赋值
	 * <Br>
	 *
	 * @return boolean 是否已调用setValue
	 */

	public boolean isNull() {
		return hasValue;
	}

	public Object getValue(){
		return value;
	}

	/**
	 * hasValue becomes true even when the value is null. Nothing but copyFrom sets it back to
	 * false.
	 */
	public void setValue(final Object value_){
		hasValue=true;
		this.value=value_;
		if(value==null)
			setFetchDirection(1);
	}

	/**
	 * 是否可以修改
	 * @return boolean isReadOnly属性
	 */
	public final boolean isReadOnly() {
		return readOnly;
	}

	/**
	 * 是否可以修改
	 * @param b boolean isReadOnly新属性
	 */
	public final void setReadOnly(final boolean b) {
		readOnly=b;
	}

	public final boolean isWritable() {
		return writable;
	}
	public final void setWritable(final boolean b) {
		writable=b;
	}


	/**
	 * 本法通常用于copy数据到本类的其他对象中.
	 * @param f FieldDescriptor
	 */
	public void copyFrom(final FieldDescriptor f){
		// Copies every field. The value object is shared with f, not duplicated.
		sqlType=f.sqlType;
		fetchDirection=f.fetchDirection;
		length=f.length;
		scale=f.scale;
		radix=f.radix;
		signed=f.signed;
		readOnly=f.readOnly;
		writable=f.writable;
		hasValue=f.hasValue;
		value=f.value;
	}

	/**
	 * Returns false only for the types listed and true for every other code. For example, BOOLEAN
	 * and VARCHAR count as custom while BIT does not.
	 */
	public static final boolean isCustomType(final int type){
		boolean b=false;
			switch(type){
			case Types.BIT:
			case Types.TINYINT:
			case Types.BIGINT:
			case Types.NULL:
			case Types.NUMERIC:
			case Types.DECIMAL:
			case Types.INTEGER:
			case Types.SMALLINT:
			case Types.FLOAT:
			case Types.REAL:
			case Types.DOUBLE:
			case Types.DATE:
			case Types.TIME:
			case Types.TIMESTAMP:
			case 1112:
			case 1116:{
				b=false;
				break;
			}
			default:{
				b=true;
				break;
			}
			}
		return b;
	}

	/**
	 * get field jdbc type name
	 * @return String
	 * @throws SQLException
	 */
	public final String getTypeName() throws SQLException{
		return TypeNames.typeName(getSqlType(),isSigned());
	}

}
