/*
 * Describes a result column that also acts as an expression: its values come from a ValueSource,
 * either a ValueAccessor reading a ResultSource or a supplied function. Static helpers build
 * Column metadata from JDBC ResultSetMetaData, a case-insensitive name-to-position index, and
 * Column descriptions for columns, references and constants. DECIMAL and NUMERIC constants may
 * take size, precision and scale from the widest matching member of an IndexPlan or from an
 * aggregate's value. Display sizes for casts come from Operators, doubled for string targets under
 * UTF encodings.
 */
package com.valsalia.sql;

import com.dorlafen.expr.ValueSource;
import com.dorlafen.global.Expression;
import com.dorlafen.global.ExceptionFactory;
import com.dorlafen.sql.Column;
import com.dorlafen.sql.TypeUtil;
import com.valsalia.country.AggregateFunction;
import com.valsalia.country.IndexPlan;
import com.valsalia.country.Operators;
import com.valsalia.country.ValueRef;

import java.math.BigDecimal;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;

public class ResultValue extends ColumnSpec implements com.valsalia.country.Expression {

	/**
	 * Display size used when a cast involves a large type and Operators gives no cast length.
	 */
	public static final int MAX_DISPLAY_SIZE = 255;

	/**
	 * Not serialized; after deserialization it is null and getObject returns null.
	 */
	private transient ValueSource impl = null;

	public ResultValue(ResultSource reader, Expression owner, int columnIndex, String name, int type, int nullable, int displaySize, int precision, int scale, String encoding) {

		super(owner, columnIndex, name, type, nullable, displaySize, precision, scale, encoding);
		// Values are read through a ValueAccessor bound to reader and this column.
		impl = new ValueAccessor(reader, this);
	}

	public ResultValue(ResultSource reader, Expression owner, int columnIndex, String name, Column col, String encoding) {

		super(owner, columnIndex, name, col);
		// The label is copied from col after the superclass has taken the rest of its metadata.
		setLabel(col.getLabel());
		impl = new ValueAccessor(reader, this);
	}

	public ResultValue(ValueSource def, Column col, String encoding) {

		// A detached column with no owner and index 0, whose values come from def; toColumn builds
		// these for expression constants.
		super(null, 0, col.getName(), col);
		setLabel(col.getLabel());
		impl = def;
	}

	public void assign(Column colspec) {

		super.assign(colspec);
		// Sharing the source's impl makes both columns read values the same way; a plain Column
		// leaves impl as it was.
		if (colspec instanceof ResultValue) impl = ((ResultValue) colspec).impl;
	}

	public String toString() {

		return appendTo(new StringBuffer()).toString();
	}

	/** A column value is written in SQL as its column's name. */
	public StringBuffer appendTo(StringBuffer sb) {
		return sb.append(getName());
	}

	public boolean equals(Object obj) {

		if (this == obj) return true;

		// ResultValue and ValueRef compare by their SQL text, which for a ResultValue is just its
		// name.
		if (obj instanceof ResultValue || obj instanceof ValueRef) {

			return appendTo(new StringBuffer()).toString().equals(((com.valsalia.country.Expression) obj).appendTo(new StringBuffer()).toString());
		}
		else if (obj instanceof String) {

			// A String matches the column name ignoring case.
			return getName().equalsIgnoreCase(obj.toString());
		}
		else
			return false;
	}

	/**
	 * A positive Operators.castLength is used as is. Otherwise, with no large type on either side,
	 * the column's own display size applies, doubled for a string target under a UTF- encoding (40
	 * becomes 80 for UTF-8); with a large type it falls back to MAX_DISPLAY_SIZE.
	 */
	public int computeDisplaySize(int type2, int precision2, String encoding) throws SQLException {

		int result = Operators.castLength(type2, getType());
		if (result <= 0) {
			if (!Operators.isLargeType(type2) && !Operators.isLargeType(getType())) {

				result = getDisplaySize();
				if (Operators.isStringType(type2) && encoding != null && encoding.startsWith("UTF-")) result *= 2;
			}
			else if (result <= 0) result = MAX_DISPLAY_SIZE;
		}

		return result;
	}

	protected ResultSource getSession() {

		// Null when values come from a plain ValueSource rather than a ValueAccessor.
		return (this.impl instanceof ValueAccessor) ? ((ValueAccessor) this.impl).reader : null;
	}

	public Object getObject(int rowIndex, String encoding) throws SQLException {

		try {
			return this.impl.getValue(rowIndex, encoding);
		}
		catch (NullPointerException e) {
			// Only a missing impl maps to a null value; an NPE raised inside a present source is
			// rethrown as SQLException through ExceptionFactory.
			if (this.impl == null)
				return null;
			else
				throw ExceptionFactory.create(e, 393216);
		}
	}

