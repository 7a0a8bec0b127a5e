/*
 * Represents one SQL predicate or binary operation as an operator code plus left and right
 * operands, and both evaluates it and writes it back as SQL text. Static factories build the
 * argument arrays that LIKE, BETWEEN and IN expect, and sometimes fold a constant predicate into a
 * simpler comparison or a Boolean. evaluate dispatches on the operator code to the LIKE matcher,
 * the BETWEEN and IN loops, SqlFunction for EXISTS and quantified subqueries, or ExpressionHelper
 * for typed comparisons. LIKE patterns are compiled into parallel element and kind arrays; dynamic
 * patterns are recompiled only when their resolved string changes.
 */
package com.valsalia.aggregate;

import com.dorlafen.eval.Evaluable;
import com.dorlafen.eval.ValueConverter;
import com.dorlafen.global.ArrayUtil;
import com.dorlafen.global.Equality;
import com.dorlafen.global.Operand;
import com.dorlafen.global.SqlConstants;
import com.dorlafen.global.SqlExceptions;
import com.valsalia.global.SQLID;
import com.valsalia.sql.SqlFunction;
import com.valsalia.sql.SqlTypes;
import com.valsalia.sql.common.TypeCodes;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.sql.SQLException;
import java.util.Date;

/**
 * 
 * 二元SQL表达式：比较、LIKE、BETWEEN、IN、EXISTS、ORDER BY等 <br>
 * 
 */
public class SqlExpression implements Evaluable, Precedable, Serializable {

	/**
	 * Starts at the sentinel -80298029, the same value getSqlType and findType use when no type is
	 * found; constructors and readObject overwrite it.
	 */
	public int operator = -80298029;

	public Object left = null;

	/**
	 * For LIKE, BETWEEN and IN this holds the Object[] argument layout built by the matching
	 * create method; for quantified forms and EXISTS it holds the SqlFunction.
	 */
	public Object right = null;

	// LIKE模式中各元素的类型
	private static final int LIKE_CHAR = 0;

	/**
	 * Kind 1 consumes exactly one character of the value.
	 */
	private static final int LIKE_ONE = 1;

	private static final int LIKE_ANY = 2;

	/**
	 * Range kinds 3 and 4 store two chars, the lower and upper bound; set kinds 5 and 6 store
	 * every listed char.
	 */
	private static final int LIKE_RANGE = 3;

	private static final int LIKE_NOT_RANGE = 4;

	private static final int LIKE_CHARS = 5;

	private static final int LIKE_NOT_CHARS = 6;

	public SqlExpression(int op, Object left, Object right) {
		this.operator = op;
		this.left = left;
		this.right = right;
		// When the right side is a SqlFunction carrying 1083 or 1084, the codes are swapped: new
		// SqlExpression(1036, x, f) with f.functionCode 1083 ends with operator 1083 and
		// f.functionCode 1036. After the swap the function holds the comparison code, so building
		// again from the swapped pair leaves the codes as they are.
		if (right instanceof SqlFunction) {
			SqlFunction func = (SqlFunction) right;
			if (func.functionCode == 1083 || func.functionCode == 1084) {
				operator = func.functionCode;
				func.functionCode = op;
			}
		}
	}

	/**
	 * Goes through the constructor, so the function-code swap test runs again on the copied right
	 * operand.
	 */
	@Override
	public Object clone() {
		return new SqlExpression(operator, Equality.deepCopy(left), Equality
				.deepCopy(right));
	}

	@Override
	public boolean equals(Object obj) {
		// Only the argument is unwrapped, so a Wrapper around an equal expression compares equal
		// when passed in, but not when it is the receiver.
		while (obj instanceof Wrapper) {
			obj = ((Wrapper) obj).unwrap();
		}
		if (obj instanceof SqlExpression
				&& operator == ((SqlExpression) obj).operator) {
			SqlExpression e = (SqlExpression) obj;
			return Equality.equalValues(left, e.left, false)
					&& Equality.equalValues(right, e.right, false);
		}
		return false;
	}

	/**
	 * Returns the value that stands for an operand under operator op. For LIKE codes this is the
	 * literal prefix of the pattern, or NO_VALUE when the pattern begins with a wildcard. For IN
	 * and BETWEEN it is the resolved list of values or bounds.
	 */
	public static final Object evaluateOp(int op, Object operator, int flags,
			String charset) throws SQLException {
		switch (op) {
		case 1071:
		case 1072:
			Object[] opr = (Object[]) operator;
			// Seven slots means a dynamic pattern, so it is recompiled first and the prefix count
			// in slot 4 is current.
			if (opr.length == 7) {
				refreshPattern(opr, flags, charset);
			}
			if (((Number) opr[4]).intValue() < 0) {
				return SqlConstants.NO_VALUE;
			}
			return Equality.asResult(patternString(opr), charset);
		// Copies the entries after the NOT flag through ArrayUtil.subArray and resolves them in
		// place in that copy, so the stored bounds stay unresolved.
		case 1078:
			opr = (Object[]) operator;
			Object[] bounds = ArrayUtil.subArray(opr, 1, opr.length - 2, opr.length - 2);
			ExpressionHelper.resolveAll(bounds, bounds, flags, charset);
			return bounds;
		case 1081:
			opr = (Object[]) operator;
			Object[] a;
			// The subquery form built by createIn is a NOT flag followed by one SqlFunction, whose
			// arguments are expanded instead of the list being resolved.
			if (opr.length == 2 && opr[1] instanceof SqlFunction) {
				a = ((SqlFunction) opr[1]).expandArguments(flags, charset);
			} else {
				a = ArrayUtil.subArray(opr, 1, opr.length - 1, opr.length - 1);
				ExpressionHelper.resolveAll(a, a, flags, charset);
			}
			return a;
		case 1093:
			return operator;
		default:
			return ExpressionHelper.resolve(operator, flags, charset);
		}
	}

