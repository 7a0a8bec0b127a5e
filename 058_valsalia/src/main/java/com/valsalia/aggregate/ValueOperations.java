/*
 * Static helpers behind an SQL expression evaluator. They convert values between Java types keyed
 * by integer type codes, evaluate or fold operators, simplify expression trees, build function
 * calls, format values as text or hash keys, encode values into order-preserving byte keys, and
 * sort int arrays. binaryOp classifies both operands with typeCodeOf and routes them to
 * numberBinary, stringBinary, charsBinaryOp, bytesBinaryOp, dateNumberOp, dateBinaryOp or
 * booleanBinary, and falls back to a new BinaryExpression when no constant can be computed.
 * simplify flattens same-operator chains with collectOperands and passes them to foldOperands,
 * which merges constants through binaryOp and equal variable operands through unaryOrNull. The one
 * piece of shared state is the static extendedFunctions array, which registerExtendedFunction
 * grows and which resolveFunction and buildFunction read when a name is not a built-in.
 */
package com.valsalia.aggregate;

import com.valsalia.util.ByteUtils;
import com.valsalia.util.DateUtil;
import com.valsalia.util.IntList;
import com.valsalia.util.ObjectList;
import com.valsalia.util.TextUtil;
import com.valsalia.sql.ColumnMetaData;
import com.valsalia.sql.ExtendedFunctionInterface;
import com.valsalia.sql.Money;
import com.valsalia.sql.Table;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.CharArrayReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectOutputStream;
import java.io.Reader;
import java.io.Serializable;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.Date;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;

/**
 * Holds only static members; the only mutable state is the extendedFunctions array declared at the
 * end of the class.
 */
public class ValueOperations {
	/**
	 * Same value that findMatchingRow and indexOfValue return when nothing matches, although they
	 * write the literal -1.
	 */
	public static final int NOT_FOUND = -1;

	/**
	 * The private constructor keeps the class from being instantiated.
	 */
	private ValueOperations() {
	}

	/**
	 * Walks an expression tree and appends each AggregateFunction node it reaches to objectlist,
	 * returning true if at least one was appended. A ColumnReference is followed through its bound
	 * value. Because of the short-circuit ||, once one argument or operand has yielded an
	 * aggregate, the later arguments or operands are not visited. For a BinaryExpression, the
	 * right side is searched only when the left side has none.
	 */
	public static final boolean collectAggregates(ObjectList objectlist, Object obj) {
		boolean flag = false;
		// Anything that is not an Expression, including null and literal values, contributes no
		// aggregates and leaves the result false.
		if(obj instanceof Expression) {
			if(obj instanceof ColumnReference) {
				Object obj1 = ((ColumnReference) obj).getBoundValue();
				flag = collectAggregates(objectlist, obj1);
			} else if(obj instanceof IndexedValues) {
				// An AggregateFunction is appended as a whole and its own argument is not
				// searched, so an aggregate nested inside another aggregate is not collected
				// separately.
				if(obj instanceof AggregateFunction) {
					objectlist.append(obj);
					flag = true;
				} else if(obj instanceof FunctionExpression) {
					FunctionExpression functionexpression = (FunctionExpression) obj;
					// The loop bound is getTypeCode(); nothing is visited when it is zero or
					// negative.
					if(functionexpression.getTypeCode() > 0)
						for(int i = 0; i < functionexpression.getTypeCode(); i++) {
							Object obj2 = functionexpression.get(i);
							flag = flag || collectAggregates(objectlist, obj2);
						}
				}
			} else if(obj instanceof BinaryExpression) {
				BinaryExpression binaryexpression = (BinaryExpression) obj;
				// flag is still false here, so this test depends only on the left operand.
				if(flag || collectAggregates(objectlist, binaryexpression.left))
					flag = true;
				else
					flag = collectAggregates(objectlist, binaryexpression.right);
			} else if(obj instanceof UnaryExpression) {
				UnaryExpression unaryexpression = (UnaryExpression) obj;
				flag = flag || collectAggregates(objectlist, unaryexpression.operand);
			} else if(obj instanceof NaryExpression) {
				NaryExpression naryexpression = (NaryExpression) obj;
				for(int j = 0; j < naryexpression.operands.length; j++) {
					Object obj3 = naryexpression.operands[j];
					flag = flag || collectAggregates(objectlist, obj3);
				}
			}
		}
		return flag;
	}

	/**
	 * Copies a value so the copy can be changed independently. null stays null. A Table becomes
	 * null rather than being copied. Expressions are cloned, and Object[] is copied element by
	 * element through copyArray, so nested arrays are copied recursively. byte[], char[] and int[]
	 * are copied by their helpers, and any other object, such as a boxed number or String, is
	 * returned as the same reference.
	 */
	public static final Object copyValue(Object value) {
		if(value == null)
			return null;
		if(value instanceof Table)
			return null;
		if(value instanceof Expression)
			return ((Expression) value).clone();
		if(value instanceof Object[])
			return copyArray((Object[]) value);
		if(value instanceof byte[])
			return ByteUtils.copy((byte[]) value);
		if(value instanceof char[])
			return TextUtil.copyArray((char[]) value);
		if(value instanceof int[])
			return IntList.copyOf((int[]) value);
		else
			return value;
	}

	/**
	 * A null array gives null. Each element goes through copyValue, so a Table element becomes
	 * null in the copy and nested arrays are copied too.
	 */
	public static final Object[] copyArray(Object values[]) {
		if(values == null)
			return null;
		Object copy[] = new Object[values.length];
		for(int i = 0; i < values.length; i++)
			copy[i] = copyValue(values[i]);

		return copy;
	}

	/**
	 * Copies at most length bytes into target at offset and zero-fills the rest. A 3-byte source in a
	 * 5-byte slot leaves two trailing zeros; a 7-byte source is cut to 5.
	 */
	private static final void copyPadded(byte source[], byte target[], int offset, int length) {
		// k is the smaller of the source length and the slot length; the loop below then
		// zero-fills positions k to length-1.
		int k = source.length < length ? source.length : length;
		System.arraycopy(source, 0, target, offset, k);
		while(k < length)
			target[offset + k++] = 0;
	}

	/**
	 * Estimates the storage size in bytes of a value. The parameter i is passed only to
	 * Expression.estimateStringLength. A String is measured by its platform-default-charset
	 * encoding, and a char[] counts 2 bytes per char. The instanceof order matters: Long and
	 * BigInteger give 8, Integer, Byte and Short give 4, and any other Number, such as Double or
	 * BigDecimal, falls through to 8. Anything unlisted raises SQLException.
	 */
	public static final int estimateLength(Object obj, int i) throws SQLException {
		int j;
		if(obj == null)
			j = 0;
		else if(obj instanceof Expression)
			j = ((Expression) obj).estimateStringLength(i);
		else if(obj instanceof String)
			j = ((String) obj).getBytes().length;
		else if(obj instanceof Boolean)
			j = 1;
		else if(obj instanceof Date)
			j = 8;
		else if(obj instanceof Time)
			j = 8;
		else if(obj instanceof Timestamp)
			j = 8;
		else if(obj instanceof Float)
			j = 4;
		else if((obj instanceof Long) || (obj instanceof BigInteger))
			j = 8;
		else if((obj instanceof Integer) || (obj instanceof Byte) || (obj instanceof Short))
			j = 4;
		else if(obj instanceof byte[])
			j = ((byte[]) obj).length;
		else if(obj instanceof char[])
			j = ((char[]) obj).length * 2;
		else if(obj instanceof Number)
			j = 8;
		else
			throw new SQLException((new StringBuffer("Failed to calculate ")).append(obj.toString()).append("'s length.").toString(), "Data exception", 139264);
		return j;
	}

	/**
	 * Wraps the four arguments, in this order, in a FunctionExpression with function code 122;
	 * makeCallList builds a similar array with code 121 and a variable-length tail.
	 */
	public static final FunctionExpression makeCall(Object obj, Boolean boolean1, Object obj1, Object obj2) {
		Object aobj[] = new Object[]{obj, boolean1, obj1, obj2};
		return new FunctionExpression(122, aobj);
	}

	/**
	 * Converts to BigDecimal. BigDecimal passes through unchanged, and BigInteger converts
	 * exactly. Other Numbers go through doubleValue and the BigDecimal(double) constructor, so
	 * Integer 3 gives 3 but Float 0.1f gives the long exact binary expansion of that float.
	 * Non-numbers are parsed from toString by ByteUtils.parseBigDecimal, and a null parse result
	 * gives null.
	 */
	public static final BigDecimal toBigDecimal(Object value) throws SQLException {
		if(value == null)
			return null;
		if(value instanceof BigDecimal)
			return (BigDecimal) value;
		if(value instanceof BigInteger)
			return new BigDecimal((BigInteger) value);
		BigDecimal bigdecimal;
		if(!(value instanceof Number))
			bigdecimal = ByteUtils.parseBigDecimal(value.toString());
		else
			bigdecimal = new BigDecimal(((Number) value).doubleValue());
		if(bigdecimal == null)
			return null;
		else
			return bigdecimal;
	}

	/**
	 * Like toBigDecimal, but i is used as a scale. A BigInteger becomes the unscaled value with
	 * scale i, so 12345 with i=2 gives 123.45. Parsed or double-converted values are rescaled with
	 * rounding mode 6, BigDecimal.ROUND_HALF_EVEN, so the text 1.005 with i=2 gives 1.00. A
	 * BigDecimal argument is returned without rescaling.
	 */
	public static final BigDecimal toBigDecimalScaled(Object obj, int i) throws SQLException {
		if(obj == null)
			return null;
		if(obj instanceof BigDecimal)
			return (BigDecimal) obj;
		if(obj instanceof BigInteger)
			return new BigDecimal((BigInteger) obj, i);
		BigDecimal bigdecimal;
		if(!(obj instanceof Number))
			bigdecimal = ByteUtils.parseBigDecimal(obj.toString());
		else
			bigdecimal = new BigDecimal(((Number) obj).doubleValue());
		if(bigdecimal == null)
			return null;
		else
			return bigdecimal.setScale(i, 6);
	}

	/**
	 * Accepts only Boolean or the strings true and false in any letter case. For example, TRUE
	 * gives true, while yes or Integer 1 raise SQLException. null gives false.
	 */
	public static final boolean toBoolean(Object value) throws SQLException {
		if(value == null)
			return false;
		if(value instanceof Boolean)
			return ((Boolean) value).booleanValue();
		if(value instanceof String) {
			if("true".equals(((String) value).toLowerCase()))
				return true;
			if("false".equals(((String) value).toLowerCase()))
				return false;
		}
		throw new SQLException((new StringBuffer("Failed to get a boolean value from ")).append(value.getClass().getName()).append(": ").append(value).toString(), "Data exception", 139264);
	}

	/**
	 * Evaluates obj at row i first, so an Expression yields its row value. A null result counts as
	 * false, and any non-Boolean result raises SQLException.
	 */
	public static final boolean getBoolean(Object obj, int i, String s) throws SQLException {
		Object obj1 = getValueAt(obj, i, s);
		if(obj1 == null)
			return false;
		if(obj1 instanceof Boolean)
			return ((Boolean) obj1).booleanValue();
		else
			throw new SQLException((new StringBuffer("Can't get a boolean value from ")).append(obj).append(".").toString(), "Data exception", 139264);
	}

