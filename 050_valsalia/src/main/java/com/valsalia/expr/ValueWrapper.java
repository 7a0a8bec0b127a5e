package com.valsalia.expr;

import com.valsalia.global.Converter;
import com.valsalia.sql.common.ColumnMetadata;
import com.valsalia.sql.common.TypeUtil;

import java.sql.SQLException;

/**
 * A name in an expression: a column, variable or cursor reference (new ValueWrapper(name), bound
 * later by ExpressionBinder2 to a named value, a cursor column or a select item), or a value
 * under a label ("expr AS label": the parser keeps the value as raw and the label as label).
 * Its value is the bound object's, else the raw value's.
 */
public class ValueWrapper implements Evaluable {
	private String name;
	private String label;
	private Object raw;
	private Object bound;
	private Object parent;

	public ValueWrapper(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	/** Renames the reference, as ExpressionBinder2 drops a qualifier that names the column's table. */
	public void setName(String name) {
		this.name = name;
	}

	/** The label given with AS; null for a plain name. */
	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	/** The value this wrapper stands for; null for a name. */
	public Object getRaw() {
		return raw;
	}

	public void setRaw(Object raw) {
		this.raw = raw;
	}

	/** What the name was bound to; null while unbound. */
	public Object getBound() {
		return bound;
	}

	public void bind(Object target) {
		this.bound = target;
	}

	public void setParent(Object parent) {
		this.parent = parent;
	}

	/** What the wrapper stands for: the bound object, else the raw value (a label's value). */
	public Object unwrap() {
		return bound != null ? bound : raw;
	}

	@Override
	public Object evaluate(int languageId, String threadId) throws SQLException {
		Object v = unwrap();
		return v instanceof Evaluable ? ((Evaluable) v).evaluate(languageId, threadId) : v;
	}

	@Override
	public int collate(int languageId) throws SQLException {
		Object v = unwrap();
		if (v instanceof Evaluable)
			return ((Evaluable) v).collate(languageId);
		return v == null ? 0 : Converter.toBytes(v, null).length;
	}

	@Override
	public StringBuffer appendTo(StringBuffer sb) {
		return sb.append(name.toLowerCase());
	}

	/** The bound column's or value's JDBC type, else the raw value's. */
	@Override
	public int getType() {
		Object v = unwrap();
		return v instanceof ColumnMetadata ? ((ColumnMetadata) v).getType() : TypeUtil.typeCode(v);
	}

	@Override
	public String toString() {
		return name;
	}
}