	/**
	 * Reads each JDBC column, numbered from 1, into a 0-based Column named by its label, with
	 * nullability, precision and scale copied from the metadata.
	 */
	protected static final Column[] buildColumns(Expression parent, ResultSetMetaData meta, String encoding) throws SQLException {

		Column[] cols = new Column[meta.getColumnCount()];
		for (int i = 1; i <= cols.length; i++) {

			int type2 = meta.getColumnType(i);
			int size = meta.getColumnDisplaySize(i);
			int precision = meta.getPrecision(i);
			int scale = meta.getScale(i);
			// Very large display sizes are replaced: INTEGER becomes 4, DOUBLE 8, and other types,
			// except VARCHAR, take their precision. For example a VARCHAR whose type name is TEXT
			// with size 16777215 becomes LONGVARCHAR of size 0, a type name starting with VARCHAR
			// takes its precision, and any other VARCHAR keeps the large size.
			if (size >= 2097152) {
				switch (type2) {
					case Types.INTEGER:
						size = 4;
						break;
					case Types.DOUBLE:
						size = 8;
						break;
					case Types.VARCHAR:
						String typeName = meta.getColumnTypeName(i);
						if (typeName.equalsIgnoreCase("TEXT")) {

							type2 = Types.LONGVARCHAR;
							size = 0;
						}
						else if (typeName.toUpperCase().startsWith("VARCHAR")) {

							type2 = Types.VARCHAR;
							size = precision;
						}
						break;
					default:
						size = precision;
				}
			}

			cols[i - 1] = new Column(parent, i - 1, meta.getColumnLabel(i), type2, meta.isNullable(i), size, precision, scale, encoding);
		}

		return cols;
	}

	/** Each column's name, ignoring case, to its position; the first of a repeated name is kept. */
	protected static final com.dorlafen.global.NameIndex buildIndex(ResultValue[] columns) {
		com.dorlafen.global.NameIndex index = new com.dorlafen.global.NameIndex(columns.length * 2, true);
		for (int i = 0; i < columns.length; i++) {
			// Columns with a null name get no entry, and a later duplicate name does not replace
			// the first.
			if (columns[i].getName() != null && index.indexOf(columns[i].getName()) < 0) {
				index.put(columns[i].getName(), i);
			}
		}
		return index;
	}

	protected static final Column[] toColumns(Object[] arr, String encoding) {

		// Converts each element with toColumn, keeping the order; arr must not be null.
		Column[] result = new Column[arr.length];
		for (int i = 0; i < arr.length; i++) {
			result[i] = toColumn(arr[i], encoding);
		}
		return result;
	}