	@Override
	public Object evaluate(int flags, String charset) throws SQLException {
		switch (operator) {
		case 1071:
			// With bit 8 of flags set, a 1071 LIKE breaks out of the switch and falls through to
			// the case-insensitive matcher at the end, like 1072 always does.
			if ((flags & 8) == 0) {
				return likeMatch(left, (Object[]) right, flags, charset);
			}
			break;
		case 1072:
			break;
		case 1078:
			return betweenEval(left, (Object[]) right, flags, charset);
		case 1081:
			return inEval(left, (Object[]) right, flags, charset);
		// Row equality compares two arrays with 1036; otherwise this is EXISTS, and a non-null
		// left marks the negated form that appendSql prints as NOT EXISTS.
		case 1082:
			if (left instanceof Object[]) {
				return ExpressionHelper.compareRows(1036, (Object[]) left,
						(Object[]) right, flags, charset);
			}
			return ((SqlFunction) right).exists(left == null);
		case 1083:
		case 1084:
			return ((SqlFunction) right).evaluateQuantified(operator,
					ExpressionHelper.resolve(left, flags, charset), flags, charset);
		case 1101:
		case 1103:
		case 1105:
		case 1106: {
			Operand operand;
			// A strict conversion is tried first; only when it throws is the operand converted
			// again with the lenient flag set.
			try {
				operand = ExpressionHelper.toOperand(left, flags, charset, false);
			} catch (SQLException e) {
				operand = ExpressionHelper.toOperand(left, flags, charset, true);
			}
			return ExpressionHelper.evaluateBinary(operator, (Object) operand,
					right, flags, charset);
		}
		case 1201:
			return ExpressionHelper.evaluateBinary(operator, left, right, flags,
					charset);
		default: {
			// Equal-length rows are compared element by element; rows of different length fall
			// through and are resolved like scalar values.
			if (left instanceof Object[] && right instanceof Object[]) {
				Object[] leftRow = (Object[]) left;
				Object[] rightRow = (Object[]) right;
				if (leftRow.length == rightRow.length) {
					return ExpressionHelper.compareRows(operator, leftRow,
							rightRow, flags, charset);
				}
			}
			Object leftValue = ExpressionHelper.resolve(left, flags, charset);
			Object rightValue = ExpressionHelper.resolve(right, flags, charset);
			int leftType = TypeCodes.valueTypeOf(leftValue);
			int rightType = TypeCodes.valueTypeOf(rightValue);
			// Conversion is considered only when both type codes are known (non-zero) and differ,
			// and only for the listed codes; 1035 is not among them.
			if (leftType != rightType && leftType != 0 && rightType != 0) {
				switch (operator) {
				case 1031:
				case 1032:
				case 1033:
				case 1034:
				case 1036:
				case 1037:
					// 与字符串比较时，将另一方转换为相同类型
					if (rightType == 12) {
						try {
							// A Date left operand is kept as it is and compared against the string
							// without conversion.
							if (leftValue instanceof Date) {
								break;
							}
							// The raw left operand is converted, not leftValue. If it resolved to
							// itself (a constant), the converted value replaces the field so later
							// evaluations skip the conversion; a failed conversion leaves both
							// values unchanged.
							boolean same = left == leftValue;
							leftValue = ValueConverter.convert(rightType, left,
									flags, charset);
							leftType = TypeCodes.valueTypeOf(leftValue);
							if (same) {
								left = leftValue;
							}
							break;
						} catch (SQLException e) {
							break;
						}
					}
					// Reached only when the right side is not type 12, because the branch above
					// always breaks out of the switch.
					if (leftType == 12) {
						try {
							boolean same = rightValue == right;
							rightValue = ValueConverter.convert(leftType, right,
									flags, charset);
							rightType = TypeCodes.valueTypeOf(rightValue);
							if (same) {
								right = rightValue;
							}
						} catch (SQLException e) {
						}
					}
					break;
				default:
					break;
				}
			}
			return ExpressionHelper.evaluateTyped(operator, leftType, leftValue,
					rightType, rightValue, flags, charset);
		}
		}
		// Reached only from the 1071 (flag bit 8 set) and 1072 cases, which both store a LIKE
		// argument array on the right.
		return likeMatchIgnoreCase(left, (Object[]) right, flags, charset);
	}

	/**
	 * Delegates with the computed SQL type and both operands in a fresh two-element array.
	 */
	@Override
	public int charValue(int flags) throws SQLException {
		return ExpressionHelper.evaluateWithOperands(getSqlType(), new Object[] {
				left, right }, flags, this);
	}

