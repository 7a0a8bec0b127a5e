/*
 * Holds the metadata for one column. This covers its name, kept as either a String or raw bytes,
 * and also a type code, precision, scale, nullability, default value, key flags and array details.
 * The type code returned by size() drives getColumnKind, getDisplaySize and isStringType, and it
 * also drives the SQL text that getSqlTypeDeclaration builds through toTypeName. addArrayDimension
 * packs the element type into arrayDimensions and switches the code to 2003, and
 * getSqlTypeDeclaration reads that same layout back. Names are matched without regard to case by
 * equals, indexOf and the row-id helpers, and static helpers select columns by position.
 */
package com.dorlafen.sql;

import com.dorlafen.global.ArrayUtil;
import com.dorlafen.global.ByteFormatter;
import com.dorlafen.global.CompoundName;
import com.dorlafen.global.ObjectHashMap;
import com.dorlafen.global.Sized;
import com.dorlafen.global.SqlErrors;
import com.dorlafen.global.ValueConverter;

import java.sql.SQLException;

/**
 * <p>列元数据</p>
 */
public class Column implements Sized, Cloneable {

	private static final long CLASS_VERSION = 2L;

	/** <p>不含有列的空数组</p> */
	public static final Column[] EMPTY = {};

	public static final int MIN_LOB_VERSION = 17;

	public static final int DEFAULT_LENGTH = 65;

	public static final int FLAG_1 = 1;

	public static final int FLAG_2 = 2;

	public static final int FLAG_4 = 4;

	/**
	 * Integer.MIN_VALUE marks a column whose position has never been set, and getColumnIndexes
	 * passes that value through unchanged.
	 */
	private transient int columnIndex = Integer.MIN_VALUE;

	/**
	 * Filled lazily by hashCode from the case-sensitive name, and recomputed while it is negative.
	 * setValue does not clear it, and copyFrom does not copy it.
	 */
	private transient int cachedHash = -1;
	
	/** <p>列名，以 String 或 byte[] 形式保存</p> */
	private Object value = null;
	
	private transient int sqlType;
	private transient int precision;
	private transient int scale;
	private transient int decimalDigits = -1;
	/**
	 * Starts at 2, and setDefaultValue(null) moves it to 1.
	 */
	private transient int nullable = 2;
	private transient boolean autoIncrement;
	private transient boolean defaultValueSet = false;
	private transient Object defaultValue;
	private transient boolean primaryKey = false;
	private transient boolean unsigned = false;
	private transient boolean array = false;
	private transient boolean readOnly = false;
	private boolean hidden;
	private transient String remarks;
	private transient int[] arrayDimensions;

	public Column self() {
		return this;
	}

	/**
	 * True only when precision is at least MIN_LOB_VERSION, getColumnKind is not 2, and the name
	 * equals "_LobNoSQL_" ignoring case.
	 */
	public boolean isNoSqlLob() {
		return getPrecision() >= MIN_LOB_VERSION && !isLongType() && "_LobNoSQL_".equalsIgnoreCase(asString());
	}

	/**
	 * <p>获取列类型</p>
	 * @return 列类型：4 数组，2 大对象类型，1 普通类型
	 */
	public int getColumnKind() {
		// The array flag wins over the type code, so an array column of a long type still reports
		// 4.
		if (isArray())
			return 4;
		switch (size()) {
			case -4:
			case -1:
			case 1113:
			case 1114:
			case 1132:
			case 1133:
			case 1134:
			case 2000:
			case 2003:
			case 2004:
			case 2005:
			case 2009:
				return 2;
			default:
				return 1;
		}
	}

	public boolean isLongType() {
		return getColumnKind() == 2;
	}

	/**
	 * <p>返回列索引位置</p>
	 * @return 列索引位置
	 */
	public int getColumnIndex() {
		return columnIndex;
	}

	public void setColumnIndex(int columnIndex) {
		this.columnIndex = columnIndex;
	}

	/**
	 * <p>基于列名的HashCode</p>
	 * @return 基于列名的HashCode
	 */
	@Override
	public final int hashCode() {
		if (cachedHash < 0)
			cachedHash = asString().hashCode();
		return cachedHash;
	}

	/**
	 * <p>直接返回字符串表示，缺省编码形式</p>
	 * @return 缺省编码形式的列名
	 */
	public final String asString() {
		return asString(null);
	}

