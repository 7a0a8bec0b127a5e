/*
 * Describes one result column by adding a table name, a column label and a nullable flag to the
 * type, size, scale and key flags inherited from RowFormat. It can describe itself as text, and it
 * can turn a list of columns into key index arrays. It also converts lists of columns to and from
 * a byte array through Java object streams. The byte form is a count followed by one record per
 * column, and writeTo and readFrom must keep the same field order.
 */
package com.valsalia.sql;

import com.valsalia.global.IntList;
import com.valsalia.global.ObjectArrayList;
import com.valsalia.global.RowCache;
import com.valsalia.global.SQLState;
import com.valsalia.sql.common.ColumnDescriptor;
import com.valsalia.sql.common.RowFormat;
import com.valsalia.sql.common.TypeNames;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.sql.SQLException;
import java.sql.Types;

/**
 class which represents a column meta-data.
 A column's meta-data includes it's table name, alias name, size and data type.
 */

public class ColumnInfo extends RowFormat {

	private String tableName;
	private String columnName;//alias name
	/**
	 * Not part of the byte form written by writeTo, so it keeps its default after fromBytes.
	 */
	public boolean nullable;
	public String getTableName(){
		return tableName;
	}
	public void setTableName(String tablename){
		tableName=tablename;
	}
	public String getColumnName() {
		return columnName;
	}
	public void setColumnName(String columnName) {
		this.columnName = columnName;
	}
	/**
	 * The single size argument sets both precision and display size.
	 */
	public ColumnInfo(int sqlType,int size,int scale, String columnName) {
		super();
		setSqlType(sqlType);
		setPrecision(size);
		setDisplaySize(size);
		setScale(scale);
		this.columnName = columnName;
	}

	/**
	 * Builds optional table name, type name and a size suffix. For example, table T with DECIMAL,
	 * precision 10 and scale 2 gives "T " plus the type name plus "(10,2)".
	 */
	public String toString() {
		StringBuffer ret = new StringBuffer();
		if (tableName != null) {
			ret.append(tableName);
			ret.append(' ');
		}
		// A failed type-name lookup is swallowed, so the string still carries the table and size
		// parts.
		try {
			ret.append(TypeNames.getTypeName(getSqlType(),isUnsigned()));
		} catch (SQLException e) {
		}
		switch (getSqlType()) {
			case Types.CHAR:
			case Types.VARCHAR:
			// These two negative type codes get the same single-precision suffix as CHAR and
			// VARCHAR.
			case - 3:
			case - 2:
				ret.append("("+getPrecision()+")");
				break;
			case Types.NUMERIC:
			case Types.DECIMAL:
				ret.append("("+getPrecision()+","+getScale()+")");
				break;
			default:break;
		}
		return ret.toString();
	}
	// =======================================================================
	protected ColumnInfo(ColumnDescriptor col) {
		// With a null descriptor setFrom does nothing, so fromBytes can create an empty instance
		// and fill it through readFrom.
		setFrom(col);
	}

	/**
	 initialises this ColumnInfo by assigning the parameter to each corresponding property

	 @param col a column reference, ignored when null
	 */
	public void setFrom(ColumnDescriptor col) {
		if (col != null) {
			copyFrom(col);
			tableName = col.getTableName();
		}
	}

	/**
	 * Returns null when no keys are found, otherwise a two-slot array of primary then unique
	 * column indexes, where an empty slot stays null. Requested names come first in their given
	 * order, then flagged columns, and duplicates are skipped. For example, requested ["X"] found
	 * at index 2, column 0 flagged primary and column 1 flagged unique give {{2,0},{1}}.
	 */
	protected static int[][] getKeyIndexes(ObjectArrayList infos,
			ObjectArrayList requestedKeys) throws SQLException {

		IntList primKeys = new IntList();
		IntList secKeys = new IntList();

		if (requestedKeys != null) {
			for (int i = 0; i < requestedKeys.size(); i++) {
				String keyName = (String) requestedKeys.get2(i);
				int ind = findColumnIndex(infos, keyName);
				// A requested name with no match aborts the whole lookup with an SQLException.
				if (ind < 0) {
					throw SQLState.SQLException(
							"Invalid primary key column: " + keyName,
							213249);
				} else if (!primKeys.contains(ind)) {
					primKeys.add(ind);
				}
			}
		}

		for (int i = 0; i < infos.size(); i++) {
			RowFormat fmt = (RowFormat) infos.get2(i);
			if (fmt.isPrimaryKey() && !primKeys.contains(i)) {
				primKeys.add(i);
			}
			if (fmt.isUniqueKey() && !secKeys.contains(i)) {
				secKeys.add(i);
			}
		}

		int[][] ret = null;

		if (primKeys.size() != 0 || secKeys.size() != 0) {
			ret = new int[2][];
			if (primKeys.size() != 0) {
				ret[0] = primKeys.toArray();
			}
			if (secKeys.size() != 0) {
				ret[1] = secKeys.toArray();
			}
		}

		return ret;
	}