	/**
	 * A Number is accepted only when intValue lies in -128..127, so 200 raises SQLException. A
	 * byte[] is accepted only with exactly one element, and a String only when its default-charset
	 * encoding is exactly one byte. null gives 0.
	 */
	public static final byte toByte(Object value) throws SQLException {
		if(value == null)
			return 0;
		if(value instanceof Byte)
			return ((Byte) value).byteValue();
		if(value instanceof Number) {
			int i = ((Number) value).intValue();
			if(i >= -128 && i <= 127)
				return (byte) i;
		} else if(value instanceof byte[]) {
			if(((byte[]) value).length == 1)
				return ((byte[]) value)[0];
		} else if((value instanceof String) && ((String) value).getBytes().length == 1)
			return ((String) value).getBytes()[0];
		throw new SQLException((new StringBuffer("Failed to get a byte value from ")).append(value.getClass().getName()).append(": ").append(value).toString(), "Data exception", 139264);
	}

	/**
	 * An existing InputStream is returned as is. Any other value is encoded to bytes in charset
	 * and wrapped in an in-memory stream. A conversion failure is rethrown as a new SQLException
	 * that names the value's class.
	 */
	public static final InputStream toInputStream(Object value, String charset) throws SQLException {
		if(value == null)
			return null;
		if(value instanceof InputStream)
			return (InputStream) value;
		ByteArrayInputStream bytearrayinputstream;
		try {
			bytearrayinputstream = new ByteArrayInputStream(ByteUtils.toBytes(value, charset));
		} catch(SQLException sqlexception) {
			throw new SQLException((new StringBuffer("Failed to get an input stream  from ")).append(value.getClass().getName()).append(": ").append(value).toString(), "Data exception", 139264);
		}
		return bytearrayinputstream;
	}

	/**
	 * A byte[] is returned as the same reference without copying. Other values are encoded in
	 * charset, and failures are rethrown with the value's class in the message.
	 */
	public static final byte[] toBytes(Object value, String charset) throws SQLException {
		if(value == null)
			return null;
		byte abyte0[];
		if(value instanceof byte[])
			abyte0 = (byte[]) value;
		else
			try {
				abyte0 = ByteUtils.toBytes(value, charset);
			} catch(SQLException sqlexception) {
				throw new SQLException((new StringBuffer("Failed to get a byte[] value from ")).append(value.getClass().getName()).append(": ").append(value).toString(), "Data exception", 139264);
			}
		return abyte0;
	}

	/**
	 * A Reader passes through, and a char[] is wrapped directly. Any other value is first turned
	 * into a String in charset by ByteUtils.toStringValue.
	 */
	public static final Reader toReader(Object value, String charset) throws SQLException {
		if(value == null)
			return null;
		if(value instanceof Reader)
			return (Reader) value;
		CharArrayReader chararrayreader;
		if(value instanceof char[])
			chararrayreader = new CharArrayReader((char[]) value);
		else
			try {
				chararrayreader = new CharArrayReader(ByteUtils.toStringValue(value, charset).toCharArray());
			} catch(SQLException sqlexception) {
				throw new SQLException((new StringBuffer("Failed to get a characterStream  from ")).append(value.getClass().getName()).append(": ").append(value).toString(), "Data exception", 139264);
			}
		return chararrayreader;
	}

	/**
	 * Maps a type code to the Java class name used for its values. Several codes share a name; for
	 * example, 1, 12 and 2005 all give String, and -4, -3, -2 and 2004 give byte[]. Code 0, the
	 * 2000-range codes other than 2004 and 2005, 1111, and any unlisted code give null, which
	 * columnClassName relies on to choose its fallbacks.
	 */
	public static final String typeName(int i) {
		switch(i) {
		case 0:
			return null;

		case -5:
			return "Long";

		case 2:
			return "java.math.BigDecimal";

		case 1:
			return "String";

		case 12:
			return "String";

		case 4:
			return "Integer";

		case -6:
			return "Byte";

		case 5:
			return "Short";

		case -7:
			return "Boolean";

		case 91:
			return "java.sql.Date";

		case 92:
			return "java.sql.Time";

		case 93:
			return "java.sql.Timestamp";

		case -1:
			return "char[]";

		case -4:
			return "byte[]";

		case -3:
			return "byte[]";

		case -2:
			return "byte[]";

		case 7:
			return "Float";

		case 6:
			return "Double";

		case 8:
			return "Double";

		case 3:
			return "java.math.BigDecimal";

		case 2005:
			return "String";

		case 2000:
			return null;

		case 2004:
			return "byte[]";

		case 2003:
			return null;

		case 2006:
			return null;

		case 2001:
			return null;

		case 2002:
			return null;

		case 1111:
			return null;
		}
		return null;
	}

	/**
	 * ColumnMetaData reports its own class name. Any other value is classified by typeOf and named
	 * by typeName. The two null-named codes handled here get the text null or Object, and
	 * everything else that typeName cannot name, including the sentinel code, gets the Unknown
	 * text.
	 */
	public static final String columnClassName(Object obj) {
		if(obj instanceof ColumnMetaData)
			return ((ColumnMetaData) obj).getClassName();
		int i = typeOf(obj);
		String s = typeName(i);
		if(s != null)
			return s;
		switch(i) {
		case 0:
			return "null";

		case 2000:
			return "Object";
		}
		return "Unknown Column Class Name";
	}

	/**
	 * Classifies a runtime value into a type code. java.sql.Date, Time and Timestamp are tested
	 * separately, so a plain java.util.Date is not matched by them; it is not a Number either, so
	 * it gets the sentinel. Float maps to 6, which typeName reports as Double. BigDecimal and
	 * other unlisted Numbers map to 8.
	 */
	private static final int typeCodeOf(Object obj) {
		if(obj == null)
			return 0;
		if(obj instanceof String)
			return 1;
		if(obj instanceof Boolean)
			return -7;
		if(obj instanceof Date)
			return 91;
		if(obj instanceof Time)
			return 92;
		if(obj instanceof Timestamp)
			return 93;
		if(obj instanceof Float)
			return 6;
		if((obj instanceof Long) || (obj instanceof BigInteger))
			return -5;
		if((obj instanceof Integer) || (obj instanceof Byte) || (obj instanceof Short))
			return 4;
		if(obj instanceof byte[])
			return -2;
		if(obj instanceof char[])
			return -1;
		// -19720829 is the no-known-code sentinel. resultTypeOf, unifyTypes and unaryOp compare
		// against this same literal.
		return !(obj instanceof Number) ? -19720829 : 8;
	}

	/**
	 * Same as toDateWithCalendar with no calendar, so text is parsed by DateUtil.parseDateLocal.
	 */
	public static final java.util.Date toDate(Object value) throws SQLException {
		return toDateWithCalendar(value, null);
	}

	/**
	 * Any java.util.Date, including Time and Timestamp, is returned unchanged. A Number is read as
	 * epoch milliseconds into a java.sql.Date. Other values are parsed from toString with the
	 * given calendar, or in local form when calendar is null.
	 */
	public static final java.util.Date toDateWithCalendar(Object value, Calendar calendar) throws SQLException {
		if(value == null)
			return null;
		if(value instanceof Date)
			return (Date) value;
		if(value instanceof java.util.Date)
			return (java.util.Date) value;
		if(value instanceof Number)
			return new Date(((Number) value).longValue());
		String s = value.toString();
		if(calendar == null)
			return DateUtil.parseDateLocal(s);
		else
			return DateUtil.parseDate(s, calendar);
	}

	/**
	 * null gives 0.0, and Numbers use doubleValue. Other values are parsed from toString, so the
	 * text 1.5 gives 1.5, while text that is not a number raises SQLException instead of
	 * NumberFormatException.
	 */
	public static final double toDouble(Object value) throws SQLException {
		if(value == null)
			return 0.0D;
		if(value instanceof Number)
			return ((Number) value).doubleValue();
		try {
			return Double.parseDouble(value.toString());
		} catch(NumberFormatException numberformatexception) {
			throw new SQLException((new StringBuffer("Failed to get a double value from ")).append(value.getClass().getName()).append(": ").append(value).toString(), "Data exception", 139264);
		}
	}

	/**
	 * Splits a node whose operator equals i into its operands. For example, BinaryExpression(33,
	 * a, b) with i=33 gives {a, b}. Only one level is unpacked, so a nested node with the same
	 * operator stays one entry. A node with another operator, or a plain value, becomes a
	 * one-element array, and null gives an empty array.
	 */
	public static final Object[] unpackArgs(Object obj, int i) {
		Object aobj[];
		if(obj == null)
			aobj = new Object[0];
		else if((obj instanceof BinaryExpression) && ((BinaryExpression) obj).operator == i) {
			BinaryExpression binaryexpression = (BinaryExpression) obj;
			aobj = (new Object[] {binaryexpression.left, binaryexpression.right});
		} else if((obj instanceof NaryExpression) && ((NaryExpression) obj).operator == i)
			aobj = ObjectList.copyOf(((NaryExpression) obj).operands);
		else if((obj instanceof UnaryExpression) && ((UnaryExpression) obj).operator == i) {
			UnaryExpression unaryexpression = (UnaryExpression) obj;
			aobj = (new Object[] {unaryexpression.operand});
		} else
			aobj = (new Object[] {obj});
		return aobj;
	}

	/**
	 * Handlers are asked in registration order, and the first whose isExtendedFunction accepts the
	 * name and arguments is wrapped in a FunctionCall. No registry, or no acceptor, gives null.
	 */
	private static final FunctionCall findExtendedFunction(ExtendedFunctionInterface aextendedfunctioninterface[], String s, Object aobj[]) throws SQLException {
		if(aextendedfunctioninterface != null) {
			for(int i = 0; i < aextendedfunctioninterface.length; i++)
				if(aextendedfunctioninterface[i].isExtendedFunction(s, aobj))
					return new FunctionCall(aextendedfunctioninterface[i], s, aobj);

			return null;
		} else {
			return null;
		}
	}

	public static final float toFloat(Object value) throws SQLException {
		if(value == null)
			return 0.0F;
		if(value instanceof Number)
			return ((Number) value).floatValue();
		try {
			return Float.parseFloat(value.toString());
		} catch(NumberFormatException numberformatexception) {
			throw new SQLException((new StringBuffer("Failed to get a float value from ")).append(value.getClass().getName()).append(": ").append(value).toString(), "Data exception", 139264);
		}
	}

	/**
	 * Resolves a function named without an argument list. A built-in name is checked with null
	 * arguments. Codes 66, 74, 90 and 91 are returned as unevaluated FunctionExpressions, and
	 * every other built-in is evaluated at once to a constant. Names that are not built-ins go to
	 * the registered extended functions, and if none accepts the name, SQLException is raised.
	 */
	public static final Object resolveFunction(String s) throws SQLException {
		int i = FunctionExpression.lookupFunctionCode(s);
		if(i >= 0) {
			FunctionExpression.checkArgs(i, null);
			FunctionExpression functionexpression = new FunctionExpression(i, null);
			if(i == 66 || i == 74 || i == 90 || i == 91)
				return functionexpression;
			// Evaluated once with row argument 601 and no charset; the resulting value, not the
			// node, is returned.
			return functionexpression.getValue(601, null);
		}
		FunctionCall functioncall = findExtendedFunction(extendedFunctions, s, null);
		if(functioncall == null)
			throw new SQLException((new StringBuffer("DBF driver doesn't support function ")).append(s).append(" now. Please email support@vendor.example if you need that support.").toString(), "Invalid funciton name", 213251);
		else
			return functioncall;
	}

