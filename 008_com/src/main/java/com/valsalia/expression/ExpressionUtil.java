package com.valsalia.expression;

import java.math.BigDecimal;
import java.math.MathContext;
import java.sql.SQLException;

import com.dorlafen.global.ByteFormatter;
import com.dorlafen.global.SqlErrors;
import com.dorlafen.global.StringAppender;
import com.dorlafen.global.ValueConverter;
import com.dorlafen.parser2.RunnerBase;

/**
 * The engine's helpers over any value of an expression: its width in bytes under a type, and its
 * text.
 */
public final class ExpressionUtil {

	private ExpressionUtil() {
	}

	/** The byte width of a fixed-width type code; -1 where the width depends on the value. */
	public static int cachedResult(int type) {
		switch (type) {
		case -7:
		case 16:
			return 1;
		case -6:
		case 4:
		case 5:
		case 1116:
			return 4;
		case -5:
		case 1112:
		case 2:
		case 3:
		case 6:
		case 7:
		case 8:
		case 91:
		case 92:
		case 93:
			return 8;
		default:
			return -1;
		}
	}

	/**
	 * The bytes a value takes under a type: text and byte arrays their length, chars two bytes
	 * each, other values the width of their own type, arrays the sum of their elements, null 0.
	 */
	public static int query(Object value, int type, int mode, String encoding) throws SQLException {
		if (value == null)
			return 0;
		if (value instanceof String || value instanceof StringBuffer)
			return ByteFormatter.toBytes(value.toString(), encoding).length;
		if (value instanceof byte[])
			return ((byte[]) value).length;
		if (value instanceof char[])
			return ((char[]) value).length * 2;
		if (value instanceof Boolean)
			return cachedResult(16);
		if (value instanceof java.sql.Date)
			return cachedResult(91);
		if (value instanceof java.sql.Time)
			return cachedResult(92);
		if (value instanceof java.util.Date)
			return cachedResult(93);
		if (value instanceof Long)
			return cachedResult(-5);
		if (value instanceof Integer || value instanceof Short || value instanceof Byte)
			return cachedResult(4);
		if (value instanceof Number)
			return cachedResult(3);
		if (value instanceof Object[]) {
			int length = 0;
			for (Object element : (Object[]) value)
				length += query(element, type, mode, encoding);
			return length;
		}
		throw SqlErrors.create("Failed to calculate " + value + "'s length.", 139264);
	}

	/**
	 * A value as it is read: a runner worked out, an array rebuilt of its elements' values, any
	 * other value as it is.
	 */
	public static Object evaluate(Object value, int flags, String encoding) throws SQLException {
		if (value instanceof RunnerBase)
			return ((RunnerBase) value).evaluate(flags, encoding);
		if (value instanceof Object[]) {
			Object[] values = (Object[]) value;
			Object[] result = new Object[values.length];
			for (int i = 0; i < values.length; i++)
				result[i] = evaluate(values[i], flags, encoding);
			return result;
		}
		return value;
	}

	/**
	 * Works out an operator on two values: the comparisons (1031-1036), AND (1042) and OR (1043) in
	 * three values (null unknown), and + - * / % (1051-1055) on numbers, null with a null operand.
	 */
	public static Object compute(int operator, Object left, Object right, int flags, String encoding)
			throws SQLException {
		switch (operator) {
		case 1031:
		case 1032:
		case 1033:
		case 1034:
		case 1035:
		case 1036:
			return Expressions.compare(operator, left, right, 0, encoding);
		case 1042:
		case 1043: {
			Boolean l = ValueConverter.toBooleanObject(left, encoding);
			Boolean r = ValueConverter.toBooleanObject(right, encoding);
			boolean and = operator == 1042;
			// FALSE decides AND and TRUE decides OR, whatever the other side is.
			if ((l != null && l.booleanValue() != and) || (r != null && r.booleanValue() != and))
				return Boolean.valueOf(!and);
			return l == null || r == null ? null : Boolean.valueOf(and);
		}
		case 1051:
		case 1052:
		case 1053:
		case 1054:
		case 1055:
			if (left == null || right == null)
				return null;
			if (left instanceof Number && right instanceof Number)
				return arithmetic(operator, (Number) left, (Number) right);
			break;
		default:
			break;
		}
		throw SqlErrors.create("Can't do operation " + operator + " on " + format(left) + " and " + format(right), 139264);
	}

