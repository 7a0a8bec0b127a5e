/*
 * Holds one SQL value together with the column metadata that describes it: a type code read
 * through count(), precision, scale, radix, nullability and several boolean flags. The value is
 * kept as a String or a byte[], and getString, asString and getBytes convert between the two with
 * a given charset. The type code drives the rest: getKind and isLob group large-object types,
 * getColumnSize gives display widths, and needsQuotes, getTypeName and getTypeDeclaration produce
 * SQL text. addDimension turns a scalar type into an array type, and static helpers search, select
 * and hash arrays of values.
 */
package com.dorlafen.sql;

import com.dorlafen.global.ArrayUtil;
import com.dorlafen.global.CompoundName;
import com.dorlafen.global.Countable;
import com.dorlafen.global.ObjectHashMap;
import com.dorlafen.global.SqlErrors;
import com.dorlafen.global.StringUtil;
import com.dorlafen.global.ValueConverter;

import java.sql.DatabaseMetaData;
import java.sql.SQLException;
import java.sql.Types;

public class DbValue implements Countable, Cloneable {
	private static final long SERIAL_VERSION = 2L;

	public final static DbValue[] EMPTY_ARRAY = new DbValue[0];
	/**
	 * Compared against precision in isLobNoSql.
	 */
	public final static int MIN_LOB_VERSION = 17;
	public final static int LEGACY_SIZE = 65;
	public final static int FLAG_1 = 1;
	public final static int FLAG_2 = 2;
	public final static int FLAG_4 = 4;

	/** 哈希值 */
	private transient int cachedHash = Integer.MIN_VALUE;
	/** 值 */
	private Object value = null;
	/** 数据类型 */
	private transient int type;
	/** 精度 */
	private transient int precision;
	/** 小数点位数 */
	private transient int scale;
	/** 进制 */
	private transient int radix = -1;
	/** 空值标志 */
	private transient int nullability = DatabaseMetaData.columnNullableUnknown;
	/** 是否自增 */
	private transient boolean autoIncrement;
	/** 是否设置了对象值 */
	private transient boolean objectSet = false;
	/** 对象值 */
	private transient Object object;
	/** 是否有符号 */
	private transient boolean signed = false;
	/** 大小写敏感 */
	private transient boolean caseSensitive = false;
	/** 特殊标记 */
	private transient boolean special = false;
	/** 默认标记 */
	private transient boolean defaultFlag = false;
	/** 可否查询标记 */
	private boolean searchable;
	/** 批注说明 */
	private transient String comment;
	/**
	 * Filled by addDimension as element type, precision and radix, followed by one entry per array
	 * dimension; getTypeDeclaration reads it only when the type is ARRAY.
	 */
	private transient int[] dimensions;

	public DbValue() {
		super();
	}

	public DbValue getDbValue() {
		return this;
	}

	public boolean isLobNoSql() {
		// The precision test runs first, so a value below 17 never has its string form decoded.
		return this.getPrecision() >= MIN_LOB_VERSION && !isLob() && "_LobNoSQL_".equalsIgnoreCase(getString()); //$NON-NLS-1$
	}

	public int getKind() {
		// A special value reports kind 4 before its type code is examined, so even a BLOB-typed
		// special value is not a LOB for isLob.
		if (isSpecial()) {
			return 4;
		}

		switch (this.count()) {
		case Types.LONGVARBINARY:
		case Types.LONGVARCHAR:
		case 1113: // GRAPHICS
		case 1114: // OLE
		case 1132: // JSON
		case 1133: // JSONB
		case 1134: // ARRAY
		case Types.JAVA_OBJECT:
		case Types.ARRAY:
		case Types.BLOB:
		case Types.CLOB:
		case Types.SQLXML:
			return 2;

		default:
			return 1;
		}
	}

	public boolean isLob() {
		return getKind() == 2;
	}

	public int getCachedHash() {
		return cachedHash;
	}

	public void setCachedHash(int cachedHash) {
		this.cachedHash = cachedHash;
	}

	@Override
	public int hashCode() {
		// Returns whatever was last set through setCachedHash or copyFrom, Integer.MIN_VALUE by
		// default, independent of the stored value.
		return cachedHash;
	}

	public final String getString() {
		return this.asString(null);
	}

	public final String asString(String charset) {
		// A String is returned unchanged; otherwise the value is decoded as bytes with the
		// charset, which getString passes as null.
		if (value instanceof String) {
			return (String) value;
		}
		return StringUtil.newString((byte[]) value, charset);
	}

	public final byte[] getBytes(String charset) {
		// A byte[] value is returned as the same array, not a copy, so changing the result changes
		// this value.
		if (value instanceof byte[]) {
			return (byte[]) value;
		}
		return StringUtil.getBytes((String) value, charset);
	}