	/**
	 * Aggregate names are tried first. With exactly one argument an AggregateFunction is built.
	 * With another argument count, aggregate indexes above 1 raise SQLException, while indexes 0
	 * and 1 fall through to the scalar lookup. aobj is dereferenced for aggregate names, so it
	 * must not be null there. Built-ins are validated by FunctionExpression.checkArgs before
	 * construction, and extended functions come last.
	 */
	public static final Object buildFunction(String s, Object aobj[]) throws SQLException {
		int i = AggregateFunction.functionIndex(s);
		if(i >= 0) {
			if(aobj.length == 1)
				return new AggregateFunction(i, aobj[0]);
			// For example, a name with aggregate index 0 or 1 given two arguments skips this error
			// and continues with the built-in function lookup below.
			if(i > 1)
				throw new SQLException((new StringBuffer("aggregate function ")).append(AggregateFunction.functionName(i)).append("(").append(joinValues(aobj, 0, aobj.length, false)).append(")").append(" has an error parameters list").toString(), "Invalid parameter value", 139299);
		}
		int j = FunctionExpression.lookupFunctionCode(s);
		if(j >= 0) {
			FunctionExpression.checkArgs(j, aobj);
			return new FunctionExpression(j, aobj);
		}
		FunctionCall functioncall = findExtendedFunction(extendedFunctions, s, aobj);
		if(functioncall == null)
			throw new SQLException((new StringBuffer("DBF driver doesn't support function ")).append(s).append(" now. Please email support@vendor.example if you need that support.").toString(), "Invalid funciton name", 213251);
		else
			return functioncall;
	}

	/**
	 * Gives the binding strength of an operator code, which formatOperand uses to decide on
	 * parentheses. Going by operatorSymbol, * / % give 80, unary + and - give 70, binary + and -
	 * give 60, comparisons give 50, NOT and the null tests give 40, AND gives 30 and OR gives 10.
	 * Unknown codes give 0, so they never force parentheses.
	 */
	protected static final int precedence(int i) {
		switch(i) {
		case 14:
		case 15:
			return 70;

		case 9:
		case 10:
			return 60;

		case 7:
		case 11:
		case 12:
			return 80;

		case 16:
		case 18:
		case 19:
		case 20:
		case 21:
		case 22:
		case 23:
			return 50;

		case 33:
			return 30;

		case 34:
			return 10;

		case 35:
		case 501:
		case 502:
			return 40;
		}
		return 0;
	}

	/**
	 * The array has size()+2 slots: obj, boolean1, then the list elements in order. An empty list
	 * gives a two-element array.
	 */
	public static final FunctionExpression makeCallList(Object obj, Boolean boolean1, ObjectList objectlist) {
		Object aobj[] = new Object[objectlist.size() + 2];
		aobj[0] = obj;
		aobj[1] = boolean1;
		for(int i = 0; i < objectlist.size(); i++)
			aobj[i + 2] = objectlist.get(i);

		return new FunctionExpression(121, aobj);
	}

	/**
	 * null gives 0, and Numbers are truncated by intValue. Text that Integer.parseInt rejects gets
	 * a second try through toFloat, so 3.7 gives 3 and 1e3 gives 1000. Only text that toFloat also
	 * rejects raises SQLException.
	 */
	public static final int toInt(Object value) throws SQLException {
		if(value == null)
			return 0;
		if(value instanceof Number)
			return ((Number) value).intValue();
		try {
			return Integer.parseInt(value.toString());
		} catch(NumberFormatException numberformatexception) {
		}
		int i;
		try {
			i = (int) toFloat(value);
		} catch(SQLException sqlexception) {
			throw new SQLException((new StringBuffer("Failed to get an int value from ")).append(value.getClass().getName()).append(": ").append(value).toString(), "Data exception", 139264);
		}
		return i;
	}

	/**
	 * Gives the display text for an operator code, used in formatting and in error messages.
	 * Binary and unary plus share +, and binary and unary minus share -. An unknown code yields
	 * placeholder text rather than an exception.
	 */
	protected static final String operatorSymbol(int i) {
		switch(i) {
		case 9:
		case 14:
			return "+";

		case 10:
		case 15:
			return "-";

		case 7:
			return "*";

		case 11:
			return "/";

		case 12:
			return "%";

		case 18:
			return ">";

		case 19:
			return "<";

		case 20:
			return ">=";

		case 21:
			return "<=";

		case 22:
			return "!=";

		case 16:
			return "=";

		case 23:
			return "==";

		case 33:
			return "AND";

		case 34:
			return "OR";

		case 501:
			return "IS NULL";

		case 502:
			return "IS NOT NULL";

		case 35:
			return "NOT";
		}
		return " (Unkown operation token) ";
	}

	public static final long toLong(Object value) throws SQLException {
		if(value == null)
			return 0L;
		if(value instanceof Number)
			return ((Number) value).longValue();
		try {
			return Long.parseLong(value.toString());
		} catch(NumberFormatException numberformatexception) {
		}
		long l;
		try {
			l = (long) toDouble(value);
		} catch(SQLException sqlexception) {
			throw new SQLException((new StringBuffer("Failed to get a long value from ")).append(value.getClass().getName()).append(": ").append(value).toString(), "Data exception", 139264);
		}
		return l;
	}

	/**
	 * Returns a zero or empty value for a type code. Arrays are freshly allocated on each call, so
	 * callers do not share them. Both 6 and 8 give Double 0.0, and 3 gives BigDecimal zero. Code 2
	 * and any other unlisted code give null.
	 */
	public static final Object defaultValue(int i) throws SQLException {
		switch(i) {
		case 0:
			return null;

		case -7:
			return new Boolean(false);

		case -5:
			return new Long(0L);

		case 4:
			return new Integer(0);

		case -6:
			return new Byte((byte) 0);

		case 5:
			return new Short((short) 0);

		case 1:
		case 12:
			return "";

		case 91:
			return new Date(0xfffff894, 0, 1);

		case 92:
			return new Time(0, 0, 0);

		case 93:
			return new Timestamp(0xfffff894, 0, 1, 0, 0, 0, 0);

		case -1:
			return new char[0];

		case -4:
			return new byte[0];

		case -3:
			return new byte[0];

		case -2:
			return new byte[0];

		case 7:
			return new Float(0.0F);

		case 6:
			return new Double(0.0D);

		case 8:
			return new Double(0.0D);

		case 3:
			return new BigDecimal(0.0D);
		}
		return null;
	}

	/**
	 * Expressions are evaluated first, and null passes through. A value with no conversion rule
	 * for type sqlType is returned unchanged instead of throwing.
	 */
	public static final Object convert(Object value, int row, int sqlType, String charset) throws SQLException {
		// row and charset are used only to evaluate an Expression; literal values arrive here
		// unchanged.
		if(value instanceof Expression)
			value = ((Expression) value).getValue(row, charset);
		if(value == null)
			return value;
		switch(sqlType) {
		// Text codes: char[] becomes a String directly, and byte[] is decoded in charset. Boolean,
		// Number and Date use toString. Any other class falls to the unchanged return at the end.
		case 1:
		case 12:
			if(value instanceof String)
				return value;
			if(value instanceof char[])
				return new String((char[]) value);
			if(value instanceof byte[])
				return TextUtil.decodeBytes((byte[]) value, charset);
			if((value instanceof Boolean) || (value instanceof Number) || (value instanceof java.util.Date))
				return value.toString();
			break;

		case -1:
			if(value instanceof char[])
				return value;
			if((value instanceof byte[]) || (value instanceof String) || (value instanceof Boolean) || (value instanceof Number) || (value instanceof java.util.Date))
				return ByteUtils.toChars(value, charset);
			break;

		// The Number branch goes through doubleValue, and dates become the long from
		// DateUtil.toNanoMillis. The String constructors used in this and the following numeric
		// cases throw NumberFormatException, not SQLException, on text such as abc.
		case 3:
			if(value instanceof BigDecimal)
				return value;
			if(value instanceof Number)
				return new BigDecimal(((Number) value).doubleValue());
			if(value instanceof Boolean)
				return new BigDecimal(((Boolean) value).booleanValue() ? 1.0D : 0.0D);
			if(value instanceof java.util.Date)
				return new BigDecimal((double) DateUtil.toNanoMillis((java.util.Date) value));
			if(value instanceof String)
				return new BigDecimal((String) value);
			if((value instanceof byte[]) || (value instanceof char[]))
				return new BigDecimal(ByteUtils.toStringValue(value, charset));
			break;

		case -6:
			if(value instanceof Byte)
				return value;
			// byteValue wraps rather than checking range, so Integer 300 becomes Byte 44.
			if(value instanceof Number)
				return new Byte(((Number) value).byteValue());
			if(value instanceof Boolean)
				return new Byte(((Boolean) value).booleanValue() ? (byte) 1 : 0);
			if(value instanceof java.util.Date)
				return new Byte((byte) DateUtil.toNanoMillis((java.util.Date) value));
			if(value instanceof String)
				return new Byte((String) value);
			if((value instanceof byte[]) || (value instanceof char[]))
				return new Byte(ByteUtils.toStringValue(value, charset));
			break;

		case -5:
			if(value instanceof Long)
				return value;
			if(value instanceof Number)
				return new Long(((Number) value).longValue());
			if(value instanceof Boolean)
				return new Long(((Boolean) value).booleanValue() ? 1 : 0);
			if(value instanceof java.util.Date)
				return new Long(DateUtil.toNanoMillis((java.util.Date) value));
			if(value instanceof String)
				return new Long((String) value);
			if((value instanceof byte[]) || (value instanceof char[]))
				return new Long(ByteUtils.toStringValue(value, charset));
			break;

		// Binary codes: String and char[] are encoded in charset, and Boolean becomes one byte
		// holding 1 or 0. Any other Serializable value, including boxed numbers, becomes a Java
		// serialization stream, so Integer 5 gives a serialized object rather than four bytes. If
		// serialization fails, the value is returned unchanged.
		case -4:
		case -3:
		case -2:
			if(value instanceof byte[])
				return value;
			if((value instanceof String) || (value instanceof char[]))
				return ByteUtils.toBytes(value, charset);
			if(value instanceof Boolean) {
				byte abyte0[] = new byte[1];
				abyte0[0] = (byte) (((Boolean) value).booleanValue() ? 1 : 0);
				return abyte0;
			}
			if(value instanceof Serializable)
				try {
					// 32 is only the initial buffer capacity; the stream grows as writeObject
					// needs.
					ByteArrayOutputStream bytearrayoutputstream = new ByteArrayOutputStream(32);
					ObjectOutputStream objectoutputstream = new ObjectOutputStream(bytearrayoutputstream);
					objectoutputstream.writeObject(value);
					objectoutputstream.flush();
					byte abyte1[] = bytearrayoutputstream.toByteArray();
					bytearrayoutputstream.close();
					return abyte1;
				} catch(IOException ioexception) {
					break;
				}
			break;

		// Codes 8 and 6 both produce a Double.
		case 8:
		case 6:
			if(value instanceof Double)
				return value;
			if(value instanceof Number)
				return new Double(((Number) value).doubleValue());
			if(value instanceof Boolean)
				return new Double(((Boolean) value).booleanValue() ? 1.0D : 0.0D);
			if(value instanceof java.util.Date)
				return new Double(DateUtil.toNanoMillis((java.util.Date) value));
			if(value instanceof String)
				return new Double((String) value);
			if((value instanceof byte[]) || (value instanceof char[]))
				return new Double(ByteUtils.toStringValue(value, charset));
			break;

		case 7:
			if(value instanceof Float)
				return value;
			// The value passes through double and is then narrowed to float.
			if(value instanceof Number)
				return new Float(((Number) value).doubleValue());
			if(value instanceof Boolean)
				return new Float(((Boolean) value).booleanValue() ? 1.0D : 0.0D);
			if(value instanceof java.util.Date)
				return new Float(DateUtil.toNanoMillis((java.util.Date) value));
			if(value instanceof String)
				return new Float((String) value);
			if((value instanceof byte[]) || (value instanceof char[]))
				return new Float(ByteUtils.toStringValue(value, charset));
			break;

		case 4:
			if(value instanceof Integer)
				return value;
			if(value instanceof Number)
				return new Integer(((Number) value).intValue());
			if(value instanceof Boolean)
				return new Integer(((Boolean) value).booleanValue() ? 1 : 0);
			// The long from DateUtil.toNanoMillis is cast to int, so only its low 32 bits are
			// kept.
			if(value instanceof java.util.Date)
				return new Integer((int) DateUtil.toNanoMillis((java.util.Date) value));
			if(value instanceof String)
				return new Integer((String) value);
			if((value instanceof byte[]) || (value instanceof char[]))
				return new Integer(ByteUtils.toStringValue(value, charset));
			break;

		case 5:
			if(value instanceof Short)
				return value;
			if(value instanceof Number)
				return new Short(((Number) value).shortValue());
			if(value instanceof Boolean)
				return new Short(((Boolean) value).booleanValue() ? (short) 1 : 0);
			if(value instanceof java.util.Date)
				return new Short((short) DateUtil.toNanoMillis((java.util.Date) value));
			if(value instanceof String)
				return new Short((String) value);
			if((value instanceof byte[]) || (value instanceof char[]))
				return new Short(ByteUtils.toStringValue(value, charset));
			break;

		// A Number is true when intValue is non-zero, so 0.5 gives false. A String is true only
		// for true in any case, so yes gives false. Other classes stay unchanged.
		case -7:
			if(value instanceof Boolean)
				return value;
			if(value instanceof Number)
				return new Boolean(((Number) value).intValue() != 0);
			if(value instanceof String)
				return new Boolean(((String) value).equalsIgnoreCase("true"));
			break;

		// Any java.util.Date, including Time and Timestamp, is accepted as is; a Number is read as
		// epoch milliseconds.
		case 91:
			if((value instanceof java.util.Date) || (value instanceof Date))
				return value;
			if(value instanceof Number)
				return new Date(((Number) value).longValue());
			break;

		case 92:
			if(value instanceof Time)
				return value;
			if(value instanceof Number)
				return new Time(((Number) value).longValue());
			break;

		case 93:
			if(value instanceof Timestamp)
				return value;
			if(value instanceof Number)
				return new Timestamp(((Number) value).longValue());
			break;
		}
		// Reached when no rule matched the type code and class; the value is returned as it came
		// in.
		return value;
	}

