/*
 * Static helpers for an expression engine: they evaluate expression trees for a row index and
 * restriction string, convert values between integer type codes, measure value byte sizes, and
 * fold operators over constant operands. Folding starts in simplifyExpression, which flattens
 * chains of one associative operator and regroups OR-ed comparisons. The private n-ary operate
 * then combines neighbouring constants through the public two-operand operate. That method picks a
 * per-kind helper (numbers, strings, bytes, chars, dates, booleans) from the normalized operand
 * types, and returns a BinaryExpr when it cannot reduce the pair. Function names become built-in,
 * aggregate or extended calls; the extended ones come from a shared static array that
 * registerFunction extends while holding the class lock.
 */
package com.valsalia.cache;

import com.valsalia.bytes.StringUtil;
import com.valsalia.bytes.TimeUtil;
import com.valsalia.global.RemoteConstants;
import com.valsalia.global.SQLState;
import com.valsalia.global.ValueConverter;
import com.valsalia.global.DateUtil;
import com.valsalia.global.ArrayBase;
import com.valsalia.global.NameBuilder;
import com.valsalia.global.ByteArrayBuilder;
import com.valsalia.global.ObjectArrayList;
import com.valsalia.global.BucketTable;
import com.valsalia.global.StringCodec;
import com.valsalia.global.ArrayUtil;
import com.valsalia.global.SqlTyped;
import com.valsalia.sql.ExtendedFunctionInterface;
import com.valsalia.sql.RowEncoder;
import com.valsalia.sql.common.Money;
import com.valsalia.sql.common.QualifiedName;
import com.valsalia.sql.common.TypeUtil;

import java.io.Serializable;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;

/**
 * Every member is static, so the class works as a function library; extendedFunctions is its only
 * mutable state.
 */
public class ExprOperators {

	/**
	 * indexOfValue returns this sentinel when no element matches.
	 */
	public static final int NOT_FOUND = -1;
	/**
	 * Stays null until the first successful registerFunction. After that, each registration swaps
	 * in a new array one slot longer, so a reference already handed to findExtendedFunction keeps
	 * its old contents. Lookups scan in registration order, so the first registered function that
	 * accepts a name wins.
	 */
	private static ExtendedFunctionInterface[] extendedFunctions = null;

	/**
	 * Allocates a result array the same length as exprs. Plain values and null come back
	 * unchanged; only Expression and array elements are evaluated.
	 */
	public static final Object[] evaluateAll(Object[] exprs, int index, String restriction) throws SQLException {
		Object[] result = new Object[exprs.length];
		evaluateAllInto(exprs, result, index, restriction);
		return result;
	}

	/**
	 * result must be at least as long as exprs. Slots are filled in order, so if an evaluation
	 * throws, later slots keep whatever they held before.
	 */
	public static final void evaluateAllInto(Object[] exprs, Object[] result, int index, String restriction)
			throws SQLException {
		// Each element goes through evaluate, so nested arrays are evaluated recursively as well.
		for (int i = 0; i < exprs.length; i++) {
			result[i] = evaluate(exprs[i], index, restriction);
		}
	}

	/**
	 * Evaluates recursively. An Expression evaluates itself for the given row index and
	 * restriction; an Object[] yields a fresh array of evaluated elements; every other value, null
	 * included, is returned as it is.
	 */
	public static final Object evaluate(Object argument, int index, String restriction) throws SQLException {
		if (argument instanceof Expression) {
			return ((Expression) argument).evaluate(index, restriction);
		} else if (argument instanceof Object[]) {
			// A new array is built here, so the caller's array keeps its unevaluated contents.
			Object[] array = (Object[]) argument;
			Object[] result = new Object[array.length];
			for (int i = 0; i < array.length; i++) {
				result[i] = evaluate(array[i], index, restriction);
			}
			return result;
		} else {
			// Constants are already final values and need no work for a particular row.
			return argument;
		}
	}

	/**
	 * Reduces a condition to a Java boolean. A null result counts as false. A one-element array is
	 * unwrapped, so an evaluated {TRUE} yields true. Any other type, or an array longer than one,
	 * raises an SQLException that names the original argument.
	 */
	public static final boolean evaluateBoolean(Object argument, int index, String restriction) throws SQLException {
		Object value = evaluate(argument, index, restriction);
		// An unknown (null) condition is treated as not satisfied.
		if (value == null) {
			return false;
		} else if (value instanceof Boolean) {
			return ((Boolean) value).booleanValue();
		} else {
			// The element is already evaluated, so the recursive evaluate call returns it
			// unchanged unless it is itself an Expression.
			if (value instanceof Object[] && ((Object[]) value).length == 1) {
				return evaluateBoolean(((Object[]) value)[0], index, restriction);
			} else {
				throw SQLState.transferValueException(argument, "a boolean value");
			}
		}
	}

	// Standard type codes follow java.sql.Types; the others are driver-specific.
	public static final Object defaultValue(int type) throws SQLException {
		// Gives a zero or empty value for each listed code. Codes 12 and 1115, and any code not
		// listed, give null.
		switch (type) {
		case -7:
			return Boolean.FALSE;
		case -6:
			return new Byte((byte) 0);
		case -5:
			return ValueConverter.boxLong(0L);
		case -4:
		case -3:
		case -2:
		case 1113:
		case 1114:
		case 1117:
			return RemoteConstants.EMPTY_BYTES;
		case -1:
			return RemoteConstants.EMPTY_CHARS;
		case 1:
			return "";
		case 2:
		case 3:
			return new BigDecimal("0");
		case 4:
			return ValueConverter.boxInt(0);
		case 5:
		case 1116:
			return new Short((short) 0);
		case 6:
		case 8:
		case 1112:
			return ValueConverter.doubleObject(0.0);
		case 7:
			return new Float(0.0F);
		case 12:
			return null;
		case 91:
		case 311:
			// The deprecated Date constructor takes the year as an offset from 1900, so -1900
			// means year 0, January 1, local time. The Timestamp below uses the same offset and
			// sets its time fields to zero.
			return new Date(-1900, 0, 1);
		case 92:
			// The deprecated hour/minute/second constructor; all zeros gives midnight in the local
			// zone.
			return new Time(0, 0, 0);
		case 93:
			return new Timestamp(-1900, 0, 1, 0, 0, 0, 0);
		case 1115:
			return null;
		default:
			return null;
		}
	}

	/**
	 * Returns the shared Boolean constants and never allocates. Every boolean result in this class
	 * goes through here.
	 */
	public static final Boolean boxBoolean(boolean b) {
		return b ? Boolean.TRUE : Boolean.FALSE;
	}

	/**
	 * Coerces a value to the class that belongs to a type code. An Expression is evaluated first.
	 * Null passes through for every code. Unlisted codes, and the non-converting fall-through
	 * cases, return the possibly evaluated value unchanged through the final return.
	 */
	public static final Object convertToType(int type, Object value, int index, String restriction) throws SQLException {
		// Evaluating first means the type checks below see the runtime value, not the expression
		// node.
		if (value instanceof Expression) {
			value = ((Expression) value).evaluate(index, restriction);
		}
		// Null is never converted, so a null column stays null whatever the target type.
		if (value != null) {
			switch (type) {
			case -7:
				if (value instanceof Boolean) {
					return value;
				}
				return boxBoolean(ValueConverter.toBoolean(value));

			case -6:
				if (value instanceof Byte) {
					return value;
				}
				return new Byte(ValueConverter.toByte(value, restriction));

			case -5:
				return ValueConverter.toLongObject(value, restriction);

			case -4:
			case -3:
			case -2:
			case 1113:
			case 1114:
			case 1117:
				// The binary codes keep an existing byte[] as it is.
				if (value instanceof byte[]) {
					return value;
				}
				// Text, booleans, numbers and dates get a byte form from ValueConverter.toBytes.
				if (value instanceof String || value instanceof StringBuffer || value instanceof char[]
						|| value instanceof Boolean || value instanceof Number || value instanceof java.util.Date) {
					return ValueConverter.toBytes(value, restriction);
				}
				// Any other Serializable is turned into bytes by ValueConverter.serialize with 32
				// as its second argument. A value that is not Serializable is returned unchanged.
				if (value instanceof Serializable) {
					return ValueConverter.serialize((Serializable) value, 32);
				}
				// The break leads to the final return of the original value.
				break;

			case -1:
				return ValueConverter.toCharArray(value, restriction);

			case 1:
			case 12:
				return ValueConverter.asString(value, restriction);

			case 2:
			case 3:
				return ValueConverter.toBigDecimal(value, restriction);

			case 4:
				return ValueConverter.toIntegerObject(value, restriction);

			case 5:
			case 1116:
				if (value instanceof Short) {
					return value;
				}
				return new Short(ValueConverter.toShort(value, restriction));

			case 6:
			case 8:
			case 1112:
				if (value instanceof Double) {
					return value;
				}
				return ValueConverter.toDoubleObject(value, restriction);

			case 7:
				if (value instanceof Float) {
					return value;
				}
				return ValueConverter.toFloatObject(value, restriction);

			// The three date codes first normalize through toUtilDate, then narrow to the exact
			// java.sql class only when the result is not already of that class.
			case 91:
				value = ValueConverter.toUtilDate(value, restriction);
				if (!(value instanceof Date)) {
					value = ValueConverter.toDate(value, restriction);
				}
				break;

			case 92:
				value = ValueConverter.toUtilDate(value, restriction);
				if (!(value instanceof Time)) {
					value = ValueConverter.toTime(value, restriction);
				}
				break;

			case 93:
				value = ValueConverter.toUtilDate(value, restriction);
				if (!(value instanceof Timestamp)) {
					value = ValueConverter.toTimestamp(value, restriction);
				}
				break;

			// Code 311 accepts any java.util.Date subclass that toUtilDate produces, without
			// narrowing.
			case 311:
				value = ValueConverter.toUtilDate(value, restriction);
				break;

			// Code 1115 yields a Character only for one-character input. Longer or empty text
			// falls through to the final return.
			case 1115:
				if (value instanceof Character) {
					return value;
				}
				// A char[] whose length is not 1 is returned as the same array.
				if (value instanceof char[]) {
					if (((char[]) value).length == 1) {
						return new Character(((char[]) value)[0]);
					}
				} else if (value instanceof String || value instanceof StringBuffer) {
					// A StringBuffer is replaced by its String here, so a multi-character
					// StringBuffer comes back as a String, not as the buffer.
					value = value.toString();
					if (((String) value).length() == 1) {
						return new Character(((String) value).charAt(0));
					}
				}
				break;

			default:
				break;
			}
		}
		return value;
	}

	/**
	 * A code with a fixed width wins over the value: code 4 gives 4 even for a null value.
	 * Variable-width codes measure the value itself, so code 12 with "abc" gives 3.
	 */
	public static final int byteLength(int type, Object value, int sqlType) throws SQLException {
		int byteLength = fixedSize(type);
		if (byteLength > 0) {
			return byteLength;
		} else {
			return valueSize(value, sqlType);
		}
	}

