/*
 * A column descriptor that is also an Expression: evaluating it asks the owning ValueReader for
 * the value at a row id. Equality compares how two expressions render as text. The static helpers
 * turn JDBC result-set metadata, column bases, column references and arbitrary expressions or
 * literals into QualifiedName descriptors, deriving type, display size, size and scale when the
 * input carries none.
 */
package com.valsalia.sql;

import com.valsalia.cache.AggregateFunction;
import com.valsalia.cache.ColumnRef;
import com.valsalia.cache.Expression;
import com.valsalia.cache.ExprOperators;
import com.valsalia.cache.FunctionCall;
import com.valsalia.global.SQLState;
import com.valsalia.sql.common.ColumnBase;
import com.valsalia.sql.common.QualifiedName;
import com.valsalia.sql.common.TableInfo;

import java.math.BigDecimal;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;

public class Row extends QualifiedName
implements
Expression
{
	/**
	 * Source of values for evaluate; when null, evaluate yields null. Not serialized.
	 */
	protected transient ValueReader owner = null;
	/**
	 * Written by setDefaultValue and returned by getRemarks; both use this one field.
	 */
	private String defaultValue;

	public Row(TableInfo source, int streamId, String name,
			int sqlType, int nullable, int displaySize, int dataSize,
			int scale, String databasePath) {
		super(source, streamId, name, sqlType, nullable, displaySize, dataSize,
				scale, databasePath);
	}

	public Row(ValueReader owner, TableInfo source,
			int streamId, String name, ColumnBase col) {
		super(source, streamId, name, col);
		this.owner = owner;
	}

	protected Row() {
		super();
	}

	/**
	 * Goes through copyFrom so owner and defaultValue travel with the inherited fields.
	 */
	protected Object clone() {
		Row retval = new Row();
		retval.copyFrom(this);
		return retval;
	}

	public void copyFrom(Row src) {
		super.copyFrom(src);
		owner = src.owner;
		defaultValue = src.defaultValue;
	}

	public void setDefaultValue(String defaultValue) {
		this.defaultValue = defaultValue;
	}

	/** The column's remark (a DBF column: its long name from the database container). */
	public String getRemarks() {
		return defaultValue;
	}


	/**
	 * Equal when appendTo renders both to the same text, so a Row can equal a ColumnRef that
	 * prints the same.
	 */
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj instanceof Row || obj instanceof ColumnRef) {
			return appendTo(new StringBuffer()).toString().equals(((Expression) obj).appendTo(
					new StringBuffer()).toString());
		}
		return false;
	}

	/**
	 * Fixed byte width of the SQL type when it has one, else the display size; budget is not used.
	 */
	public int byteLength(int budget) throws SQLException {
		int fixedLen = ExprOperators.fixedSize(getType());
		return (fixedLen > 0) ? fixedLen : getDisplaySize();
	}

	public int getSqlType() {
		return getType();
	}

	/**
	 * A NullPointerException with a null owner yields null; one raised while an owner is present
	 * is wrapped in an SQLException.
	 */
	public Object evaluate(int rowid, String databasePath) throws SQLException {
		try {
			return this.owner.readValue(this, rowid, databasePath);
		} catch (NullPointerException e) {
			if (owner == null) {
				return null;
			}
			throw SQLState.SQLException(null, e, 393216);
		}
	}

	/**
	 * JDBC column i (1-based) becomes stream id i - 1, named by its label, with precision as its
	 * size.
	 */
	protected static final QualifiedName[] fromMetaData(TableInfo source,
			ResultSetMetaData meta, String databasePath) throws SQLException {
		QualifiedName[] columns = new QualifiedName[meta.getColumnCount()];
		for (int i = 1; i <= columns.length; i++) {
			columns[i - 1] = new QualifiedName(source, i - 1, meta
					.getColumnLabel(i), meta.getColumnType(i), meta
					.isNullable(i), meta.getColumnDisplaySize(i), meta
					.getPrecision(i), meta.getScale(i), databasePath);
		}
		return columns;
	}

	protected static final QualifiedName[] toColumns(Object[] args,
			String databasePath) {
		QualifiedName[] cols = new QualifiedName[args.length];
		for (int i = 0; i < args.length; i++) {
			cols[i] = toColumn(args[i], databasePath);
		}
		return cols;
	}

	/**
	 * A QualifiedName is returned as the same instance; a ColumnRef is resolved through its
	 * expression and copied before renaming, so the resolved descriptor keeps its name.
	 */
	public static final QualifiedName toColumn(Object arg,
			String databasePath) {
		QualifiedName column = null;
		if (arg instanceof QualifiedName) {
			column = (QualifiedName) arg;
		} else if (arg instanceof ColumnBase) {
			ColumnBase base = (ColumnBase) arg;
			column = new QualifiedName(null, 0, base
					.resolveTypeName(databasePath), base.getType(), base
					.getNullable(), base.getDefaultDisplaySize(), base
					.getSize(), base.getScale(), databasePath);
		} else if (arg instanceof ColumnRef) {
			ColumnRef colRef = (ColumnRef) arg;
			column = toColumn(colRef.getExpression(), databasePath);
			if (colRef.getAlias() != null) {
				QualifiedName alias = new QualifiedName();
				alias.copyFrom(column);
				(column = alias).setName(colRef.getAlias());
			}
		} else {
			// When sqlTypeOf returns -80298029 the column is typed Types.OTHER.
			int resultType = ExprOperators.sqlTypeOf(arg);
			if (resultType == -80298029) {
				resultType = Types.OTHER;
			}
			int displaySize;
			int size;
			int scale;
			// NUMERIC and DECIMAL default to display size and size 16 with scale 4; other types
			// use their fixed width, else the value's own size, else 16 if sizing throws.
			switch (resultType) {
			case Types.NUMERIC:
			case Types.DECIMAL:
				displaySize = 16;
				size = 16;
				scale = 4;
				break;
			default:
				try {
					displaySize = ExprOperators.fixedSize(resultType);
					if (displaySize <= 0) {
						displaySize = ExprOperators.valueSize(arg, 0);
					}
				} catch (SQLException e) {
					displaySize = 16;
				}
				size = displaySize;
				scale = 0;
				break;
			}
			if (arg instanceof Expression) {
				// For a function of the computed type, takes the largest display size, size and
				// scale among arguments of that type, with NUMERIC and DECIMAL counted as one;
				// e.g. DECIMAL arguments of size 10 scale 2 and size 12 scale 4 give size 12,
				// scale 4. These replace the defaults only when maxSize exceeds maxScale, so with
				// no matching argument (all -1) the defaults stay.
				if (arg instanceof FunctionCall) {
					FunctionCall function = (FunctionCall) arg;
					if (function.getSqlType() == resultType) {
						Object[] args = function.getArgs();
						if (args != null && args.length > 0) {
							int maxPrecision = -1;
							int maxScale = -1;
							int maxSize = -1;
							for (int j = 0; j < args.length; j++) {
								QualifiedName col = toColumn(args[j],
										databasePath);
								if (col.getType() == resultType
										|| (resultType == Types.NUMERIC && col
												.getType() == Types.DECIMAL)
										|| (resultType == Types.DECIMAL && col
												.getType() == Types.NUMERIC)) {
									if (col.getDisplaySize() > maxPrecision) {
										maxPrecision = col.getDisplaySize();
									}
									if (col.getSize() > maxSize) {
										maxSize = col.getSize();
									}
									if (col.getScale() > maxScale) {
										maxScale = col.getScale();
									}
								}
							}
							if (maxSize > maxScale) {
								if (maxPrecision > 0) {
									displaySize = maxPrecision;
								}
								size = maxSize;
								scale = maxScale;
							}
						}
					}
				} else if (arg instanceof AggregateFunction) {
					AggregateFunction aggregate = (AggregateFunction) arg;
					if (aggregate.getSqlType() == resultType) {
						QualifiedName col = toColumn(aggregate.getArgument(),
								databasePath);
						if (col.getType() == resultType
								|| (resultType == Types.NUMERIC && col
										.getType() == Types.DECIMAL)
								|| (resultType == Types.DECIMAL && col
										.getType() == Types.NUMERIC)) {
							displaySize = col.getDisplaySize();
							size = col.getSize();
							scale = col.getScale();
						}
					}
				}
			} else if (arg instanceof BigDecimal) {
				scale = ((BigDecimal) arg).scale();
			}
			// A null literal becomes a nullable column named "null"; other values are
			// non-nullable, named by toString(), with the class name as type name when none
			// resolves.
			if (arg == null) {
				column = new QualifiedName(null, 0, "null", resultType,
						ResultSetMetaData.columnNullable, displaySize, size,
						scale, databasePath);
			} else {
				column = new QualifiedName(null, 0, arg.toString(),
						resultType, ResultSetMetaData.columnNoNulls,
						displaySize, size, scale, databasePath);
				String typeName = column.getFullName();
				if (typeName == null || typeName.length() == 0) {
					column.setFullNameCache(arg.getClass().getName());
				}
			}
		}
		return column;
	}

}