	/**
	 * Plain values are their own prior value; only Expressions are asked for one at row i.
	 */
	public static final Object priorValue(Object obj, int i, String s) throws SQLException {
		return !(obj instanceof Expression) ? obj : ((Expression) obj).getPriorValue(i, s);
	}

	/**
	 * Unlike toInt and toLong there is no floating-point fallback, so 3.5 raises SQLException.
	 * shortValue wraps, so Integer 70000 gives 4464.
	 */
	public static final short toShort(Object value) throws SQLException {
		if(value == null)
			return 0;
		if(value instanceof Number)
			return ((Number) value).shortValue();
		try {
			return Short.parseShort(value.toString());
		} catch(NumberFormatException numberformatexception) {
		}
		throw new SQLException((new StringBuffer("Failed to get a short value from ")).append(value.getClass().getName()).append(": ").append(value).toString(), "Data exception", 139264);
	}

	/**
	 * A String is returned as is. Other values go through ByteUtils.toStringValue in charset, and
	 * failures are rethrown with the value's class named.
	 */
	public static final String toText(Object value, String charset) throws SQLException {
		if(value == null)
			return null;
		String text;
		if(value instanceof String)
			text = (String) value;
		else
			try {
				text = ByteUtils.toStringValue(value, charset);
			} catch(SQLException sqlexception) {
				throw new SQLException((new StringBuffer("Failed to get a string value from ")).append(value.getClass().getName()).append(": ").append(value).toString(), "Data exception", 139264);
			}
		return text;
	}

	/**
	 * Delegates with a null calendar, so text uses DateUtil.parseTime.
	 */
	public static final Time toTime(Object value) throws SQLException {
		return toTimeWithCalendar(value, null);
	}

	/**
	 * A Time is returned as is. Other dates are rebuilt from DateUtil.toNanoMillis, a Number is
	 * read as milliseconds, and text is parsed with or without the calendar.
	 */
	public static final Time toTimeWithCalendar(Object value, Calendar calendar) throws SQLException {
		if(value == null)
			return null;
		if(value instanceof Time)
			return (Time) value;
		if(value instanceof java.util.Date)
			return new Time(DateUtil.toNanoMillis((java.util.Date) value));
		if(value instanceof Number)
			return new Time(((Number) value).longValue());
		String s = value.toString();
		if(calendar == null)
			return DateUtil.parseTime(s);
		else
			return DateUtil.parseTimeWith(s, calendar);
	}

	/**
	 * Delegates with a null calendar, so text uses DateUtil.parseTimestampLocal.
	 */
	public static final Timestamp toTimestamp(Object value) throws SQLException {
		return toTimestampWithCalendar(value, null);
	}

	/**
	 * Same order of checks as toTimeWithCalendar, producing a Timestamp.
	 */
	public static final Timestamp toTimestampWithCalendar(Object value, Calendar calendar) throws SQLException {
		if(value == null)
			return null;
		if(value instanceof Timestamp)
			return (Timestamp) value;
		if(value instanceof java.util.Date)
			return new Timestamp(DateUtil.toNanoMillis((java.util.Date) value));
		if(value instanceof Number)
			return new Timestamp(((Number) value).longValue());
		String s = value.toString();
		if(calendar == null)
			return DateUtil.parseTimestampLocal(s);
		else
			return DateUtil.parseTimestampWith(s, calendar);
	}

	/**
	 * Gives the result type of an operator. Comparisons, AND, OR, NOT and the null tests produce
	 * code -7, named Boolean by typeName. Division produces 8, named Double, because numberBinary
	 * can return a Double even for integer operands. Other operators give the sentinel, since
	 * their type depends on the operands.
	 */
	protected static final int resultTypeOf(int i) {
		switch(i) {
		case 16:
		case 18:
		case 19:
		case 20:
		case 21:
		case 22:
		case 23:
		case 33:
		case 34:
			return -7;

		case 11:
			return 8;

		case 502:
		case 35:
		case 501:
			return -7;
		}
		return -19720829;
	}

	/**
	 * Picks a common type for two operand type codes. Traced examples: (4,-5) gives -5, (7,-5)
	 * gives 8, (-6,5) gives 5, (1,12) gives 12 and (-1,1) gives -1. Pairs the switch does not
	 * settle use the fallback chain below.
	 */
	protected static final int unifyTypes(int i, int j) {
		if(i == j)
			return i;
		switch(i) {
		case -5:
			switch(j) {
			case -5:
			case -6:
			case 4:
			case 5:
				return -5;

			case 6:
			case 7:
			case 8:
				return j;
			}
			break;

		case 4:
			switch(j) {
			case 4:
			case 5:
			case -6:
				return 4;

			case -5:
			case 6:
			case 7:
			case 8:
				return j;
			}
			break;

		case 6:
		case 8:
			switch(j) {
			case -6:
			case -5:
			case 4:
			case 5:
				return i;

			case 6:
			case 7:
			case 8:
				return j;
			}
			break;

		case -6:
		case 5:
			switch(j) {
			case 5:
			case -6:
				return 5;

			case -5:
			case 4:
			case 6:
			case 7:
			case 8:
				return j;
			}
			break;

		case 7:
			switch(j) {
			case 4:
			case 5:
			case -6:
			case 7:
				return 7;

			case 6:
			case 8:
				return 8;

			case -5:
				return 8;
			}
			break;

		case -1:
			switch(j) {
			case 1:
			case 12:
				return -1;
			}
			break;

		case 1:
		case 12:
			switch(j) {
			case -1:
				return -1;

			case 1:
			case 12:
				return 12;
			}
			break;
		}
		// Fallback order: a 1 on either side wins, then 8, then 6, then -5. Otherwise the first
		// code is kept unless it is the sentinel, so (91,4) gives 91 and (-19720829,4) gives 4.
		if((i == 1) || (j == 1))
			return 1;
		if((i == 8) || (j == 8))
			return 8;
		if((i == 6) || (j == 6))
			return 6;
		if((i == -5) || (j == -5))
			return -5;
		return i != -19720829 ? i : j;
	}

	/**
	 * An Expression reports its own declared type; any other value is classified by its runtime
	 * class.
	 */
	public static final int typeOf(Object obj) {
		return !(obj instanceof Expression) ? typeCodeOf(obj) : ((Expression) obj).getType();
	}

	/**
	 * Only NOT is defined for a Boolean; any other operator raises SQLException.
	 */
	private static final Boolean booleanUnary(int i, Boolean boolean1) throws SQLException {
		switch(i) {
		case 35:
			return new Boolean(!boolean1.booleanValue());
		}
		throw new SQLException((new StringBuffer("Boolean type can't do ")).append(operatorSymbol(i)).append(" operation").toString(), "Data exception", 139264);
	}

	/**
	 * When exactly one side is null, the null acts like FALSE. flag is the negation of the
	 * non-null value, so null = FALSE is true, TRUE > null is true, FALSE AND null is false, and
	 * FALSE OR x gives x. Both sides null would dereference null, but binaryOp returns early in
	 * that case. With two values, FALSE orders below TRUE.
	 */
	private static final Boolean booleanBinary(int i, Boolean boolean1, Boolean boolean2) throws SQLException {
		if(boolean1 == null || boolean2 == null) {
			boolean flag = !(boolean1 != null ? boolean1.booleanValue() : boolean2.booleanValue());
			switch(i) {
			case 22:
				return new Boolean(!flag);

			case 33:
				return new Boolean(false);

			case 34:
				return boolean2 != null ? boolean2 : boolean1;

			case 16:
			case 23:
				return new Boolean(flag);

			case 18:
				return new Boolean(boolean2 == null && !flag);

			case 19:
				return new Boolean(boolean1 == null && !flag);

			case 20:
				return new Boolean(boolean2 == null || flag);

			case 21:
				return new Boolean(boolean1 == null || flag);
			}
			throw new SQLException((new StringBuffer("Two boolean type can't do ")).append(operatorSymbol(i)).append(" operation").toString(), "Data exception", 139264);
		}
		boolean flag1 = boolean1.booleanValue();
		boolean flag2 = boolean2.booleanValue();
		switch(i) {
		case 18:
			return new Boolean(flag1 && !flag2);

		case 20:
			return new Boolean(flag1 == flag2 || !flag2);

		case 19:
			return new Boolean(flag2 && !flag1);

		case 21:
			return new Boolean(flag1 == flag2 || !flag1);

		case 16:
		case 23:
			return new Boolean(flag1 == flag2);

		case 22:
			return new Boolean(flag1 != flag2);

		case 33:
			return new Boolean(flag1 && flag2);

		case 34:
			return new Boolean(flag1 || flag2);
		}
		throw new SQLException((new StringBuffer("Two boolean type can't do ")).append(operatorSymbol(i)).append(" operation").toString(), "Data exception", 139264);
	}

	/**
	 * Unary plus returns the same object. Negation keeps Integer, Double, Long, BigInteger and
	 * BigDecimal as they are; Float, Short and Byte come back as Double. Integer.MIN_VALUE negates
	 * to itself under Java int arithmetic.
	 */
	private static final Object numberUnary(int i, Number number) throws SQLException {
		switch(i) {
		case 14:
			return number;

		case 15:
			if(number instanceof Integer)
				return new Integer(-((Integer) number).intValue());
			if(number instanceof Double)
				return new Double(-((Double) number).doubleValue());
			if(number instanceof Long)
				return new Long(-((Long) number).longValue());
			if(number instanceof BigInteger)
				return ((BigInteger) number).negate();
			if(number instanceof BigDecimal)
				return ((BigDecimal) number).negate();
			else
				return new Double(-number.doubleValue());
		}
		throw new SQLException((new StringBuffer("Number type can't do ")).append(operatorSymbol(i)).append(" operation").toString(), "Data exception", 139264);
	}