	/**
	 * Fixed-width codes return a single width, not a sum. For variable widths, text and binary
	 * codes add the sizes of all values, while other codes use only the first value. Example: code
	 * 12 with {"ab","cde"} gives 2+3 = 5.
	 */
	public static final int totalByteLength(int type, Object[] values, int sqlType, Object column) throws SQLException {
		int byteLength = fixedSize(type);
		if (byteLength <= 0) {
			// With nothing to measure the length cannot be derived, so a null or empty values
			// array raises the error below.
			if (values != null && values.length > 0) {
				byteLength = valueSize(values[0], sqlType);
				// Only character and binary data grow with the number of values; other variable
				// codes are sized by their first value alone.
				if (isCharacterData(type)) {
					for (int i = 1; i < values.length; i++) {
						byteLength += valueSize(values[i], sqlType);
					}
				}
			} else {
				// The column object appears in the message through its toString.
				throw SQLState.SQLException(
						"Failed to calculate "
								+ column
								+ "'s length.",
						139264);
			}
		}
		return byteLength;
	}

	/**
	 * Byte width per type code for fixed-width codes. The -1 returned for everything else tells
	 * callers to measure the value, since they treat any result of zero or less as variable.
	 */
	public static final int fixedSize(int type) throws SQLException {
		switch (type) {
		case -7:
			return 1;

		case -6:
		case 4:
		case 5:
		case 1116:
			return 4;

		case -5:
		case 1112:
			return 8;

		case 2:
		case 3:
		case 7:
		case 8:
			return 8;

		case 6:
			return 8;

		case 91:
		case 92:
		case 93:
			return 8;

		default:
			return -1;
		}
	}

	/**
	 * Measures one value's storage size. null counts as 0, an Expression reports its own size for
	 * sqlType, and unknown classes throw. The instanceof order matters: Integer, Byte and Short
	 * must be caught before the generic Number branch, which gives 8.
	 */
	public static final int valueSize(Object value, int sqlType) throws SQLException {
		if (value == null) {
			return 0;
		} else if (value instanceof Expression) {
			return ((Expression) value).byteLength(sqlType);
		} else if (value instanceof String || value instanceof StringBuffer) {
			// getBytes uses the platform default charset, so a character that encodes to several
			// bytes counts as several.
			return value.toString().getBytes().length;
		} else if (value instanceof Boolean) {
			return 1;
		} else if (value instanceof Date) {
			return 8;
		} else if (value instanceof Time) {
			return 8;
		} else if (value instanceof java.util.Date) {
			return 8;
		} else if (value instanceof Float) {
			return 8;
		} else if (value instanceof Long || value instanceof BigInteger) {
			return 8;
		} else if (value instanceof Integer || value instanceof Byte || value instanceof Short) {
			return 4;
		} else if (value instanceof byte[]) {
			return ((byte[]) value).length;
		} else if (value instanceof char[]) {
			// Two bytes per char, matching Java's UTF-16 char width.
			return ((char[]) value).length * 2;
		} else if (value instanceof Number) {
			return 8;
		} else {
			throw SQLState.SQLException(
					"Failed to calculate " + value.toString()
							+ "'s length.",
					139264);
		}
	}

	/**
	 * An SqlTyped object reports its own code. Anything else is classified by class, with the
	 * small integer codes folded into 4.
	 */
	public static final int sqlTypeOf(Object object) {
		return (object instanceof SqlTyped) ? ((SqlTyped) object).sqlType() : normalizedType(object);
	}

	/**
	 * Folds codes -6, 5 and 1116 into 4, so byte and short values follow integer rules. A Short
	 * gets 5 from detectType and becomes 4 here.
	 */
	private static final int normalizedType(Object value) {
		int result;
		switch (result = detectType(value)) {
		case -6:
		case 5:
		case 1116:
			result = 4;
			break;

		default:
			break;
		}
		return result;
	}

	/**
	 * Unlike sqlTypeOf, an Expression reports its own code through getSqlType and no folding is
	 * applied.
	 */
	public static final int typeOf(Object object) {
		return (object instanceof Expression) ? ((Expression) object).getSqlType() : detectType(object);
	}

	/**
	 * Maps a runtime value to a type code by its class. null gives 0. Any class it does not
	 * recognize gives -80298029, which operate and operateNullable test for to avoid folding such
	 * operands.
	 */
	public static final int detectType(Object value) {
		int type;
		if (value == null) {
			type = 0;
		} else if (value instanceof String || value instanceof StringBuffer) {
			type = 12;
		} else if (value instanceof Boolean) {
			type = -7;
		} else if (value instanceof java.util.Date) {
			// java.sql.Date and Time extend java.util.Date, so they are told apart here. Any other
			// java.util.Date, Timestamp included, gets 93.
			if (value instanceof Date) {
				type = 91;
			} else if (value instanceof Time) {
				type = 92;
			} else {
				type = 93;
			}
		} else if (value instanceof Number) {
			if (value instanceof Float) {
				type = 6;
			} else if (value instanceof Long) {
				type = -5;
			} else if (value instanceof Integer) {
				type = 4;
			} else if (value instanceof Byte) {
				type = -6;
			} else if (value instanceof Short) {
				type = 5;
			} else if (value instanceof Integer) {
				// Money is tested before BigDecimal and BigInteger, and any Number subclass not
				// listed falls to 8.
				type = 4;
			} else if (value instanceof Money) {
				type = 1112;
			} else if (value instanceof BigDecimal || value instanceof BigInteger) {
				type = 2;
			} else {
				type = 8;
			}
		} else if (value instanceof byte[]) {
			type = -2;
		} else if (value instanceof char[]) {
			type = -1;
		} else if (value instanceof Character) {
			type = 1115;
		} else if (value instanceof Blob) {
			type = 2004;
		} else if (value instanceof Clob) {
			type = 2005;
		} else {
			// The catch-all sentinel code also appears in unifyTypes, operatorResultType and the
			// folding code.
			type = -80298029;
		}
		return type;
	}

	/**
	 * Result code for an operator. By operatorSymbol's mapping, "/" gives 8. The comparison
	 * operators, $, AND, OR, NOT, ALL, ANY, IS NULL and IS NOT NULL, plus codes 33 to 36, give -7,
	 * the code detectType uses for Boolean. Everything else gives the sentinel.
	 */
	protected static final int operatorResultType(int operator) {
		switch (operator) {
		case 19:
			return 8;
		case 22:
		case 25:
		case 27:
		case 28:
		case 29:
		case 30:
		case 31:
		case 32:
		case 58:
		case 59:
			return -7;
		case 33:
		case 34:
		case 35:
		case 36:
		case 38:
		case 60:
		case 127:
		case 128:
		case 141:
		case 142:
			return -7;
		default:
			return -80298029;
		}
	}

	/**
	 * Chooses one common code for two operand codes. Identical codes return at once. Otherwise a
	 * table keyed on the first operand is tried, then an order of preference. Examples: (4, -5)
	 * gives -5 from the table, (-5, 7) gives 8, and (4, 91) matches no rule and returns 4.
	 */
	protected static final int unifyTypes(int operand1, int operand2) {
		if (operand1 == operand2) {
			return operand1;
		}
		// Each inner switch lists the second-operand codes that have a defined pairing; codes not
		// listed break out to the general rules below.
		switch (operand1) {
		case -6:
		case 5:
		case 1116:
			switch (operand2) {
			case -6:
				return operand1;

			case -5:
			case 2:
			case 3:
			case 4:
			case 5:
			case 6:
			case 7:
			case 8:
			case 1112:
			case 1116:
				return operand2;
			default:
				break;
			}
			break;

		case -5:
			switch (operand2) {
			case -6:
			case -5:
			case 4:
			case 5:
			case 1116:
				return -5;

			case 2:
			case 3:
			case 1112:
				return operand2;

			case 6:
			case 7:
			case 8:
				return 8;
			default:
				break;
			}
			break;

		case -1:
			switch (operand2) {
			case 1:
			case 12:
			case 1115:
				return operand1;
			default:
				break;
			}
			break;

		case 1:
		case 12:
		case 1115:
			switch (operand2) {
			case -1:
			case 1:
			case 12:
				return operand2;

			case 1115:
				return operand1;
			default:
				break;
			}
			break;

		case 4:
			switch (operand2) {
			case -6:
			case 4:
			case 5:
			case 1116:
				return 4;

			case -5:
			case 2:
			case 3:
			case 6:
			case 7:
			case 8:
			case 1112:
				return operand2;
			default:
				break;
			}
			break;

		case 6:
		case 8:
		case 1112:
			switch (operand2) {
			case -6:
			case -5:
			case 4:
			case 5:
			case 6:
			case 7:
			case 1116:
				return operand1;

			case 2:
			case 3:
			case 8:
			case 1112:
				return operand2;
			default:
				break;
			}
			break;

		case 7:
			switch (operand2) {
			case -6:
			case 4:
			case 5:
			case 7:
			case 1116:
				return operand1;

			case -5:
			case 6:
			case 8:
				return 8;

			case 2:
			case 3:
			case 1112:
				return operand2;
			default:
				break;
			}
			break;

		default:
			break;
		}

		// Fallback order when the table has no pair: 12, then 1, -1, 2, 3, 8 (which also absorbs
		// 1112), 6 and -5. The first code present on either side wins.
		if (operand1 == 12 || operand2 == 12) {
			return 12;
		}
		if (operand1 == 1 || operand2 == 1) {
			return 1;
		}
		if (operand1 == -1 || operand2 == -1) {
			return -1;
		}
		if (operand1 == 2 || operand2 == 2) {
			return 2;
		}
		if (operand1 == 3 || operand2 == 3) {
			return 3;
		}
		if (operand1 == 8 || operand2 == 8 || operand1 == 1112 || operand2 == 1112) {
			return 8;
		}
		if (operand1 == 6 || operand2 == 6) {
			return 6;
		}
		if (operand1 == -5 || operand2 == -5) {
			return -5;
		}

		// A date code with a time code combines into the timestamp code 93.
		if ((operand1 == 91 && operand2 == 92) || (operand1 == 92 && operand2 == 91)) {
			return 93;
		}

		// A sentinel first operand gives way to the second. Otherwise the first operand's code is
		// kept.
		if (operand1 == -80298029) {
			return operand2;
		}
		return operand1;
	}

	/**
	 * QualifiedName objects report their full name. Other values are named by TypeUtil from
	 * sqlTypeOf, with a fixed text when TypeUtil returns an empty name.
	 */
	public static final String typeName(Object object) {
		if (object instanceof QualifiedName) {
			return ((QualifiedName) object).getFullName();
		} else {
			String type = TypeUtil.getSqlTypeName(sqlTypeOf(object), false);
			return type.length() == 0 ? "Unknown Column Class Name" : type;
		}
	}

	/**
	 * Builds display text. Expression and RowEncoder objects use their own toString. null prints
	 * the marker "_?_!_null". Arrays print as "(a,b)", a one-element array prints its element
	 * bare, and an empty array prints "()". Other values go through ValueConverter.asString with
	 * no restriction.
	 */
	public static final String toDisplayString(Object argument) throws SQLException {
		if (argument instanceof Expression) {
			return ((Expression) argument).toString();
		} else if (argument instanceof RowEncoder) {
			return ((RowEncoder) argument).toString();
		} else if (argument == null) {
			// A distinctive marker keeps a missing operand apart from any literal text in
			// messages.
			return "_?_!_null";
		} else if (argument instanceof Object[]) {
			Object[] operandArray = (Object[]) argument;
			if (operandArray.length > 0) {
				if (operandArray.length > 1) {
					String returnString = "(" + toDisplayString(operandArray[0]);
					for (int i = 1; i < operandArray.length; i++) {
						returnString += "," + toDisplayString(operandArray[i]);
					}
					return returnString + ")";
				} else {
					return toDisplayString(operandArray[0]);
				}
			} else {
				return "()";
			}
		} else {
			return ValueConverter.asString(argument, null);
		}
	}