	public void setValue(Object value) {
		// String and byte[] are stored directly, and char arrays become a String. Every other type
		// goes through the converter; if it throws, the exception is dropped and the previous
		// value stays.
		if (value instanceof String) {
			this.value = value;
		} else if (value instanceof byte[]) {
			this.value = value;
		} else if (value instanceof char[]) {
			this.value = ValueConverter.stringFromChars((char[]) value);
		} else {
			try {
				this.value = ValueConverter.toString2(value, null);
			} catch (SQLException e) {
			}
		}
	}

	@Override
	public String toString() {
		return getString();
	}

	public final int count() {
		return type;
	}

	/**
	 * @param type
	 *            要设置的 type
	 */
	public final void setType(int type) {
		this.type = type;
	}

	/**
	 * @return the precision
	 */
	public int getPrecision() {
		return precision;
	}

	/**
	 * @param precision
	 *            the precision to set
	 */
	public final void setPrecision(int precision) {
		this.precision = precision;
	}

	public int getColumnSize() {
		// Large-object types report 0. NUMERIC and DECIMAL add 2 to precision only when scale is
		// positive, so precision 10 with scale 2 gives 12; with scale 0 they break out and return
		// plain precision, like every unlisted type.
		switch (count()) {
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
		case 1113: // GRAPHICS
		case 1114: // OLE
		case 1117: // GUID
		case 1118: // JAVA_OBJECT
		case 1132: // JSON
		case 1133: // JSONB
		case 1134: // ARRAY
		case Types.JAVA_OBJECT:
		case Types.BLOB:
		case Types.CLOB:
		case Types.SQLXML:
			return 0;
		case Types.NUMERIC:
		case Types.DECIMAL:
			if (scale > 0) {
				return getPrecision() + 2;
			}
			break;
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
		case 1112: // CURRENCY
			return 21;
		}

		return getPrecision();
	}

	/**
	 * @return the scale
	 */
	public final int getScale() {
		return scale;
	}

	/**
	 * @param scale
	 *            the scale to set
	 */
	public final void setScale(int scale) {
		this.scale = scale;
	}

	/**
	 * @return the radix
	 */
	public final int getRadix() {
		return radix;
	}

	/**
	 * @param radix
	 *            the radix to set
	 */
	public final void setRadix(int radix) {
		this.radix = radix;
	}

	/**
	 * @return the nullability
	 */
	public final int getNullability() {
		return nullability;
	}

	/**
	 * @param nullability
	 *            the nullability to set
	 */
	public final void setNullability(int nullability) {
		this.nullability = nullability;
	}

	/**
	 * @return the autoIncrement
	 */
	public final boolean isAutoIncrement() {
		return autoIncrement;
	}

	/**
	 * @param autoIncrement
	 *            the autoIncrement to set
	 */
	public final void setAutoIncrement(boolean autoIncrement) {
		this.autoIncrement = autoIncrement;
	}

	public boolean isReadOnly() {
		return false;
	}

	public boolean isObjectSet() {
		return objectSet;
	}

	/**
	 * @return the object
	 */
	public Object getObject() {
		return object;
	}

	/**
	 * @param object1
	 *            the object to set
	 */
	public void setObject(Object object1) {
		// objectSet becomes true even for null, so isObjectSet separates an explicit null from
		// never set. A null also marks the column nullable, while a non-null object leaves
		// nullability unchanged.
		this.objectSet = true;
		this.object = object1;

		if (object1 == null) {
			this.setNullability(DatabaseMetaData.columnNullable);
		}
	}

	/**
	 * @return the signed
	 */
	public final boolean isSigned() {
		return signed;
	}

	/**
	 * @param signed
	 *            the signed to set
	 */
	public final void setSigned(boolean signed) {
		this.signed = signed;
	}

	/**
	 * @return the caseSensitive
	 */
	public final boolean isCaseSensitive() {
		return caseSensitive;
	}

	/**
	 * @param caseSensitive
	 *            the caseSensitive to set
	 */
	public final void setCaseSensitive(boolean caseSensitive) {
		this.caseSensitive = caseSensitive;
	}

	/**
	 * @return the special
	 */
	public final boolean isSpecial() {
		return special;
	}

	/**
	 * @param special
	 *            the special to set
	 */
	public final void setSpecial(boolean special) {
		this.special = special;
	}

	/**
	 * @return the default
	 */
	public boolean isDefault() {
		return defaultFlag;
	}

	/**
	 * @param defaultFlag
	 *            the default to set
	 */
	public void setDefault(boolean defaultFlag) {
		this.defaultFlag = defaultFlag;
	}

	/**
	 * @return the searchable
	 */
	public boolean isSearchable() {
		return searchable;
	}

