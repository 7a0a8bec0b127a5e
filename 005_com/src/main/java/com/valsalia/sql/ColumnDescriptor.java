/*
 * Builds and carries column metadata for tables and query results. It extends ColumnInfo with a
 * CellSource delegate that supplies cell values by row id. Constructors either wrap a RowReader in
 * a ValueAccessor or take a given CellSource, and getValue forwards to that delegate. Static
 * builders turn JDBC ResultSetMetaData, or arbitrary objects (ColumnInfo, DbValue, ColumnRef2,
 * expressions, plain values), into ColumnInfo arrays, estimating display size, precision and scale
 * where the source gives none. toColumn recurses through aliases, function arguments and aggregate
 * arguments to borrow sizes from the columns underneath.
 */
package com.valsalia.sql;

import com.dorlafen.global.QualifiedName;
import com.dorlafen.global.SqlErrors;
import com.dorlafen.resultset.CellSource;
import com.dorlafen.resultset.TableSource;
import com.dorlafen.sql.ColumnInfo;
import com.dorlafen.sql.DbValue;
import com.dorlafen.sql.SqlValues;
import com.valsalia.value.Aggregate;
import com.valsalia.value.ColumnRef2;
import com.valsalia.value.ExpressionOps;
import com.valsalia.value.FunctionCall;
import java.math.BigDecimal;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;

// 字段描述
/**
 * 存放表或查询中的字段的元数据
 */

public class ColumnDescriptor extends ColumnInfo implements TableSource {
	// 字符等变长类型列的默认显示尺寸
	public static final int MAX_DISPLAY_SIZE = 255;

	// 真正的值对象
	private transient CellSource delegate = null;

	/**
	 * 构造函数
	 */
	public ColumnDescriptor(RowReader cn, QualifiedName qualifiedName, int index, String label, int sqlType, int precision, int nullable, int scale, int displaySize,
			String typeDescription) {
		super(qualifiedName, index, label, sqlType, precision, nullable, scale, displaySize, typeDescription);
		// Binding a ValueAccessor to the reader lets getConnection recover the RowReader later;
		// descriptors built from a bare CellSource return null there instead.
		delegate = new ValueAccessor(cn, this);
	}

	/**
	 * 构造函数
	 */
	public ColumnDescriptor(RowReader cn, QualifiedName p, int index, String label, DbValue v, String clazzName) {
		super(p, index, label, v);
		// The class name passed in is stored as the catalog name.
		setCatalogName(clazzName);
		delegate = new ValueAccessor(cn, this);
	}

	/**
	 * 意义就是明确知道该列值来自于哪个表示
	 * 
	 * @param d CellSource
	 * @param column DbValue
	 * @param tableName 对应JDBC中getTableName()
	 */
	public ColumnDescriptor(CellSource d, DbValue column, String tableName) {
		// The column value's own string becomes the label, with no qualified name and index 0.
		super(null, 0, column.getString(), column);
		setCatalogName(tableName);
		this.delegate = d;
	}

	public void copyFrom(DbValue source) {
		super.copyFrom(source);
		if (source instanceof ColumnDescriptor) {
			// The delegate is shared, not copied, so the copy reads values from the same source; a
			// plain DbValue source leaves this descriptor's delegate in place.
			delegate = ( (ColumnDescriptor) source).delegate;
		}
	}