	@Override
	public String toString() {
		return appendSql(new StringBuffer(), false).toString();
	}

	/**
	 * Hashes the quoted SQL text, so expressions that print the same hash the same.
	 */
	@Override
	public int hashCode() {
		return appendTo(new StringBuffer()).toString().hashCode();
	}

	@Override
	public StringBuffer appendTo(StringBuffer s) {
		return appendSql(s, true);
	}

	/**
	 * quoted selects ExpressionHelper.appendValue; otherwise appendValueChecked is called with
	 * true. appendTo uses the quoted form and toString the other.
	 */
	private static final StringBuffer appendOperand(StringBuffer s,
			Object operand, boolean quoted) {
		return quoted ? ExpressionHelper.appendValue(s, operand)
				: ExpressionHelper.appendValueChecked(s, operand, true);
	}

	private StringBuffer appendSql(StringBuffer s, boolean quoted) {
		switch (operator) {
		case 1071:
		case 1072:
		case 1078:
		case 1081:
			return appendPredicate(s, operator, left, (Object[]) right, quoted);

		// The row form prints "(a,b)=(c,d)"; the EXISTS form puts " NOT " before the keyword when
		// left is non-null.
		case 1082:
			if (left instanceof Object[]) {
				s.append('(');
				if (quoted) {
					ExpressionHelper.appendList(s, (Object[]) left, 0, ((Object[]) left).length);
				} else {
					ExpressionHelper.appendListUnquoted(s, (Object[]) left, 0,
							((Object[]) left).length);
				}
				s.append(')');
				s.append('=');
				s.append('(');
				if (quoted) {
					ExpressionHelper.appendList(s, (Object[]) right, 0, ((Object[]) right).length);
				} else {
					ExpressionHelper.appendListUnquoted(s, (Object[]) right, 0,
							((Object[]) right).length);
				}
				s.append(')');
			} else {
				if (left != null) {
					s.append(" NOT ");
				}
				s.append("EXISTS(");
				appendOperand(s, right, quoted);
				s.append(')');
			}
			return s;
		case 1083:
		case 1084:
			// After the constructor swap the function holds the comparison code, so the text is
			// left operand, comparison keyword, quantifier keyword and then the subquery in
			// parentheses.
			int funcCode = ((SqlFunction) right).functionCode;
			appendOperandWithPrecedence(s, ExpressionHelper.precedenceOf(funcCode), left, quoted);
			s.append(SQLID.getKeyword(funcCode));
			s.append(SQLID.getKeyword(operator));
			s.append('(');
			appendOperand(s, right, quoted);
			s.append(')');
			return s;
		case 1093: {
			s.append("ORDER BY ");
			appendOperand(s, left, quoted);
			// Only Boolean.TRUE in right adds DESC; null or any other value prints ascending.
			if (right == Boolean.TRUE) {
				s.append(" DESC");
			}
			return s;
		}
		// Prints the left operand followed by one bracketed index for each entry of the right
		// array.
		case 1201: {
			appendOperand(s, left, quoted);
			Object[] value = (Object[]) right;
			for (int i = 0; i < value.length; ++i) {
				s.append('[');
				appendOperand(s, value[i], quoted);
				s.append(']');
			}
			return s;
		}
		}
		// Any other code is written as infix: left operand, keyword, right operand, each operand
		// parenthesised when it binds more loosely than this operator.
		int prec = ExpressionHelper.precedenceOf(operator);
		appendOperandWithPrecedence(s, prec, left, quoted);
		// Codes 1042 and 1043 get a space on each side of their keyword.
		switch (operator) {
		case 1043:
		case 1042:
			s.append(' ');
			break;
		}
		s.append(SQLID.getKeyword(operator));
		switch (operator) {
		case 1043:
		case 1042:
			s.append(' ');
			break;
		}
		return appendOperandWithPrecedence(s, prec, right, quoted);
	}

	protected static final StringBuffer appendOperandWithPrecedence(
			StringBuffer s, int prec, Object operand, boolean quoted) {
		// Parentheses are added only when the operand reports a precedence lower than prec; an
		// operand that is not Precedable is never wrapped.
		if ((operand instanceof Precedable) && prec > ((Precedable) operand).precedence()) {
			s.append('(');
			appendOperand(s, operand, quoted);
			return s.append(')');
		}
		return appendOperand(s, operand, quoted);
	}

