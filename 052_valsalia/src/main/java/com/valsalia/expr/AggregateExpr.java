/*
 * Computes one SQL aggregate (MAX, MIN, AVG, COUNT, SUM, STD, STDDEV, FIRST or LAST) over the
 * argument held in value, one row at a time. Callers feed rows through accumulate, or stored
 * partial results through accumulateValue, and then read the answer from evaluate. reset clears
 * the running count, result and sumOfSquares between groups. setOverride pins evaluate to a given
 * result, which AggregateGroup uses when it loads saved rows. Only type and value are serialized,
 * so a deserialized instance starts with no running state.
 */
package com.valsalia.expr;

import com.valsalia.global.ConnectionState;
import com.valsalia.global.Charsets;
import com.valsalia.sql.common.SqlTypes;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.sql.SQLException;
import java.sql.Types;

public final class AggregateExpr implements Expression, Serializable {

	/**
	 * Position in this array is the type code, so the TYPE_ constants below must keep the same
	 * order.
	 */
	private static final String[] AGGREGATE_NAMES = { "MAX", "MIN", "AVG",
			"COUNT", "SUM", "STD", "STDDEV", "FIRST", "LAST" };

	protected static final int TYPE_MAX = 0;

	protected static final int TYPE_MIN = 1;

	protected static final int TYPE_AVG = 2;

	public static final int TYPE_COUNT = 3;

	protected static final int TYPE_SUM = 4;

	protected static final int TYPE_STD = 5;

	protected static final int TYPE_STDDEV = 6;

	protected static final int TYPE_FIRST = 7;

	protected static final int TYPE_LAST = 8;

	/**
	 * Built on the first call to functionIndex and shared by all callers; that method is
	 * synchronized, so the map is filled once.
	 */
	private static ConnectionState nameIndex = null;

	/**
	 * Maps an aggregate name such as "SUM" to its type code by looking it up in nameIndex.
	 */
	public static synchronized int functionIndex(String s) {
		if (nameIndex == null) {
			nameIndex = new ConnectionState(AGGREGATE_NAMES.length, true);
			for (int i = 0; i < AGGREGATE_NAMES.length; i++) {
				nameIndex.put(AGGREGATE_NAMES[i], i);
			}
		}
		return nameIndex.get(s);
	}

	protected static String nameOf(int type) {
		return AGGREGATE_NAMES[type];
	}

	private transient int type = -1;

	private transient Object value = null;

	public int getType() {
		return type;
	}

	public Object getValue() {
		return value;
	}

	public void setValue(Object value) {
		this.value = value;
	}

	/**
	 * Clears the accumulation state and the override but keeps type and value, so the same
	 * expression can be reused for the next group.
	 */
	public void reset() {
		overridden = false;
		count = 0;
		result = null;
		sumOfSquares = null;
	}

	public AggregateExpr(int type, Object value) {
		this.type = type;
		this.value = value;
	}
	
	public String toString() {
		// A COUNT with a null value stands for COUNT(*), which counts every row.
		if (type == TYPE_COUNT && value == null) {
			return "COUNT(*)";
		} else {
			StringBuffer sb = new StringBuffer();
			sb.append(nameOf(type)).append('(');
			ValueOps.appendValue(sb, value, true); 
			return sb.append(')').toString();
		} 
	}

	/**
	 * The hash comes from the appendTo text, so expressions that render the same text hash the
	 * same.
	 */
	public int hashCode() {
		return appendTo(new StringBuffer()).toString().hashCode();
	}

	public StringBuffer appendTo(StringBuffer sb) {
		if (type == TYPE_COUNT && value == null) {
			return sb.append("COUNT(*)");
		} else {
			sb.append(nameOf(type)).append('(');
			ValueOps.appendValue(sb, value);
			return sb.append(')');
		}
	}

	/**
	 * ColumnName wrappers on the other side are unwrapped first, so an aggregate equals a column
	 * bound to an equal aggregate; otherwise type and value must both match.
	 */
	public boolean equals(Object obj) {
		while (obj instanceof ColumnName) {
			obj = ((ColumnName) obj).getExpr();
		}
		if (obj instanceof AggregateExpr) {
			AggregateExpr expr = (AggregateExpr) obj;
			if (getType() == expr.getType()) {
				return java.util.Objects.equals(value, expr.value);
			}
		}
		return false;
	}

	private boolean overridden;

	private transient int count = 0;

	private transient Object result = null;

	private transient Number sumOfSquares = null;

	/**
	 * From here on evaluate returns obj unchanged until reset is called.
	 */
	public void setOverride(Object obj) {
		result = obj;
		overridden = true;
	}

	public Object evaluate(int charSet, String charSetName)
			throws SQLException {
		if (overridden) {
			return result;
		} else {
			switch (type) {
			// AVG keeps the running sum in result and the non-null count in count; for 2 and 4
			// that is 6 / 2 = 3. With no rows, result is returned as it is.
			case TYPE_AVG: {
				if (count > 0) {
					return (Number) ValueOps.applyNumericOp(19/* '/' */,
							(Number) result, Charsets.valueOf(count));
				}
				return result;
			}
			case TYPE_COUNT: {
				return Charsets.valueOf(count);
			}
			case TYPE_STD:
			case TYPE_STDDEV: {
				if (count <= 1) {
					return null;
				}
				// This is sqrt(count * sumOfSquares - sum * sum) / count, the population deviation
				// that AggregateGroup rebuilds. For values 1 and 2 that is sqrt(10 - 9) / 2 = 0.5.
				double stddev = Math.sqrt(((Number) ValueOps.applyNumericOp(18/* '-' */,
						(Number) ValueOps.applyNumericOp(15/* '*' */, Charsets.valueOf(count), sumOfSquares),
						(Number) ValueOps.applyNumericOp(15/* '*' */, (Number) result, (Number) result)))
						.doubleValue()) / count;
				return Charsets.valueOf(stddev);
			}
			default:				
				return result;
			}
		}
	}