	/**
	 * <p>直接返回字符串表示，指定编码形式</p>
	 * @param charsetName 编码表，可为<tt>null</tt>
	 * @return 指定编码形式的列名
	 */
	public final String asString(String charsetName) {
		if (value instanceof String)
			return (String) value;

		// Any value that is not a String is treated as bytes and decoded with the given charset,
		// where null means the formatter's default.
		byte[] array = (byte[]) value;
		return ByteFormatter.decode(array, charsetName);
	}

	/**
	 * <p>按指定编码返回字节数组形式</p>
	 * @param charsetName 编码表名称
	 * @return 字节数组
	 */
	public final byte[] asBytes(String charsetName) {
		// Stored bytes are returned as they are, whatever charsetName says. Only a String name is
		// encoded.
		if (value instanceof byte[])
			return (byte[]) value;

		return ByteFormatter.toBytes((String) value, charsetName);
	}
	
	/**
	 * <p>设置列名</p>
	 * <p>
	 * 1、<tt>String</tt> 与 <tt>byte[]</tt> 直接保存
	 * 2、<tt>char[]</tt> 转换为字符串
	 * 3、其他类型转换为字符串表示，转换失败时保持原值
	 * </p>
	 * @param obj 列名
	 */
	public void setValue(Object obj) {
		// If toStringValue throws, the exception is swallowed and the previous name is kept.
		if (obj instanceof String || obj instanceof byte[]) {
			value = obj;
		} else if (obj instanceof char[]) {
			value = ValueConverter.charsToString((char[]) obj);
		} else {
			try {
				value = ValueConverter.toStringValue(obj, null);
			} catch (SQLException se) {
			}
		}
	}

	@Override
	public String toString() {
		return asString();
	}

	@Override
	public final int size() {
		// size() is the SQL type code set by setSqlType, not a length.
		return sqlType;
	}

	public final void setSqlType(int sqlType) {
		this.sqlType = sqlType;
	}

	public int getPrecision() {
		return precision;
	}

	public final void setPrecision(int precision) {
		this.precision = precision;
	}

	public int getDisplaySize() {
		switch (size()) {

			case -7:
			case 16:
				return 5;

			case -6:
			case 1116:
				return 4;

			case -5:
			case 6:
			case 8:
				return 20;

			case -4:
			case -1:
			case 1113:
			case 1114:
			case 1117:
			case 1118:
			case 1132:
			case 1133:
			case 1134:
			case 2000:
			case 2004:
			case 2005:
			case 2009:
				return 0;

			// For codes 2 and 3, a positive scale adds room for the sign and the decimal point.
			// For example, precision 10 with scale 2 gives 12. A scale of 0 breaks out to the
			// plain precision.
			case 2:
			case 3:
				if (scale > 0)
					return getPrecision() + 2;
				break;

			case 4:
				return 11;

			case 5:
				return 6;

			case 91:
				return 10;

			case 92:
				return 12;

			case 93:
				return 20;

			case 1112:
				return 21;
		}
		// Reached by type codes that are not listed and by codes 2 and 3 without scale, so the
		// width is then the precision itself.
		return getPrecision();
	}

	public final int getScale() {
		return scale;
	}

	public final void setScale(int scale) {
		this.scale = scale;
	}

	public final int getDecimalDigits() {
		return decimalDigits;
	}

	public final void setDecimalDigits(int decimalDigits) {
		this.decimalDigits = decimalDigits;
	}

	public final int getNullable() {
		return nullable;
	}

	public final void setNullable(int nullable) {
		this.nullable = nullable;
	}

	public final boolean isAutoIncrement() {
		return autoIncrement;
	}

	public final void setAutoIncrement(boolean autoIncrement) {
		this.autoIncrement = autoIncrement;
	}

	public boolean isDefaultValueSet() {
		return defaultValueSet;
	}

	public Object getDefaultValue() {
		return defaultValue;
	}

	/**
	 * The flag is set even when the default is null, so isDefaultValueSet separates "no default"
	 * from "default NULL". A null default also marks the column nullable (1).
	 */
	public void setDefaultValue(Object defaultValue) {
		this.defaultValueSet = true;
		this.defaultValue = defaultValue;
		if (defaultValue == null) {
			setNullable(1);
		}
	}

	public final boolean isPrimaryKey() {
		return primaryKey;
	}

	public final void setPrimaryKey(boolean primaryKey) {
		this.primaryKey = primaryKey;
	}

	public final boolean isUnsigned() {
		return unsigned;
	}

	public final void setUnsigned(boolean unsigned) {
		this.unsigned = unsigned;
	}

	public final boolean isArray() {
		return array;
	}

	public final void setArray(boolean array) {
		this.array = array;
	}

	public boolean isGenerated() {
		return false;
	}

	public boolean isReadOnly() {
		return readOnly;
	}