	private static final StringBuffer appendPredicate(StringBuffer s, int op,
			Object operand, Object[] args, boolean quoted) {
		// LIKE layout: slot 2 non-null means NOT, slot 3 is the escape char, and code 1072 prints
		// "ILIKE".
		if (op == 1071 || op == 1072) {
			appendOperand(s, operand, quoted);
			if (args[2] != null) {
				s.append(" NOT");
			}
			s.append(' ');
			if (op == 1072) {
				s.append('I');
			}
			s.append("LIKE ");
			// A five-slot array prints from slot 0, which holds the compiled element array; a
			// seven-slot array prints its pattern source from slot 5.
			if (args.length == 5) {
				appendOperand(s, args[0], quoted);
			} else {
				appendOperand(s, args[5], quoted);
			}
			if (args[3] != null) {
				s.append(" {ESCAPE '" + args[3] + "'}");
			}
		} else if (op == 1081) {
			appendOperand(s, operand, quoted);
			if (args[0] != null) {
				s.append(" NOT");
			}
			s.append(" IN ");
			s.append('(');
			if (quoted) {
				ExpressionHelper.appendList(s, args, 1, args.length - 1);
			} else {
				ExpressionHelper.appendListUnquoted(s, args, 1, args.length - 1);
			}
			s.append(')');
		} else {
			// Slot 3 is the isSymmetric argument given to createBetween; Boolean.TRUE selects the
			// call form " BETWEEN(operand,start,end)" instead of "x BETWEEN a AND b".
			if (args[3] == Boolean.TRUE) {
				if (args[0] != null) {
					s.append(" NOT");
				}
				s.append(" BETWEEN");
				s.append('(');
				appendOperand(s, operand, quoted);
				s.append(',');
				appendOperand(s, args[1], quoted);
				s.append(',');
				appendOperand(s, args[2], quoted);
				s.append(')');
			} else {
				appendOperand(s, operand, quoted);
				if (args[0] != null) {
					s.append(" NOT");
				}
				s.append(" BETWEEN ");
				appendOperand(s, args[1], quoted);
				s.append(" AND ");
				appendOperand(s, args[2], quoted);
			}
		}
		return s;
	}

	@Override
	public int precedence() {
		return ExpressionHelper.precedenceOf(operator);
	}

	@Override
	public final int getSqlType() {
		// A subscript expression takes its type from walking the right-hand index array into the
		// left operand.
		if (operator == 1201) {
			return findType(left, (Object[]) right, 0);
		}
		// Codes with a fixed result type return it directly; the sentinel means the type depends
		// on the operand type codes.
		int t = ExpressionHelper.typeOfOp(operator);
		if (t == -80298029) {
			return ExpressionHelper.resultType(operator, TypeCodes.codeOf(left),
					TypeCodes.codeOf(right));
		}
		return t;
	}

	/**
	 * Descends one array level per path entry. At depth i it unwraps wrappers, evaluates
	 * Evaluables with flags 96 and asks SqlTypes for their codes. Once i reaches path.length, the
	 * code of the value found is returned.
	 */
	private static int findType(Object obj, Object[] path, int i) {
		// A null obj also enters this block, and since it matches no instanceof test it yields the
		// sentinel.
		if (obj == null || i < path.length) {
			if (obj instanceof Wrapper) {
				return findType(((Wrapper) obj).unwrap(), path, i);
			}
			if (obj instanceof SqlTypes) {
				int[] types = ((SqlTypes) obj).typeCodes();
				if (types != null) {
					// Returns types[0] only when the code array has exactly i + 4 entries, and
					// 2003 otherwise.
					return types.length - 4 == i ? types[0]
							: 2003;
				}
				return -80298029;
			}
			if (obj instanceof Evaluable) {
				try {
					return findType(((Evaluable) obj).evaluate(
							96,
							null), path, i);
				} catch (SQLException e) {
					return -80298029;
				}
			}
			// Searches the elements one level deeper; the first element that gives a type other
			// than the sentinel wins.
			if (obj instanceof Object[]) {
				Object[] objs = (Object[]) obj;
				for (int j = 0; j < objs.length; ++j) {
					int t = findType(objs[j], path, i + 1);
					if (t != -80298029) {
						return t;
					}
				}
				return -80298029;
			}
			return -80298029;
		}
		return TypeCodes.codeOf(obj);
	}

	/**
	 * LIKE, BETWEEN, IN, quantified and EXISTS forms always report nullable; row equality and the
	 * other operators report nullable only when an operand is dynamic.
	 */
	@Override
	public boolean isNullable() {
		switch (operator) {
		case 1071:
		case 1072:
		case 1078:
		case 1081:
		case 1083:
		case 1084:
			return true;
		case 1082:
			if (left instanceof Object[]) {
				return ExpressionHelper.isDynamic(left) || ExpressionHelper.isDynamic(right);
			}
			return true;
		default:
			return ExpressionHelper.isDynamic(left) || ExpressionHelper.isDynamic(right);
		}
	}

	/**
	 * 将类包装到流当中。
	 * 
	 * @param out
	 * @throws IOException
	 */
	private void writeObject(ObjectOutputStream out) throws IOException {
		// readObject reads the fields back in this same order: int code, left, right.
		out.writeInt(operator);
		out.writeObject(left);
		out.writeObject(right);
	}

	/**
	 * 将流中的数据反序列化,读取一个对象
	 * 
	 * @param in
	 * @throws IOException
	 * @throws ClassNotFoundException
	 */
	private void readObject(ObjectInputStream in) throws IOException,
			ClassNotFoundException {
		// Sets fields directly without the constructor, so the function-code swap is not applied
		// again on read.
		operator = in.readInt();
		left = in.readObject();
		right = in.readObject();
	}

