/*
 * Represents a condition node on top of OperationNode, adding a kind and the column it applies to.
 * Static helpers turn a node into SQL-like text and compare raw key bytes against sorted limit
 * arrays. The compare helpers return small bit codes, and matchRowRange reads bit 0x1 as a match
 * and bit 0x2 as a reason to stop scanning columns. adjustPrecision rewrites a node's operator and
 * right operand in place for scaled decimal columns.
 */
package com.valsalia.sql;

import java.math.BigDecimal;
import java.sql.SQLException;

import com.dorlafen.global.ArrayUtil;
import com.dorlafen.global.Equality;
import com.dorlafen.table.ParseHandler;
import com.dorlafen.sql.ColumnInfo;
import com.valsalia.expression.ColumnReference;
import com.valsalia.expression.OperationNode;
import com.valsalia.aggregate.Operators;

public class SqlExpression extends OperationNode
{
	public static final int KIND_NONE = 0;
	public static final int KIND_SINGLE = 1;
	public static final int KIND_MULTI = 2;
	public static final int KIND_NOT_IN = 3;
	public static final int KIND_RANGE = 4;
	/**
	 * Selects the evaluate and toSqlString branch; KIND_NONE and any unlisted value fall back to
	 * OperationNode evaluation or to the operator switch.
	 */
	public int kind;

	public int position=0;
	public boolean done;
	public String column;
	transient String alias;
	public int typeCode = 84;
	/**
	 * When nonzero, toSqlString writes this as a character followed by '&' before everything else.
	 */
	public int prefix;
	public static final int MODE_NONE = 0;
	public static final int MODE_ONE = 1;
	public static final int MODE_THREE = 3;
	public static final int MODE_FOUR = 4;
	public static final int FLAG_NOT = 1;
	public static final int FLAG_OR = 2;
	public static final int FLAG_ANY = 4;
	public static final int FLAG_ALL = 8;

	@Override
	public Object evaluate(int row, String columnName) throws SQLException {
		// SINGLE, MULTI and NOT_IN expect leftOperand to be an Object[] and act as an AND. Each
		// element is evaluated for the row, and the first one Equality does not call true gives
		// FALSE, so an empty array gives TRUE.
		switch (kind) {
			case KIND_SINGLE:
			case KIND_MULTI:
			case KIND_NOT_IN: {
				Object[] values = (Object[]) (Object[]) leftOperand;
				for (int index = 0; index < values.length; ++index) {
					if (!Equality.isTrue(Operators.evaluateOperand(values[index], row, columnName), columnName))
						return Boolean.FALSE;
				}

				return Boolean.TRUE;
			}

			case KIND_RANGE: {
				// KIND_RANGE turns the result of the single left operand into a Boolean through
				// Equality.
				return Equality.toBoolean(Operators.evaluateOperand(leftOperand, row, columnName), columnName);
			}

		}
		return super.evaluate(row, columnName);
}

	public SqlExpression(int kind, int operator, Object left, Object right,
			String column, String alias, int flags) {
		super(operator, left, right);
		this.kind = kind;
		this.column = column;
		this.alias = alias;
		this.done = false;

	}

	/**
	 * Text is the optional prefix and '&', then the operator as a char, the column, '&' and the
	 * parameter. For example, NOT_IN with prefix p gives p&<op><column>&<param>. KIND_RANGE and
	 * operator 1093 leave out the '&' and parameter, and operator 1071 is written whole by
	 * Operators.appendNode.
	 */
	public static String toSqlString(SqlExpression e, Object param) {
		StringBuffer buf = new StringBuffer(64);
		if( e.prefix != 0 )
		{
			buf.append((char)e.prefix);
			buf.append('&');
		}
		{
		switch(e.kind)
		{
		case SqlExpression.KIND_SINGLE:
		case SqlExpression.KIND_MULTI:
		{
			// With an SqlAppendable right operand the operator char is skipped and param appends
			// its own text after the column; param is cast, so it must be SqlAppendable too.
			if(e.rightOperand instanceof SqlAppendable)
			{
				buf.append(e.column);
				((SqlAppendable)param).appendTo(buf);
				break;
			}
			buf.append((char)e.operator);
			Operators.appendString(buf,e.column);
			buf.append('&');
			Operators.appendValue(buf, param);
			break;
		}
		case SqlExpression.KIND_NOT_IN:
		{
			buf.append((char)e.operator);
			buf.append(e.column);
			buf.append('&');
			Operators.appendValue(buf, param);
			break;
		}
		case SqlExpression.KIND_RANGE:
		{
			buf.append((char)e.operator);
			buf.append(e.column);
			break;
		}
		default:
			{
				switch (e.operator) {
					case 1071: {
						Operators.appendNode(buf, e);
						break;
					}

					case 1093: {
						buf.append((char) e.operator);
						Operators.appendString(buf, e.column);
						break;
					}

					default: {
						buf.append((char) e.operator);
						Operators.appendString(buf, e.column);
						buf.append('&');
						Operators.appendValue(buf, param);
						break;
					}
				}
			}
		}
		}
		return buf.toString();

	}