	private static Number arithmetic(int operator, Number left, Number right) throws SQLException {
		if (left instanceof Double || left instanceof Float || right instanceof Double || right instanceof Float) {
			double l = left.doubleValue(), r = right.doubleValue();
			switch (operator) {
			case 1051: return Double.valueOf(l + r);
			case 1052: return Double.valueOf(l - r);
			case 1053: return Double.valueOf(l * r);
			case 1054: return Double.valueOf(l / r);
			default: return Double.valueOf(l % r);
			}
		}
		if (isIntegral(left) && isIntegral(right)) {
			long l = left.longValue(), r = right.longValue();
			if (r == 0 && operator >= 1054)
				throw SqlErrors.create("Division by zero", 139264);
			switch (operator) {
			case 1051: return Long.valueOf(l + r);
			case 1052: return Long.valueOf(l - r);
			case 1053: return Long.valueOf(l * r);
			case 1054: return Long.valueOf(l / r);
			default: return Long.valueOf(l % r);
			}
		}
		BigDecimal l = new BigDecimal(left.toString()), r = new BigDecimal(right.toString());
		if (r.signum() == 0 && operator >= 1054)
			throw SqlErrors.create("Division by zero", 139264);
		switch (operator) {
		case 1051: return l.add(r);
		case 1052: return l.subtract(r);
		case 1053: return l.multiply(r);
		case 1054: return l.divide(r, MathContext.DECIMAL64);
		default: return l.remainder(r);
		}
	}

	private static boolean isIntegral(Number n) {
		return n instanceof Long || n instanceof Integer || n instanceof Short || n instanceof Byte;
	}

	/**
	 * A value as literal text: null as "_?_!_null", an array in parentheses (one element as
	 * itself, none as "()"), a runner by its own text, any other value as its text.
	 */
	public static String format(Object value) throws SQLException {
		if (value == null)
			return "_?_!_null";
		if (value instanceof Object[]) {
			Object[] values = (Object[]) value;
			if (values.length == 1)
				return format(values[0]);
			StringBuffer sb = new StringBuffer("(");
			for (int i = 0; i < values.length; i++) {
				if (i > 0)
					sb.append(',');
				sb.append(format(values[i]));
			}
			return sb.append(')').toString();
		}
		if (value instanceof RunnerBase)
			return value.toString();
		return ValueConverter.toStringValue(value, null);
	}

	/**
	 * Writes a value as expression text: text and numbers as they are, null as "_?_!_null", an
	 * array in braces (one element as itself), bytes and chars quoted, dates in JDBC escapes.
	 */
	public static StringBuffer append(StringBuffer sb, Object value) {
		if (value instanceof String || value instanceof Number)
			return sb.append(value.toString());
		if (value instanceof StringAppender)
			return ((StringAppender) value).appendTo(sb);
		if (value == null)
			return sb.append("_?_!_null");
		if (value instanceof Object[]) {
			Object[] values = (Object[]) value;
			if (values.length == 1)
				return append(sb, values[0]);
			sb.append('{');
			for (int i = 0; i < values.length; i++) {
				if (i > 0)
					sb.append(',');
				append(sb, values[i]);
			}
			return sb.append('}');
		}
		if (value instanceof byte[])
			return sb.append('\'').append(ByteFormatter.decode((byte[]) value, null)).append('\'');
		if (value instanceof char[])
			return sb.append('\'').append((char[]) value).append('\'');
		if (value instanceof java.sql.Date)
			return sb.append("{d '").append(value).append("'}");
		if (value instanceof java.sql.Time)
			return sb.append("{t '").append(value).append("'}");
		if (value instanceof java.util.Date)
			return sb.append("{ts '").append(value).append("'}");
		return sb.append(value.toString());
	}

	/** Whether a condition holds: its value as it is read is TRUE (false where it is FALSE or unknown). */
	public static boolean evaluateBoolean(Object condition, int flags, String encoding) throws SQLException {
		return evaluate(condition, flags, encoding) == Boolean.TRUE;
	}

	/**
	 * The members a condition joins with an operator, AND (1042) say: "a AND b AND c" gives a, b and c,
	 * any other condition itself alone; null gives null.
	 */
	public static com.dorlafen.global.ObjectArrayList split(Object condition, int operator) {
		if (condition == null)
			return null;
		com.dorlafen.global.ObjectArrayList members = new com.dorlafen.global.ObjectArrayList();
		addMembers(members, condition, operator);
		return members;
	}

	private static void addMembers(com.dorlafen.global.ObjectArrayList members, Object condition, int operator) {
		if (condition instanceof Filter && ((Filter) condition).operator == operator) {
			addMembers(members, ((Filter) condition).left, operator);
			addMembers(members, ((Filter) condition).right, operator);
		} else {
			members.append(condition);
		}
	}
}