	/**
	 * Swaps the operands and flips the code so the predicate keeps its meaning: 1031 and 1032
	 * trade places, as do 1033 and 1034, and 1037 becomes 1036.
	 */
	public void invert() {
		switch (operator) {
		case 1031:
			operator = 1032;
			break;
		case 1032:
			operator = 1031;
			break;
		case 1033:
			operator = 1034;
			break;
		case 1034:
			operator = 1033;
			break;
		// 1035 and 1036 keep their code; only the operands are swapped.
		case 1035:
		case 1036:
			break;
		case 1037:
			operator = 1036;
			break;
		// Any other code returns before the swap, so the expression is left untouched.
		default:
			return;
		}
		Object o = left;
		left = right;
		right = o;
	}

	public static final SqlExpression createLike(int op, Object left, Object right,
			Character escape, Boolean not) throws SQLException {

		// When both sides are TypedValue with code 68, or both with code 69, their first values
		// are taken and the operator becomes the case-insensitive 1072.
		if (right instanceof TypedValue) {
			TypedValue t = (TypedValue) right;
			if (left instanceof TypedValue) {
				TypedValue tt = (TypedValue) left;
				if (tt.typeCode() == 68
						&& t.typeCode() == 68
						|| tt.typeCode() == 69
						&& t.typeCode() == 69) {
					left = tt.valueAt(0);
					right = t.valueAt(0);
					op = 1072;
				}
			}
		}

		// A constant pattern is resolved now with flags 96 and no charset, so a String can be
		// compiled once here.
		if (!ExpressionHelper.isDynamic(right)) {
			right = ExpressionHelper.resolve(right, 96,
					null);
		}
		// Five slots for a compiled constant pattern; seven for a dynamic one, where slot 5 holds
		// the source and slot 6 caches the last compiled string.
		Object[] parameters = new Object[right instanceof String ? 5 : 7];
		parameters[2] = not;
		parameters[3] = escape;

		if (parameters.length == 5) {
			compileLikePattern(parameters, (String) right);
			// If every element is literal (prefix count equals element count), a plain LIKE
			// becomes 1036, or 1035 under NOT, against the pattern text: pattern "abc" gives three
			// literal elements, count 3, and a comparison with "abc". Escaped wildcards count as
			// literal, so "a\%" with escape '\' compares against "a%".
			if (op == 1071 && ((Number) parameters[4]).intValue() == ((char[][]) parameters[0]).length) {
				return new SqlExpression(not == null ? 1036
						: 1035, left, patternString(parameters));
			}
		} else {
			parameters[5] = right;
		}
		return new SqlExpression(op, left, parameters);
	}

	public static final Object createBetween(Object operand, Boolean not,
			Object start, Object end, Boolean isSymmetric) {
		// Constant bounds are compared once. If 1033 holds between start and end, equal bounds
		// reduce to a 1036 test against start and other pairs fold to FALSE (1035 and TRUE under
		// NOT). A failed comparison keeps the full BETWEEN.
		if (!ExpressionHelper.isDynamic(start) && !ExpressionHelper.isDynamic(end)) {
			try {
				Object o = ExpressionHelper.evaluateBinary(1033, start, end,
						96, null);
				if (o instanceof Boolean && ((Boolean) o).booleanValue()) {
					o = ExpressionHelper.evaluateBinary(1036, start, end,
							96, null);
					if (((Boolean) o).booleanValue()) {
						return new SqlExpression(not == null ? 1036 : 1035, operand, start);
					}
					return not == null ? Boolean.FALSE : Boolean.TRUE;
				}
			} catch (SQLException e) {
			}
		}
		// Argument layout read by betweenEval and appendPredicate: slot 0 NOT flag, 1 start, 2
		// end, 3 isSymmetric.
		return new SqlExpression(1078, operand, new Object[] {
				not, start, end, isSymmetric });
	}

	public static final SqlExpression createIn(Object operand, Boolean not,
			Object value) {
		// An explicit list becomes the NOT flag followed by the values, so inEval reads candidates
		// from index 1.
		if (value instanceof Object[]) {
			Object[] a = (Object[]) value;
			Object[] parameters = new Object[a.length + 1];
			parameters[0] = not;
			System.arraycopy(a, 0, parameters, 1, a.length);
			return new SqlExpression(1081, operand,
					parameters);
		}
		// A subquery gets the operand wrapped as a one-element row, because inEval passes the left
		// value to evaluateIn as Object[].
		if (value instanceof SqlFunction) {
			if (!(operand instanceof Object[])) {
				operand = new Object[] { operand };
			}
			return new SqlExpression(1081, operand, new Object[] {
					not, value });
		}
		// Any other single value reduces to 1036, or 1035 under NOT.
		return new SqlExpression(not == null ? 1036 : 1035,
				operand, value);
	}