	private static int findColumnIndex(ObjectArrayList infos, String name) {

		for (int i = 0; i < infos.size(); i++) {
			ColumnInfo info = (ColumnInfo) infos.get2(i);

			// Compares against each entry's getTableName(), ignoring case, and the first hit wins.
			if (name.equalsIgnoreCase(info.getTableName())) {
				return i;
			}
		}

		return -1;
	}
	/**
	 * 将多字节数据转换为标准的columnInfos
	 */
	public static RowCache fromBytes(byte[] data, int offset, int length) throws SQLException {
		ObjectArrayList ret = new ObjectArrayList();

		try {
			ByteArrayInputStream bais = new ByteArrayInputStream(data, offset, length);
			ObjectInputStream ois = new ObjectInputStream(bais);
			// The default values are the driver's own classes and JDK values only.
			ois.setObjectInputFilter(java.io.ObjectInputFilter.Config.createFilter("com.valsalia.**;java.lang.*;java.math.*;java.util.*;java.sql.*;java.time.*;!*"));

			// The count must come first because toBytes writes it before the records, and it fixes
			// how many records are read.
			int count = ois.readInt();

			for (int i = 0; i < count; i++) {
				ColumnInfo colInfo = new ColumnInfo(null);
				colInfo.readFrom(ois);

				ret.add(colInfo);
			}
		} catch (IOException _ioe) {
			// Stream failures, including rejections by the class filter, surface as one
			// SQLException carrying the cause.
			throw SQLState.SQLException("Invalid data",_ioe, 139264);
		}

		return ret;
	}
	/**
	 * 将标准的columnInfos转换为多字节数据
	 */
	public static byte[] toBytes(RowCache cols) throws SQLException {
		try {
			ByteArrayOutputStream _baos = new ByteArrayOutputStream(2048);
			ObjectOutputStream _oos = new ObjectOutputStream(_baos);

			// The count is written first so fromBytes knows how many records follow.
			_oos.writeInt(cols.size());

			for (int i = 0; i < cols.size(); i++) {
				ColumnInfo colInfo = (ColumnInfo) cols.get2(i);
				colInfo.writeTo(_oos);
			}

			// ObjectOutputStream buffers block data, so without this flush the returned array can
			// lack the trailing records.
			_oos.flush();
			return _baos.toByteArray();
		} catch (IOException e) {
			throw SQLState.SQLException("Invalid data",e, 139264);
		}
	}

	/**
	 * 将columnInfo的基本属性转换为流
	 */
	private void writeTo(ObjectOutputStream out) throws IOException {
		out.writeInt(getSqlType());

		out.writeInt(getPrecision());
		out.writeInt(getDisplaySize());
		out.writeInt(getScale());

		out.writeInt(getStorageType());
		out.writeBoolean(isUnsigned());
		out.writeBoolean(hasDefaultValue());
		
		// The default value is written only when the flag just written is true, which matches the
		// conditional read in readFrom.
		if (hasDefaultValue()) {
			out.writeObject(getDefaultValue());
		}
		out.writeBoolean(isPrimaryKey());
		out.writeBoolean(isUniqueKey());

		out.writeObject(getTableName());
		out.writeObject(getColumnName());

	}

	/**
	 * 将流转换为colum单个属性
	 */
	private void readFrom(ObjectInputStream in) throws IOException {
		try {
			setSqlType(in.readInt());

			setPrecision(in.readInt());
			setDisplaySize(in.readInt());
			setScale(in.readInt());

			setStorageType(in.readInt());
			setUnsigned(in.readBoolean());
			if (in.readBoolean()) {
				// Only read when the flag is set, and otherwise the default value stays unset.
				setDefaultValue(in.readObject());
			}
			setPrimaryKey(in.readBoolean());
			setUniqueKey(in.readBoolean());

			setTableName((String) in.readObject());
			columnName = (String) in.readObject();
		} catch (ClassNotFoundException _cnfe) {
			// Turning ClassNotFoundException into IOException lets fromBytes report every read
			// failure the same way.
			throw new IOException(_cnfe.getMessage());
		}
	}
}