	/**
	 * Has the same array layout as toDisplayString but writes into s and returns it. String and
	 * Number values go in unquoted, NameBuilder objects write themselves, and null gets the same
	 * marker. Everything else, StringBuffer included, goes to appendValueQuoted with quoting
	 * turned off.
	 */
	public static final StringBuffer appendValue(StringBuffer s, Object argument) {
		if (argument instanceof String || argument instanceof Number) {
			return s.append(argument.toString());
		} else if (argument instanceof NameBuilder) {
			return ((NameBuilder) argument).appendTo(s);
		} else if (argument == null) {
			return s.append("_?_!_null");
		} else if (argument instanceof Object[]) {
			Object[] operandArray = (Object[]) argument;
			if (operandArray.length > 0) {
				if (operandArray.length > 1) {
					s.append('(');
					appendValue(s, operandArray[0]);
					for (int i = 1; i < operandArray.length; i++) {
						s.append(',');
						appendValue(s, operandArray[i]);
					}
					s.append(')');
				} else {
					appendValue(s, operandArray[0]);
				}
			} else {
				s.append('(');
				s.append(')');
			}
			return s;
		} else {
			// Passing false means byte[] and char[] values are wrapped in single quotes without
			// checking their contents.
			return appendValueQuoted(s, argument, false);
		}
	}

	/**
	 * Renders literal values. When quote_aware is false, byte[] (decoded by StringCodec) and
	 * char[] are wrapped in single quotes at once. When true, they are first turned into a String
	 * so the quote check below applies. null prints as "null", unlike appendValue's marker.
	 */
	protected static final StringBuffer appendValueQuoted(StringBuffer s, Object argument, boolean quote_aware) {
		if (argument instanceof Object[]) {
			Object[] operandArray = (Object[]) argument;
			if (operandArray.length > 0) {
				if (operandArray.length > 1) {
					s.append('(');
					appendValueQuoted(s, operandArray[0], quote_aware);
					for (int i = 1; i < operandArray.length; i++) {
						s.append(',');
						appendValueQuoted(s, operandArray[i], quote_aware);
					}
					s.append(')');
				} else {
					appendValueQuoted(s, operandArray[0], quote_aware);
				}
			} else {
				s.append('(');
				s.append(')');
			}
			return s;
		} else if (argument instanceof byte[]) {
			// When quote_aware is set, the decoded text falls through to the String branch instead
			// of returning here.
			if (!quote_aware) {
				s.append('\'');
				s.append(StringCodec.decode((byte[]) argument, null));
				return s.append('\'');
			} else {
				argument = StringCodec.decode((byte[]) argument, null);
			}
		} else if (argument instanceof char[]) {
			if (!quote_aware) {
				s.append('\'');
				s.append((char[]) argument);
				return s.append('\'');
			} else {
				argument = ValueConverter.charsToString((char[]) argument);
			}
		}

		if (argument instanceof String || argument instanceof StringBuffer) {
			if (quote_aware) {
				// values that contain a quote are wrapped in brackets instead
				int quoteIndex = (argument instanceof String) ? ((String) argument).indexOf('\'')
						: ((StringBuffer) argument).toString().indexOf("'");
				// Example: with quote_aware set, it's is written as [it's]; otherwise it is
				// written as 'it's'.
				if (quoteIndex >= 0) {
					s.append('[');
					if (argument instanceof String) {
						s.append((String) argument);
					} else {
						s.append((StringBuffer) argument);
					}
					return s.append(']');
				}
			}
			s.append('\'');
			if (argument instanceof String) {
				s.append((String) argument);
			} else {
				s.append((StringBuffer) argument);
			}
			return s.append('\'');
		} else if (argument == null) {
			return s.append("null");
		} else {
			return s.append(argument.toString());
		}
	}

	/**
	 * Writes elements from offset onward, comma-separated. Only offset is checked against the
	 * array, so offset+length must stay within it. A length of 0 or 1 writes just the element at
	 * offset.
	 */
	protected static final StringBuffer appendValues(StringBuffer s, Object[] array, int offset, int length) {
		if (array != null && array.length > offset) {
			appendValue(s, array[offset]);
			for (int i = 1; i < length; i++) {
				s.append(',');
				appendValue(s, array[offset + i]);
			}
		}
		return s;
	}

	/**
	 * The quote-aware variant of appendValues. createFunctionCall uses it to list the parameters
	 * in its error message.
	 */
	protected static final StringBuffer appendQuotedValues(StringBuffer s, Object[] array, int offset, int length) {
		if (array != null && array.length > offset) {
			appendValueQuoted(s, array[offset], true);
			for (int i = 1; i < length; i++) {
				s.append(',');
				appendValueQuoted(s, array[offset + i], true);
			}
		}
		return s;
	}

	/**
	 * Serialized on the class lock. A class name that is already registered is skipped without
	 * loading it again. Loading failures throw from loadExtendedFunction before the array is
	 * touched.
	 */
	public static final synchronized void registerFunction(String className) throws SQLException {
		if (extendedFunctions != null) {
			for (int i = 0; i < extendedFunctions.length; i++) {
				if (extendedFunctions[i].getClass().getName().equals(className)) {
					return;
				}
			}
		}

		// A null here would leave the registry unchanged; loadExtendedFunction either returns an
		// instance or throws.
		ExtendedFunctionInterface extendedFunction = loadExtendedFunction(className);
		if (extendedFunction != null) {
			if (extendedFunctions == null) {
				extendedFunctions = new ExtendedFunctionInterface[0];
			}
			synchronized (extendedFunctions) {
				int length = extendedFunctions == null ? 0 : extendedFunctions.length;
				// Copy-on-write: the new array holds every old entry plus the new one at the end,
				// and then replaces the field reference.
				ExtendedFunctionInterface[] newFunctions = new ExtendedFunctionInterface[length + 1];
				if (length > 0) {
					System.arraycopy(extendedFunctions, 0, newFunctions, 0, length);
				}
				newFunctions[length] = extendedFunction;
				extendedFunctions = newFunctions;
			}
		}
	}

	/**
	 * Resolves a function written with no argument list. A built-in id builds a FunctionCall with
	 * null arguments. When FunctionCall.isFoldable is true the call object itself is returned;
	 * otherwise it is evaluated right away with index 0 and no restriction, and the value is
	 * returned. Names that are not built in go to the extended registry.
	 */
	public static final Object createFunction(String name) throws SQLException {

		int functionId = FunctionCall.lookupId(name);

		if (functionId >= 0) {
			FunctionCall result = new FunctionCall(functionId, FunctionCall.create(functionId, (Object[]) null));
			// The ternary mixes a FunctionCall with an evaluated value, hence the Object cast.
			return FunctionCall.isFoldable(result) ? (Object) result
					: result.evaluate(0, (String) null);
		} else {
			// The current registry array is passed in, so a registration that runs at the same
			// moment does not change this lookup.
			Table result = findExtendedFunction(extendedFunctions, name, null);
			if (result == null) {
				throw SQLState.SQLException(
						"Quillon driver doesn't support function "
								+ name + " now.",
						213251);
			}
			return result;
		}
	}

	/**
	 * Resolves a named call with parameters. Aggregates are tried first: one parameter gives an
	 * AggregateFunction directly. parameters must not be null when the name is an aggregate,
	 * because its length is read.
	 */
	public static final Object createFunctionCall(String name, Object[] parameters) throws SQLException {

		int aggregateFunctionId = AggregateFunction.lookupId(name);
		if (aggregateFunctionId >= 0) {
			// Any single-parameter aggregate is accepted here without checking its id.
			if (parameters.length == 1) {
				return new AggregateFunction(aggregateFunctionId, parameters[0]);
			} else {
				// Aggregate ids 0, 1, 7 and 8 accept other parameter counts by falling through to
				// the built-in lookup. Every other id throws with the rendered parameter list.
				switch (aggregateFunctionId) {
				case 0:
				case 1:
				case 7:
				case 8:
					break;

				default:
					throw SQLState.SQLException(
							"aggregate function "
									+ name + "(" + appendQuotedValues(new StringBuffer(), parameters, 0, parameters.length)
									+ ")" + " has an error parameters list",
							139299);
				}
			}
		}
		// Reached for names that are not aggregates, and for aggregate ids 0, 1, 7 and 8 called
		// with a parameter count other than one.
		int functionId = FunctionCall.lookupId(name);
		if (functionId >= 0) {
			return new FunctionCall(functionId, FunctionCall.create(functionId, parameters));
		} else {
			Table result = findExtendedFunction(extendedFunctions, name, parameters);
			if (result == null) {
				throw SQLState.SQLException(
						"Quillon driver doesn't support function "
								+ name + " now.",
						213251);
			}
			return result;
		}
	}

	/**
	 * Recursively flattens a tree of one binary operator into collector, left to right. A nested
	 * node with a different operator is kept whole, and null operands are dropped. For (a+b)+(c*d)
	 * with operator + the result is a, b, c*d.
	 */
	private static final void collectOperands(ArrayBase collector, Object operand, int operator) {
		if (operand instanceof BinaryExpr && ((BinaryExpr) operand).operator == operator) {
			collectOperands(collector, ((BinaryExpr) operand).left, operator);
			collectOperands(collector, ((BinaryExpr) operand).right, operator);
		} else if (operand != null) {
			collector.add(operand);
		}
	}

	/**
	 * Flattens only one level, unlike collectOperands. A matching BinaryExpr gives its two
	 * children, a matching ParenExpr gives all its operands, and a matching UnaryExpr gives its
	 * one operand. Anything else gives a one-element list holding expr. null input returns null,
	 * not an empty list.
	 */
	public static final ObjectArrayList flattenOperands(Object expr, int operator) {
		if (expr == null) {
			return null;
		}
		ObjectArrayList operands = new ObjectArrayList(5);
		if (expr instanceof BinaryExpr && ((BinaryExpr) expr).operator == operator) {
			BinaryExpr binaryExpr = (BinaryExpr) expr;
			operands.add(binaryExpr.left);
			operands.add(binaryExpr.right);
		} else if (expr instanceof ParenExpr && ((ParenExpr) expr).operator == operator) {
			operands.addArray(((ParenExpr) expr).operands, 0);
		} else if (expr instanceof UnaryExpr && ((UnaryExpr) expr).operator == operator) {
			operands.add(((UnaryExpr) expr).operand);
		} else {
			operands.add(expr);
		}
		return operands;
	}

