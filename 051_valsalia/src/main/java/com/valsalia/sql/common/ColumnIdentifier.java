/*
 * Describes one result column by schema, numeric id, name and alias, on top of the type data kept
 * by ColumnType, and builds a lookup from the many strings a column can be reached by. The
 * qualified flag, set mostly by buildIndex, decides whether toString prefixes the schema's full
 * name. hashCode and getUpperKey rest on schema and id, not on names. writeObject and readObject
 * use one fixed field order, so they must change together.
 */
package com.valsalia.sql.common;

import com.valsalia.global.ColumnInfo;
import com.valsalia.global.Listener;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class ColumnIdentifier extends ColumnType implements ColumnInfo, Serializable {
	private static final ObjectId EMPTY_SCHEMA = new ObjectId("");
	private ObjectId schema;
	private int objectId = -1;
	private String name = null, alias = null;
	private boolean qualified = false;
	private String key;

	public ColumnIdentifier(ObjectId oid, int columnOid, String columnName, int precision, int type, int scale, int displaySize, String remarks) {
		schema = oid;
		objectId = columnOid;
		alias = name = columnName;
		setPrecision(precision);
		setType(type);
		setScale(scale);
		setDisplaySize(displaySize);
		setRemarks(remarks);
	}
	
	public ColumnIdentifier(ObjectId oid, int columnOid, String columnName, ColumnType column) {
		schema = oid;
		objectId = columnOid;
		alias = name = columnName;
		copyFrom(column);
	}

	public ColumnIdentifier() {
	}

	protected Object clone() {
		ColumnIdentifier ret = new ColumnIdentifier();
		ret.copyFrom(this);
		return ret;
	}

	/**
	 * Copies every field but key, so a copy made here or by clone recomputes key from the type on
	 * its first getKey.
	 */
	public void copyFrom(ColumnIdentifier other) {
		super.copyFrom(other);
		schema = other.schema;
		objectId = other.objectId;
		name = other.name;
		alias = other.alias;
		qualified = other.qualified;
	}

	public int getId() {
		return objectId;
	}

	public ObjectId getSchema() {
		// Never returns null, so isInvalid and buildIndex call getName and getCatalog on the
		// result without a check.
		if (schema == null) return EMPTY_SCHEMA;
		return schema;
	}

	public String getName() {
		return name;
	}

	public String getAlias() {
		return alias;
	}

	public void setAlias(String columnAlias) {
		alias = columnAlias;
	}

	public void setQualified(boolean x) {
		qualified = x;
	}

	public boolean isInvalid() {
		ObjectId schema = getSchema();
		if (schema.getName() == null || schema.getName().length() == 0 || objectId < 0) return true;
		return false;
	}

	public void setKey(String x) {
		key = x;
	}

	public String getKey() {
		// Filled lazily from the SQL type name when no key was set.
		if (key == null) key = SqlTypeNames.getName(getType());
		return key;
	}

	private void writeObject(ObjectOutputStream out) throws IOException {
		out.writeInt(objectId);

		if (schema == null) {
			out.writeObject(null);
		} else {
			out.writeObject(schema.clone());
		}

		out.writeObject(name);
		out.writeObject(alias);
		out.writeBoolean(qualified);
		out.writeInt(getPrecision());
		out.writeInt(getType());
		out.writeInt(getScale());
		out.writeInt(getDisplaySize());
		out.writeObject(getRemarks());
	}

	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		objectId = in.readInt();
		schema = (ObjectId) in.readObject();
		name = (String) in.readObject();
		alias = (String) in.readObject();
		qualified = in.readBoolean();
		setPrecision(in.readInt());
		setType(in.readInt());
		setScale(in.readInt());
		setDisplaySize(in.readInt());
		setRemarks((String) in.readObject());
	}

	public String toString() {
		if (schema != null && qualified) {
			return schema.getFullName() + "." + alias;
		}
		return alias;
	}

	public int hashCode() {
		return getUpperKey().hashCode();
	}

	public String getUpperKey() {
		// Example: id 7 under a schema whose full name is s gives S.7; with no schema it gives
		// just 7.
		String ret = getId() + "";
		if (schema != null) ret = schema.getFullName() + "." + ret;
		return ret.toUpperCase();
	}

	/**
	 * Maps lookup strings to column indexes: name, schema-name.name and catalog.name, the same
	 * forms for a differing alias, then toString and alias again. A non-negative result from add
	 * is used as the index of an earlier column that already holds the key. Two distinct columns
	 * sharing a name are both marked qualified. If the clashing column was already qualified, dup
	 * is cleared, so the alias step leaves it alone.
	 */
	public static final Listener buildIndex(ColumnIdentifier[] columns) {
		Listener ret = new Listener(columns.length * 3, true);
		for (int index = 0; index < columns.length; index++) {			
			ColumnIdentifier column = columns[index];
			if (column != null) {
				ColumnIdentifier dup = null;
				int pos = ret.add(column.getName(), index);
				if (pos >= 0) {
					dup = columns[pos];
					if (dup != null && column != dup) {
						if (dup.qualified) {
							dup = null;
						} else {
							dup.setQualified(true);
						}
						column.setQualified(true);
					}
				}
				ObjectId oid = column.getSchema();
				ret.add(oid.getName() + "." + column.getName(), index);
				if (oid.getCatalog() != null) {
					ret.add(oid.getCatalog() + "." + column.getName(), index);
				}

				if (!column.getAlias().equals(column.getName())) {
					int aliasPos = ret.add(column.getAlias(), index);
					if (aliasPos >= 0) {
						ColumnIdentifier other = columns[aliasPos];
						if (other != null && column != other && other != dup) {
							other.setQualified(true);
							column.setQualified(true);
						}
					} else {
						// A unique alias lets this column stay unqualified; the earlier name twin
						// is unqualified too, and its name key is pointed back at its own index
						// pos.
						column.setQualified(false);
						if (dup != null) {
							dup.setQualified(false);
							ret.add(dup.getName(), pos);
						}
					}
					ret.add(oid.getName() + "." + column.getAlias(), index);
					if (oid.getCatalog() != null) {
						ret.add(oid.getCatalog() + "." + column.getAlias(), index);
					}
				}
			}
		}
		// Runs after all flags have settled, so each column's printed form, schema-qualified or
		// not, resolves to its own index.
		for (int i = 0; i < columns.length; i++) {
			if (columns[i] != null) {
				ret.add(columns[i].toString(), i);
			}
		}

		for (int i = 0; i < columns.length; i++) {
			if (columns[i] != null && !columns[i].getAlias().equals(columns[i].getName())) {
				ret.add(columns[i].getAlias(), i);
			}
		}

		return ret;
	}
}