	/**
	 * Maps a comparison value to a bit code for the operator. For example, 1033 gives 1 for a
	 * positive value, 9 (bits 1 and 8) for zero and 4 for a negative one, and any unlisted
	 * operator gives 0.
	 */
	public static final int compareCode(int value, int operator) {
		switch (operator) {
			case 1031: {
				return (value > 0) ? 1 : 4;
			}

			case 1032: {
				return (value < 0) ? 1 : 2;
			}

			case 1033: {
				if (value > 0) {
					return 1;
				} else if (value == 0) {
					return 9;
				} else {
					return 4;
				}
			}

			case 1034: {
				if (value < 0) {
					return 1;
				} else if (value == 0) {
					return 9;
				} else {
					return 2;
				}
			}

			case 1035: {
				return (value != 0) ? 1 : 0;
			}

			case 1036:
			case 1082: {
				if (value == 0) {
					return 1;
				} else if (value > 0) {
					return 2;
				} else {
					return 4;
				}
			}

			case 1037: {
				// Integer.MAX_VALUE counts as equality here, as it does for operator 1071 in
				// compareRecursive.
				if (value == 0 || value == 2147483647) {
					return 1;
				} else if (value > 0) {
					return 2;
				} else {
					return 4;
				}
			}

		}
		return 0;
	}

	/**
	 * Same cases as compareCode with codes 2 and 4 swapped, used for columns flagged as reversed;
	 * 0, 1 and 9 are unchanged.
	 */
	public static final int reverseCompareCode(int value, int operator) {
		switch (operator) {
			case 1031: {
				return (value > 0) ? 1 : 2;
			}

			case 1032: {
				return (value < 0) ? 1 : 4;
			}

			case 1033: {
				if (value > 0) {
					return 1;
				} else if (value == 0) {
					return 9;
				} else {
					return 2;
				}
			}

			case 1034: {
				if (value < 0) {
					return 1;
				} else if (value == 0) {
					return 9;
				} else {
					return 4;
				}
			}

			case 1035: {
				return (value != 0) ? 1 : 0;
			}

			case 1036:
			case 1082: {
				if (value == 0) {
					return 1;
				} else if (value > 0) {
					return 4;
				} else {
					return 2;
				}
			}

			case 1037: {
				if (value == 0 || value == 2147483647) {
					return 1;
				} else if (value > 0) {
					return 4;
				} else {
					return 2;
				}
			}

		}
		return 0;
	}

	// Builds "0.0...0<divisor>" with the divisor at the given decimal place.
	private static BigDecimal makeFraction(int divisor, int decimals) {
		// With decimals 3 the loop adds two zeros, giving 0.005; decimals 0 and 1 both give 0.5.
		StringBuffer buf = new StringBuffer(decimals + 2);
		buf.append('0');
		buf.append('.');
		for (int index = 1; index < decimals; ++index)
			buf.append('0');
		buf.append(divisor + "");
		return new BigDecimal(buf.toString());
	}