	/**
	 * @param searchable
	 *            the searchable to set
	 */
	public final void setSearchable(boolean searchable) {
		this.searchable = searchable;
	}

	public Object clone() {
		Object result = null;

		try {
			// A shallow copy: value, object and the dimensions array are shared with the clone.
			// Because the class implements Cloneable, super.clone does not throw here.
			result = super.clone();
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}

		return result;
	}

	public void copyFrom(DbValue other) {
		// Copies every instance field declared in this class, including cachedHash. Arrays and
		// objects are shared by reference, not duplicated.
		this.value = other.value;
		this.cachedHash = other.cachedHash;
		this.type = other.type;
		this.nullability = other.nullability;
		this.precision = other.precision;
		this.scale = other.scale;
		this.radix = other.radix;
		this.autoIncrement = other.autoIncrement;
		this.signed = other.signed;
		this.caseSensitive = other.caseSensitive;
		this.special = other.special;
		this.defaultFlag = other.defaultFlag;
		this.objectSet = other.objectSet;
		this.object = other.object;
		this.comment = other.comment;
		this.dimensions = other.dimensions;
		this.searchable = other.searchable;
	}

	public final static boolean needsQuotes(int t) {
		// Numeric, date/time, null and the listed extra codes return false; every other code,
		// including unknown ones, returns true.
		switch (t) {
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
		case 1112: // CURRENCY
		case 1116:
			return false;
		}
		return true;
	}

	public final String getTypeDeclaration() throws SQLException {
		String decl = null;
		// Only an ARRAY with dimensions takes this path. For {VARCHAR, 20, -1, 5, 0} it builds
		// VARCHAR, then (20), then [5], then [] because sizes of 0 or less print empty brackets,
		// giving VARCHAR(20)[5][]. DECIMAL and NUMERIC elements put dimensions[1] and
		// dimensions[2] in parentheses.
		switch (count()) {
		case Types.ARRAY:
			if (dimensions != null) {
				StringBuffer buf = new StringBuffer();
				String elementType = DbValue.getTypeName(this.dimensions[0]);
				buf.append(elementType);

				switch (dimensions[0]) {
				case Types.VARCHAR:
					buf.append('(');
					buf.append(dimensions[1]);
					buf.append(')');
					break;
				case Types.DECIMAL:
				case Types.NUMERIC:
					buf.append('(');
					buf.append(dimensions[1]);
					buf.append(',');
					buf.append(dimensions[2]);
					buf.append(')');
					break;
				}

				for (int i = 3; i < dimensions.length; i++) {
					buf.append('[');
					if (dimensions[i] > 0) {
						buf.append(dimensions[i]);
					}
					buf.append(']');
				}
				decl = buf.toString();
			}
			break;
		}

		// Scalar types, and an ARRAY without dimensions, use the plain type name. AUTO_INCREMENT
		// is appended only here, and an unknown code throws from getTypeName.
		if (decl == null) {
			decl = getTypeName(count());

			if (isAutoIncrement()) {
				decl += " AUTO_INCREMENT"; //$NON-NLS-1$
			}
		}

		return decl;
	}

	public String getComment() {
		return comment;
	}

	public final void setComment(String comment) {
		this.comment = comment;
	}

	public int[] getDimensions() {
		return dimensions;
	}

	public void setDimensions(int[] dimensions) {
		this.dimensions = dimensions;
	}

	public final void addDimension(int size) {
		// The first call moves the current type, precision and radix into the array and switches
		// the type to ARRAY; later calls only append a size. For a VARCHAR of precision 20 and
		// radix -1, addDimension(5) gives {VARCHAR, 20, -1, 5}, and addDimension(0) then adds a
		// trailing 0.
		if (dimensions == null) {
			dimensions = new int[] { type, precision, radix, size };
			this.type = Types.ARRAY;
		} else {
			dimensions = ArrayUtil.append(dimensions, size);
		}
	}

	public boolean equals(Object obj) {
		// Apart from identity, only a String argument can match, compared ignoring case with
		// getString; another DbValue with the same content is not equal.
		if (this == obj) {
			return true;
		} else if (obj instanceof String) {
			return ((String) obj).equalsIgnoreCase(this.getString());
		} else {
			return false;
		}
	}