	public void accumulate(int charSet, String charSetName)
			throws SQLException {
		// COUNT(*) counts every row; COUNT(x) counts only rows where x converts to a non-null
		// value.
		if (type == TYPE_COUNT) { 
			if (value == null || ValueOps.convertValue(value, charSet, charSetName) != null) {
				count++;
			}
		} else {
			accumulateInternal(ValueOps.convertValue(value, charSet, charSetName), charSet,
					charSetName);
		}
	}

	/**
	 * Takes an already computed partial value, as read back from a stored row; for COUNT, obj is a
	 * partial count that is added, not a single row.
	 */
	protected void accumulateValue(Object obj, int charSet, String charSetName)
			throws SQLException {
		if (type == TYPE_COUNT) {
			count += ((Integer) obj).intValue();
		} else {
			accumulateInternal(obj, charSet, charSetName);
		}
	}

	private void accumulateInternal(
			Object obj,
			int charSet, String charSetName) throws SQLException {
		Object value2 = null;
		// AVG, STD and STDDEV skip nulls so that they do not add to count; the other types pass
		// the null through.
		if (obj == null) {
			obj = null;
			if (type == TYPE_AVG || type == TYPE_STD || type == TYPE_STDDEV) {
				return;
			}
		} else if (obj instanceof Number) {
			value2 = (Number) obj;
		} else if (type != TYPE_MIN && type != TYPE_MAX &&
                        type != TYPE_FIRST && type != TYPE_LAST) {
			value2 = Charsets.toBigDecimal(obj, charSetName);
		} else {
			value2 = obj;
		}
		switch (type) {
		case TYPE_MIN: {
			// The first value is taken without comparing; after that, operator 27 applied to
			// result and value2 decides whether value2 replaces result.
			count++;
			if (count == 1 || 
                            ((Boolean)
                              ValueOps.applyOperator(27,
				      result, value2, charSet, charSetName)).booleanValue()) {
				result = value2;
			}
			return;
		}
		case TYPE_MAX: {
			count++;
			if (count == 1 ||
                            ((Boolean)
                              ValueOps.applyOperator(28,
				      result, value2, charSet, charSetName)).booleanValue()) {
				result = value2;
			}
			return;
		}
		// STD and STDDEV add value2 squared to sumOfSquares, then fall through to AVG, which
		// counts, and to SUM, which adds value2 to result; for 1 and 2 that leaves sumOfSquares 5,
		// count 2 and result 3.
		case TYPE_STD:
		case TYPE_STDDEV: {
			sumOfSquares = (Number) ValueOps.applyNumericOp(17/* '+' */,
					sumOfSquares, (Number) ValueOps.applyNumericOp(
							15/* '*' */, (Number) value2, (Number) value2));

		}
		case TYPE_AVG: {
			count++;
		}
		case TYPE_SUM: {
			result = (Number) ValueOps.applyNumericOp(17,// '+',
					(Number) result, (Number) value2);
			return;
		}
		case TYPE_FIRST: {
			// A null first value leaves result null, so the next value takes its place.
			if (result == null) {
				result = value2;
			}
			return;
		}
		case TYPE_LAST: {
			// Every value, null included, replaces the result.
			result = value2;
		}
		}
	}

	public int estimateSize(int charSet) throws SQLException {
		return ValueOps.valueSize(sqlType(), value, charSet);
	}

	/**
	 * AVG, COUNT, STD and STDDEV have fixed types; MIN, MAX, FIRST and LAST take the argument's
	 * type; SUM widens integer types and code 1116 to BIGINT, keeps DOUBLE, FLOAT and REAL, and
	 * uses DECIMAL for everything else.
	 */
	public int sqlType() {
		switch (type) {
		case TYPE_AVG:
			return Types.DECIMAL;
		case TYPE_COUNT:
			return Types.INTEGER;
		case TYPE_STD:
		case TYPE_STDDEV:
			return Types.DOUBLE;
		}
		int type = SqlTypes.getSqlType(value);
		if (this.type == TYPE_MIN || this.type == TYPE_MAX ||
                    this.type == TYPE_FIRST || this.type == TYPE_LAST) {
			return type;
		} else if (type != Types.DOUBLE && type != Types.FLOAT &&
                            type != Types.REAL) {
			if (type == Types.BIGINT || type == Types.INTEGER ||
                            type == Types.SMALLINT || type == Types.TINYINT ||
                            type == 1116) {
				return Types.BIGINT;
			} else {
				return Types.DECIMAL;
			}
		} else {
			return type;
		}
	}

	/**
	 * @serialField type int
	 * @serialField value Object
	 */
	private void writeObject(ObjectOutputStream out) throws IOException {
		// Only type and value are written; count, result, sumOfSquares and overridden come back
		// with their default values.
		out.writeInt(type);
		out.writeObject(value);
	}

	private void readObject(ObjectInputStream in) throws IOException,
			ClassNotFoundException {
		type = in.readInt();
		value = in.readObject();
	}
}