	/**
	 * Acts only when the left operand is a ColumnReference whose ColumnInfo has type 8 and a
	 * positive scale; otherwise v comes back unchanged.
	 */
	protected final static Object adjustPrecision(SqlExpression e, Object v,
			int Ri, String name) throws SQLException {
		ColumnInfo desc = null;
		if ((e.leftOperand instanceof ColumnReference)
				&& (((ColumnReference) e.leftOperand).getColumnInfo() instanceof ColumnInfo))
			desc = (ColumnInfo) ((ColumnReference) e.leftOperand).getColumnInfo();
		// do/while(false) lets break jump straight to the return.
		do {
			if (!(desc instanceof ColumnInfo) || desc.getType() != 8
					|| desc.getScale() <= 0) {
				break;
			}

			// 1033 becomes 1031 and 1034 becomes 1032, with v shifted by the fraction through 1052
			// or 1051. 1036, 1037 and 1082 become 1078 with a two-element bound array. For scale 2
			// the fraction is 0.05. None of the new operators is handled here, so a second call on
			// the same node changes nothing.
			switch (e.operator) {
				case 1033: {
					BigDecimal half = makeFraction(5, desc.getScale());
					v = Operators.calculate(1052, v, half, Ri, name);
					e.operator = 1031;
					// A ParseHandler right operand is replaced by an OperationNode that shifts
					// the parameter itself, not by the bare value.
					if (e.rightOperand instanceof ParseHandler) {
						e.rightOperand = new OperationNode(1052, e.rightOperand, half);
					} else
						e.rightOperand = v;
					break;
				}

				case 1034: {
					BigDecimal half = makeFraction(5, desc.getScale());
					v = Operators.calculate(1051, v, half, Ri, name);
					e.operator = 1032;
					if (e.rightOperand instanceof ParseHandler) {
						e.rightOperand = new OperationNode(1051, e.rightOperand, half);
					} else
						e.rightOperand = v;
					break;
				}

				case 1036:
				case 1037:
				case 1082: {
					BigDecimal half = makeFraction(5, desc.getScale());
					v = new Object[] {
							Operators.calculate(1052, v, half, Ri,
									name),
							Operators.calculate(1051, v, half, Ri,
									name) };
					e.operator = 1078;
					if (e.rightOperand instanceof ParseHandler) {
						e.rightOperand = new Object[] {
								new OperationNode(1052, e.rightOperand, half),
								new OperationNode(1051, e.rightOperand, half) };
					} else
						e.rightOperand = v;
					break;
				}

			}
		} while (false);
		return v;
	}

	public static final int compareInRange(boolean reverse, byte[] value,
			int off, int len, byte[][] limits, int op, Object senser)
			throws SQLException {
		// The search starts at the middle limit, (n-1)/2. limits needs at least one entry unless
		// op is 1093, because limits[0] is read even when n is 0.
		return compareRecursive(reverse, value, off, len, limits, op, senser,
				(limits.length - 1) / 2, 0, limits.length - 1);
	}

	public final static int compareIndexed(boolean reverse, byte[] r, ByteRange range,
			byte[][] limits, int op, Object senser) throws SQLException {
		return compareRecursive(reverse, r, range.offset, range.length, limits, op,
				senser, (limits.length - 1) / 2, 0, limits.length - 1);
	}

	public final static int compareColumn(byte[] r, int ri, ColumnIndex columns,
			int column, byte[][] limits, int op, Object senser)
			throws SQLException {
		// Reads the column's bytes at ri plus its offset in columns and uses its reversed flag to
		// pick the code table.
		return compareRecursive(columns.reversed[column], r, ri
				+ columns.offsets[column], columns.lengths[column], limits, op, senser,
				(limits.length - 1) / 2, 0, limits.length - 1);
	}

	private static final int compareRecursive(boolean reverse, byte[] r,
			int off, int len, byte[][] limits, int op, Object senser,
			int center, int left, int right) throws SQLException {
		// Operator 1093 matches everything without reading limits.
		if (op == 1093)
			return 1;
		int dir = ArrayUtil.compareBytes(r, off, len, limits[center]);
		switch (op) {
			// Binary search among sorted limits: equality gives 1. A value past the last limit or
			// before the first gives 2 or 4 (swapped when reversed), and any other miss gives 0.
			// Example with three limits: a value above limits[1] moves to center 2, and if it is
			// also above limits[2], left passes right and the result is 2.
			case 1081: {
				if (dir == 0)
					return 1;
				if (dir > 0) {
					left = center + 1;
				} else {
					right = center - 1;
				}
				int next = (left + right) / 2;
				if (left > right || next == center) {
					int result = (dir > 0) ? ((center < limits.length - 1) ? 0
							: (reverse ? 4 : 2))
							: ((center > 0) ? 0
									: (reverse ? 2 : 4));
					return result;
				}
				return compareRecursive(reverse, r, off, len, limits, op,
						senser, next, left, right);
			}

			// Walks up from center: equality with a visited limit gives 1, and a value below a
			// limit gives 4 (2 if reversed). At the last limit, a larger value gives 2 (4 if
			// reversed) and a smaller one gives 1. With two limits {low, high} this reads as low
			// <= value <= high.
			case 1078: {
				if (dir == 0)
					return 1;
				if (center < right) {
					if (dir >= 0) {
						return compareRecursive(reverse, r, off, len,
								limits, op, senser, center + 1, left, right);
					} else {
						return reverse ? 2 : 4;
					}
				} else {
					int result = (dir > 0) ? ((reverse) ? 4
							: 2) : 1;
					return result;
				}
			}

			case 1071: {
				// On equality, or Integer.MAX_VALUE, evaluateMatch decides using the extracted
				// column value and senser, after a one-element senser array is unwrapped. Unequal
				// values return the side code.
				if (dir == 0 || dir == 0x7fffffff) {
					if (((Object[]) (Object[]) senser).length == 1) {
						senser = ((Object[]) (Object[]) senser)[0];
					}
					Boolean match = OperationNode.evaluateMatch(ArrayUtil
							.extractValue(r, off, len), (Object[]) (Object[]) senser, 96,
							null);
					if (match instanceof Boolean && ((Boolean) match))
						return 1;
					return 0;
				} else {
					if (dir > 0) {
						return (reverse) ? 4 : 2;
					} else {
						return (reverse) ? 2 : 4;
					}
				}
			}

		}
		// Remaining operators use the code tables, the reversed one for reversed columns.
		return reverse ? reverseCompareCode(dir, op) : compareCode(dir, op);
	}