	/**
	 * Simplifies BinaryExpr trees bottom-up and returns any other input as it is. The result can
	 * be a constant, a BinaryExpr or a ParenExpr, depending on how much the private operate
	 * manages to fold.
	 */
	public static final Object simplifyExpression(Object expression, String restriction) throws SQLException {
		Object result;
		if (expression instanceof BinaryExpr) {
			ObjectArrayList operands = new ObjectArrayList(5);
			BinaryExpr binaryExpr = (BinaryExpr) expression;
			// By operatorSymbol, these are AND, OR, +, || and *. Whole chains of them are
			// flattened so constants anywhere in the chain can be folded together; any other
			// operator keeps just its two children.
			switch (binaryExpr.operator) {
			case 58:
			case 59:
			case 17:
			case 21:
			case 15:
				collectOperands(operands, binaryExpr, binaryExpr.operator);
				break;

			default:
				operands.add(binaryExpr.left);
				operands.add(binaryExpr.right);
				break;
			}

			if (binaryExpr.operator == 59 && operands.size() > 1) {
				// group OR-ed comparisons against the same operand
				BucketTable collection = new BucketTable();
				// Walks from the end so removeAt(i) never shifts an operand that has not been
				// visited. Regrouped comparisons are appended after the operands that stay.
				for (int i = operands.size() - 1; i >= 0; i--) {
					if (operands.get(i) instanceof BinaryExpr) {
						BinaryExpr op = (BinaryExpr) operands.get(i);
						Object parameter = null;
						Object ns = null;
						// Codes 25 and 32 are = and ==, which qualify when at most one side
						// contains a placeholder. Code 35 qualifies only when its right side is an
						// array whose first slot is null; then the left side is the grouping key
						// and the array supplies values.
						if (op.operator != 25 && op.operator != 32) {
							if (op.operator == 35 && ((Object[]) op.right)[0] == null) {
								parameter = op.left;
								ns = op.right;
							}
						} else if (!containsPlaceholder(op.right) || !containsPlaceholder(op.left)) {
							if (containsPlaceholder(op.right)) {
								parameter = op.right;
								ns = op.left;
							} else {
								parameter = op.left;
								ns = op.right;
							}
						}
						if (parameter != null) {
							operands.removeAt(i);
							// Each cluster holds [first comparison seen, key, value, value, ...].
							// Keys are matched as BucketTable matches them.
							ArrayBase cluster = (ArrayBase) collection.get(parameter);
							if (cluster == null) {
								cluster = new ObjectArrayList(5);
								cluster.add(op);
								cluster.add(parameter);
								collection.put(parameter, cluster);
							}
							cluster.add(ns);
						}
					}
				}

				// Example: x=1 OR x=2, with x an expression. Walking backwards builds the cluster
				// [x=2, x, 2, 1], which becomes BinaryExpr.create(x, null, {1, 2}).
				Object[] collections = collection.values();
				for (int i = collections.length - 1; i >= 0; i--) {
					ArrayBase cluster = (ArrayBase) collections[i];
					// A size of 3 means only one comparison matched this key, so the original
					// comparison is put back unchanged.
					if (cluster.size() == 3) {
						operands.add(cluster.get(0));
					} else {
						ObjectArrayList ns = new ObjectArrayList(5);
						for (int j = cluster.size() - 1; j >= 2; j--) {
							Object arg = cluster.get(j);
							// An array from a code 35 comparison contributes its elements from
							// index 1, skipping the null first slot.
							if (arg instanceof Object[]) {
								ns.addArray((Object[]) arg, 1);
							} else {
								ns.add(arg);
							}
						}

						operands.add(BinaryExpr.create(cluster.get(1), null, ns.toArray()));
					}
				}
			}
			// Children are simplified before this level, so constants inside nested nodes are
			// already folded when operate combines them.
			Object[] childOperands = new Object[operands.size()];
			for (int i = 0; i < childOperands.length; i++) {
				childOperands[i] = simplifyExpression(operands.get(i), restriction);
			}
			// The private n-ary operate, not the two-operand public one, since childOperands may
			// hold any number of entries.
			result = operate(binaryExpr.operator, childOperands, restriction);
		} else {
			result = expression;
		}
		return result;
	}

	/**
	 * Folds an operand list for one operator. onlyleft marks operands that hold a placeholder or
	 * an expression and therefore cannot be computed now. For AND, OR, * and +, non-constant
	 * operands are moved ahead of constants, so the constants end up next to each other and can be
	 * combined pairwise.
	 */
	private static final Object operate(int operation, Object[] operands, String restriction) throws SQLException {
		// onlyleft moves together with operands during every swap and compaction, so index i
		// always describes operands[i].
		boolean[] onlyleft = new boolean[operands.length];
		for (int i = 0; i < operands.length; i++) {
			onlyleft[i] = containsPlaceholder(operands[i]);
		}
		if (operation == 58 || operation == 59 || operation == 15 || operation == 17) {
			boolean concept = true;
			// + also concatenates text, so constants are moved only when every operand has a
			// numeric, null or sentinel code; reordering text operands would change the joined
			// result.
			if (operation == 17) {
				for (int i = 0; i < operands.length; i++) {
					int type = sqlTypeOf(operands[i]);
					if (type == 0 || type == 4 || type == 8 || type == 6 || type == -5 || type == 2 || type == 3
							|| type == 1112 || type == -80298029) {
						continue;
					}
					concept = false;
					break;
				}
			}
			if (concept) {
				// move operands that hold placeholders to the front
				for (int i = 0; i < operands.length - 1; i++) {
					// Each constant slot is swapped with the next non-constant operand found after
					// it.
					if (!(onlyleft[i])) {
						int j;
						for (j = i + 1; j < operands.length; j++) {
							if (onlyleft[j]) {
								Object t = operands[i];
								operands[i] = operands[j];
								operands[j] = t;
								boolean flag = onlyleft[i];
								onlyleft[i] = onlyleft[j];
								onlyleft[j] = flag;
								break;
							}
						}
						// No non-constant operand remains after i, so every later slot is already
						// a constant and the pass can stop.
						if (j == operands.length) {
							break;
						}
					}
				}
			}
		}

		// leftValid is the index of the last kept slot. Two constants in a row are combined into
		// that slot. Example with + on [a, 2, 3]: a is kept, 2 takes slot 1, then 3 folds into it
		// to give 5, and the result is BinaryExpr(+, a, 5).
		int leftValid = 0;
		for (int i = 1; i < operands.length; i++) {
			// Only constants are combined. Flag 0 turns off the trimming and empty-value options
			// of the type helpers.
			if (!(onlyleft[leftValid]) && !onlyleft[i]) {
				operands[leftValid] = operate(operation, operands[leftValid], operands[i], 0, restriction);
			} else {
				// A non-constant equal to the kept operand is combined through operateOneSided: a
				// AND a becomes a. A result that is still a BinaryExpr, such as a+a becoming a*2,
				// is discarded and a stays as a separate operand.
				if (onlyleft[i] && ValueConverter.valueEquals(operands[i], operands[leftValid])) {
					Object folded = operateOneSided(operation, operands[leftValid]);
					if (!(folded instanceof BinaryExpr)) {
						operands[leftValid] = folded;
						continue;
					}
				}
				// Compaction: a kept operand is moved down next to the previous one when slots
				// were freed by folding.
				if (++leftValid != i) {
					operands[leftValid] = operands[i];
					onlyleft[leftValid] = onlyleft[i];
				}
			}
		}
		// A trailing Boolean constant in AND or OR: TRUE in AND, or FALSE in OR, changes nothing
		// and is dropped. FALSE in AND, or TRUE in OR, decides the whole result and replaces every
		// operand.
		if (leftValid > 0 && (operation == 58 || operation == 59) && (operands[leftValid] instanceof Boolean)) {
			boolean b = ((Boolean) operands[leftValid]).booleanValue();
			if ((operation == 58 && b) || (operation == 59 && !b)) {
				leftValid--;
			} else {
				operands[0] = operands[leftValid];
				leftValid = 0;
			}
		}

		// One remaining slot returns the value itself, two give a BinaryExpr, and more give a
		// ParenExpr over the kept prefix.
		switch (leftValid) {
		case 0:
			return operands[0];
		case 1:
			return new BinaryExpr(operation, operands[0], operands[1]);
		default:
			// Trims the unused tail left by folding, so the ParenExpr sees only kept operands.
			if (leftValid + 1 < operands.length) {
				operands = ArrayUtil.copyOf(operands, leftValid + 1);
			}
			return new ParenExpr(operation, operands);
		}
	}

	/**
	 * Placeholder instances are asked through isPlaceholder before the generic Expression test.
	 * Arrays count when any element does, any other Expression counts as true, and plain values
	 * count as false.
	 */
	public static final boolean containsPlaceholder(Object value) {
		if (value instanceof Placeholder) {
			return ((Placeholder) value).isPlaceholder();
		} else if (value instanceof Object[]) {
			Object[] array = (Object[]) value;
			for (int i = 0; i < array.length; i++) {
				if (containsPlaceholder(array[i])) {
					return true;
				}
			}
			return false;
		} else {
			return value instanceof Expression;
		}
	}