	/**
	 * Compiles a LIKE pattern into parallel arrays. parameters[0] holds one char array per element
	 * and parameters[1] holds that element's kind: 0 literal, 1 '_', 2 '%', 3/4 range, 5/6
	 * character set. parameters[4] gets the number of elements before the first '_', '%' or
	 * bracket element. For
	 * example, "ab%c" gives elements a, b, %, c with kinds 0, 0, 2, 0 and a count of 2.
	 */
	private static final void compileLikePattern(Object[] parameters, String p) {
		Character escape = (Character) parameters[3];
		boolean hasEscape = escape != null;
		// A null pattern compiles to empty arrays and a count of 0.
		int p_len = p == null ? 0 : p.length();
		char q[][] = new char[p_len][];
		int f[] = new int[p_len];
		int i = 0;
		boolean isP = false;
		int len = 0;
		int j = 0;
		int l;
		int predicateKind = 0;
		for (; i < p_len; ++i) {
			q[len] = new char[] { p.charAt(i) };
			// An escape char consumes the next char as a literal; an escape char in the last
			// position is itself kept as a literal.
			if (hasEscape && q[len][0] == escape.charValue() && i < p_len - 1) {
				f[len] = 0;
				q[len][0] = p.charAt(++i);
			} else if (q[len][0] == '_') {
				if (predicateKind == 2) {
					f[len - 1] = 1;
					f[len] = 2;
					q[len - 1][0] = '_';
					q[len][0] = '%';
				} else {
					f[len] = 1;
					isP = true;
				}
			} else if (q[len][0] == '%') {
				// A '%' right after another '%' is dropped without advancing len, so runs of '%'
				// collapse to one.
				if (predicateKind != 2) {
					f[len] = 2;
					isP = true;
				} else {
					continue;
				}
			} else if (q[len][0] == '[' && i + 2 < p_len) {
				// '[LETTER]', '[LETTER-LETTER]', '[^LETTER]'
				l = i + 1;
				char letter = 0;
				// Scans to the closing ']'; an unclosed bracket, "[]" or "[^]" fails the test
				// below and stays a literal '[' of kind 0.
				while (l < p_len && (letter = p.charAt(l)) != ']') {
					++l;
				}
				if (l > i + 1 && l < p_len && (l > i + 2 || p.charAt(i + 1) != '^')) {
					int offset = 1;
					letter = p.charAt(i + offset);
					if (letter == '^') {
						++offset;
						f[len] = 6;
					} else {
						f[len] = 5;
					}
					// Exactly three chars with '-' in the middle form a range storing the two
					// bounds: "[a-c]" gives kind 3 with {a,c} and "[^a-c]" gives kind 4; anything
					// else is a set of kind 5 or 6.
					if ((l - (i + offset)) == 3 && p.charAt(i + offset + 1) == '-') {
						f[len] = (f[len] == 6 ? 4 : 3);
						q[len] = new char[] { p.charAt(i + offset),
								p.charAt(i + offset + 2) };
					} else {
						q[len] = p.substring(i + offset, l).toCharArray();
					}
					// Skips to the ']', so the loop's increment resumes after the bracket.
					i = l;
					isP = true;
				}
			}
			// isP never resets, so j counts only the literal elements before the first wildcard or
			// bracket; "ab%c" yields 2.
			if (!isP) {
				++j;
			}
			predicateKind = f[len];
			++len;
		}
		// -1 marks a pattern that starts with a wildcard or bracket; evaluateOp then returns
		// NO_VALUE instead of a prefix.
		if (j == 0 && isP) {
			j = -1;
		}
		// The arrays were sized to the pattern length and are trimmed when escapes, brackets or
		// dropped '%' produced fewer elements.
		if (len == q.length) {
			parameters[0] = q;
			parameters[1] = f;
		} else {
			char[][] q2 = new char[len][];
			int[] f2 = new int[len];
			System.arraycopy(q, 0, q2, 0, len);
			System.arraycopy(f, 0, f2, 0, len);
			parameters[0] = q2;
			parameters[1] = f2;
		}
		parameters[4] = Equality.boxInt(j);
	}

	/**
	 * Resolves the dynamic source in slot 5 and recompiles only when it differs from the cached
	 * slot 6. An identity check skips the conversion, and an equals check after conversion to type
	 * 12 skips recompiling an unchanged string.
	 */
	private static final void refreshPattern(Object[] parameters, int flags,
			String charset) throws SQLException {
		Object patternSource = ExpressionHelper.resolve(parameters[5], flags,
				charset);
		if (patternSource != parameters[6]) {
			patternSource = ValueConverter.convert(12,
					patternSource, flags, charset);
			// A converted value that is neither a String nor null raises error code 139299.
			if (!(patternSource instanceof String) && patternSource != null) {
				throw SqlExceptions.create(
						"An unkown pattern parameters "
								+ patternSource, 139299);
			}
			if (patternSource != parameters[6]
					&& (!(patternSource instanceof String) || !((String) patternSource)
							.equals(parameters[6]))) {
				parameters[6] = patternSource;
				compileLikePattern(parameters, (String) patternSource);
			}
		}
	}

	public static final Boolean likeMatch(Object value,
			Object[] parameters, int flags, String charset)
			throws SQLException {
		// The value is converted with code -1, and the result is matched only when it is a char[].
		value = ValueConverter.convert(-1, value, flags,
				charset);
		if (parameters.length == 7) {
			refreshPattern(parameters, flags, charset);
		}
		char p[][] = (char[][]) parameters[0];
		// Slot 0 is still null when a dynamic pattern has never compiled (its source resolved to
		// null), and then only a null value matches.
		if (p == null) {
			return value == null ? Boolean.TRUE : Boolean.FALSE;
		}
		if (!(value instanceof char[]) && value != null) {
			// 只支持字符值作为左值
			return null;
		}
		char[] v = (char[]) value;
		// A null value is matched as empty input, so it satisfies only patterns that accept no
		// characters, such as "%".
		boolean isA = matchPattern(p, (int[]) parameters[1], 0, v, 0, v == null ? 0
				: v.length);
		// A null slot 2 means plain LIKE; any other value inverts the result for NOT LIKE.
		if (parameters[2] == null) {
			return isA ? Boolean.TRUE : Boolean.FALSE;
		}
		return isA ? Boolean.FALSE : Boolean.TRUE;
	}