	/**
	 * When both operands are integral per isIntegral, the work is done in long: + - * give Long,
	 * and comparisons give Boolean. Large BigIntegers lose their high bits through longValue. Any
	 * non-integral operand, BigDecimal included, switches to double arithmetic. The j and k type
	 * codes matter only when one operand is null.
	 */
	private static final Object numberBinary(int i, Number number, int j, Number number1, int k) throws SQLException {
		if(number != null && number1 != null)
			if(isIntegral(number) && isIntegral(number1)) {
				long l = number.longValue();
				long l2 = number1.longValue();
				switch(i) {
				case 18:
					return new Boolean(l > l2);

				case 20:
					return new Boolean(l >= l2);

				case 19:
					return new Boolean(l < l2);

				case 21:
					return new Boolean(l <= l2);

				case 16:
				case 23:
					return new Boolean(l == l2);

				case 22:
					return new Boolean(l != l2);

				case 9:
					return new Long(l + l2);

				case 10:
					return new Long(l - l2);

				case 7:
					return new Long(l * l2);

				case 11:
					// A zero divisor yields a Double, so 7/0 gives Infinity and 0/0 gives NaN.
					// Exact quotients stay integral, so 6/3 gives Long 2, while 7/2 gives Double
					// 3.5.
					if(l2 == 0L)
						return new Double((double) l / (double) l2);
					if(l % l2 == 0L)
						return new Long(l / l2);
					else
						return new Double((double) l / (double) l2);

				case 12:
					if(l2 == 0L)
						return new Double((double) l % (double) l2);
					return new Long(l % l2);
				}
				throw new SQLException((new StringBuffer("Two number type can't do ")).append(operatorSymbol(i)).append(" operation").toString(), "Data exception", 139264);
			} else {
				double d = number.doubleValue();
				double d2 = number1.doubleValue();
				switch(i) {
				case 18:
					return new Boolean(d > d2);

				case 20:
					return new Boolean(d >= d2);

				case 19:
					return new Boolean(d < d2);

				case 21:
					return new Boolean(d <= d2);

				case 16:
				case 23:
					return new Boolean(d == d2);

				case 22:
					return new Boolean(d != d2);

				case 9:
					return new Double(d + d2);

				case 10:
					return new Double(d - d2);

				case 7:
					return new Double(d * d2);

				case 11:
					return new Double(d / d2);

				case 12:
					return new Double(d % d2);
				}
				throw new SQLException((new StringBuffer("Two number type can't do ")).append(operatorSymbol(i)).append(" operation").toString(), "Data exception", 139264);
			}
		// With one side null, flag is true only when a declared code is 4 and the non-null value's
		// intValue is 0. So an Integer 0 compares equal to null, while Long 0, with code -5, does
		// not. When flag is false, null orders below every number, even a negative one.
		boolean flag = (j == 4 || k == 4) && (number != null ? number.intValue() : number1.intValue()) == 0;
		switch(i) {
		case 7:
			break;

		case 9:
			return number1 != null ? number1 : number;

		case 10:
			return number1 != null ? numberUnary(15, number1) : number;

		case 11:
		case 12:
			if(number1 == null) {
				double d1 = number.doubleValue();
				// The non-null left operand decides the result: 5 gives +Infinity, -5 gives
				// -Infinity and 0 gives NaN, for both / and %.
				return new Double(d1 != 0.0D ? d1 > 0.0D ? (1.0D / 0.0D) : (-1.0D / 0.0D) : (0.0D / 0.0D));
			}
			break;

		case 16:
		case 23:
			return new Boolean(flag);

		case 18:
			return new Boolean(number1 == null && !flag);

		case 19:
			return new Boolean(number == null && !flag);

		case 20:
			return new Boolean(number1 == null || flag);

		case 21:
			return new Boolean(number == null || flag);

		case 22:
			return new Boolean(!flag);

		default:
			throw new SQLException((new StringBuffer("Two number type can't do ")).append(operatorSymbol(i)).append(" operation").toString(), "Data exception", 139264);
		}
		// Reached by * with a null side and by / or % with a null left operand.
		return null;
	}

	/**
	 * Evaluates operator on two values. It folds to a constant when the types allow it;
	 * otherwise it returns an expression over the operands.
	 */
	public static final Object binaryOp(int operator, Object left, Object right, String charset) throws SQLException {
		// An operand that is an unevaluated Expression gets the sentinel code here, so unless a
		// branch below accepts it, the result is a new BinaryExpression.
		int j = typeCodeOf(left);
		int k = typeCodeOf(right);
		// Two nulls compare as equal: = >= <= == give true, > < != give false, and any arithmetic
		// gives null.
		if(j == 0 && k == 0)
			switch(operator) {
			case 16:
			case 20:
			case 21:
			case 23:
				return new Boolean(true);

			case 18:
			case 19:
			case 22:
				return new Boolean(false);

			default:
				return null;
			}
		// Subtraction with exactly one null operand gives null before any type-specific handler
		// runs.
		if((j == 0 || k == 0) && operator == 10)
			return null;
		if(j != -7 && k != -7) {
			// Both sides numeric or null: the null-aware number logic handles it, with the
			// original type codes passed through for the zero test.
			if((j == 0 || (left instanceof Number)) && (k == 0 || (right instanceof Number)))
				return numberBinary(operator, (Number) left, j, (Number) right, k);
			// A Number on the left with text on the right parses the text as a BigDecimal with
			// code 3, so 5 = 5.0 compares as doubles and gives true. With the sides swapped, the
			// check below compares text instead, so the text 5.0 = 5 gives false.
			if((left instanceof Number) && (k == 1 || k == -2 || k == -1))
				return numberBinary(operator, (Number) left, j, toBigDecimal(ByteUtils.toStringValue(right, charset)), 3);
			// Date + Number shifts the date. A String beside a date is parsed with
			// DateUtil.parseFlexibleDate, and a parse failure is ignored, leaving the string in
			// place. If both sides then hold dates or null, they are compared or combined;
			// otherwise control drops to building an expression.
			if((left instanceof java.util.Date) || (right instanceof java.util.Date)) {
				if((left instanceof java.util.Date) && (right instanceof Number))
					return dateNumberOp(operator, (java.util.Date) left, (Number) right);
				if(j == 1 || k == 1)
					try {
						if(j == 1)
							left = DateUtil.parseFlexibleDate((String) left);
						else
							right = DateUtil.parseFlexibleDate((String) right);
					} catch(SQLException sqlexception) {
					}
				if((j == 0 || (left instanceof java.util.Date)) && (k == 0 || (right instanceof java.util.Date)))
					return dateBinaryOp(operator, (java.util.Date) left, (java.util.Date) right);
			} else {
				// Among text kinds, byte[] wins over char[], which wins over String. A String +
				// byte[] pair is therefore handled byte-wise in charset.
				if((j == 0 || j == 1 || j == -2 || j == -1) && (k == 0 || k == 1 || k == -2 || k == -1))
					return j != -2 && k != -2 ? (j != -1 && k != -1 ? stringBinary(operator, (String) left, (String) right, charset) : charsBinaryOp(operator, ByteUtils.toChars(left, charset), ByteUtils.toChars(right, charset))) : bytesBinaryOp(operator, ByteUtils.toBytes(left, charset), ByteUtils.toBytes(right, charset));
				// Text on the left with a Number on the right compares or joins their string
				// forms.
				if((j == 1 || j == -2 || j == -1) && (right instanceof Number))
					return stringBinary(operator, ByteUtils.toStringValue(left, charset), right.toString(), charset);
			}
		} else {
			// A string operand beside a boolean may spell true, false or null.
			if(j == 1 || k == 1) {
				if(j == 1) {
					String s1 = ((String) left).toLowerCase();
					if("true".equals(s1)) {
						left = new Boolean(true);
						j = -7;
					} else if("false".equals(s1)) {
						left = new Boolean(false);
						j = -7;
					} else if("null".equals(s1)) {
						left = null;
						j = 0;
					}
				} else {
					String s2 = ((String) right).toLowerCase();
					if("true".equals(s2)) {
						right = new Boolean(true);
						k = -7;
					} else if("false".equals(s2)) {
						right = new Boolean(false);
						k = -7;
					} else if("null".equals(s2)) {
						right = null;
						k = 0;
					}
				}
			}
			// After the text conversion above, pairs made only of Booleans and nulls are folded.
			// For example, the text TRUE = Boolean.TRUE gives true, while yes stays a String and
			// ends as a BinaryExpression.
			if((j == 0 || j == -7) && (k == 0 || k == -7))
				return booleanBinary(operator, (Boolean) left, (Boolean) right);
		}
		// Subtraction that could not be folded becomes addition of the negated constant. An
		// Integer 3 becomes +Integer -3, and other Numbers become a negated Double, so Long 3
		// becomes Double -3.0. This lets foldOperands treat it as an addition chain.
		if(operator == 10) {
			if(k == 4)
				return new BinaryExpression(9, left, new Integer(-((Number) right).intValue()));
			if(right instanceof Number)
				return new BinaryExpression(9, left, new Double(-((Number) right).doubleValue()));
		}
		// Equal non-null operands go to unaryOrNull, so x = x gives true and x - x gives 0 for
		// numeric x. Anything else becomes a new BinaryExpression.
		return left == null || !left.equals(right) ? ((Object) (new BinaryExpression(operator, left, right))) : unaryOrNull(operator, left);
	}

	/**
	 * For the null tests, only a Java null counts as null: an empty String or an empty array still
	 * satisfies IS NOT NULL. Operands carrying the sentinel code, such as Expressions, stay as a
	 * UnaryExpression.
	 */
	public static final Object unaryOp(int operator, Object operand, String charset) throws SQLException {
		int j = typeCodeOf(operand);
		switch(operator) {
		case 501:
		case 502:
			boolean flag = false;
			if(j == 0)
				flag = true;
			else if(operand instanceof String)
				flag = ((String) operand).length() == 0;
			else if(operand instanceof byte[])
				flag = ((byte[]) operand).length == 0;
			else if(operand instanceof char[])
				flag = ((char[]) operand).length == 0;
			if(j == 0)
				return new Boolean(operator == 501);
			if(j == -19720829)
				return new UnaryExpression(operator, operand);
			else
				return new Boolean(operator == 502);
		}
		// A null operand makes NOT return true and every other unary operator return null.
		if(j == 0) {
			if(operator == 35)
				return new Boolean(true);
			else
				return null;
		}
		if(j == -7)
			return booleanUnary(operator, (Boolean) operand);
		if(operand instanceof Number)
			return numberUnary(operator, (Number) operand);
		// Dates, Strings, byte[] and char[] have no unary operators and raise SQLException;
		// remaining classes are left as a UnaryExpression.
		if((operand instanceof java.util.Date) || j == 1 || j == -2 || j == -1) {
			throw new SQLException((new StringBuffer(String.valueOf(typeName(j)))).append(" type can't do ").append(operatorSymbol(operator)).append(" operation").toString(), "Data exception", 139264);
		} else {
			return new UnaryExpression(operator, operand);
		}
	}