	public static int matchRow(byte[] r, Schema schema, KeyCursor cursor,
			ColumnIndex columns) throws SQLException {
		return matchRowRange(r, 0, schema, cursor.keyColumns, cursor.keyOperators,
				cursor.keyLimits, cursor.keySensors, columns);
	}

	public static int matchRowRange(byte[] r, int ri, Schema schema,
			int[] subCols, int[] subColOps, byte[][][] subColLimits,
			Object[] subColSensors, ColumnIndex columns) throws SQLException {
		// result starts as a match (1), and only the comparison for the column equal to
		// schema.columnAt(0) is ORed in. A comparison without bit 1 clears bit 1 of result and
		// ends the loop; one with bit 2 ends the loop and keeps result. Example: if that column
		// compares as 4, result becomes 5, then 4, and scanning stops.
		int result = 1;
		for (int sub = 0; sub < subCols.length; ++sub) {
			// columns is read at position sub, so its entries must line up with subCols;
			// subColOps, subColLimits and subColSensors must each be at least as long as subCols.
			int comp = compareColumn(r, ri, columns, sub, subColLimits[sub],
					subColOps[sub], subColSensors[sub]);
			if (subCols[sub] == schema.columnAt(0)) {
				result |= comp;
			}
			if ((comp & 0x1) == 0) {
				if ((result & 0x1) != 0)
					--result;
				break;
			}
			if ((comp & 0x2) != 0) {
				break;
			}
		}
		return result;
	}

	/**
	 * Same search as compareRecursive for unreversed bytes with no sensor; operator 1071 returns 1
	 * on equality with no further match test.
	 */
	public static final int compareSimple(byte[] r, int off, int len,
			byte[][] limits, int op) throws SQLException {
		return compareSimpleRecursive(r, off, len, limits, op,
				(limits.length - 1) / 2, 0, limits.length - 1);
	}

	private static final int compareSimpleRecursive(byte[] r, int off, int len,
			byte[][] limits, int op, int center, int left, int right)
			throws SQLException {
		if (op == 1093)
			return 1;
		int dir = ArrayUtil.compareBytes(r, off, len, limits[center]);
		switch (op) {
			case 1081: {
				if (dir == 0)
					return 1;
				if (dir > 0) {
					left = center + 1;
				} else {
					right = center - 1;
				}
				int next = (left + right) / 2;
				if (left > right || next == center) {
					int result = (dir > 0) ? ((center < limits.length - 1) ? 0
							: 2)
							: ((center > 0) ? 0 : 4);
					return result;
				}
				return compareSimpleRecursive(r, off, len, limits, op,
						next, left, right);
			}

			case 1078: {
				if (dir == 0)
					return 1;
				if (center < right) {
					if (dir >= 0) {
						return compareSimpleRecursive(r, off, len, limits,
								op, center + 1, left, right);
					} else {
						return 4;
					}
				} else {
					int result = (dir > 0) ? (2)
							: 1;
					return result;
				}
			}

			case 1071: {
				if (dir == 0 || dir == 0x7fffffff)
					return 1;
				if (dir > 0) {
					return 2;
				}
				return 4;

			}

		}
		return compareCode(dir, op);
	}

	@Override
	public boolean equals(Object o)
	{
		// Also true when Equality.areEqual finds the left operand equal to o itself, so a node can
		// equal a bare value.
		if( super.equals(o)) return true;
		return Equality.areEqual(leftOperand, o,false);
	}

	public String toString()
	{
		try {
			// An Object[] left operand, as used by the list kinds, is formatted by
			// Operators.format; if formatting throws SQLException, the left operand's own toString
			// is used.
			if( leftOperand instanceof Object[])
			{
				return Operators.format(leftOperand);
			}
			return super.toString();
		} catch (SQLException e) {
			return leftOperand.toString();
		}
	}

}