	/**
	 * Builds the literal prefix from the first char of the first slot-4 elements: "ab%c" gives
	 * "ab". It needs a count of 0 or more, which evaluateOp checks first.
	 */
	private static String patternString(Object[] parameters) {
		int kinds = ((Number) parameters[4]).intValue();
		char[][] k = (char[][]) parameters[0];
		char[] v = new char[kinds];
		for (int i = 0; i < v.length; ++i) {
			v[i] = k[i][0];
		}
		return Equality.charsToString(v);
	}

	/**
	 * Walks elements left to right, consuming value chars, and recurses only at '%'. Pattern "a%c"
	 * against "abc": 'a' matches index 0; '%' scans from index 1, skips 'b', finds 'c' at 2 and
	 * recurses there; 'c' matches and index 3 equals the length, so the result is true.
	 */
	private static final boolean matchPattern(char[][] k, int[] f,
			int kIndex, char[] v, int vIndex, int vlen) {
		while (kIndex < k.length) {
			switch (f[kIndex]) {
			case 0:
				if (vIndex >= vlen) {
					return false;
				}
				if (k[kIndex][0] != v[vIndex]) {
					return false;
				}
				++vIndex;
				break;
			case //the character must exist
				1:
				++vIndex;
				if (vIndex > vlen) {
					return false;
				}
				break;
			case //match following pattern
				2:
				++kIndex;
				// A trailing '%' accepts whatever remains of the value.
				if (kIndex >= k.length) {
					return true;
				}
				// Each position whose char equals the next element's first char is tried as a
				// restart point; the first successful recursion wins, and none means false.
				for (; vIndex < vlen; ++vIndex) {
					if (k[kIndex][0] == v[vIndex]
							&& matchPattern(k, f, kIndex, v, vIndex,
									vlen)) {
						return true;
					}
				}
				return false;
			case 3:
				//case LIKE_RANGE
				if (vIndex >= vlen) {
					return false;
				} else if (k[kIndex][0] > v[vIndex] || k[kIndex][1] < v[vIndex]) {
					return false;
				} else {
					++vIndex;
				}
				break;
			case //NOT LIKE_RANGE
				4:
				if (vIndex >= vlen) {
					return false;
				}
				if (k[kIndex][0] <= v[vIndex] && k[kIndex][1] >= v[vIndex]) {
					return false;
				} else {
					++vIndex;
				}
				break;
			case 5:
				//case LIKE_CHARS
				if (vIndex >= vlen) {
					return false;
				} else {
					// The value char must equal one of the set's chars; reaching the last set char
					// without a match fails.
					for (int i = 0; i < k[kIndex].length; ++i) {
						if (k[kIndex][i] == v[vIndex]) {
							++vIndex;
							break;
						}
						if (i == k[kIndex].length - 1) {
							return false;
						}
					}
				}
				break;
			case //NOT LIKE_CHARS
				6:
				if (vIndex >= vlen) {
					return false;
				} else {
					for (int i = 0; i < k[kIndex].length; ++i) {
						if (k[kIndex][i] == v[vIndex]) {
							return false;
						}
					}
				}
				++vIndex;
				break;
			}
			// After the last element the match holds only if the whole value was consumed.
			++kIndex;
		}
		//End of 'k'
		return vIndex == vlen;
	}

	//忽略大小写
	public static final Boolean likeMatchIgnoreCase(Object value,
			Object[] parameters, int flags, String charset)
			throws SQLException {
		// Same flow as likeMatch, but the matcher compares chars lowercased through
		// Character.toLowerCase.
		value = ValueConverter.convert(-1, value, flags,
				charset);
		if (parameters.length == 7) {
			refreshPattern(parameters, flags, charset);
		}

		char p[][] = (char[][]) parameters[0];
		if (p == null) {
			return value == null ? Boolean.TRUE : Boolean.FALSE;
		}
		if (!(value instanceof char[]) && value != null) {
			// 只支持字符值作为左值
			return null;
		}
		char[] v = (char[]) value;
		boolean isA = matchPatternIgnoreCase(p, (int[]) parameters[1], 0, v, 0,
				v == null ? 0 : v.length);
		if (parameters[2] == null) {
			return isA ? Boolean.TRUE : Boolean.FALSE;
		}
		return isA ? Boolean.FALSE : Boolean.TRUE;
	}