	/**
	 * With both strings present, ordering uses String.compareTo on UTF-16 code units, and +
	 * concatenates. - encodes both sides in charset, joins them with TextUtil.concatTrimmed and
	 * decodes the result in charset. Both sides null would dereference null, but binaryOp returns
	 * early in that case.
	 */
	private static final Object stringBinary(int i, String s, String s1, String s2) throws SQLException {
		if(s != null && s1 != null) {
			switch(i) {
			case 18:
				return new Boolean(s.compareTo(s1) > 0);

			case 20:
				return new Boolean(s.compareTo(s1) >= 0);

			case 19:
				return new Boolean(s.compareTo(s1) < 0);

			case 21:
				return new Boolean(s.compareTo(s1) <= 0);

			case 16:
			case 23:
				return new Boolean(s.equals(s1));

			case 22:
				return new Boolean(!s.equals(s1));

			case 9:
				return s.concat(s1);

			case 10:
				return TextUtil.decodeBytes(TextUtil.concatTrimmed(TextUtil.encodeString(s, s2), TextUtil.encodeString(s1, s2)), s2);

			default:
				throw new SQLException((new StringBuffer("Two string type can't do ")).append(operatorSymbol(i)).append(" operation").toString(), "Data exception", 139264);
			}
		}
		// With one side null, flag tells whether the other string is empty. So null equals the
		// empty string and orders below any non-empty one, and + or - return the non-null operand,
		// as in ab + null giving ab.
		boolean flag = (s != null ? s.length() : s1.length()) == 0;
		switch(i) {
		case 18:
			return new Boolean(s1 == null && !flag);

		case 20:
			return new Boolean(s1 == null || flag);

		case 19:
			return new Boolean(s == null && !flag);

		case 21:
			return new Boolean(s == null || flag);

		case 16:
		case 23:
			return new Boolean(flag);

		case 22:
			return new Boolean(!flag);

		case 9:
		case 10:
			return s1 != null ? ((Object) (s1)) : ((Object) (s));
		}
		throw new SQLException((new StringBuffer("Two string type can't do ")).append(operatorSymbol(i)).append(" operation").toString(), "Data exception", 139264);
	}

	private static final Object dateNumberOp(int i, java.util.Date date, Number number) throws SQLException {
		long l = date.getTime();
		// The number is read as days for java.sql.Date and plain dates, multiplied by 86400000 ms,
		// and as seconds for Time and Timestamp, multiplied by 1000 ms. So date + 2 adds 172800000
		// ms and a Timestamp + 90 adds 90000 ms.
		long l2 = number.longValue() * 1000L;
		if(!(date instanceof Time) && !(date instanceof Timestamp))
			l2 *= 86400L;
		switch(i) {
		case 9:
			l += l2;
			break;

		case 10:
			l -= l2;
			break;

		case 16:
		case 23:
			// Comparison operators here compare the date's milliseconds with the scaled offset
			// itself, not with another date.
			return new Boolean(l == l2);

		case 22:
			return new Boolean(l != l2);

		case 18:
			return new Boolean(l > l2);

		case 20:
			return new Boolean(l >= l2);

		case 19:
			return new Boolean(l < l2);

		case 21:
			return new Boolean(l <= l2);

		default:
			throw new SQLException((new StringBuffer("date type can't do ")).append(operatorSymbol(i)).append(" operation with number type").toString(), "Data exception", 139264);
		}
		// A Time or Timestamp operand yields a java.sql.Time, and any other date yields a
		// java.sql.Date, so a Timestamp + number comes back as a Time.
		return !(date instanceof Time) && !(date instanceof Timestamp) ? ((Object) (new Date(l))) : ((Object) (new Time(l)));
	}

	private static final Object dateBinaryOp(int i, java.util.Date date, java.util.Date date1) throws SQLException {
		// With one side null, the null orders below any date. = gives false and != gives true, +
		// returns the non-null date, and - returns the left date or a Date holding the negated
		// right millis.
		if(date == null || date1 == null)
			switch(i) {
			case 18:
			case 20:
				return new Boolean(date1 == null);

			case 19:
			case 21:
				return new Boolean(date == null);

			case 16:
			case 23:
				return new Boolean(false);

			case 22:
				return new Boolean(true);

			case 9:
				return date1 != null ? ((Object) (date1)) : ((Object) (date));

			case 10:
				return date1 != null ? ((Object) (new Date(-date1.getTime()))) : ((Object) (date));

			default:
				throw new SQLException((new StringBuffer("Two date type can't do ")).append(operatorSymbol(i)).append(" operation").toString(), "Data exception", 139264);
			}
		long l;
		long l2;
		// Two Timestamps compare full milliseconds. If either side is a Time, only the time of day
		// in whole seconds is compared. A Timestamp beside a Date loses its time of day, so a
		// Timestamp and a Date on the same day compare equal. Other pairs use raw milliseconds,
		// and + or - produce a java.sql.Date.
		if((date instanceof Timestamp) && (date1 instanceof Timestamp)) {
			l = ((Timestamp) date).getTime();
			l2 = ((Timestamp) date1).getTime();
		} else if((date instanceof Time) || (date1 instanceof Time)) {
			l = DateUtil.getSecondOfDay(date) * 1000L;
			l2 = DateUtil.getSecondOfDay(date1) * 1000L;
		} else if((date instanceof Timestamp) || (date1 instanceof Timestamp)) {
			l = date.getTime() - DateUtil.getSecondOfDay(date) * 1000L;
			l2 = date1.getTime() - DateUtil.getSecondOfDay(date1) * 1000L;
		} else {
			l = date.getTime();
			l2 = date1.getTime();
		}
		switch(i) {
		case 9:
			return new Date(l + l2);

		case 10:
			return new Date(l - l2);

		case 18:
			return new Boolean(l > l2);

		case 20:
			return new Boolean(l >= l2);

		case 19:
			return new Boolean(l < l2);

		case 21:
			return new Boolean(l <= l2);

		case 16:
		case 23:
			return new Boolean(l == l2);

		case 22:
			return new Boolean(l != l2);

		default:
			throw new SQLException((new StringBuffer("Two date type can't do ")).append(operatorSymbol(i)).append(" operation").toString(), "Data exception", 139264);
		}
	}

	private static final Object bytesBinaryOp(int i, byte abyte0[], byte abyte1[]) throws SQLException {
		if(abyte0 != null && abyte1 != null) {
			// Arrays of different lengths are unequal at once for = and ==; other operators still
			// compare them.
			if(abyte0.length != abyte1.length)
				switch(i) {
				case 16:
				case 23:
					return new Boolean(false);
				}
			if(i != 9 && i != 10) {
				int j = ByteUtils.compareBytes(abyte0, 0, abyte0.length, abyte1, 0, abyte1.length);
				switch(i) {
				case 18:
					return new Boolean(j > 0);

				case 20:
					return new Boolean(j >= 0);

				case 19:
					return new Boolean(j < 0);

				case 21:
					return new Boolean(j <= 0);

				case 16:
					// = also accepts Integer.MAX_VALUE and Integer.MIN_VALUE from
					// ByteUtils.compareBytes besides 0, while == accepts only 0. The length check
					// above means these extra values apply only to equal-length arrays.
					return new Boolean(j == 0 || j == 0x7fffffff || j == 0x80000000);

				case 23:
					return new Boolean(j == 0);

				case 22:
					return new Boolean(j != 0);

				default:
					throw new SQLException((new StringBuffer("Two byte[] type can't do ")).append(operatorSymbol(i)).append(" operation").toString(), "Data exception", 139264);
				}
			}
			// Concatenation; subtraction trims trailing spaces of the left operand first.
			int k = abyte0.length;
			if(i == 10)
				while(k > 0 && abyte0[k - 1] == 32)
					k--;
			// The result is left[0..k) followed by all of the right array. For example,
			// subtracting the byte form of c from that of ab followed by two spaces gives abc, a
			// 3-byte array.
			byte abyte2[] = new byte[k + abyte1.length];
			for(int l = 0; l < k; l++)
				abyte2[l] = abyte0[l];

			for(int i1 = 0; i1 < abyte1.length; i1++)
				abyte2[k + i1] = abyte1[i1];

			return abyte2;
		}
		// With one side null, flag tells whether the other array is empty. null then equals an
		// empty array and orders below a non-empty one, and + or - return the non-null array
		// itself, not a copy.
		boolean flag = (abyte0 == null ? abyte1.length : abyte0.length) == 0;
		switch(i) {
		case 18:
			return new Boolean(abyte1 == null && !flag);

		case 20:
			return new Boolean(abyte1 == null || flag);

		case 19:
			return new Boolean(abyte0 == null && !flag);

		case 21:
			return new Boolean(abyte0 == null || flag);

		case 16:
		case 23:
			return new Boolean(flag);

		case 22:
			return new Boolean(!flag);

		case 9:
		case 10:
			return abyte1 != null ? ((Object) (abyte1)) : ((Object) (abyte0));
		}
		throw new SQLException((new StringBuffer("Two string type can't do ")).append(operatorSymbol(i)).append(" operation").toString(), "Data exception", 139264);
	}

	/**
	 * Same rules as bytesBinaryOp, over char arrays compared by ByteUtils.compareChars, with
	 * subtraction trimming trailing space characters from the left operand.
	 */
	private static final Object charsBinaryOp(int i, char ac[], char ac1[]) throws SQLException {
		if(ac != null && ac1 != null) {
			if(ac.length != ac1.length)
				switch(i) {
				case 16:
				case 23:
					return new Boolean(false);
				}
			if(i != 9 && i != 10) {
				int j = ByteUtils.compareChars(ac, 0, ac.length, ac1, 0, ac1.length);
				switch(i) {
				case 18:
					return new Boolean(j > 0);

				case 20:
					return new Boolean(j >= 0);

				case 19:
					return new Boolean(j < 0);

				case 21:
					return new Boolean(j <= 0);

				case 16:
					return new Boolean(j == 0 || j == 0x7fffffff || j == 0x80000000);

				case 23:
					return new Boolean(j == 0);

				case 22:
					return new Boolean(j != 0);

				default:
					throw new SQLException((new StringBuffer("Two byte[] type can't do ")).append(operatorSymbol(i)).append(" operation").toString(), "Data exception", 139264);
				}
			}
			int k = ac.length;
			if(i == 10)
				while(k > 0 && ac[k - 1] == ' ')
					k--;
			char ac2[] = new char[k + ac1.length];
			for(int l = 0; l < k; l++)
				ac2[l] = ac[l];

			for(int i1 = 0; i1 < ac1.length; i1++)
				ac2[k + i1] = ac1[i1];

			return ac2;
		}
		boolean flag = (ac == null ? ac1.length : ac.length) == 0;
		switch(i) {
		case 18:
			return new Boolean(ac1 == null && !flag);

		case 20:
			return new Boolean(ac1 == null || flag);

		case 19:
			return new Boolean(ac == null && !flag);

		case 21:
			return new Boolean(ac == null || flag);

		case 16:
		case 23:
			return new Boolean(flag);

		case 22:
			return new Boolean(!flag);

		case 9:
		case 10:
			return ac1 != null ? ((Object) (ac1)) : ((Object) (ac));
		}
		throw new SQLException((new StringBuffer("Two string type can't do ")).append(operatorSymbol(i)).append(" operation").toString(), "Data exception", 139264);
	}

	/**
	 * Plain values are returned as is; Expressions are evaluated for the given row and charset.
	 */
	public static final Object getValueAt(Object value, int row, String charset) throws SQLException {
		return !(value instanceof Expression) ? value : ((Expression) value).getValue(row, charset);
	}

