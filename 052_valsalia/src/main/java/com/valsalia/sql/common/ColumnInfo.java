/*
 * Describes one result column: its source table, position, original and current name, alias, the
 * SQL type attributes kept by ColumnBase, and a qualified flag that makes toString put the table
 * description in front of the name. buildLookup fills a name-to-index map for an array of columns
 * and, along the way, sets the qualified flag on columns whose names clash, so it changes the
 * columns it is given. writeObject and readObject define the serialized form field by field and
 * must keep the same order.
 */
package com.valsalia.sql.common;

import com.valsalia.global.ColumnDescriptor;
import com.valsalia.global.ConnectionState;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class ColumnInfo extends ColumnBase implements ColumnDescriptor,
		Serializable {

	private String alias = null;

	private int position = -1;

	private QualifiedName table = null;

	private static final QualifiedName EMPTY_TABLE = new QualifiedName("");

	private String originalName = null;

	private String name = null;

	private boolean qualified = false;

	private String columnClassName = null;

	public final void setAlias(String alias) {
		this.alias = alias;
	}

	public final String getAlias() {
		return alias;
	}

	/**
	 * typeName becomes both the original and the current name, and the trailing name argument is
	 * stored as the alias.
	 */
	public ColumnInfo(QualifiedName table, int position, String typeName,
			int sqlType, int radix, int length, int displaySize, int scale,
			String name) {
		this.table = table;
		this.position = position;
		originalName = typeName;
		this.name = typeName;
		setSqlType(sqlType);
		setRadix(radix);
		setScale(length);
		setDisplaySize(displaySize);
		setLength(scale);
		setAlias(name);
	}

	public ColumnInfo(QualifiedName table, int position, String name,
			ColumnBase info) {
		this.table = table;
		this.position = position;
		originalName = name;
		this.name = name;
		copyFrom(info);
	}

	public ColumnInfo() {
	}

	protected Object clone() {
		ColumnInfo ret = new ColumnInfo();
		ret.copyFrom(this);
		return ret;
	}

	public void copyFrom(ColumnInfo other) {
		super.copyFrom(other);
		alias = other.alias;
		table = other.table;
		position = other.position;
		originalName = other.originalName;
		name = other.name;
		qualified = other.qualified;
		columnClassName = other.columnClassName;
	}

	public int getPosition() {
		return position;
	}

	public QualifiedName getTable() {
		if (table == null)
			return EMPTY_TABLE;
		return table;
	}

	public String getTypeName() {
		return originalName;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setQualified(boolean yn) {
		qualified = yn;
	}

	/**
	 * True when the table name is null or empty or the position is negative; a column from the
	 * no-argument constructor keeps position -1 and so counts as anonymous.
	 */
	public boolean isAnonymous() {
		QualifiedName t = getTable();
		return (t.getName() == null || t.getName().length() == 0 || position < 0);
	}

	public void setColumnClassName(String newColumnClassName) {
		columnClassName = newColumnClassName;
	}

	/**
	 * Only a non-null result is cached, so for types mapped to null, such as OTHER or ARRAY, the
	 * lookup runs again on every call.
	 */
	public String getColumnClassName() {
		if (columnClassName == null) {
			columnClassName = SqlTypes.getJavaClassName(getSqlType());
		}
		return columnClassName;
	}

	/**
	 * columnClassName is not written; after readObject it stays null and getColumnClassName
	 * derives it again from the SQL type.
	 */
	private void writeObject(ObjectOutputStream out) throws IOException {
		out.writeInt(position);
		if (table == null)
			out.writeObject(null);
		else
			out.writeObject(table.clone());
		out.writeObject(originalName);
		out.writeObject(name);

		out.writeBoolean(qualified);

		out.writeInt(getRadix());
		out.writeInt(getSqlType());
		out.writeInt(getScale());
		out.writeInt(getDisplaySize());
		out.writeInt(getLength());
		out.writeObject(getAlias());
	}

	private void readObject(ObjectInputStream in) throws IOException,
			ClassNotFoundException {
		position = in.readInt();
		table = (QualifiedName) in.readObject();
		originalName = (String) in.readObject();
		name = (String) in.readObject();

		qualified = in.readBoolean();

		setRadix(in.readInt());
		setSqlType(in.readInt());
		setScale(in.readInt());
		setDisplaySize(in.readInt());
		setLength(in.readInt());
		setAlias((String) in.readObject());
	}

	public String toString() {
		if (table != null && qualified) {
			return table.describe() + "." + name;
		}
		return name;
	}

	public int hashCode() {
		return appendTo(new StringBuffer()).toString().hashCode();
	}

	/**
	 * The key holds only the uppercased table description, a dot and the position cast to one
	 * char, so hashCode ignores names; position 3 appends char code 3, and positions above 65535
	 * wrap in the cast.
	 */
	public StringBuffer appendTo(StringBuffer sb) {
		if (table != null) {
			sb.append(table.describe().toUpperCase());
			sb.append('.');
		}
		return sb.append((char) getPosition());
	}

	/**
	 * Three passes run. The first registers simple and table-prefixed keys and settles clashes
	 * through the qualified flag. The second adds each column's toString form once every flag is
	 * final, and the third puts renamed columns' current names again. A put result of at least 0
	 * is used as the index of the column already stored under that key.
	 */
	public static final ConnectionState buildLookup(ColumnInfo[] columns) {
		ConnectionState nl = new ConnectionState(columns.length * 3, true);
		for (int i = 0; i < columns.length; i++) {
			ColumnInfo column = columns[i];
			if (column != null) {
				ColumnInfo cdAtSimpleName = null;
				int otherAt = nl.put(column.getTypeName(), i);
				// Two distinct columns with the same original name, say ID at 0 and ID at 1, both
				// become qualified; if the earlier one was already qualified, cdAtSimpleName is
				// cleared so the renaming branch below leaves it alone.
				if (otherAt >= 0) {
					cdAtSimpleName = columns[otherAt];
					if (cdAtSimpleName != null && column != cdAtSimpleName) {

						if (cdAtSimpleName.qualified) {
							cdAtSimpleName = null;
						} else {
							cdAtSimpleName.setQualified(true);
						}
						column.setQualified(true);
					}
				}

				QualifiedName table = column.getTable();
				nl.put(table.getName() + "." + column.getTypeName(), i);
				if (table.getAlias() != null) {
					nl.put(table.getAlias() + "." + column.getTypeName(), i);
				}
				if (!column.getName().equals(column.getTypeName())) {
					int nameAt = nl.put(column.getName(), i);
					if (nameAt >= 0) {
						ColumnInfo other = columns[nameAt];
						if (other != null && column != other
								&& other != cdAtSimpleName) {
							other.setQualified(true);
							column.setQualified(true);
						}
					} else {
						// No other column holds this current name, so the column prints
						// unqualified, and any earlier column that shared its original name is
						// unqualified and its original name is put again with index otherAt.
						column.setQualified(false);
						if (cdAtSimpleName != null) {
							cdAtSimpleName.setQualified(false);
							nl.put(cdAtSimpleName.getTypeName(), otherAt);
						}
					}

					nl.put(table.getName() + "." + column.getName(), i);
					if (table.getAlias() != null) {
						nl
								.put(table.getAlias() + "." + column.getName(),
										i);
					}
				}
			}
		}

		for (int i = 0; i < columns.length; i++) {
			if (columns[i] != null)
				nl.put(columns[i].toString(), i);
		}

		for (int i = 0; i < columns.length; i++) {
			if (columns[i] != null
					&& !columns[i].getName().equals(columns[i].getTypeName())) {
				nl.put(columns[i].getName(), i);
			}
		}

		return nl;
	}

}
