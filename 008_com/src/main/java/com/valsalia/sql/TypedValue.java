package com.valsalia.sql;

import com.dorlafen.global.CompoundName;
import com.dorlafen.global.ValueConverter;
import com.dorlafen.parser2.QueryRunner;
import com.valsalia.expression.ExpressionUtil;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.sql.SQLException;

/**
 * Pairs a compound name with an arbitrary value and a type constant.
 *
 * <p>The value can be updated via {@link #setValue} and evaluated through
 * the {@link QueryRunner} interface.</p>
 */
public final class TypedValue implements QueryRunner, Serializable {

	/** The compound name identifying this value. */
	private CompoundName node = null;

	/** The current value. Returned by {@link #evaluate(int, String)}. */
	private Object value = null;

	/** Type constant describing the value. */
	private int type;
	/**
	 * Returns the compound name.
	 */
	public CompoundName getNode() {
		// Callers must not expect a fresh name object from here; the reference is returned as
		// stored, not copied.
		return node;
	}
	public void setNode(CompoundName node) {
		this.node = node;
	}

	/**
	 * Creates a TypedValue with the given name, type, and value.
	 */
	public TypedValue(CompoundName node, int type, Object value) {
		this.node = node;
		this.type = type;
		setValue(value);
	}

	/** Updates the stored value. */
	public void setValue(Object value) {
		this.value = value;
	}

	/**
	 * Ignores both the row index and the encoding, so every row sees the same stored value until
	 * setValue replaces it.
	 */
	public Object evaluate(int rowIndex, String encoding)
			throws SQLException {
		return value;
	}

	/**
	 * The bytes the value takes under the type given first: the type's fixed width, else the
	 * stored value's own length.
	 */
	public int query(int rowIndex, int indent, String encoding)
			throws SQLException {
		// A negative width means the type's width varies, so only then is the stored value
		// measured.
		int i = ExpressionUtil.cachedResult(rowIndex);
		if (i < 0)
			i = ExpressionUtil.query(value, rowIndex, indent, encoding);
		return i;
	}

	/** Returns a new TypedValue with a deep copy of the value. */
	public Object clone() {
		// The copy shares the same node instance and type; only the value goes through
		// ValueConverter.deepCopy.
		return new TypedValue(node, type, ValueConverter.deepCopy(value));
	}

	/** Returns the compound name as the string representation. */
	public String toString() {
		// Requires a non-null node; a null node throws NullPointerException here and in hashCode
		// and equals.
		return node.toString();
	}

	/** Serializes the node name to the given buffer. */
	public StringBuffer appendTo(StringBuffer sb) {
		return ExpressionUtil.append(sb, node);
	}

	/** Hash based on serialized node name. */
	public int hashCode() {
		// Built from the node text alone, matching equals; the value and type never affect the
		// hash.
		return appendTo(new StringBuffer()).toString().hashCode();
	}

	/** Equal if the other object is a QueryRunner with the same serialized form. */
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		// Any QueryRunner whose appended text matches counts as equal, so two instances with the
		// same node but different values are equal.
		if (obj instanceof QueryRunner) {
			String s1 = appendTo(new StringBuffer()).toString();
			String s2 = ((QueryRunner) obj).appendTo(new StringBuffer())
					.toString();
			return s1.equals(s2);
		}
		return false;
	}

	/** Returns the type constant. */
	@Override
	public int size() {
		return type;
	}

	/**
	 * Field order is node, type, value; readFields must read them back in exactly this order.
	 */
	private void writeFields(ObjectOutputStream s) throws IOException {
		s.writeObject(node);
		s.writeInt(type);
		s.writeObject(value);
	}

	private void readFields(ObjectInputStream s) throws IOException,
			ClassNotFoundException {
		node = (CompoundName) s.readObject();
		type = s.readInt();
		value = s.readObject();
	}
}