	/**
	 * Returns the index of the first row (an Object[]) whose columns i..j-1 all compare equal to
	 * aobj under = via binaryOp, or -1. A result that is not Boolean TRUE, such as an unfolded
	 * expression, counts as a mismatch, while two nulls count as equal. With i == j the first row
	 * matches, if there is one.
	 */
	public static final int findMatchingRow(ObjectList objectlist, Object aobj[], int i, int j, String s) throws SQLException {
		for(int k = 0; k < objectlist.size(); k++) {
			Object aobj1[] = (Object[]) objectlist.get(k);
			int i1;
			for(i1 = i; i1 < j; i1++) {
				Object obj = binaryOp(16, aobj1[i1], aobj[i1], s);
				if(!(obj instanceof Boolean) || !((Boolean) obj).booleanValue())
					break;
			}

			if(i1 == j)
				return k;
		}

		return -1;
	}

	/**
	 * An element matches by identity or equals, so a null element matches a null obj. Arrays
	 * inside only match the same array instance, since arrays inherit identity equals. A null aobj
	 * gives -1.
	 */
	public static final int indexOfValue(Object aobj[], Object obj) {
		if(aobj != null) {
			for(int i = 0; i < aobj.length; i++)
				if(aobj[i] == obj || aobj[i] != null && aobj[i].equals(obj))
					return i;

			return -1;
		} else {
			return -1;
		}
	}

	/**
	 * Recurses into nested Object[]; an empty array counts as all null, and any other object is
	 * all null only if it is null itself.
	 */
	public static final boolean isAllNull(Object obj) {
		if(obj instanceof Object[]) {
			Object aobj[] = (Object[]) obj;
			for(int i = 0; i < aobj.length; i++)
				if(!isAllNull(aobj[i]))
					return false;

			return true;
		} else {
			return obj == null;
		}
	}

	/**
	 * BigDecimal and floating types are not integral, so numberBinary uses double arithmetic
	 * whenever either operand is one of them.
	 */
	protected static final boolean isIntegral(Object obj) {
		return (obj instanceof Integer) || (obj instanceof Long) || (obj instanceof BigInteger) || (obj instanceof Byte) || (obj instanceof Short);
	}

	/**
	 * The accepted codes include 66, 74, 90 and 91, which resolveFunction leaves unevaluated, plus
	 * codes 3 and 67.
	 */
	public static boolean isListFunction(IndexedValues indexedvalues) {
		switch(indexedvalues.getFunctionCode()) {
		case 3:
		case 66:
		case 67:
		case 74:
		case 90:
		case 91:
			return true;
		}
		return false;
	}

	/**
	 * Operated nodes report variability through containsParameter; any other Expression is
	 * variable, and plain values are constants.
	 */
	public static final boolean isVariable(Object obj) {
		return !(obj instanceof Operated) ? obj instanceof Expression : ((Operated) obj).containsParameter();
	}

	/**
	 * Instantiates the named class through its no-argument constructor with Class.newInstance and
	 * checks that it implements ExtendedFunctionInterface. A missing class, failed instantiation
	 * or inaccessible constructor becomes SQLException. This method never returns null.
	 */
	private static final ExtendedFunctionInterface loadExtendedFunction(String s) throws SQLException {
		try {
			Object obj = Class.forName(s).newInstance();
			if(!(obj instanceof ExtendedFunctionInterface))
				throw new SQLException((new StringBuffer(String.valueOf(s))).append(" class doesn't provide extended function interface.").toString(), "System errors", 393216);
			else
				return (ExtendedFunctionInterface) obj;
		} catch(ClassNotFoundException classnotfoundexception) {
			throw new SQLException((new StringBuffer(String.valueOf(s))).append(" class can't be found.").toString(), "System errors", 393216);
		} catch(InstantiationException instantiationexception) {
			throw new SQLException(instantiationexception.getMessage(), "System errors", 393216);
		} catch(IllegalAccessException illegalaccessexception) {
			throw new SQLException(illegalaccessexception.getMessage(), "System errors", 393216);
		}
	}

	/**
	 * Returns the index, not the value, of the median of array[first], array[second] and array[third].
	 */
	private static int medianOfThree(int array[], int first, int second, int third) {
		// For example, with values {5, 1, 3} at indexes 0, 1 and 2, it returns 2, the index of the
		// value 3.
		return array[first] < array[second] ? array[second] < array[third] ? second : array[first] < array[third] ? third : first : array[second] > array[third] ? second : array[first] > array[third] ? third : first;
	}

	/**
	 * Gives the result of x op x for equal operands. AND and OR give x. For numeric codes 8, 6, 4,
	 * 2 and -5, + becomes x * 2 and - becomes 0; for other types both stay as x op x. = >= <= ==
	 * give true, > < != give false, / gives 1 and % gives 0. Anything else is returned as a node.
	 */
	private static final Object unaryOrNull(int i, Object obj) throws SQLException {
		switch(i) {
		case 33:
		case 34:
			return obj;

		case 9:
			int j = typeOf(obj);
			if(j == 8 || j == 6 || j == 4 || j == 2 || j == -5)
				return new BinaryExpression(7, obj, new Integer(2));
			else
				return new BinaryExpression(i, obj, obj);

		case 16:
		case 20:
		case 21:
		case 23:
			return new Boolean(true);

		case 11:
			return new Integer(1);

		case 10:
			int k = typeOf(obj);
			if(k == 8 || k == 6 || k == 4 || k == 2 || k == -5)
				return new Integer(0);
			else
				return new BinaryExpression(i, obj, obj);

		case 12:
			return new Integer(0);

		case 18:
		case 19:
		case 22:
			return new Boolean(false);

		default:
			return new BinaryExpression(i, obj, obj);
		}
	}

	/**
	 * Folds a flat operand list for operator i in place. For AND, OR, *, and + when every operand
	 * type is numeric or null, variables are moved ahead of constants. One pass then combines each
	 * operand into the slot at k. For example, a + 1 + b + 2, with a and b numeric variables, is
	 * reordered to [a, b, 1, 2] and then folded to NaryExpression(+, [a, b, Long 3]).
	 */
	private static final Object foldOperands(int i, Object aobj[], String s) throws SQLException {
		boolean aflag[] = new boolean[aobj.length];
		for(int j = 0; j < aobj.length; j++)
			aflag[j] = isVariable(aobj[j]);

		if(i == 33 || i == 34 || i == 7 || i == 9) {
			boolean flag = true;
			// + is reordered only when every operand has type code 8, 6, 4, -5 or 0, since moving
			// text operands would change what concatenation produces.
			if(i == 9) {
				label0:
				for(int k = 0; k < aobj.length; k++) {
					int j1 = typeOf(aobj[k]);
					switch(j1) {
					case 8:
					case 6:
					case 4:
					case -5:
					case 0:
						break;

					default:
						flag = false;
						break label0;
					}
				}

			}
			if(flag) {
				// Move variable operands to the front so constants can be folded together.
				for(int l = 0; l < aobj.length - 1; l++) {
					if(aflag[l])
						continue;
					int k1;
					for(k1 = l + 1; k1 < aobj.length; k1++) {
						if(!aflag[k1])
							continue;
						Object obj = aobj[l];
						aobj[l] = aobj[k1];
						aobj[k1] = obj;
						boolean flag2 = aflag[l];
						aflag[l] = aflag[k1];
						aflag[k1] = flag2;
						break;
					}

					if(k1 == aobj.length)
						break;
				}

			}
		}
		// k is the last kept slot. Two constants are folded with binaryOp into slot k. An equal
		// variable pair collapses through unaryOrNull unless the result is still a
		// BinaryExpression. Any other pair keeps both, shifting the newer one down to k.
		int k = 0;
		for(int i1 = 1; i1 < aobj.length; i1++)
			if(aflag[k] || aflag[i1])
				if(aflag[i1] && aobj[i1].equals(aobj[k])) {
					Object obj1 = unaryOrNull(i, aobj[k]);
					if(obj1 instanceof BinaryExpression) {
						if(++k != i1) {
							aobj[k] = aobj[i1];
							aflag[k] = aflag[i1];
						}
					} else {
						aobj[k] = obj1;
					}
				} else {
					if(++k != i1) {
						aobj[k] = aobj[i1];
						aflag[k] = aflag[i1];
					}
				}
			else
				aobj[k] = binaryOp(i, aobj[k], aobj[i1], s);

		// A trailing Boolean in an AND or OR list is simplified. The neutral value, TRUE for AND
		// or FALSE for OR, is dropped, so [x, TRUE] under AND gives x. The absorbing value
		// replaces the whole list, so [x, FALSE] under AND gives FALSE.
		if(k > 0 && (i == 33 || i == 34) && (aobj[k] instanceof Boolean)) {
			boolean flag1 = ((Boolean) aobj[k]).booleanValue();
			if(i == 33 && flag1 || i == 34 && !flag1) {
				k--;
			} else {
				aobj[0] = aobj[k];
				k = 0;
			}
		}
		// One kept slot returns the value, two return a BinaryExpression, and more return an
		// NaryExpression over the kept prefix only.
		switch(k) {
		case 0:
			return aobj[0];

		case 1:
			return new BinaryExpression(i, aobj[0], aobj[1]);
		}
		if(k + 1 < aobj.length)
			aobj = ObjectList.copyPrefix(aobj, k + 1);
		return new NaryExpression(i, aobj);
	}

	/**
	 * Flattens a tree of BinaryExpressions sharing operator i into a left-to-right operand list,
	 * so (a + b) + (c + d) gives a, b, c, d. Null operands are not appended.
	 */
	private static final void collectOperands(ObjectList objectlist, Object obj, int i) {
		if((obj instanceof BinaryExpression) && ((BinaryExpression) obj).operator == i) {
			collectOperands(objectlist, ((BinaryExpression) obj).left, i);
			collectOperands(objectlist, ((BinaryExpression) obj).right, i);
		} else if(obj != null)
			objectlist.append(obj);
	}

	/**
	 * A class already registered under the same name is skipped; this duplicate check runs outside
	 * the lock. Registration builds a new array one slot longer and swaps in the reference while
	 * holding the class lock, so a reader that already holds the old array keeps iterating it
	 * unchanged.
	 */
	public static final void registerExtendedFunction(String s) throws SQLException {
		if(extendedFunctions != null) {
			for(int i = 0; i < extendedFunctions.length; i++)
				if(extendedFunctions[i].getClass().getName().equals(s))
					return;

		}
		ExtendedFunctionInterface extendedfunctioninterface = loadExtendedFunction(s);
		if(extendedfunctioninterface != null)
			synchronized(ValueOperations.class) {
				int j = extendedFunctions != null ? extendedFunctions.length : 0;
				ExtendedFunctionInterface aextendedfunctioninterface[] = new ExtendedFunctionInterface[j + 1];
				if(j > 0)
					System.arraycopy(extendedFunctions, 0, aextendedfunctioninterface, 0, j);
				aextendedfunctioninterface[j] = extendedfunctioninterface;
				extendedFunctions = aextendedfunctioninterface;
			}
	}