	public void setReadOnly(boolean readOnly) {
		this.readOnly = readOnly;
	}

	public boolean isHidden() {
		return hidden;
	}

	public final void setHidden(boolean hidden) {
		this.hidden = hidden;
	}

	/**
	 * Shallow copy from Object.clone, so the clone shares arrayDimensions, defaultValue and the
	 * name object. The catch cannot fire because the class implements Cloneable.
	 */
	@Override
	public Object clone() {
		Column newCol = null;
		try {
			newCol = (Column) super.clone();
		} catch (CloneNotSupportedException cse) {
			cse.printStackTrace();
		}
		return newCol;
	}

	/**
	 * Copies every field except cachedHash. arrayDimensions and defaultValue are shared by
	 * reference, not duplicated.
	 */
	public void copyFrom(Column col) {
		this.value = col.value;
		this.columnIndex = col.columnIndex;
		this.sqlType = col.sqlType;
		this.nullable = col.nullable;
		this.precision = col.precision;
		this.scale = col.scale;
		this.decimalDigits = col.decimalDigits;
		this.autoIncrement = col.autoIncrement;
		this.primaryKey = col.primaryKey;
		this.unsigned = col.unsigned;
		this.array = col.array;
		this.readOnly = col.readOnly;
		this.defaultValueSet = col.defaultValueSet;
		this.defaultValue = col.defaultValue;
		this.remarks = col.remarks;
		this.arrayDimensions = col.arrayDimensions;
		this.hidden = col.hidden;
	}

	/**
	 * <p>是否既非数值类型也非日期时间类型</p>
	 * @param type 列类型
	 * @return 是否既非数值类型也非日期时间类型
	 */
	public static final boolean isStringType(int type) {
		// Any code not listed here, including unknown codes, counts as a string type.
		switch (type) {
			case -7:
			case -6:
			case -5:
			case 0:
			case 2:
			case 3:
			case 4:
			case 5:
			case 6:
			case 7:
			case 8:
			case 91:
			case 92:
			case 93:
			case 1112:
			case 1116:
				return false;
			default:
				return true;
		}
	}

	public final String getSqlTypeDeclaration() throws SQLException {
		switch (size()) {
			// Array layout: slot 0 is the element type, slots 1 and 2 are its scale and decimal
			// digits, and slots 3 onward are the dimensions. For example, {12, 20, -1, 0, 5}
			// renders as VARCHAR(20)[][5], because a dimension of 0 or less prints as [].
			case 2003:
				if (arrayDimensions != null) {
					StringBuffer sql = new StringBuffer();
					sql.append(toTypeName(arrayDimensions[0]));
					switch (arrayDimensions[0]) {
						case 2:
						case 3:
							sql.append('(');
							sql.append(arrayDimensions[1]);
							sql.append(',');
							sql.append(arrayDimensions[2]);
							sql.append(')');
							break;
						case 12:
							sql.append('(');
							sql.append(arrayDimensions[1]);
							sql.append(')');
							break;
					}
					for (int i = 3; i < arrayDimensions.length; i++) {
						sql.append('[');
						if (arrayDimensions[i] > 0)
							sql.append(arrayDimensions[i]);
						sql.append(']');
					}
					return sql.toString();
				}
				// An array code with no dimensions falls through to the plain name "ARRAY". Only
				// this non-array path appends AUTO_INCREMENT.
				break;
		}
		String type = toTypeName(size());
		if (isAutoIncrement())
			type += " AUTO_INCREMENT";
		return type;
	}

	public String getRemarks() {
		return remarks;
	}

	public final void setRemarks(String remarks) {
		this.remarks = remarks;
	}

	public int[] getArrayDimensions() {
		return arrayDimensions;
	}

	public void setArrayDimensions(int[] arrayDimensions) {
		this.arrayDimensions = arrayDimensions;
	}

	/**
	 * The first call moves the current type, scale and decimalDigits into slots 0 to 2, then turns
	 * the column into code 2003. Later calls only append one more dimension. For example, VARCHAR
	 * with scale 20: calling addArrayDimension(0) gives {12, 20, -1, 0}.
	 */
	public final void addArrayDimension(int length) {
		if (arrayDimensions == null) {
			arrayDimensions = new int[] {sqlType, scale, decimalDigits, length};
			sqlType = 2003;
		} else
			arrayDimensions = ArrayUtil.appendInt(arrayDimensions, length);
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;

		// A String matches the column name ignoring case. Any other object is equal only if it is
		// this same instance.
		if (obj instanceof String)
			return ((String) obj).equalsIgnoreCase(this.asString());

		return false;
	}