	/**
	 * Get data type's literal name.
	 */
	public final static String getTypeName(int type) throws SQLException {
		// Several codes share a name, such as BIT and BOOLEAN or SMALLINT and 1116, and SQLXML is
		// named XML. Any code not listed throws.
		switch (type) {
		case Types.CHAR:
			return "CHAR"; //$NON-NLS-1$
		case 1115:
			return "CHARACTER"; //$NON-NLS-1$
		case Types.VARCHAR:
			return "VARCHAR"; //$NON-NLS-1$
		case Types.LONGVARCHAR:
			return "LONGVARCHAR"; //$NON-NLS-1$
		case Types.NUMERIC:
			return "NUMERIC"; //$NON-NLS-1$
		case Types.DECIMAL:
			return "DECIMAL"; //$NON-NLS-1$
		case Types.BIT:
		case Types.BOOLEAN:
			return "BOOLEAN"; //$NON-NLS-1$
		case Types.TINYINT:
			return "TINYINT"; //$NON-NLS-1$
		case Types.SMALLINT:
		case 1116:
			return "SMALLINT"; //$NON-NLS-1$
		case Types.INTEGER:
			return "INTEGER"; //$NON-NLS-1$
		case Types.BIGINT:
			return "BIGINT"; //$NON-NLS-1$
		case Types.REAL:
			return "REAL"; //$NON-NLS-1$
		case Types.FLOAT:
			return "FLOAT"; //$NON-NLS-1$
		case Types.DOUBLE:
			return "DOUBLE"; //$NON-NLS-1$
		case Types.BINARY:
			return "BINARY"; //$NON-NLS-1$
		case Types.VARBINARY:
			return "VARBINARY"; //$NON-NLS-1$
		case Types.LONGVARBINARY:
			return "LONGVARBINARY"; //$NON-NLS-1$
		case Types.JAVA_OBJECT:
		case 1118:
			return "JAVA_OBJECT"; //$NON-NLS-1$
		case Types.OTHER:
			return "OTHER"; //$NON-NLS-1$
		case Types.DISTINCT:
			return "DISTINCT"; //$NON-NLS-1$
		case Types.STRUCT:
			return "STRUCT"; //$NON-NLS-1$
		case Types.ARRAY:
		case 1134:
			return "ARRAY"; //$NON-NLS-1$
		case Types.BLOB:
			return "BLOB"; //$NON-NLS-1$
		case Types.CLOB:
			return "CLOB"; //$NON-NLS-1$
		case Types.REF:
			return "REF"; //$NON-NLS-1$
		case Types.DATE:
			return "DATE"; //$NON-NLS-1$
		case Types.TIME:
			return "TIME"; //$NON-NLS-1$
		case Types.TIMESTAMP:
			return "TIMESTAMP"; //$NON-NLS-1$
		case Types.NULL:
			return "NULL"; //$NON-NLS-1$
		case 1114:
			return "OLE"; //$NON-NLS-1$
		case 1113:
			return "GRAPHICS"; //$NON-NLS-1$
		case 1112:
			return "CURRENCY"; //$NON-NLS-1$
		case 1117:
			return "GUID"; //$NON-NLS-1$
		case Types.SQLXML:
			return "XML"; //$NON-NLS-1$
		case 1132:
			return "JSON"; //$NON-NLS-1$
		case 1133:
			return "JSONB"; //$NON-NLS-1$
		case 1135:
			return "TABLE"; //$NON-NLS-1$
		default:
			throw SqlErrors.createSqlException("unkownType" + type, 139264); //$NON-NLS-1$
		}
	}

	public void writeValue(ObjectHashMap props, String charset) {
		// The value decoded with the given charset is the key, and this object is the entry.
		props.put(this.asString(charset), this);
	}

	/**
	 * @return is locator or not
	 */
	public boolean isLocator() {
		return false;
	}

	public static int indexOfName(DbValue[] args, String name) {
		// Returns the first index whose string matches ignoring case, or -1; a null name matches
		// nothing.
		for (int i = 0; i < args.length; i++) {
			String argName = args[i].getString();
			if (argName.equalsIgnoreCase(name)) {
				return i;
			}
		}
		return -1;
	}

	public static int[] getHashCodes(DbValue[] query) {
		int[] ret = new int[query.length];
		for (int i = 0; i < ret.length; i++) {
			// Reads the field directly, so a subclass that overrides hashCode is not consulted;
			// the output keeps the input order.
			ret[i] = query[i].cachedHash;
		}
		return ret;
	}

	public static DbValue[] select(DbValue[] header, int[] idx) {
		DbValue[] ret = new DbValue[idx.length];
		for (int i = 0; i < idx.length; i++) {
			// Each entry of idx picks one header element, so indexes may repeat and the same
			// objects are shared. An index outside header throws.
			ret[i] = header[idx[i]];
		}
		return ret;
	}

	public static boolean isRowIdColumn(CompoundName col) {
		// Checks both accepted row-id spellings; isRowIdName applies the same two names to a plain
		// string, ignoring case.
		return col.matches("__rowid__", true) || col.matches("_rowid_", true); //$NON-NLS-1$ //$NON-NLS-2$
	}

	public static boolean isRowIdName(String name) {
		return "__rowid__".equalsIgnoreCase(name) || "_rowid_".equalsIgnoreCase(name); //$NON-NLS-1$ //$NON-NLS-2$
	}
}