	// Encodes a value into a fixed-width byte key whose byte order follows the value order.
	private static final void writeValue(int i, Object obj, byte abyte0[], int j, int k, String s) throws SQLException {
		// A null value writes k zero bytes, so the slot is fully defined.
		if(obj == null) {
			for(int l = 0; l < k; l++)
				abyte0[j + l] = 0;

			return;
		}
		// A byte[] value is stored as is, whatever the type code, and padded or cut to the slot
		// width.
		if(obj instanceof byte[]) {
			copyPadded((byte[]) obj, abyte0, j, k);
			return;
		}
		switch(i) {
		case 1:
		case 12:
		case -1:
			copyPadded(ByteUtils.toBytes(obj, s), abyte0, j, k);
			return;

		// A Boolean writes one byte, larger for true than for false, and leaves the rest of the
		// slot as it was.
		case -7:
			if(obj instanceof Boolean) {
				if(((Boolean) obj).booleanValue())
					abyte0[j] = 84;
				else
					abyte0[j] = 70;
				return;
			}
			break;

		case 4:
		case 5:
		case -6:
		case -5:
		case 1111:
			if(obj instanceof Number) {
				// Money is checked before the general Number case and stored as getValue()/100.
				// Other Numbers use intValue, so a Long beyond int range loses its high bits.
				int i1 = obj instanceof Money ? (int) (((Money) obj).getValue() / 100L) : ((Number) obj).intValue();
				// Flipping the sign bit makes unsigned big-endian order match signed order: -1
				// becomes 0x7fffffff, 0 becomes 0x80000000 and 1 becomes 0x80000001.
				int k2 = i1 >= 0 ? i1 | 0x80000000 : i1 & 0x7fffffff;
				byte abyte1[] = ByteUtils.intToBytesBE(k2);
				copyPadded(abyte1, abyte0, j, k);
				return;
			}
			break;

		case 2:
		case 3:
		case 7:
		case 6:
		case 8:
			if(obj instanceof Number) {
				double d = ((Number) obj).doubleValue();
				byte abyte2[] = ByteUtils.doubleToBytesIEEE(d);
				// -0.0 counts as non-negative here, since -0.0 >= 0.0 is true in Java. Negative
				// values have every byte inverted instead of only the top bit set.
				if(d >= 0.0D)
					abyte2[0] |= 0x80;
				else
					for(int i2 = 0; i2 < abyte2.length; i2++)
						abyte2[i2] ^= 255;

				copyPadded(abyte2, abyte0, j, k);
				return;
			}
			break;

		case 91:
		case 92:
		case 93:
			if(obj instanceof java.util.Date) {
				// The millisecond value is split by 0x5265c00 into a quotient shifted into the
				// high bits plus a fixed offset. For Timestamps the scaled remainder fills the low
				// bits; Dates and Times keep only the quotient part.
				long l1 = DateUtil.toLocalMillis((java.util.Date) obj);
				if(obj instanceof Timestamp) {
					long l2 = (long) (((double) (l1 % 0x5265c00L) * 89478472.75D) / 3600000D);
					l1 = (l1 / 0x5265c00L << 31) + (4702495534168932352L + l2);
				} else {
					l1 = (l1 / 0x5265c00L << 31) + 4702495534168932352L;
				}
				// The same sign transform as the integer case, applied to the 64-bit value before
				// it is written big-endian.
				if(l1 >= 0L)
					l1 |= 0x8000000000000000L;
				else
					l1 ^= 0xffffffffffffffffL;
				byte abyte3[] = ByteUtils.longToBytesBE(l1);
				copyPadded(abyte3, abyte0, j, k);
				return;
			}
			break;
		}
		// Reached when the value's class does not match what the type code accepts, for example a
		// String with an integer code.
		throw new SQLException((new StringBuffer("Failed to transfer class ")).append(obj.getClass().getName()).append(": ").append(obj).append(" to byte[] because data type is ").append(i).append(".").toString(), "Data exception", 139264);
	}

	/**
	 * Writes the key and, when flag is set, inverts every byte of the slot so the key order is
	 * reversed.
	 */
	public static final void writeValueMaybeInverted(int i, boolean flag, Object obj, byte abyte0[], int j, int k, String s) throws SQLException {
		writeValue(i, obj, abyte0, j, k, s);
		// 255 - b on a signed byte gives the bitwise complement after narrowing: 0x80 becomes
		// 0x7F, and 0x00 becomes 0xFF.
		if(flag)
			for(int l = 0; l < k; l++)
				abyte0[j + l] = (byte) (255 - abyte0[j + l]);

	}

	/**
	 * Sorts the whole array in ascending order, in place.
	 */
	public static void sort(int array[]) {
		quickSort(array, 0, array.length);
	}

	// Sorts length elements starting at offset: insertion sort for short ranges, otherwise three-way partitioning quicksort.
	public static void quickSort(int array[], int offset, int length) {
		// Ranges shorter than 7 use insertion sort over array[offset .. offset+length-1].
		if(length < 7) {
			for(int l = offset; l < length + offset; l++) {
				for(int k1 = l; k1 > offset && array[k1 - 1] > array[k1]; k1--)
					swap(array, k1, k1 - 1);

			}

			return;
		}
		int k = offset + length / 2;
		// Pivot choice: the middle element when the length is exactly 7. Above 7 it is the median
		// of first, middle and last. Above 40 each of those three is itself a median of three
		// spaced length/8 apart, which is 8 for length = 64.
		if(length > 7) {
			int i1 = offset;
			int l1 = (offset + length) - 1;
			if(length > 40) {
				int j1 = length / 8;
				i1 = medianOfThree(array, i1, i1 + j1, i1 + 2 * j1);
				k = medianOfThree(array, k - j1, k, k + j1);
				l1 = medianOfThree(array, l1 - 2 * j1, l1 - j1, l1);
			}
			k = medianOfThree(array, i1, k, l1);
		}
		// Three-way partition around pivot value j2. Values equal to the pivot are parked at both
		// ends: l2 marks the end of the left equal block and k1 the start of the right one. k3 and
		// l3 scan inward and swap misplaced pairs until they cross.
		int j2 = array[k];
		int l2 = offset;
		int k3 = l2;
		int l3 = (offset + length) - 1;
		int k1 = l3;
		do {
			while(k3 <= l3 && array[k3] <= j2) {
				if(array[k3] == j2) {
					swap(array, l2, k3);
					l2++;
				}
				k3++;
			}
			while(l3 >= k3 && array[l3] >= j2) {
				if(array[l3] == j2) {
					swap(array, l3, k1);
					k1--;
				}
				l3--;
			}
			if(k3 > l3)
				break;
			swap(array, k3, l3);
			k3++;
			l3--;
		} while(true);
		// The equal blocks are moved into the middle. Only the smaller of each equal block and its
		// neighbouring block is swapped, which is enough to exchange their positions.
		int k2 = offset + length;
		int l4 = Math.min(l2 - offset, k3 - l2);
		swapRange(array, offset, k3 - l4, l4);
		l4 = Math.min(k1 - l3, (k2 - k1) - 1);
		swapRange(array, k3, k2 - l4, l4);
		// Only the strictly-less part, of size k3 - l2, and the strictly-greater part, of size k1
		// - l3, are recursed into, so pivot duplicates are never sorted again.
		if((l4 = k3 - l2) > 1)
			quickSort(array, offset, l4);
		if((l4 = k1 - l3) > 1)
			quickSort(array, k2 - l4, l4);
	}

	private static void swapRange(int array[], int first, int second, int length) {
		for(int l = 0; l < length; l++) {
			swap(array, first, second);
			first++;
			second++;
		}

	}

	/**
	 * Exchanges two entries in place; swapRange repeats it over consecutive index pairs.
	 */
	private static void swap(int array[], int first, int second) {
		int k = array[first];
		array[first] = array[second];
		array[second] = k;
	}

	/**
	 * Each inner array is sorted independently over its full length.
	 */
	public static void sortAll(int arrays[][]) {
		for(int i = 0; i < arrays.length; i++)
			quickSort(arrays[i], 0, arrays[i].length);

	}

	/**
	 * Only BinaryExpressions are rewritten; every other value, including Unary and Nary nodes, is
	 * returned unchanged. AND, OR, + and * chains are flattened, other operators keep their two
	 * operands, and each operand is simplified first. For example, (1 + 2) > x folds the inner sum
	 * to Long 3 and returns BinaryExpression(>, 3, x).
	 */
	public static final Object simplify(Object obj, String s) throws SQLException {
		if(obj instanceof BinaryExpression) {
			ObjectList objectlist = ObjectList.createList(5);
			BinaryExpression binaryexpression = (BinaryExpression) obj;
			if(binaryexpression.operator == 33 || binaryexpression.operator == 34 || binaryexpression.operator == 9 || binaryexpression.operator == 7)
				collectOperands(objectlist, binaryexpression, binaryexpression.operator);
			else {
				objectlist.append(binaryexpression.left);
				objectlist.append(binaryexpression.right);
			}
			Object aobj[] = new Object[objectlist.size()];
			for(int i = 0; i < aobj.length; i++)
				aobj[i] = simplify(objectlist.get(i), s);

			return foldOperands(binaryexpression.operator, aobj, s);
		} else {
			return obj;
		}
	}

	/**
	 * A null or empty list counts as true. Each condition is evaluated at row i, and the scan
	 * stops at the first null or false result, returning false. A non-Boolean result raises
	 * SQLException naming the condition.
	 */
	public static final boolean allTrue(ObjectList objectlist, int i, String s) throws SQLException {
		if(objectlist == null)
			return true;
		for(int j = 0; j < objectlist.size(); j++) {
			Object obj = getValueAt(objectlist.get(j), i, s);
			if(obj == null)
				return false;
			if(!(obj instanceof Boolean))
				throw new SQLException((new StringBuffer("Can't get a boolean value from ")).append(objectlist.get(j).toString()).toString(), "Data exception", 139264);
			if(!((Boolean) obj).booleanValue())
				return false;
		}

		return true;
	}

	/**
	 * Expressions and Tables supply their own hash strings, and null gets a fixed marker rather
	 * than formatValue's null text. Other values use formatValue, so String 1 and Integer 1 give
	 * different keys.
	 */
	public static final String hashKey(Object obj) {
		if(obj instanceof Expression)
			return ((Expression) obj).toHashString();
		if(obj instanceof Table)
			return ((Table) obj).toHashString();
		if(obj == null)
			return "_?_!_null";
		else
			return formatValue(obj);
	}

	/**
	 * The operand is wrapped in parentheses when the enclosing operator binds tighter than it. For
	 * example, an addition with precedence 60 inside a multiplication with precedence 80 is
	 * parenthesised.
	 */
	protected static final String formatOperand(int i, Object obj, boolean flag) {
		if(obj instanceof Operated)
			if(i > ((Operated) obj).getPrecedence())
				return (new StringBuffer("(")).append(format(obj, flag)).append(")").toString();
		return format(obj, flag);
	}

	/**
	 * Strings use double quotes unless they contain a double quote, in which case single quotes
	 * are used. Quote characters inside are not escaped.
	 */
	protected static final String formatValue(Object obj) {
		if(obj instanceof String) {
			String s = (String) obj;
			if(s.indexOf('"') < 0)
				return (new StringBuffer("\"")).append(s).append("\"").toString();
			else
				return (new StringBuffer("'")).append(s).append("'").toString();
		}
		if(obj == null)
			return "null";
		else
			return obj.toString();
	}

	/**
	 * flag selects the hash-key form over the display form.
	 */
	public static final String format(Object obj, boolean flag) {
		return flag ? hashKey(obj) : formatValue(obj);
	}

	/**
	 * Formats j values starting at index i and joins them with commas, so ({a, b, c}, 1, 2, false)
	 * yields the forms of b and c. The caller must keep i + j within the array. A null array or an
	 * i past the end gives an empty string.
	 */
	protected static final String joinValues(Object aobj[], int i, int j, boolean flag) {
		if(aobj != null && aobj.length > i) {
			String s = format(aobj[i], flag);
			for(int k = 1; k < j; k++) {
				StringBuffer stringbuffer = new StringBuffer(String.valueOf(s));
				Object obj = format(aobj[i + k], flag);
				s = stringbuffer.append(",").append(obj).toString();
			}

			return s;
		} else {
			return "";
		}
	}

	/**
	 * null until the first registration; registerExtendedFunction replaces the whole array each
	 * time, and only that method assigns it.
	 */
	private static ExtendedFunctionInterface extendedFunctions[] = null;
}