	public static final String toTypeName(int sqlType) throws SQLException {
		String typeName = null;
		switch (sqlType) {
			case -7:
			case 16:
				typeName = "BOOLEAN";
				break;
			case -6:
				typeName = "TINYINT";
				break;
			case -5:
				typeName = "BIGINT";
				break;
			case -4:
				typeName = "LONGVARBINARY";
				break;
			case -3:
				typeName = "VARBINARY";
				break;
			case -2:
				typeName = "BINARY";
				break;
			case -1:
				typeName = "LONGVARCHAR";
				break;
			case 0:
				typeName = "NULL";
				break;
			case 1:
				typeName = "CHAR";
				break;
			case 2:
				typeName = "NUMERIC";
				break;
			case 3:
				typeName = "DECIMAL";
				break;
			case 4:
				typeName = "INTEGER";
				break;
			case 5:
			case 1116:
				typeName = "SMALLINT";
				break;
			case 6:
				typeName = "FLOAT";
				break;
			case 7:
				typeName = "REAL";
				break;
			case 8:
				typeName = "DOUBLE";
				break;
			case 12:
				typeName = "VARCHAR";
				break;
			case 91:
				typeName = "DATE";
				break;
			case 92:
				typeName = "TIME";
				break;
			case 93:
				typeName = "TIMESTAMP";
				break;
			case 1111:
				typeName = "OTHER";
				break;
			case 1112:
				typeName = "CURRENCY";
				break;
			case 1113:
				typeName = "GRAPHICS";
				break;
			case 1114:
				typeName = "OLE";
				break;
			case 1115:
				typeName = "CHARACTER";
				break;
			case 1117:
				typeName = "GUID";
				break;
			case 1118:
			case 2000:
				typeName = "JAVA_OBJECT";
				break;
			case 1132:
				typeName = "JSON";
				break;
			case 1133:
				typeName = "JSONB";
				break;
			case 1134:
			case 2003:
				typeName = "ARRAY";
				break;
			case 1135:
				typeName = "TABLE";
				break;
			case 2001:
				typeName = "DISTINCT";
				break;
			case 2002:
				typeName = "STRUCT";
				break;
			case 2004:
				typeName = "BLOB";
				break;
			case 2005:
				typeName = "CLOB";
				break;
			case 2006:
				typeName = "REF";
				break;
			case 2009:
				typeName = "XML";
				break;
			default:
				// Codes with no mapping raise an SQLException, so getSqlTypeDeclaration also
				// throws for them.
				throw SqlErrors.create("unkownType" + sqlType, 139264);
		}
		return typeName;
	}

	public void accept(ObjectHashMap obj, String n) {
		// The map key is the name decoded with charset n, so byte names can give different keys
		// under different charsets.
		obj.put(this.asString(n), this);
	}

	public boolean isCustomType() {
		return false;
	}

	public static int indexOf(Column[] cols, String name) {
		// Returns the first case-insensitive match, or -1 if there is none. An empty array gives
		// -1.
		for (int i = 0; i < cols.length; i++)
			if (cols[i].asString().equalsIgnoreCase(name))
				return i;
		return -1;
	}

	public static int[] getColumnIndexes(Column[] cols) {
		int[] indexes = new int[cols.length];
		for (int i = 0; i < indexes.length; i++) {
			indexes[i] = cols[i].columnIndex;
		}
		return indexes;
	}

	/**
	 * Result slot i holds cols[indexes[i]], sharing the same Column objects. An index outside cols
	 * throws ArrayIndexOutOfBoundsException.
	 */
	public static Column[] selectColumns(Column[] cols, int[] indexes) {
		Column[] newCols = new Column[indexes.length];
		for (int i = 0; i < indexes.length; i++)
			newCols[i] = cols[indexes[i]];
		return newCols;
	}

	/**
	 * <p>名称是否匹配行标识列</p>
	 * @param compoundName 名称
	 * @return 是否匹配行标识列
	 */
	public static boolean hasRowIdColumn(CompoundName compoundName) {
		// Either row-id spelling, __rowid__ or _rowid_, is accepted, with the same
		// case-insensitive flag passed to accepts.
		return compoundName.accepts("__rowid__", true)
				|| compoundName.accepts("_rowid_", true);
	}

	/**
	 * <p>判断是否是行标识列名</p>
	 * @param name 列名
	 * @return 是否是行标识列名
	 */
	public static boolean isRowIdName(String name) {
		return "__rowid__".equalsIgnoreCase(name) || "_rowid_".equalsIgnoreCase(name);
	}
}
