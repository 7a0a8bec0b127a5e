/*
 * Holds a column reference: its name as a CompoundName, an optional alias, a bound value and an
 * override that takes precedence when present. getValue(int, String) returns the override
 * unconverted when one is set, and otherwise converts the bound value through ExpressionOps.
 * Equality and hashing both compare the text rendered by appendTo, so any TableSource that renders
 * the same text counts as equal. Serialization keeps the name, alias and value but not the
 * override.
 */
package com.valsalia.value;

import com.dorlafen.global.CompoundName;
import com.dorlafen.global.ValueConverter;
import com.dorlafen.resultset.TableSource;
import com.dorlafen.sql.SqlValues;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.sql.SQLException;

/**
 * a simple data bundle. It contains one name (in database) and one alias (in
 * query). For example,
 * 
 * <pre>
 *    select a as b from table_name
 * </pre>
 */
public class ColumnRef2 implements TableSource, Serializable {

	// *******************************************************************
	// instance value
	// *******************************************************************

	private CompoundName text = null;
	/**
	 * Stays null unless setAlias receives a name that differs from the column name.
	 */
	private String alias = null;

	/**
	 * value bound to this column
	 */
	private Object value = null;

	/**
	 * whether an override value is set
	 */
	private boolean hasOverride;

	/**
	 * stores override value
	 */
	private Object overrideValue = null;

	// *******************************************************************
	// interface
	// *******************************************************************

	public CompoundName getText() {
		return text;
	}

	public void setText(CompoundName _text) {
		text = _text;
	}

	/**
	 * constructor
	 */
	public ColumnRef2(String text) {
		super();
		this.text = new CompoundName(text);
	}

	public ColumnRef2(CompoundName text) {
		super();
		this.text = text;
	}

	public String getName() {
		return text.getJoined();
	}

	public String getAlias() {
		return alias;
	}

	/**
	 * An alias that matches the name leaves the current alias unchanged.
	 */
	public void setAlias(String alias) {
		// A null argument always clears the alias; a non-null one is stored only when
		// text.matches(alias, true) is false.
		if (alias == null || !text.matches(alias, true))
			this.alias = alias;
	}

	public Object getValue() {
		return value;
	}

	public void setValue(Object value) {
		this.value = value;
	}

	public boolean isNull() {
		// Reports null only when there is no bound value and no override, so an override set to
		// null still counts as not null.
		return value == null && !hasOverride;
	}

	// *********************
	// value
	// *********************

	public void clearOverride() {
		hasOverride = false;
		overrideValue = null;
	}

	public void setOverride(Object value) {
		overrideValue = value;
		hasOverride = true;
	}

	/*
	 * Returns the override value if one is set, otherwise the converted value.
	 */
	public Object getValue(int sqlType, String acqID)
			throws SQLException {
		// The override is returned exactly as stored, without the type conversion applied to the
		// bound value.
		if (hasOverride)
			return overrideValue;
		return ExpressionOps.convertValue(
				value, sqlType, acqID);
	}

	public int resolve(int sqlType, int flags)
			throws SQLException {
		// The length is computed from the bound value; an override is not considered.
		return ExpressionOps.computeLength(sqlType, getValue(), flags);
	}

	// *********************
	// Object
	// *********************

	public Object clone() {
		// The copy gets a new CompoundName, the same alias and a deep copy of the value; the
		// override is not copied, so the clone starts with none.
		ColumnRef2 cr2 = new ColumnRef2(
				new CompoundName(text));
		cr2.alias = alias;
		cr2.value = ValueConverter
				.deepCopy(value);
		return cr2;
	}

	public String toString() {
		// The value is shown only when no name is set; otherwise the name's own text is used.
		if (text == null && value != null)
			return value.toString();
		return text.toString();
	}

	public StringBuffer appendTo(StringBuffer buffer) {
		if (value == null)
			return ExpressionOps.appendValue(buffer,
					text);
		return ExpressionOps.appendValue(buffer,
				value);
	}

	public int hashCode() {
		// Built from the same rendering as equals, so equal references hash alike.
		return appendTo(new StringBuffer()).toString()
				.hashCode();
	}

	/**
	 * Any TableSource rendering the same text is equal, including other classes.
	 */
	public boolean equals(Object x) {
		if (this == x)
			return true;
		if (!(x instanceof TableSource))
			return false;
		return appendTo(new StringBuffer()).toString()
				.equals(
						((TableSource) x)
								.appendTo(new StringBuffer())
								.toString());
	}

	// *****************************************************************

	/**
	 * get type of value
	 */
	public int count() {
		if (value != null)
			return SqlValues.getSqlType(value);
		// Without a value this returns the same constant that NaryOperation and UnaryOperation use
		// when no type is fixed.
		return -80298029;
	}

	/**
	 * The override fields are not written, so a deserialized reference has no override.
	 */
	private void writeObject(ObjectOutputStream o)
			throws IOException {
		o.writeObject(text);
		o.writeObject(alias);
		o.writeObject(value);
	}

	private void readObject(ObjectInputStream o)
			throws IOException, ClassNotFoundException {
		text = (CompoundName) o.readObject();
		alias = (String) o.readObject();
		value = o.readObject();
	}
}
