package com.valsalia.sql;

import java.sql.SQLException;

import com.dorlafen.global.SqlErrors;
import com.dorlafen.global.StringUtil;
import com.dorlafen.global.ValueConverter;
import com.dorlafen.sql.DbValue;
import com.valsalia.value.ColumnRef2;
import com.valsalia.value.ExpressionOps;
import com.valsalia.value.NaryOperation;

/**
 * Column descriptor in a table or a query result.
 */
public class ColumnInfo {
	/**
	 * These bits are combined in flags. Bit 2 or 4 marks a numeric column, and bit 128 or 256
	 * marks a binary one.
	 */
	public static final int FLAG_NONE = 0;
	public static final int FLAG_BIT1 = 1;
	public static final int FLAG_BIT2 = 2;
	public static final int FLAG_BIT4 = 4;
	public static final int FLAG_BIT8 = 8;
	public static final int FLAG_BIT16 = 16;
	public static final int FLAG_BIT32 = 32;
	public static final int FLAG_BIT64 = 64;
	public static final int FLAG_BIT128 = 128;
	public static final int FLAG_BIT256 = 256;
	public static final int FLAG_BIT512 = 512;
	private int flags;
	/**
	* Index name, kept as a String or as encoded bytes.
	*/
	private Object indexName;
	public String errorText;
	public String sourceName = null;
	public boolean[] flagArray;
	public int[] intArray;
	private Object data;
	private Object meta = null;
	public int position;
	public int count;
	public final int getJdbcType() {
		return jdbcTypeOf(getFlags());
	}
	public static final int jdbcTypeOf(int bits) {
		// Any flags without bit 2 or 4, binary ones included, get the non-numeric type code.
		return isNumericType(bits) ? 1091 : 1093;
	}
	public boolean isNumeric() {
		return isNumericType(getFlags());
	}
	public static final boolean isNumericType(int bits) {
		return (bits & ColumnInfo.FLAG_BIT2) != 0 || (bits & ColumnInfo.FLAG_BIT4) != 0;
	}
	public static final boolean isBinaryType(int bits) {
		return (bits & ColumnInfo.FLAG_BIT128) != 0 || (bits & ColumnInfo.FLAG_BIT256) != 0;
	}
	public int getFlags() {
		return flags;
	}
	public void setFlags(int info) {
		flags = info;
	}
	public String getIndexName(String charset) {
		if (indexName instanceof String) {
			return (String) indexName;
		}
		// Byte names are decoded on every call with the given charset, so the same bytes can read
		// differently under another charset.
		return StringUtil.newString((byte[]) indexName, charset);
	}
	/**
	 * Set index name of this column.
	 * @param info New index name: a String, bytes, chars or null.
	 */
	public void setIndexName(Object info) throws SQLException {
		// Char arrays become a String when set. Any other type is rejected with an SQLException.
		if (info instanceof String || info instanceof byte[] || info == null) {
			indexName = info;
		} else if (info instanceof char[]) {
			indexName = ValueConverter.stringFromChars((char[]) info);
		} else {
				throw SqlErrors.createSqlException("Inner error: unexpected index name object type " + ValueConverter.toString2(info, null), 139264);
		}
	}

	public boolean isHidden() {
		return false;
	}
	public Object getData() {
		return data;
	}
	public void setData(Object info) {
		data = info;
	}
	public Object getMeta() {
		return meta;
	}
	public void setMeta(Object info) {
		meta = info;
	}
	/**
	 * Data, meta and count are not copied. The two arrays are shared, not duplicated.
	 */
	public void copyFrom(ColumnInfo other) {
		flags = other.flags;
		indexName = other.indexName;
		errorText = other.errorText;
		sourceName = other.sourceName;
		flagArray = other.flagArray;
		intArray = other.intArray;
		position = other.position;
	}
	/**
	 * Wrap an array of column references into one operation and refresh its text.
	 * @throws SQLException
	 */
	public void resolveError() throws SQLException {
		// After wrapping, data is no longer an array, so a second call changes nothing.
		if (getData() instanceof ColumnRef2[]) {
			setData(new NaryOperation(1051, (ColumnRef2[]) getData()));
			errorText = ExpressionOps.toLiteralString(getData());
		}
	}
	/**
	 * Get the unwrapped value source that the given column refers to.
	 * @param other The column.
	 * @return The source, or null if the column data is no reference to a DbValue.
	 */
	protected static DbValue getSourceRef(ColumnInfo other) {
		// A result is given only when data is a ColumnRef2 whose value is a DbValue.
		if (other.getData() == null || !(other.getData() instanceof ColumnRef2) || !(((ColumnRef2) other.getData()).getValue() instanceof DbValue)) {
			return null;
		}
		return ((DbValue) ((ColumnRef2) other.getData()).getValue()).getDbValue();
	}
}