	/**
	 * Mirrors matchPattern, lowercasing both the pattern chars and value chars, including range
	 * bounds, before every comparison.
	 */
	private static final boolean matchPatternIgnoreCase(char[][] k, int[] f,
			int kIndex, char[] v, int vIndex, int vlen) {
		while (kIndex < k.length) {
			switch (f[kIndex]) {
			case 0:
				if (vIndex >= vlen) {
					return false;
				}
				if (Character.toLowerCase(k[kIndex][0]) != Character.toLowerCase(v[vIndex])) {
					return false;
				}
				++vIndex;
				break;
			case //the character must exist
				1:
				++vIndex;
				if (vIndex > vlen) {
					return false;
				}
				break;
			case //match following pattern
				2:
				++kIndex;
				if (kIndex >= k.length) {
					return true;
				}
				// The following element's first char is lowercased once, before the scan for
				// restart points.
				char c = Character.toLowerCase(k[kIndex][0]);
				for (; vIndex < vlen; ++vIndex) {
					if (c == Character.toLowerCase(v[vIndex])
							&& matchPatternIgnoreCase(k, f, kIndex, v, vIndex,
									vlen)) {
						return true;
					}
				}
				return false;
			case 3:
				//case LIKE_RANGE
				if (vIndex >= vlen) {
					return false;
				} else if (Character.toLowerCase(k[kIndex][0]) > Character.toLowerCase(v[vIndex])
						|| Character.toLowerCase(k[kIndex][1]) < Character.toLowerCase(v[vIndex])) {
					return false;
				} else {
					++vIndex;
				}
				break;
			case //NOT LIKE_RANGE
				4:
				if (vIndex >= vlen) {
					return false;
				}
				if (Character.toLowerCase(k[kIndex][0]) <= Character.toLowerCase(v[vIndex])
						&& Character.toLowerCase(k[kIndex][1]) >= Character.toLowerCase(v[vIndex])) {
					return false;
				} else {
					++vIndex;
				}
				break;
			case 5:
				//case LIKE_CHARS
				if (vIndex >= vlen) {
					return false;
				} else {
					char l = Character.toLowerCase(v[vIndex]);
					for (int i = 0; i < k[kIndex].length; ++i) {
						if (Character.toLowerCase(k[kIndex][i]) == l) {
							++vIndex;
							break;
						}
						if (i == k[kIndex].length - 1) {
							return false;
						}
					}
				}
				break;
			case //NOT LIKE_CHARS
				6:
				if (vIndex >= vlen) {
					return false;
				} else {
					char l = Character.toLowerCase(v[vIndex]);
					for (int i = 0; i < k[kIndex].length; ++i) {
						if (Character.toLowerCase(k[kIndex][i]) == l) {
							return false;
						}
					}
				}
				++vIndex;
				break;
			}
			++kIndex;
		}
		return vIndex == vlen;
	}

	/**
	 * Tests the left value against each candidate with 1036, or 1035 under NOT, stopping as soon
	 * as the answer is settled.
	 */
	private static final Boolean inEval(Object left, Object[] right,
			int flags, String charset) throws SQLException {
		Object leftValue = ExpressionHelper.resolve(left, flags, charset);
		// A left value that stays dynamic after resolution gives null, an unknown result.
		if (ExpressionHelper.isDynamic(leftValue)) {
			return null;
		}

		int oper = right[0] == null ? 1036
				: 1035;
		// The subquery form hands the whole comparison to the SqlFunction, with the left value as
		// a row.
		if (right.length == 2 && right[1] instanceof SqlFunction) {
			return ((SqlFunction) right[1]).evaluateIn(oper, (Object[]) leftValue,
					flags, charset);
		}

		Boolean b = null;
		for (int i = 1; i < right.length; ++i) {
			b = (Boolean) ExpressionHelper.evaluateBinary(oper, leftValue,
					ExpressionHelper.resolve(right[i], flags, charset), flags, charset);
			// IN stops at the first true and NOT IN at the first false. With x = 2 and list
			// (1,2,3), IN is false at 1 and stops TRUE at 2; NOT IN is true at 1 and stops FALSE
			// at 2.
			if (b.booleanValue() ? right[0] == null : right[0] != null) {
				break;
			}
		}
		// With an empty candidate list the loop never runs and null is returned.
		return b;
	}

	/**
	 * Compares the value with the start bound and then, only if still needed, with the end bound,
	 * resolving each bound at evaluation time.
	 */
	private static final Boolean betweenEval(Object left, Object[] right,
			int flags, String charset) throws SQLException {
		Object value = ExpressionHelper.resolve(left, flags, charset);
		if (ExpressionHelper.isDynamic(value)) {
			return null;
		}

		// The plain form uses 1033 then 1034; the NOT form uses 1032 then 1031, so one comparison
		// can settle either form.
		int oper1 = right[0] == null ? 1033
				: 1032;
		int oper2 = right[0] == null ? 1034
				: 1031;
		Boolean result = (Boolean) ExpressionHelper.evaluateBinary(oper1, value,
				ExpressionHelper.resolve(right[1], flags, charset), flags, charset);
		// Plain BETWEEN returns early on a false first test, NOT BETWEEN on a true one; otherwise
		// the end-bound comparison decides.
		if (result.booleanValue() ? right[0] != null : right[0] == null) {
			return result;
		}
		return (Boolean) ExpressionHelper.evaluateBinary(oper2, value, ExpressionHelper.resolve(
				right[2], flags, charset), flags, charset);
	}

}