	/**
	 * Walks an expression tree through ColumnRef, FunctionCall arguments, BinaryExpr and UnaryExpr
	 * operands, ParenExpr operands, Table values, arrays and ArrayBase lists. It returns true only
	 * when an AggregateFunction is found. Every other leaf, including Expressions of other
	 * classes, gives false.
	 */
	public static boolean hasColumnReference(Object expr) throws SQLException {
		if (expr instanceof Expression) {
			if (expr instanceof AggregateFunction) {
				return true;
			} else if (expr instanceof ColumnRef) {
				return hasColumnReference(((ColumnRef) expr).getExpression());
			} else if (expr instanceof FunctionCall) {
				return hasColumnReference(((FunctionCall) expr).getArgs());
			} else if (expr instanceof BinaryExpr) {
				return hasColumnReference(((BinaryExpr) expr).left) || hasColumnReference(((BinaryExpr) expr).right);
			} else if (expr instanceof UnaryExpr) {
				return hasColumnReference(((UnaryExpr) expr).operand);
			} else if (expr instanceof ParenExpr) {
				return hasColumnReference(((ParenExpr) expr).operands);
			} else if (expr instanceof Table) {
				return hasColumnReference(((Table) expr).getValues());
			}
		} else if (expr instanceof Object[]) {
			Object[] array = (Object[]) expr;
			for (int i = 0; i < array.length; i++) {
				if (hasColumnReference(array[i])) {
					return true;
				}
			}
		} else if (expr instanceof ArrayBase) {
			ArrayBase array = (ArrayBase) expr;
			for (int i = 0; i < array.size(); i++) {
				if (hasColumnReference(array.get(i))) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * null gives 0.0; a null reference fails the Float test and reaches that check.
	 */
	public static final double toDouble(Number n) {
		double ret;
		if (n instanceof Float) {
			// parse the decimal text to avoid float widening noise
			try {
				// Example: Float 0.1f widened directly gives 0.10000000149011612, while parsing
				// its text "0.1" gives 0.1.
				ret = Double.parseDouble(n.toString());
			} catch (NumberFormatException e) {
				ret = n.doubleValue();
			}
		} else {
			if (n == null) {
				return 0.0;
			}
			ret = n.doubleValue();
		}
		return ret;
	}

	/**
	 * Combines two numbers in one of three ways. Integral pairs use long arithmetic, where
	 * overflow wraps. Pairs involving BigDecimal or BigInteger use BigDecimal, except for %.
	 * Everything else uses double. The branches at the end cover null operands.
	 */
	protected static final Object operateNumbers(int operation, Number left, Number right) throws SQLException {
		if (left != null && right != null) {
			// Byte, Short, Integer, Long, and BigInteger values that fit in a long, all qualify
			// here.
			if (isIntegral(left) && isIntegral(right)) {
				long l1 = left.longValue();
				long l2 = right.longValue();
				switch (operation) {
				case 15:
					return ValueConverter.boxLong(l1 * l2);
				case 17:
					return ValueConverter.boxLong(l1 + l2);
				case 18:
					return ValueConverter.boxLong(l1 - l2);
				// An exact quotient stays a Long, otherwise the result is a double: 6/3 gives 2,
				// 7/2 gives 3.5. A zero divisor uses double division, giving an infinity or NaN
				// (0/0) instead of an ArithmeticException.
				case 19:
					if (l2 == 0L) {
						return ValueConverter.doubleObject(((double) l1) / l2);
					}
					return l1 % l2 == 0L ? ValueConverter.boxLong(l1 / l2)
							: (Object) ValueConverter.doubleObject(((double) l1) / l2);
				// Dividing by zero with % in double arithmetic gives NaN, so no exception is
				// raised.
				case 20:
					if (l2 == 0L) {
						return ValueConverter.doubleObject(((double) l1) % l2);
					}
					return ValueConverter.boxLong(l1 % l2);
				case 25:
				case 32:
					return boxBoolean(l1 == l2);
				case 27:
					return boxBoolean(l1 > l2);
				case 28:
					return boxBoolean(l1 < l2);
				case 29:
					return boxBoolean(l1 >= l2);
				case 30:
					return boxBoolean(l1 <= l2);
				case 31:
					return boxBoolean(l1 != l2);
				default:
					throw SQLState.SQLException(
							"Two number type can't do "
									+ operatorSymbol(operation) + " operation",
							139264);
				}
			} else if (operation != 20 && (left instanceof BigDecimal || left instanceof BigInteger || right instanceof BigDecimal
					|| right instanceof BigInteger)) {
				// Other number classes convert through their text, so Double 0.1 becomes exactly
				// 0.1, not its binary expansion.
				BigDecimal big1 = left instanceof BigDecimal ? (BigDecimal) left
						: (left instanceof BigInteger) ? new BigDecimal((BigInteger) left)
								: new BigDecimal(left.toString());
				BigDecimal big2 = right instanceof BigDecimal ? (BigDecimal) right
						: (right instanceof BigInteger) ? new BigDecimal((BigInteger) right)
								: new BigDecimal(right.toString());
				switch (operation) {
				case 15:
					return big1.multiply(big2);
				case 17:
					return big1.add(big2);
				case 18:
					return big1.subtract(big2);
				// A zero divisor gives null. Otherwise the scale is the larger of the two scales,
				// rounded with mode 5 of the int-based divide. Example: 1.00 divided by Integer 3
				// has scale 2 and gives 0.33.
				case 19:
					return big2.signum() == 0 ? null
							: (Object) big1.divide(big2,
									big1.scale() > big2.scale() ? big1.scale() : big2.scale(), 5);

				case 25:
				case 32:
					return boxBoolean(big1.compareTo(big2) == 0);
				case 27:
					return boxBoolean(big1.compareTo(big2) > 0);
				case 28:
					return boxBoolean(big1.compareTo(big2) < 0);
				case 29:
					return boxBoolean(big1.compareTo(big2) >= 0);
				case 30:
					return boxBoolean(big1.compareTo(big2) <= 0);
				case 31:
					return boxBoolean(big1.compareTo(big2) != 0);

				default:
					throw SQLState.SQLException(
							"Two number type can't do "
									+ operatorSymbol(operation) + " operation",
							139264);
				}
			} else {
				double d1 = toDouble(left);
				double d2 = toDouble(right);
				switch (operation) {
				case 15:
					return ValueConverter.doubleObject(d1 * d2);
				case 17:
					return ValueConverter.doubleObject(d1 + d2);
				case 18:
					return ValueConverter.doubleObject(d1 - d2);
				case 19:
					return ValueConverter.doubleObject(d1 / d2);
				case 20:
					return ValueConverter.doubleObject(d1 % d2);
				case 25:
				case 32:
					return boxBoolean(d1 == d2);
				case 27:
					return boxBoolean(d1 > d2);
				case 28:
					return boxBoolean(d1 < d2);
				case 29:
					return boxBoolean(d1 >= d2);
				case 30:
					return boxBoolean(d1 <= d2);
				case 31:
					return boxBoolean(d1 != d2);
				default:
					throw SQLState.SQLException(
							"Two number type can't do "
									+ operatorSymbol(operation) + " operation",
							139264);
				}
			}
		} else if (left == right) {
			switch (operation) {
			case 25:
			case 29:
			case 30:
			case 32:
				return Boolean.TRUE;
			case 27:
			case 28:
			case 31:
				return Boolean.FALSE;
			default:
				return null;
			}
		} else {
			switch (operation) {
			case 15:
				break;
			case 17:
				return right == null ? left : right;
			case 18:
				return right == null ? left : negateNumber(24, right);
			case 19:
			// A null dividend with a non-null divisor breaks out and returns null.
			case 20:
				if (right == null) {
					double left_d = toDouble(left);
					return ValueConverter.doubleObject(left_d == 0.0 ? Double.NaN
							: left_d > 0.0 ? Double.POSITIVE_INFINITY : Double.NEGATIVE_INFINITY);
				}
				break;
			default:
				// For comparisons the null side acts like zero: 0 = null and 5 > null are TRUE,
				// and 5 = null is FALSE.
				boolean bothZero = isZero(left) && isZero(right);
				switch (operation) {
				case 25:
				case 32:
					return boxBoolean(bothZero);
				case 27:
					return boxBoolean(right == null && !bothZero);
				case 28:
					return boxBoolean(left == null && !bothZero);
				case 29:
					return boxBoolean(right == null || bothZero);
				case 30:
					return boxBoolean(left == null || bothZero);
				case 31:
					return boxBoolean(!bothZero);
				default:
					throw SQLState.SQLException(
							"Two number type can't do "
									+ operatorSymbol(operation) + " operation",
							139264);
				}
			}
			return null;
		}
	}

	/**
	 * Combines two strings. Flag bit 2 right-trims both sides before any operation. + and ||
	 * concatenate. $ (22) tests whether left occurs inside right. Ordering uses String.compareTo,
	 * which compares UTF-16 code units.
	 */
	private static final Object operateStrings(int operation, String left, String right, int flag,
			String restriction) throws SQLException {
		boolean leftEmpty;
		if (left != null && right != null) {
			// Trimming trailing blanks first makes "ab " and "ab" compare equal.
			if ((flag & 2) != 0) {
				left = StringUtil.rtrim(left);
				right = StringUtil.rtrim(right);
			}
			switch (operation) {
			case 17:
			case 21:
				return left.concat(right);
			// - encodes both sides with the restriction, joins them with
			// StringUtil.appendAfterTrim and decodes the result back.
			case 18:
				return StringCodec.decode(
						StringUtil.appendAfterTrim(StringCodec.encode(left, restriction),
								StringCodec.encode(right, restriction)),
						restriction);
			// Note the order: the test is right.indexOf(left), so "b" $ "abc" is TRUE.
			case 22:
				return boxBoolean(right.indexOf(left) >= 0);
			case 25:
			case 32:
				return boxBoolean(left.equals(right));
			case 27:
				return boxBoolean(left.compareTo(right) > 0);
			case 28:
				return boxBoolean(left.compareTo(right) < 0);
			case 29:
				return boxBoolean(left.compareTo(right) >= 0);
			case 30:
				return boxBoolean(left.compareTo(right) <= 0);
			case 31:
				return boxBoolean(!left.equals(right));
			default:
				throw SQLState.SQLException(
						"Two string type can't do "
								+ operatorSymbol(operation) + " operation",
						139264);
			}
		} else {
			// One side is null. Unless flag bit 4 is set, an empty non-null side counts as equal
			// to null, so "" = null gives TRUE. With bit 4 set, null never matches. Both-null
			// pairs are settled earlier in operate.
			leftEmpty = (flag & 4) == 0 && (left == null ? right.length()
					: left.length()) == 0;
			switch (operation) {
			case 17:
			case 18:
			case 21:
				return right == null ? left : right;
			case 22:
				return boxBoolean(left == null || leftEmpty);
			case 25:
			case 32:
				return boxBoolean(leftEmpty);
			case 27:
				return boxBoolean(right == null && !leftEmpty);
			case 28:
				return boxBoolean(left == null && !leftEmpty);
			case 29:
				return boxBoolean(right == null || leftEmpty);
			case 30:
				return boxBoolean(left == null || leftEmpty);
			case 31:
				return boxBoolean(!leftEmpty);
			default:
				throw SQLState.SQLException(
						"Two string type can't do "
								+ operatorSymbol(operation) + " operation",
						139264);
			}
		}
	}

	/**
	 * The byte[] version of operateStrings. Flag bit 2 trims trailing 0x20 bytes, and $ searches
	 * for left inside right.
	 */
	private static final Object operateBytes(int operation, byte[] left, byte[] right, int flag) throws SQLException {
		boolean leftEmpty;
		if (left != null && right != null) {
			if ((flag & 2) != 0) {
				left = ArrayUtil.trimTrailing(left, (byte) 0X20);
				right = ArrayUtil.trimTrailing(right, (byte) 0X20);
			}
			// Arrays of different lengths settle = and == as FALSE without comparing bytes.
			if (left.length != right.length) {
				switch (operation) {
				case 25:
				case 32:
					return Boolean.FALSE;
				default:
					break;
				}
			}
			if (operation == 22) {
				return boxBoolean(ArrayUtil.indexOfBytes(right, 0, right.length, left) >= 0);
			}
			if (operation != 17 && operation != 18 && operation != 21) {
				// = also accepts the two extreme results of compareBytes as equal, while == needs
				// exactly 0.
				int c = ArrayUtil.compareBytes(left, right);
				switch (operation) {
				case 25:
					return boxBoolean(c == 0 || c == Integer.MAX_VALUE || c == Integer.MIN_VALUE);
				case 27:
					return boxBoolean(c > 0);
				case 28:
					return boxBoolean(c < 0);
				case 29:
					return boxBoolean(c >= 0);
				case 30:
					return boxBoolean(c <= 0);
				case 31:
					return boxBoolean(c != 0);
				case 32:
					return boxBoolean(c == 0);
				default:
					throw SQLState.SQLException(
							"Two byte[] type can't do "
									+ operatorSymbol(operation) + " operation",
							139264);
				}
			} else {
				// +, || and - concatenate. - first drops trailing 0x20 bytes from left, so "ab  "
				// - "cd" gives "abcd".
				int length = left.length;
				if (operation == 18) {
					while (length > 0 && left[length - 1] == 32) {
						length--;
					}
				}
				byte[] concatedBytes = new byte[length + right.length];
				int i = 0;
				for (i = 0; i < length; i++) {
					concatedBytes[i] = left[i];
				}
				for (i = 0; i < right.length; i++) {
					concatedBytes[length + i] = right[i];
				}
				return concatedBytes;
			}
		} else {
			// The null-side rules are the same as in operateStrings, including the flag bit 4
			// treatment of empty arrays.
			leftEmpty = (flag & 4) == 0 && (left == null ? right.length
					: left.length) == 0;
			switch (operation) {
			case 17:
			case 18:
			case 21:
				return right == null ? left : right;
			case 22:
				return boxBoolean(left == null || leftEmpty);
			case 25:
			case 32:
				return boxBoolean(leftEmpty);
			case 27:
				return boxBoolean(right == null && !leftEmpty);
			case 28:
				return boxBoolean(left == null && !leftEmpty);
			case 29:
				return boxBoolean(right == null || leftEmpty);
			case 30:
				return boxBoolean(left == null || leftEmpty);
			case 31:
				return boxBoolean(!leftEmpty);
			default:
				throw SQLState.SQLException(
						"Two string type can't do "
								+ operatorSymbol(operation) + " operation",
						139264);
			}
		}
	}

	/**
	 * The char[] version of operateBytes. Trimming, concatenation and the - handling use the space
	 * character instead of byte 0x20, and comparisons use ArrayUtil.compareChars.
	 */
	private static final Object operateChars(int operation, char[] left, char[] right, int flag) throws SQLException {
		boolean leftEmpty;
		if (left != null && right != null) {
			if ((flag & 2) != 0) {
				left = ArrayUtil.trimTrailing(left, ' ');
				right = ArrayUtil.trimTrailing(right, ' ');
			}
			if (left.length != right.length) {
				switch (operation) {
				case 25:
				case 32:
					return Boolean.FALSE;
				default:
					break;
				}
			}
			if (operation == 22) {
				return boxBoolean(StringUtil.indexOf(right, 0, left) >= 0);
			}
			if (operation != 17 && operation != 18 && operation != 21) {
				int c = ArrayUtil.compareChars(left, right);
				switch (operation) {
				case 25:
					return boxBoolean(c == 0 || c == Integer.MAX_VALUE || c == Integer.MIN_VALUE);
				case 27:
					return boxBoolean(c > 0);
				case 28:
					return boxBoolean(c < 0);
				case 29:
					return boxBoolean(c >= 0);
				case 30:
					return boxBoolean(c <= 0);
				case 31:
					return boxBoolean(c != 0);
				case 32:
					return boxBoolean(c == 0);
				default:
					throw SQLState.SQLException(
							"Two char[] type can't do "
									+ operatorSymbol(operation) + " operation",
							139264);
				}
			} else {
				// - keeps left only up to its last non-space char before joining right.
				int length = left.length;
				if (operation == 18) {
					while (length > 0 && left[length - 1] == ' ') {
						length--;
					}
				}
				char[] concatedBytes = new char[length + right.length];
				int i = 0;
				for (i = 0; i < length; i++) {
					concatedBytes[i] = left[i];
				}
				for (i = 0; i < right.length; i++) {
					concatedBytes[length + i] = right[i];
				}
				return concatedBytes;
			}
		} else {
			leftEmpty = (flag & 4) == 0 && (left == null ? right.length
					: left.length) == 0;
			switch (operation) {
			case 17:
			case 18:
			case 21:
				return right == null ? left : right;
			case 22:
				return boxBoolean(left == null || leftEmpty);
			case 25:
			case 32:
				return boxBoolean(leftEmpty);
			case 27:
				return boxBoolean(right == null && !leftEmpty);
			case 28:
				return boxBoolean(left == null && !leftEmpty);
			case 29:
				return boxBoolean(right == null || leftEmpty);
			case 30:
				return boxBoolean(left == null || leftEmpty);
			case 31:
				return boxBoolean(!leftEmpty);
			default:
				throw SQLState.SQLException(
						"Two string type can't do "
								+ operatorSymbol(operation) + " operation",
						139264);
			}
		}
	}

	/**
	 * Puts both dates in comparable milliseconds according to their classes, then compares, adds
	 * or subtracts them. + and - return ValueConverter.dateFromMillis of the sum or difference.
	 */
	private static final Object operateDates(int operation, java.util.Date left, java.util.Date right)
			throws SQLException {
		if (left != null && right != null) {
			long millisLeft;
			long millisRight;
			// Two Timestamps compare on their raw millis, including fractions. This test comes
			// first because Timestamp is not a java.sql.Date.
			if (left instanceof Timestamp && right instanceof Timestamp) {
				millisLeft = left.getTime();
				millisRight = right.getTime();
			} else if (left instanceof Date && right instanceof Date) {
				millisLeft = left.getTime();
				millisRight = right.getTime();
				millisLeft = millisLeft - millisLeft % 86400000L;
				millisRight = millisRight - millisRight % 86400000L;
			} else if (left instanceof Time || right instanceof Time) {
				millisLeft = left instanceof Time ? TimeUtil.secondsOf(left) * 1000 : left.getTime();
				millisRight = right instanceof Time ? TimeUtil.secondsOf(right) * 1000 : right.getTime();
			} else if (left instanceof Timestamp || right instanceof Timestamp) {
				millisLeft = left.getTime() - TimeUtil.secondsOf(left) * 1000;
				millisRight = right.getTime() - TimeUtil.secondsOf(right) * 1000;
			} else {
				millisLeft = left.getTime();
				millisRight = right.getTime();
			}
			switch (operation) {
			case 17:
				return ValueConverter.dateFromMillis(millisLeft + millisRight);
			case 18:
				return ValueConverter.dateFromMillis(millisLeft - millisRight);
			case 25:
			case 32:
				return boxBoolean(millisLeft == millisRight);
			case 27:
				return boxBoolean(millisLeft > millisRight);
			case 28:
				return boxBoolean(millisLeft < millisRight);
			case 29:
				return boxBoolean(millisLeft >= millisRight);
			case 30:
				return boxBoolean(millisLeft <= millisRight);
			case 31:
				return boxBoolean(millisLeft != millisRight);
			default:
				throw SQLState.SQLException(
						"Two date type can't do "
								+ operatorSymbol(operation) + " operation",
						139264);
			}
		} else {
			// One side is null. = gives FALSE and != gives TRUE. > and >= are TRUE only when right
			// is null, < and <= only when left is null. - with a null left negates right's millis.
			switch (operation) {
			case 17:
				return right == null ? left : right;
			case 18:
				return right == null ? left : (Object) ValueConverter.dateFromMillis(-right.getTime());
			case 25:
			case 32:
				return Boolean.FALSE;
			case 27:
			case 29:
				return boxBoolean(right == null);
			case 28:
			case 30:
				return boxBoolean(left == null);
			case 31:
				return Boolean.TRUE;
			default:
				throw SQLState.SQLException(
						"Two date type can't do "
								+ operatorSymbol(operation) + " operation",
						139264);
			}
		}
	}

	/**
	 * Adds or subtracts a number of units from a date and keeps the result in the input's class.
	 * Comparisons compare the date's millis with the shift's millis. Operators other than +, - and
	 * comparisons throw.
	 */
	private static final Object shiftDate(int operation, java.util.Date dateValue, Number timeShift) throws SQLException {
		long millis = dateValue.getTime();
		long shiftMillis = timeShift.longValue() * 1000L;
		// plain dates shift by days, times and timestamps by seconds
		if (!(dateValue instanceof Time || dateValue instanceof Timestamp)) {
			// Example: a java.sql.Date plus 2 shifts by 2*1000*86400 = 172800000 ms, while a Time
			// plus 2 shifts by 2000 ms.
			shiftMillis *= 86400L;
		}
		switch (operation) {
		case 17:
			millis += shiftMillis;
			break;
		case 18:
			millis -= shiftMillis;
			break;
		case 25:
		case 32:
			return boxBoolean(millis == shiftMillis);
		case 27:
			return boxBoolean(millis > shiftMillis);
		case 28:
			return boxBoolean(millis < shiftMillis);
		case 29:
			return boxBoolean(millis >= shiftMillis);
		case 30:
			return boxBoolean(millis <= shiftMillis);
		case 31:
			return boxBoolean(millis != shiftMillis);
		default:
			throw SQLState.SQLException(
					"date type can't do "
							+ operatorSymbol(operation) + " operation with number type",
					139264);
		}
		// The result keeps the input's class, so Time stays Time and Timestamp stays Timestamp.
		if (dateValue instanceof Time) {
			return new Time(millis);
		} else if (dateValue instanceof Timestamp) {
			return ValueConverter.timestampFromMillis(millis);
		} else {
			return ValueConverter.dateFromMillis(millis);
		}
	}

	/**
	 * null counts as zero. The null branch of operateNumbers relies on this when it computes
	 * bothZero.
	 */
	private static final boolean isZero(Number n) {
		if (n == null) {
			return true;
		} else if (n instanceof Integer || n instanceof Short || n instanceof Byte) {
			return n.intValue() == 0;
		} else if (n instanceof Long || n instanceof BigInteger) {
			return n.longValue() == 0L;
		} else if (n instanceof BigDecimal) {
			return ((BigDecimal) n).signum() == 0;
		} else {
			// Float, Double and unknown Number classes go through BigDecimal(double), so -0.0 also
			// counts as zero.
			return new BigDecimal(toDouble(n)).signum() == 0;
		}
	}

	/**
	 * A BigInteger qualifies only with a bitLength under 64, so it fits in a long. 2^63 has
	 * bitLength 64 and takes the BigDecimal path.
	 */
	protected static final boolean isIntegral(Object n) {
		return n instanceof Integer || n instanceof Long || n instanceof Byte || n instanceof Short
				|| (n instanceof BigInteger && ((BigInteger) n).bitLength() < 64);
	}

	/**
	 * Used only in error messages. Codes 23 and 24 share + and - with 17 and 18; negateNumber and
	 * operateNullable use 23 and 24 for the unary forms.
	 */
	protected static final String operatorSymbol(int operation) {
		switch (operation) {
		case 15:
			return "*";
		case 17:
		case 23:
			return "+";
		case 18:
		case 24:
			return "-";
		case 19:
			return "/";
		case 20:
			return "%";
		case 21:
			return "||";
		case 22:
			return "$";
		case 25:
			return "=";
		case 27:
			return ">";
		case 28:
			return "<";
		case 29:
			return ">=";
		case 30:
			return "<=";
		case 31:
			return "!=";
		case 32:
			return "==";
		case 58:
			return "AND";
		case 59:
			return "OR";
		case 60:
			return "NOT";
		case 127:
			return "ALL";
		case 128:
			return "ANY";
		case 141:
			return "IS NULL";
		case 142:
			return "IS NOT NULL";
		default:
			return " (Unkown operation token) ";
		}
	}

	/**
	 * Higher values bind tighter: * / % at 90, unary + and - at 80, + - || $ at 70, codes 33 to 35
	 * at 60, comparisons at 50, NOT and the IS NULL forms at 40, code 36 at 30, AND at 20, OR at
	 * 10. Unknown codes get 0.
	 */
	protected static final int operatorPrecedence(int operation) {

		switch (operation) {
		case 15:
		case 19:
		case 20:
			return 90;
		case 17:
		case 18:
		case 21:
		case 22:
			return 70;
		case 23:
		case 24:
			return 80;
		case 25:
		case 27:
		case 28:
		case 29:
		case 30:
		case 31:
		case 32:
			return 50;
		case 33:
		case 34:
		case 35:
			return 60;
		case 36:
			return 30;
		case 58:
			return 20;
		case 59:
			return 10;
		case 60:
		case 141:
		case 142:
			return 40;
		default:
			return 0;
		}
	}

	/**
	 * Folds one operator over two values. The normalized types and Java classes choose a type
	 * helper. Pairs it cannot reduce come back as a BinaryExpr for later evaluation. The only null
	 * result for non-null input comes from the guard at the bottom.
	 */
	public static final Object operate(int operation, Object operand1, Object operand2, int flag, String restriction)
			throws SQLException {
		int type1 = normalizedType(operand1);
		int type2 = normalizedType(operand2);
		// Two nulls compare as equal: =, ==, >=, <= and $ give TRUE, the strict comparisons give
		// FALSE, and arithmetic gives null.
		if (type1 == 0 && type2 == 0) {
			switch (operation) {
			case 22:
			case 25:
			case 29:
			case 30:
			case 32:
				return Boolean.TRUE;
			case 27:
			case 28:
			case 31:
				return Boolean.FALSE;
			default:
				return null;
			}
		}
		// Everything below runs unless exactly one side is null and the operator is -; that case
		// returns null at the end.
		if (type1 != 0 && type2 != 0 || operation != 18) {
			if (type1 != -7 && type2 != -7) {
				if (operation != 21 && operation != 22) {
					// Numbers, or a number with a null, go to numeric rules. A Short or Byte
					// reaches here with type 4 after normalization.
					if ((type1 == 0 || operand1 instanceof Number) && (type2 == 0 || operand2 instanceof Number)) {
						return operateNumbers(operation, (Number) operand1, (Number) operand2);
					}
					// A number next to text or binary data is compared as text, so 10 = "10" gives
					// TRUE.
					if (operand1 instanceof Number && isCharacterData(type2)) {
						return operateStrings(operation, operand1.toString(),
								ValueConverter.asString(operand2, restriction), flag, restriction);
					}
					// Pairs with no date: binary data on either side selects byte rules, code -1
					// or 2005 selects char[] rules, and all other text uses String rules.
					if (!(operand1 instanceof java.util.Date) && !(operand2 instanceof java.util.Date)) {
						if ((type1 == 0 || isCharacterData(type1)) && (type2 == 0 || isCharacterData(type2))) {
							if (!isBinaryType(type1) && !isBinaryType(type2)) {
								if (type1 != -1 && type2 != -1 && type1 != 2005 && type2 != 2005) {
									return operateStrings(operation, ValueConverter.asString(operand1, restriction),
											ValueConverter.asString(operand2, restriction), flag, restriction);
								}
								return operateChars(operation, ValueConverter.toCharArray(operand1, restriction),
										ValueConverter.toCharArray(operand2, restriction), flag);
							}
							return operateBytes(operation, ValueConverter.toBytes(operand1, restriction),
									ValueConverter.toBytes(operand2, restriction), flag);
						}
						// Text followed by a number, the mirror of the case above.
						if (isCharacterData(type1) && operand2 instanceof Number) {
							return operateStrings(operation, ValueConverter.asString(operand1, restriction),
									operand2.toString(), flag, restriction);
						}
					} else {
						// Only date + number shifts the date; number + date does not take this
						// path.
						if (operand1 instanceof java.util.Date && operand2 instanceof Number) {
							return shiftDate(operation, (java.util.Date) operand1, (Number) operand2);
						}
						// The text side is parsed as a date. When operand2 is already a date and
						// the operator is +, both sides are joined as text instead.
						if (isCharacterData(type1) || isCharacterData(type2)) {
							try {
								if (!(operand2 instanceof java.util.Date)) {
									operand2 = DateUtil.parseDate(ValueConverter.asString(operand2, restriction));
								} else {
									// Concatenation wins here, so "x" + date gives text, not a
									// date.
									if (operation == 17) {
										return operateStrings(operation, ValueConverter.asString(operand1, restriction),
												ValueConverter.asString(operand2, restriction), flag, restriction);
									}
									operand1 = DateUtil.parseDate(ValueConverter.asString(operand1, restriction));
								}
							} catch (SQLException sqle) {
								// not a date text: keep the operand as it is
							}
						}
						// A parsed text side now passes this test; text that failed to parse does
						// not, and falls through to the generic rules below.
						if ((type1 == 0 || operand1 instanceof java.util.Date)
								&& (type2 == 0 || operand2 instanceof java.util.Date)) {
							return operateDates(operation, (java.util.Date) operand1, (java.util.Date) operand2);
						}
					}
				} else if ((type1 == 0 || isCharacterData(type1) || operand1 instanceof Number)
						&& (type2 == 0 || isCharacterData(type2) || operand2 instanceof Number)) {
					return operateStrings(operation, ValueConverter.asString(operand1, restriction),
							ValueConverter.asString(operand2, restriction), flag, restriction);
				}
			} else {
				// A Boolean paired with a non-text value: the number side becomes a Boolean
				// through ValueConverter.toBoolean.
				if (type1 != 12 && type2 != 12 && type1 != 1 && type2 != 1) {
					if (operand1 instanceof Number || operand2 instanceof Number) {
						if (operand1 instanceof Number) {
							return operateBooleans(operation,
									ValueConverter.toBoolean(operand1) ? Boolean.TRUE : Boolean.FALSE,
									(Boolean) operand2);
						}
						return operateBooleans(operation, (Boolean) operand1,
								ValueConverter.toBoolean(operand2) ? Boolean.TRUE : Boolean.FALSE);
					}
				} else if (type1 != 12 && type1 != 1) {
					// Text next to a Boolean: "true", "false" and "null", in any letter case,
					// become the matching Boolean or null so the pair can be compared as booleans.
					String operand2Lower = ((String) operand2).toLowerCase();
					if ("true".equals(operand2Lower)) {
						operand2 = Boolean.TRUE;
						type2 = -7;
					} else if ("false".equals(operand2Lower)) {
						operand2 = Boolean.FALSE;
						type2 = -7;
					} else if ("null".equals(operand2Lower)) {
						operand2 = null;
						type2 = 0;
					}
				} else {
					String operand1Lower = ((String) operand1).toLowerCase();
					if ("true".equals(operand1Lower)) {
						operand1 = Boolean.TRUE;
						type1 = -7;
					} else if ("false".equals(operand1Lower)) {
						operand1 = Boolean.FALSE;
						type1 = -7;
					} else if ("null".equals(operand1Lower)) {
						operand1 = null;
						type1 = 0;
					}
				}

				// Pairs still holding other text or types fall through to the generic rules.
				if ((type1 == 0 || type1 == -7) && (type2 == 0 || type2 == -7)) {
					return operateBooleans(operation, (Boolean) operand1, (Boolean) operand2);
				}
			}

			// A - left unfolded is rewritten as + of the negated number, so later passes that
			// group + operands can combine it with other terms.
			if (operation == 18) {
				// Code 4 also covers Short and Byte after normalization, so their negation comes
				// out as an Integer.
				if (type2 == 4) {
					return new BinaryExpr(17, operand1, ValueConverter.boxInt(-((Number) operand2).intValue()));
				}
				if (operand2 instanceof Number) {
					return new BinaryExpr(17, operand1, negateNumber(24, (Number) operand2));
				}
			}

			// Equal operands decide comparisons at once unless either has the sentinel type. Other
			// operators go to operateOneSided, so a - a for a number gives 0.
			if (operand1.equals(operand2)) {
				// Sentinel-typed operands may evaluate differently later, so comparisons between
				// them are not decided here.
				if (type1 != -80298029 && type2 != -80298029) {
					switch (operation) {
					case 22:
					case 25:
					case 29:
					case 30:
					case 32:
						return Boolean.TRUE;
					case 27:
					case 28:
					case 31:
						return Boolean.FALSE;
					default:
						break;
					}
				}
				return operateOneSided(operation, operand1);
			}

			// Unequal known values cannot be equal, so =, == and != are settled. Other operators
			// keep going.
			if (type1 != -80298029 && type2 != -80298029) {
				switch (operation) {
				case 25:
				case 32:
					return Boolean.FALSE;
				case 31:
					return Boolean.TRUE;
				default:
					break;
				}
			}

			if (operation == 17 && flag == 1) {
				// format the date as MM/DD/ (or MM/DD/YY) text before concatenating
				if (operand2 instanceof Date) {
					// getMonth is zero-based, hence the +1; month index 2 with day 7 writes
					// "03/07/". This path writes no year.
					ByteArrayBuilder buf = new ByteArrayBuilder(10);
					Date d = (Date) operand2;
					int ic = d.getMonth() + 1;
					if (ic < 10) {
						buf.writeByte((byte) '0');
					}
					buf.write((ic + "").getBytes());
					buf.writeByte((byte) '/');
					ic = d.getDate();
					if (ic < 10) {
						buf.writeByte((byte) '0');
					}
					buf.write((ic + "").getBytes());
					buf.writeByte((byte) '/');
					return operate(operation, operand1, buf.toByteArray(), flag, restriction);
				} else if (operand1 instanceof Date) {
					// The operand1 form also appends the last two digits of getYear, giving
					// MM/DD/YY, and then concatenates through operate again with the bytes on the
					// left.
					ByteArrayBuilder buf = new ByteArrayBuilder(8);
					Date d = (Date) operand1;
					int ic = d.getMonth() + 1;
					if (ic < 10) {
						buf.writeByte((byte) '0');
					}
					buf.write((ic + "").getBytes());
					buf.writeByte((byte) '/');
					ic = d.getDate();
					if (ic < 10) {
						buf.writeByte((byte) '0');
					}
					buf.write((ic + "").getBytes());
					buf.writeByte((byte) '/');
					// getYear counts from 1900, and % 100 keeps two digits; values under 10 get a
					// leading zero.
					ic = d.getYear() % 100;
					if (ic < 10) {
						buf.writeByte((byte) '0');
					}
					buf.write((ic + "").getBytes());
					return operate(operation, buf.toByteArray(), operand2, flag, restriction);
				}
			}

			// Anything still unresolved becomes an unevaluated node, evaluated later per row.
			return new BinaryExpr(operation, operand1, operand2);
		}
		// Reached only when exactly one operand is null and the operator is -.
		return null;
	}

	/**
	 * Simplifies x op x. Numeric + becomes x*2 and numeric - becomes 0. / gives 1 and % gives 0
	 * for any operand, zero included. Comparisons are decided, and AND and OR return x. Anything
	 * else becomes BinaryExpr(x, x).
	 */
	private static final Object operateOneSided(int operation, Object operand) throws SQLException {
		switch (operation) {
		case 17: {
			int type = sqlTypeOf(operand);
			switch (type) {
			case 8:
			case 6:
			case 4:
			case -5:
			case 2:
			case 3:
			case 1112:
				return new BinaryExpr(15, operand, ValueConverter.boxInt(2));
			default:
				return new BinaryExpr(operation, operand, operand);
			}
		}
		case 18: {
			int type = sqlTypeOf(operand);
			switch (type) {
			case 8:
			case 6:
			case 4:
			case -5:
			case 2:
			case 3:
			case 1112:
				return ValueConverter.boxInt(0);
			default:
				return new BinaryExpr(operation, operand, operand);
			}
		}
		// Returned without checking the operand's type or value.
		case 19:
			return ValueConverter.boxInt(1);
		case 20:
			return ValueConverter.boxInt(0);
		case 22:
		case 25:
		case 29:
		case 30:
		case 32:
			return Boolean.TRUE;
		case 27:
		case 28:
		case 31:
			return Boolean.FALSE;
		// x AND x and x OR x both reduce to x; the private operate relies on this when it drops a
		// repeated operand.
		case 58:
		case 59:
			return operand;
		default:
			return new BinaryExpr(operation, operand, operand);
		}
	}

	/**
	 * Applies comparisons and logic to Booleans, with FALSE ordered below TRUE. Both-null pairs
	 * are settled earlier in operate.
	 */
	private static final Boolean operateBooleans(int operation, Boolean left, Boolean right) throws SQLException {
		if (left != null && right != null) {
			boolean lval = left.booleanValue();
			boolean rightOperand = right.booleanValue();
			switch (operation) {
			case 25:
			case 32:
				return boxBoolean(lval == rightOperand);
			case 27:
				// > holds only for TRUE > FALSE, and < only for FALSE < TRUE.
				return boxBoolean(lval && !rightOperand);
			case 28:
				return boxBoolean(rightOperand && !lval);
			case 29:
				return boxBoolean(lval == rightOperand || !rightOperand);
			case 30:
				return boxBoolean(lval == rightOperand || !lval);
			case 31:
				return boxBoolean(lval != rightOperand);
			case 58:
				return boxBoolean(lval && rightOperand);
			case 59:
				return boxBoolean(lval || rightOperand);
			default:
				throw SQLState.SQLException(
						"Two boolean type can't do "
								+ operatorSymbol(operation) + " operation",
						139264);
			}
		} else {
			// One side is null: specified is true when the non-null side is FALSE, so null
			// compares equal to FALSE. Example: null = FALSE gives TRUE.
			boolean specified = left == null ? !right.booleanValue() : !left.booleanValue();
			switch (operation) {
			case 25:
			case 32:
				return boxBoolean(specified);
			case 27:
				return boxBoolean(right == null && !specified);
			case 28:
				return boxBoolean(left == null && !specified);
			case 29:
				return boxBoolean(right == null || specified);
			case 30:
				return boxBoolean(left == null || specified);
			case 31:
				return boxBoolean(!specified);
			// AND with a null always gives FALSE; OR returns the non-null side.
			case 58:
				return Boolean.FALSE;
			case 59:
				return right == null ? left : right;
			default:
				throw SQLState.SQLException(
						"Two boolean type can't do "
								+ operatorSymbol(operation) + " operation",
						139264);
			}
		}
	}

	/**
	 * Returns true when every condition evaluates to TRUE. A null list or an empty list gives
	 * true. Evaluation stops at the first null or FALSE, and a non-Boolean result throws. Unlike
	 * evaluateBoolean, one-element arrays are not unwrapped.
	 */
	public static final boolean allTrue(ArrayBase conditions, int index, String restriction) throws SQLException {
		if (conditions == null) {
			return true;
		}
		for (int i = 0; i < conditions.size(); i++) {
			Object condition = evaluate(conditions.get(i), index, restriction);
			if (condition == null) {
				return false;
			} else if (condition instanceof Boolean) {
				if (((Boolean) condition).booleanValue() == false) {
					return false;
				}
			} else {
				throw SQLState.SQLException(
						"Can't get a boolean value from "
								+ conditions.get(i).toString(),
						139264);
			}
		}
		return true;
	}

	/**
	 * Linear search from index skip using ValueConverter.valueEquals. A skip at or past the end,
	 * or a null array, gives NOT_FOUND.
	 */
	public static final int indexOfValue(Object[] values, Object value, int skip) {
		if (values != null) {
			for (int i = skip; i < values.length; i++) {
				if (ValueConverter.valueEquals(values[i], value)) {
					return i;
				}
			}
		}
		return NOT_FOUND;
	}

	/**
	 * Covers the codes detectType gives to String (12), char[] (-1), Character (1115) and Clob
	 * (2005), plus code 1.
	 */
	public static final boolean isTextType(int type) {
		return type == 1 || type == 12 || type == -1 || type == 2005 || type == 1115;
	}

	/**
	 * Covers the codes detectType gives to byte[] (-2) and Blob (2004), plus -3, -4, 1113 and
	 * 1114.
	 */
	public static final boolean isBinaryType(int type) {
		return type == -2 || type == -3 || type == -4 || type == 2004 || type == 1113 || type == 1114
				|| type == 1114;
	}

	/**
	 * operate uses this to send text and binary operands to the string, char and byte helpers.
	 */
	public static final boolean isCharacterData(int type) {
		return isTextType(type) || isBinaryType(type);
	}

	/**
	 * Recursive: an array counts only if every element, at any depth, is null. An empty array
	 * gives true.
	 */
	public static final boolean isAllNull(Object values) {
		if (values instanceof Object[]) {
			Object[] array = (Object[]) values;
			for (int i = 0; i < array.length; i++) {
				if (!isAllNull(array[i])) {
					return false;
				}
			}
			return true;
		} else {
			return values == null;
		}
	}

	/**
	 * Unary operators. IS NULL and IS NOT NULL see only Java null as null, so an empty string is
	 * NOT NULL. Operands with the sentinel type are left as a UnaryExpr to be tested later.
	 */
	public static final Object operateNullable(int operation, Object operand, String restriction) throws SQLException {
		int type = normalizedType(operand);
		switch (operation) {
		case 141:
		case 142:
			boolean nullOrEmpty;
			// Type 0 means the operand itself is null.
			if (type == 0) {
				nullOrEmpty = true;
			} else if (operand instanceof String || operand instanceof StringBuffer) {
				nullOrEmpty = operand.toString().length() == 0;
			} else if (operand instanceof byte[]) {
				nullOrEmpty = ((byte[]) operand).length == 0;
			} else if (operand instanceof char[]) {
				nullOrEmpty = ((char[]) operand).length == 0;
			} else {
				nullOrEmpty = false;
			}
			// The outcome depends only on type: null, sentinel, or any other known value.
			if (type == 0) {
				return boxBoolean(operation == 141);
			} else {
				if (type == -80298029) {
					return new UnaryExpr(operation, operand);
				} else {
					return boxBoolean(operation == 142);
				}
			}
		default:
			break;
		}

		// NOT null gives TRUE, and other unary operators on null give null. Booleans support only
		// NOT, numbers support the unary signs, dates and text throw, and other values become a
		// UnaryExpr.
		if (type == 0) {
			if (operation == 60) {
				return Boolean.TRUE;
			}
		} else if (type == -7) {
			return negateBoolean(operation, (Boolean) operand);
		} else if (operand instanceof Number) {
			return negateNumber(operation, (Number) operand);
		} else if (operand instanceof java.util.Date || isCharacterData(type)) {
			throw SQLState.SQLException(
					typeName(operand) + " type can't do "
							+ operatorSymbol(operation) + " operation",
					139264);
		} else {
			return new UnaryExpr(operation, operand);
		}
		return null;
	}

	/**
	 * Only NOT (60) is accepted; any other operator throws.
	 */
	private static final Boolean negateBoolean(int operation, Boolean b) throws SQLException {
		switch (operation) {
		case 60:
			return boxBoolean(!b.booleanValue());
		default:
			throw SQLState.SQLException(
					"Boolean type can't do "
							+ operatorSymbol(operation) + " operation",
					139264);
		}
	}

	/**
	 * Handles unary + (23) and - (24). Negating the minimum value of a type moves the result to a
	 * wider class so it keeps its value: Integer.MIN_VALUE becomes the Long 2147483648,
	 * Long.MIN_VALUE becomes a BigInteger, Short.MIN_VALUE becomes an Integer and Byte.MIN_VALUE
	 * becomes a Short.
	 */
	public static final Object negateNumber(int operation, Number op) throws SQLException {
		Object result;
		switch (operation) {
		// Unary + returns the same object.
		case 23:
			result = op;
			break;
		case 24:
			if (op == null) {
				result = null;
			} else if (op instanceof Integer) {
				int iNum = ((Integer) op).intValue();
				result = iNum == Integer.MIN_VALUE ? ValueConverter.boxLong(0 - ((long) iNum)) : ValueConverter.boxInt(0 - iNum);
			} else if (op instanceof Double) {
				double dNum = ((Double) op).doubleValue();
				result = dNum == Double.MIN_VALUE ? new BigDecimal("-" + dNum) : ValueConverter.doubleObject(0 - dNum);
			} else if (op instanceof BigDecimal) {
				result = ((BigDecimal) op).negate();
			} else if (op instanceof BigInteger) {
				result = ((BigInteger) op).negate();
			} else if (op instanceof Long) {
				long lNum = ((Long) op).longValue();
				result = (lNum == Long.MIN_VALUE) ? BigInteger.valueOf(lNum).negate() : (Object) ValueConverter.boxLong(0 - lNum);
			} else if (op instanceof Float) {
				float fNum = ((Float) op).floatValue();
				result = (fNum == Float.MIN_VALUE) ? ValueConverter.doubleObject(0 - fNum) : (Object) new Float(0 - fNum);
			} else if (op instanceof Short) {
				short sNum = ((Short) op).shortValue();
				result = sNum == Short.MIN_VALUE ? ValueConverter.boxInt(0 - sNum) : (Object) new Short((short) (0 - sNum));
			} else if (op instanceof Byte) {
				byte bNum = ((Byte) op).byteValue();
				result = bNum == Byte.MIN_VALUE ? (Object) new Short((short) (0 - bNum))
						: (Object) new Byte((byte) (0 - bNum));
			} else {
				result = ValueConverter.doubleObject(0 - op.doubleValue());
			}
			break;
		default:
			throw SQLState.SQLException(
					"Number type can't do "
							+ operatorSymbol(operation) + " operation",
					139264);
		}
		return result;
	}

	/**
	 * Scans the given array, not the field, in registration order. The first function that accepts
	 * the name and parameters is wrapped in a Table. A null array or no match gives null, which
	 * the callers turn into an error.
	 */
	private static final Table findExtendedFunction(ExtendedFunctionInterface[] funs, String name,
			Object[] parameters) throws SQLException {

		if (funs != null) {

			for (int funIdx = 0; funIdx < funs.length; funIdx++) {

				// Each function decides for itself from the name and the parameters, which are
				// null for a call with no argument list.
				if (funs[funIdx].isExtendedFunction(name, parameters)) {

					return new Table(funs[funIdx], name, parameters);
				}
			}
		}
		return null;
	}

	/**
	 * Loads the class by name with the default class loader and creates it through its no-argument
	 * constructor. A class that does not implement ExtendedFunctionInterface, a missing class, or
	 * a failed creation raises an SQLException with code 393216.
	 */
	private static final ExtendedFunctionInterface loadExtendedFunction(String clsName) throws SQLException {

		try {

			// Class.newInstance needs an accessible no-argument constructor; otherwise one of the
			// catch blocks below runs.
			Object obj = Class.forName(clsName).newInstance();

			if (obj instanceof ExtendedFunctionInterface) {

				return (ExtendedFunctionInterface) obj;

			} else {
				throw SQLState.SQLException(
						clsName
								+ " class doesn't provide extended function interface.",
						393216);
			}

		} catch (ClassNotFoundException ex1) {

			throw SQLState.SQLException(
					clsName
							+ " class can't be found.",
					393216);

		} catch (InstantiationException ex) {

			throw SQLState.SQLException(null, ex,
					393216);

		} catch (IllegalAccessException ex) {

			throw SQLState.SQLException(null, ex,
					393216);
		}
	}
}
