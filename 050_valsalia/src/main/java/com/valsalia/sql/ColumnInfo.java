/*
 * Describes one column on top of ColumnMetadata: name, type name, nullability, key flags and
 * comment, plus a SQL-like text form such as "name TYPE(10,2)". The static serialize and
 * deserialize pair turns a list of these into bytes through Java object streams and back.
 * writeFields and readFields must keep exactly the same field order, since any shift makes every
 * later value in the stream be read as the wrong field.
 */
package com.valsalia.sql;

import com.valsalia.global.ObjectList;
import com.valsalia.global.ResultQueue;
import com.valsalia.global.SQLState;
import com.valsalia.sql.common.ColumnDescriptor;
import com.valsalia.sql.common.ColumnMetadata;
import com.valsalia.sql.common.TypeUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.sql.SQLException;
import java.sql.Types;

/**
 * 列描述信息
 */
public class ColumnInfo extends ColumnMetadata {

	private String name;

	private String typeName;

	public boolean nullable;

	/** Set from a column definition's PRIMARY KEY and UNIQUE clauses. */
	private boolean primaryKey;

	private boolean unique;

	/** Set from a column definition's COMMENT clause. */
	private String comment;

	public boolean isPrimaryKey() {
		return primaryKey;
	}

	public void setPrimaryKey(boolean primaryKey) {
		this.primaryKey = primaryKey;
	}

	public boolean isUnique() {
		return unique;
	}

	public void setUnique(boolean unique) {
		this.unique = unique;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	@Override
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getTypeName() {
		return typeName;
	}

	/**
	 * Length is set equal to precision, so a column built with precision 20 reports length 20 too.
	 */
	public ColumnInfo(int type, int precision, int scale, String typeName) {
		setType(type);
		setPrecision(precision);
		setLength(precision);
		setScale(scale);
		this.typeName = typeName;
	}

	/**
	 * Example: a VARCHAR named title with precision 50 gives "title " plus the type name plus
	 * "(50)"; DECIMAL and NUMERIC add "(precision,scale)", and other types get no suffix.
	 */
	@Override
	public String toString() {
		StringBuffer buffer = new StringBuffer();
		if (name != null) {
			buffer.append(name);
			buffer.append(' ');
		}
		try {
			buffer.append(TypeUtil.typeName(getType(), isUnsigned()));
		} catch (SQLException ex) {
		}
		switch (getType()) {
		case Types.DECIMAL:
		case Types.NUMERIC:
			buffer.append("(" + getPrecision() + "," + getScale() + ")");
			break;
		case Types.VARBINARY:
		case Types.BINARY:
		case Types.CHAR:
		case Types.VARCHAR:
			buffer.append("(" + getPrecision() + ")");
			break;
		}
		return buffer.toString();
	}

	protected ColumnInfo(ColumnDescriptor b) {
		copyFrom(b);
	}

	/**
	 * A null descriptor leaves the column unchanged; otherwise the name is taken from
	 * getColumnName.
	 */
	public void copyFrom(ColumnDescriptor b) {
		if (b != null) {
			super.setFrom(b);
			name = b.getColumnName();
		}
	}

	/**
	 * Reads an int count, then that many columns; any IOException, including a wrapped missing
	 * class, becomes the "Invalid data" SQLException.
	 */
	public static ResultQueue deserialize(byte[] buffer, int offset, int length) throws SQLException {
		ObjectList list = new ObjectList();
		try {
			ByteArrayInputStream bytearrayinputstream = new ByteArrayInputStream(buffer, offset, length);
			ObjectInputStream objectinputstream = new ObjectInputStream(bytearrayinputstream);
			int count = objectinputstream.readInt();
			for (int i = 0; i < count; i++) {
				// The null argument selects the descriptor constructor, whose copyFrom ignores
				// null, so each column starts blank before readFields fills it.
				ColumnInfo columninfo = new ColumnInfo(null);
				columninfo.readFields(objectinputstream);
				list.add(columninfo);
			}
			return list;
		} catch (IOException ioexception) {
			throw SQLState.SQLException("Invalid data", ioexception, 139264);
		}
	}

	public static byte[] serialize(ResultQueue columns) throws SQLException {
		try {
			java.io.ByteArrayOutputStream bytearrayoutputstream = new ByteArrayOutputStream(2048);
			ObjectOutputStream objectoutputstream = new ObjectOutputStream(bytearrayoutputstream);
			objectoutputstream.writeInt(columns.size());
			for (int i = 0; i < columns.size(); i++)
				((ColumnInfo) columns.get(i)).writeFields(objectoutputstream);

			// ObjectOutputStream buffers internally, so it must be flushed before the byte array
			// is taken.
			objectoutputstream.flush();
			return bytearrayoutputstream.toByteArray();
		} catch (IOException ioexception) {
			throw SQLState.SQLException("Invalid data", ioexception, 139264);
		}
	}

	/**
	 * The default value object is written only after a true flag, so readFields reads it only in
	 * that case. Nullable, primary key, unique and comment are not part of the stream, so a
	 * deserialized column has them at their defaults.
	 */
	private void writeFields(ObjectOutputStream objectoutputstream) throws IOException {
		objectoutputstream.writeInt(getType());
		objectoutputstream.writeInt(getPrecision());
		objectoutputstream.writeInt(getLength());
		objectoutputstream.writeInt(getScale());
		objectoutputstream.writeInt(getFlags());
		objectoutputstream.writeBoolean(isUnsigned());
		objectoutputstream.writeBoolean(hasDefaultValue());
		if (hasDefaultValue()) {
			objectoutputstream.writeObject(getDefaultValue());
		}
		objectoutputstream.writeBoolean(isAutoIncrement());
		objectoutputstream.writeBoolean(isReadOnly());
		objectoutputstream.writeObject(getName());
		objectoutputstream.writeObject(getTypeName());
	}

	/**
	 * Reads in the same order writeFields writes; a ClassNotFoundException is rethrown as
	 * IOException so deserialize reports it like other stream errors.
	 */
	private void readFields(ObjectInputStream objectinputstream) throws IOException {
		try {
			setType(objectinputstream.readInt());
			setPrecision(objectinputstream.readInt());
			setLength(objectinputstream.readInt());
			setScale(objectinputstream.readInt());
			setFlags(objectinputstream.readInt());
			setUnsigned(objectinputstream.readBoolean());
			if (objectinputstream.readBoolean()) {
				setDefaultValue(objectinputstream.readObject());
			}
			setAutoIncrement(objectinputstream.readBoolean());
			setReadOnly(objectinputstream.readBoolean());
			setName((String) objectinputstream.readObject());
			typeName = (String) objectinputstream.readObject();
		} catch (ClassNotFoundException classnotfoundexception) {
			throw new IOException(classnotfoundexception.getMessage());
		}
	}

	private static final long SERIAL_VERSION = 2L;
}