	/**
	 * Builds column metadata for a column, a reference or a constant value. An existing Column
	 * is returned as is.
	 */
	public static final Column toColumn(Object value, String encoding) {

		Column result;
		Object binding = null;

		if (value instanceof Column)
			result = (Column) value;
		else if (value instanceof Column) {
			Column col = (Column) value;
			result = new Column(null, 0, col.getLabel(), col.getType(), col.getNullable(), col.getDisplaySize(),
					col.getPrecision(), col.getScale(), encoding);
			col.release();
		}
		else if (value instanceof ValueRef) {
			ValueRef ref = (ValueRef) value;

			// A reference is described by its current value or, when that is null, by what resolve
			// returns; a failed resolve is ignored and leaves it null.
			Object value2 = ref.getValue();
			if (value2 == null) {

				try {
					value2 = ref.resolve(96, encoding);
				}
				catch (SQLException e) {
				}
			}

			// Recursion describes the resolved value; a null value becomes a nullable column
			// labeled null.
			result = toColumn(value2, encoding);

			if (value2 == null) {

				// An unresolved reference is typed VARCHAR of length 16.
				result.setType(Types.VARCHAR);
				result.setLength(16);
			}

			if (ref.getAlias() != null) {

				// The column is copied before aliasing so a shared Column is not renamed, and
				// the aliased copy is hidden.
				if (result instanceof ResultValue)
					result = (ResultValue) ((ResultValue) result).clone();
				else
				{
					Column newCol = new Column();
					newCol.assign(result);
					result = newCol;
				}

				if (!result.isHidden()) result.setHidden(true);

				result.setLabel(ref.getAlias());
			}
			else if (ref.getValue() == null) {

				// With no alias, a reference without a current value is labeled with its own name
				// instead of the text null.
				result.setLabel(ref.getName());
			}
		}
		else {

			int constType = TypeUtil.typeOf(value);

			// internal type code without a JDBC counterpart
			if (constType == -80298029) constType = Types.OTHER;

			int size, precision, scale;
			switch (constType) {
				case Types.DECIMAL:
				case Types.NUMERIC:
					// DECIMAL and NUMERIC start with size and precision 16 and scale 4, which the
					// IndexPlan or aggregate cases below may replace.
					size = precision = 16;
					scale = 4;
					break;
				default:
					try {
						// Fixed-length types use their fixed size; others measure the value, and a
						// failed measurement falls back to 32. Precision follows size and scale is
						// 0.
						size = Operators.fixedLength(constType);
						if (size <= 0) {
							size = Operators.valueLength(value, constType, 96, encoding);
						}
					}
					catch (SQLException e) {
						size = 32;
					}
					precision = size;
					scale = 0;
			}

			if (value instanceof com.valsalia.country.Expression) {

				com.valsalia.country.Expression sql = (com.valsalia.country.Expression) value;
				// A RowData wrapping an expression is described by the expression it wraps.
				if (sql instanceof RowData && ((RowData) sql).getSource() instanceof com.valsalia.country.Expression) {
					sql = (com.valsalia.country.Expression) ((RowData) sql).getSource();
				}

				if (sql instanceof IndexPlan) {
					IndexPlan range = (IndexPlan) sql;
					// For a decimal IndexPlan of the same type, each item is described, and among
					// decimal items at least as wide as the current size the largest size,
					// precision and scale are taken separately. Example: items sized 18/18/8 and
					// 20/20/2 (size, precision, scale) give size 20, precision 20 and scale 8.
					if (range.getType() == constType && (constType == Types.DECIMAL || constType == Types.NUMERIC)) {

						Object[] arr2 = range.getItems();
						if (arr2 != null && arr2.length > 0) {

							int size2 = -1, precision2 = -1, scale2 = -1;
							Column col2;
							for (int i = 0; i < arr2.length; i++) {

								col2 = toColumn(arr2[i], encoding);
								if ((col2.getType() == Types.DECIMAL || col2.getType() == Types.NUMERIC) && col2.getDisplaySize() >= size) {

									if (col2.getType() == constType || (constType == Types.NUMERIC && col2.getType() == Types.DECIMAL)
											|| (constType == Types.DECIMAL && col2.getType() == Types.NUMERIC)) {
										if (col2.getDisplaySize() > size2) size2 = col2.getDisplaySize();
										if (col2.getPrecision() > precision2) precision2 = col2.getPrecision();
										if (col2.getScale() > scale2) scale2 = col2.getScale();
									}
								}
							}

							// The widened values are kept only if precision exceeds scale; with no
							// matching items all stay -1 and the defaults remain.
							if (precision2 > scale2) {

								if (size2 > 0) size = size2;
								precision = precision2;
								scale = scale2;
							}
						}
					}
				}
				else if (sql instanceof AggregateFunction) {

					AggregateFunction fun = (AggregateFunction) sql;
					// A decimal aggregate takes size, precision and scale from its current value's
					// column when that is decimal and no narrower than the default.
					if (fun.getJdbcType() == constType && (constType == Types.DECIMAL || constType == Types.NUMERIC)) {

						Column col2 = toColumn(fun.getValue(), encoding);
						if ((col2.getType() == Types.DECIMAL || col2.getType() == Types.NUMERIC) && col2.getDisplaySize() >= size) {
							if (col2.getType() == constType || (constType == Types.NUMERIC && col2.getType() == Types.DECIMAL)
									|| (constType == Types.DECIMAL && col2.getType() == Types.NUMERIC)) {

								size = col2.getDisplaySize();
								precision = col2.getPrecision();
								scale = col2.getScale();
							}
						}
					}
				}
			}
			else if (value instanceof BigDecimal) {
				// A BigDecimal keeps its own scale while size and precision stay at the defaults.
				scale = ((BigDecimal) value).scale();
			}

			// Null constants are nullable (1) and labeled null; other constants are non-null (0)
			// and labeled by their text.
			if (value == null) {
				result = new Column(null, 0, "null", constType, 1, size, precision, scale, encoding);
			}
			else
			{
				result = new Column(null, 0, value.toString(), constType, 0, size, precision, scale, encoding);
				String typeName = result.getClassName();
				// The class name falls back to the value's Java class when the Column gives none.
				if (typeName == null || typeName.length() == 0) result.setClassName(value.getClass().getName());
				if (value instanceof com.valsalia.country.Expression) {
					com.valsalia.country.Expression expression = (com.valsalia.country.Expression) value;
					// Expression constants become ResultValues that evaluate the expression for
					// each value while carrying the metadata built above.
					result = new ResultValue(expression::evaluate, result, encoding);
				}

				result.setBinding(binding);
			}
		}

		return result;
	}
}