	public String toString() {
		return toDisplayName();
	}

	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		} else if ( (obj instanceof ColumnDescriptor) || (obj instanceof ColumnRef2)) {
			// Against another descriptor or a ColumnRef2, equality compares the text each writes
			// through appendTo, so two objects rendering the same reference match.
			return appendTo(new StringBuffer()).toString().equals(
					( (TableSource) obj).appendTo(new StringBuffer()).toString());
		} else if (obj instanceof String) {
			// A String matches case-insensitively against getString().
			return getString().equalsIgnoreCase(obj.toString()); // 相同
		}
		return false;
	}

	public int resolve(int displaySize, int unused) throws java.sql.SQLException {
		// ExpressionOps.displaySize gets the first say, using the requested size and the type code
		// from count(); a positive result is returned as is, and the second parameter is never
		// read.
		displaySize = ExpressionOps.displaySize(displaySize, count());
		if (displaySize > 0) {
			return displaySize;
		}

		// The listed long and large-object type codes use the column size, falling back to
		// MAX_DISPLAY_SIZE (255) when it is zero or negative; every other type returns its
		// precision.
		switch (count()) {
		case -4: // LONGVARBINARY
		case -1: // LONGVARCHAR
		case 1113:
		case 1114:
		case 2000: // JAVA_OBJECT
		case 2004: // BLOB
		case 2005: // CLOB
		case 2009: // SQLXML
			displaySize = getColumnSize();
			return displaySize <= 0 ? MAX_DISPLAY_SIZE : displaySize;
		default:
			displaySize = getPrecision();
			return displaySize;
		}
	}

	protected RowReader getConnection() {
		return delegate instanceof ValueAccessor ? ( (ValueAccessor) delegate).owner : null;
	}

	/**
	 * 获得织列的值
	 */
	public Object getValue(int rowId, String suggestedClass) throws SQLException {
		// If the delegate is null the NullPointerException yields null; one thrown from inside an
		// existing delegate is wrapped into an SQLException through SqlErrors.
		try {
			return delegate.getValue(rowId, suggestedClass);
		} catch(NullPointerException e) {
			if(delegate==null) return null;
			throw SqlErrors.createSqlExceptionFromCause(e, 393216);
		}
	}

	/**
	 * 根据结果集元数据生成字段
	 * 
	 * @param rsmd
	 *            ResultSetMetaData
	 * @return ColumnInfo[]
	 */
	protected final static ColumnInfo[] buildColumns(QualifiedName p, ResultSetMetaData rsmd, String tableName) throws SQLException {
		// JDBC columns are numbered from 1 while the array is 0-based, so column i lands in slot i
		// - 1 and gets index i - 1.
		ColumnInfo[] columns = new ColumnInfo[rsmd.getColumnCount()];
		int ct, displaySize, precision, scale;
		for (int i = 1; i <= columns.length; i++) {
			ct = rsmd.getColumnType(i);
			displaySize = rsmd.getColumnDisplaySize(i);
			precision = rsmd.getPrecision(i);
			scale = rsmd.getScale(i);
			// Display sizes of 65536 or more are replaced. INTEGER becomes 4 and DOUBLE 8 (SIZE /
			// 8). A VARCHAR named TEXT becomes LONGVARCHAR with size 0, and one named VARCHAR...
			// takes its precision. Any other VARCHAR name keeps the large size, and other types
			// take their precision.
			if (displaySize >= 65536) {
				switch(ct) {
				case java.sql.Types.INTEGER:
					displaySize = Integer.SIZE / 8;
					break;
				case java.sql.Types.DOUBLE:
					displaySize = Double.SIZE / 8;
					break;
				case java.sql.Types.VARCHAR: {
					String typeName = rsmd.getColumnTypeName(i);
					// The break inside this branch leaves the switch, so a TEXT column never
					// reaches the VARCHAR prefix check.
					if (typeName.equalsIgnoreCase("TEXT")) {
						ct = java.sql.Types.LONGVARCHAR;
						displaySize = 0;
						break;
					}
					if (typeName.toUpperCase().startsWith("VARCHAR")) {
						ct = java.sql.Types.VARCHAR;
						displaySize = precision;
					}
					break;
				}
				default:
					displaySize = precision;
					break;
				}
			}
			columns[i - 1] = new com.dorlafen.sql.ColumnInfo(p,
															i - 1,
															rsmd.getColumnLabel(i),
															ct,
															rsmd.isNullable(i),
															displaySize,
															precision,
															scale,
															tableName);
		}
		return columns;
	}

	/**
	 * 将对象数组逐个转成字段
	 * 
	 * @param cs
	 *            Object[]
	 * @return ColumnInfo[]
	 * @throws SQLException
	 */
	protected final static ColumnInfo[] buildColumnArray(Object[] cs, String tableName) throws SQLException {
		// Each element is converted independently by toColumn; a null element becomes a nullable
		// column labelled "null".
		ColumnInfo[] r = new ColumnInfo[cs.length];
		for (int i = 0; i < cs.length; i++) {
			r[i] = toColumn(cs[i], tableName);
		}
		return r;
	}

	/**
	 * 转成字段
	 * 
	 * @param v
	 *            对象
	 * @return ColumnInfo
	 */
	public final static ColumnInfo toColumn(Object v, String tableName) {
		ColumnInfo column;
		// An existing ColumnInfo is returned as the same instance, not a copy.
		if (v instanceof com.dorlafen.sql.ColumnInfo) {
			column = ( (com.dorlafen.sql.ColumnInfo) v);
		} else if (v instanceof DbValue) {
			DbValue dbv = (DbValue) v;
			column = new com.dorlafen.sql.ColumnInfo(null,
													0,
													dbv.asString(tableName),
													dbv.count(),
													dbv.getNullability(),
													dbv.getPrecision(),
													dbv.getScale(),
													dbv.getRadix(),
													tableName);
			dbv.getObject();
		} else if (v instanceof ColumnRef2) {
			ColumnRef2 ref = (ColumnRef2) v;
			// The referenced value is converted first. Because toColumn can hand back a shared
			// instance, an alias forces a clone or a fresh ColumnInfo copy before relabelling, and
			// the aliased flag is cleared so the alias is applied only once.
			column = toColumn(ref.getValue(), tableName);
			if (ref.getAlias() != null) {
				if (column instanceof ColumnDescriptor) {
					column = (ColumnDescriptor) ( (ColumnDescriptor) column).clone();
				} else {
					ColumnInfo newColumn = new ColumnInfo();
					newColumn.copyFrom(column);
					column = newColumn;
				}
				if (column.isAliased()) {
					column.setAliased(false); // alias only use once
				}
				column.setColumnLabel(ref.getAlias());
			} else if (ref.getValue() == null) { // 表达式（如：count(*))
				// With no alias and no value, the reference is an expression such as count(*), and
				// its name becomes the label.
				column.setColumnLabel(ref.getName());
			}
		} else {
			int ct = SqlValues.getSqlType(v);
			int displaySize = 0, precision = 0, scale = 0;
			if (ct == -80298029) {
				ct = 1111; // OTHER
			}

			// NUMERIC and DECIMAL get display size 16, precision 16 and scale 4. Other types take
			// the type's fixed length, or else a length measured from the value with 96 passed in,
			// or 32 if either lookup throws; precision then equals that size and scale is 0.
			switch(ct) {
			case java.sql.Types.NUMERIC:
			case java.sql.Types.DECIMAL:
				displaySize = 16;
				precision = 16;
				scale = 4;
				break;
			default:
				try {
					displaySize = ExpressionOps.fixedLength(ct); // 固定长度
					if (displaySize <= 0) {
						displaySize = ExpressionOps.valueLength(v, ct, 96);
					}
				} catch(SQLException ex) {
					displaySize = 32;
				}
				precision = displaySize;
				scale = 0;
				break;
			}

			// 需对某些特殊处理
			// 比如: 数值计算, 累计值的大小要大于运算.
			// 字段的大小应设置足够大, 这样才能达到精度.
			if (v instanceof TableSource) {
				TableSource ts = (TableSource) v;
				// 取被包装的目标
				if (ts instanceof LazyCell && ( (LazyCell) ts).getTarget() instanceof TableSource) {
					ts = (TableSource) ( (LazyCell) ts).getTarget();
				}
				if (ts instanceof FunctionCall) {
					FunctionCall fc = (FunctionCall) ts;
					if (fc.count() == ct) {
						Object[] a = fc.getArguments();
						if (a != null && a.length > 0) {
							// Starting at -1, d1, d2 and d3 keep the largest precision, scale and
							// radix among arguments of the result type, with NUMERIC and DECIMAL
							// counted as one type; for example, arguments with precisions 10 and
							// 12 give d1 = 12.
							int d1 = -1, d2 = -1, d3 = -1;
							for (int i = 0; i < a.length; i++) {
								ColumnInfo c = toColumn(a[i], tableName);
								if (c.count() == ct ||
									(ct == java.sql.Types.NUMERIC && c.count() == java.sql.Types.DECIMAL) ||
									(ct == java.sql.Types.DECIMAL && c.count() == java.sql.Types.NUMERIC)) {
									d1 = c.getPrecision() > d1 ? c.getPrecision() : d1;
									d2 = c.getScale() > d2 ? c.getScale() : d2;
									d3 = c.getRadix() > d3 ? c.getRadix() : d3;
								}
							}
							// The collected values replace the defaults only when d2 exceeds d3,
							// and d1 replaces the display size only when it is positive.
							if (d2>d3) {
								displaySize = d1 > 0 ? d1 : displaySize;
								precision = d2;
								scale = d3;
							}
						}
					}
				} else if (ts instanceof Aggregate) { // 聚合函数
					Aggregate a = (Aggregate) ts;
					if (a.count() == ct) {
						// The aggregate's single argument is converted, and its sizes are used
						// only when its type matches the result type, again treating NUMERIC and
						// DECIMAL alike.
						ColumnInfo c = toColumn(a.getArgument(), tableName);
						if (c.count() == ct ||
							(ct == java.sql.Types.NUMERIC && c.count() == java.sql.Types.DECIMAL) ||
							(ct == java.sql.Types.DECIMAL && c.count() == java.sql.Types.NUMERIC)) {
							displaySize = c.getPrecision();
							precision = c.getScale();
							scale = c.getRadix();
						}
					}
				}
			} else if (v instanceof BigDecimal) {
				// A BigDecimal contributes its own scale; for example, 1.25 gives scale 2.
				scale = ( (BigDecimal) v).scale(); // 场景: CASE ... THEN ... ELSE ... END
			}

			if (v == null) {
				// A null value becomes a nullable column labelled "null".
				column = new com.dorlafen.sql.ColumnInfo(null,
														0,
														"null",
														ct,
														ResultSetMetaData.columnNullable,
														displaySize,
														precision,
														scale,
														tableName);
			} else {
				// A non-null value is labelled by its toString and marked as having no nulls.
				column = new com.dorlafen.sql.ColumnInfo(null,
														0,
														v.toString(),
														ct,
														ResultSetMetaData.columnNoNulls,
														displaySize,
														precision,
														scale,
														tableName);
				String type = column.getTypeDescription();
				// A missing or empty type description is filled with the value's class name.
				if (type == null || type.length() == 0) {
					column.setTypeDescription(v.getClass().getName());
				}
				if (v instanceof TableSource) {
					// For an expression, the expression itself becomes the delegate, so reading
					// the column evaluates it.
					column = new ColumnDescriptor( (TableSource) v, column, tableName);
				}
				column.setObject(null);
			}
		}
		return column;
	}

}
