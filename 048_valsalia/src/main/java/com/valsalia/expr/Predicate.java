/*
 * Models a binary condition as an operator code with a left and a right operand, covering plain
 * and row comparisons, LIKE, IN, BETWEEN, EXISTS and quantified subquery comparisons. The static
 * create methods build the right operand in the shape each form expects, a packed array for LIKE,
 * IN and BETWEEN, and fold simple cases into plain comparisons. eval dispatches on the code and
 * leaves typed comparisons to ValueOps. format builds the text shown by toString and, with types,
 * by getKeyName, which hashCode uses. compilePattern and matchAt form a small LIKE engine over
 * char arrays and per-character codes.
 */
package com.valsalia.expr;

import com.valsalia.sql.ResultReader;
import com.valsalia.global.SQLState;
import com.valsalia.util.ArrayUtil;
import com.valsalia.util.ByteCodec;
import com.valsalia.util.ArrayObjectList;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.sql.SQLException;

public class Predicate implements RecordSource, Expression,Serializable{
	public int op = -19720829;
	public Object left = null;
	public Object right = null;

	public Predicate(int op,Object left, Object right) {		
		this.op = op;
		this.left = left;
		this.right = right;
		if(right instanceof ResultReader){
			ResultReader r = (ResultReader) right;
			// Afterwards op holds 117 or 118, which eval and format test for, while the reader
			// keeps the comparison: new Predicate(0x15, x, r) with r.operatorCode 117 leaves op
			// 117 and r.operatorCode 0x15.
			if(r.operatorCode == 117 || r.operatorCode == 118){
				// swap the quantifier code with the comparison operator
				this.op = r.operatorCode;
				r.operatorCode = op;
			}
		}
	}

	public boolean equals(Object another) {
		for (; another instanceof ColumnRef; another = ((ColumnRef) another).getOwner())
			;
		// After unwrapping column references, the operator must match and both operands must be
		// identical or both equal; a null operand matches only by identity.
		if ((another instanceof Predicate) && op == ((Predicate) another).op) {
			Predicate other = (Predicate) another;
			if (left == other.left && right == other.right) {
				return true;
			}
			if (left != null && right != null && left.equals(other.left) && right.equals(other.right)) {
				return true;
			}
		}
		return false;
	}

	public final static Object compute(int operator, Object value, int value_type, String jdbc_version) throws SQLException {
		// Builds a converted right value per operator: the LIKE pattern's first fixed-length
		// characters as bytes, or the IN and BETWEEN values after the leading NOT slot converted
		// to value_type, with IN values sorted.
		switch (operator) {
		case 29: {
			// pattern: [char[] pattern, int[] operators, Boolean not, Character escape, Integer fixed length]
			Object[] patternParams = (Object[]) value;
			return ByteCodec.charsToBytesWith((char[]) patternParams[0], 0, ((Number) patternParams[4]).intValue(),
					jdbc_version);
		}
		case 30:
		case 31: {
			// in: [not Boolean] value...
			// between: [not Boolean] low, high
			Object array[] = (Object[]) value;
			Object res[];
			// A sole ResultReader after the NOT slot marks IN over a subquery, whose column values
			// replace the list.
			if (operator == 30 && array.length == 2 && (array[1] instanceof ResultReader)) {
				res = ((ResultReader) array[1]).getColumnValues(value_type, jdbc_version);
			} else {
				res = ArrayUtil.copyOfRange(array, 1, array.length - 1, array.length - 1);
				ValueOps.convertArrayInto(res, res, value_type, jdbc_version);
			}
			if (operator == 30) {
				ArrayUtil.sort(res, jdbc_version);
			}
			return res;
		}
		}
		return ValueOps.convertValue(value, 602, jdbc_version);
	}

	public final Object eval(int value_type, String jdbc_version) throws SQLException {
		switch (op) {
		case 29: {
			// pattern: [char[] pattern, int[] operators, Boolean not, Character escape, Integer fixed length]
			Object[] patternParams = (Object[]) right;
			return like(left, patternParams, value_type, jdbc_version);
		}
		case 30: {
			return inList(left, (Object[]) right, value_type, jdbc_version);
		}

		case 31: {
			return between(left, (Object[]) right, value_type, jdbc_version);
		}
		// A non-null left marks NOT EXISTS and inverts the reader's boolean.
		case 33: {
			boolean b = ((ResultReader) right).getBooleanValue();
			if (left != null)
				b = !b;
			return b ? Boolean.TRUE : Boolean.FALSE;
		}
		}
		// The reader gets the quantifier code with the converted left value and applies the
		// comparison it kept from the constructor swap.
		if (op == 117 || op == 118) {
			ResultReader rs = ((ResultReader) right);
			return rs.evaluateSingle(op, ValueOps.convertValue(left, value_type, jdbc_version), jdbc_version);
		}
		// For equal-length arrays every pair must yield Boolean TRUE; the first pair giving FALSE,
		// null or a non-Boolean ends with FALSE. Arrays of different length fall through to a
		// single binaryOperation.
		if (left instanceof Object[] && (right instanceof Object[])) {
			Object[] l_array = (Object[]) left;
			Object[] r_array = (Object[]) right;
			if (l_array.length == r_array.length) {
				for (int i = 0; i < l_array.length; i++) {
					Object b = ValueOps.binaryOperation(op, ValueOps.convertValue(l_array[i], value_type,
							jdbc_version), ValueOps.convertValue(r_array[i], value_type, jdbc_version), jdbc_version);
					if (!(b instanceof Boolean) || !((Boolean) b).booleanValue()) {
						return Boolean.FALSE;
					}
				}
				return Boolean.TRUE;
			}
		}
		return ValueOps.binaryOperation(op, ValueOps.convertValue(left, value_type, jdbc_version), ValueOps.convertValue(right, value_type,
				jdbc_version), jdbc_version);
	}

	public int getValueLength(int value_type) throws SQLException {
		return ValueOps.getTotalLength(this.size(), new Object[] { left, right }, value_type, this);
	}

	public String toString() {
		return format(false);
	}

	public String getKeyName() {
		return format(true);
	}

	private String format(boolean withType) {
		switch (op) {
		case 29: // like
		case 30: // in
		case 31: {
			// between
			return formatPredicate(op, left, (Object[]) right, withType);
		}
		// Prints NOT before EXISTS under the same non-null-left rule that eval uses.
		case 33: {
			return new StringBuffer().append(left == null ? "" : " NOT ").append("EXISTS(").append(
					ValueOps.formatValue(right, withType)).append(")").toString();
		}
		}
		// Prints left, the reader's comparison symbol, the quantifier symbol, then the subquery in
		// parentheses.
		if (op == 117 || op == 118) {
			ResultReader rs = ((ResultReader) right);
			int rop = rs.operatorCode;
			return new StringBuffer().append(
					ValueOps.formatOperand(ValueOps.operatorPrecedence(rop), left, withType)).append(
					ValueOps.operatorSymbol(rop)).append(ValueOps.operatorSymbol(op)).append("(").append(
					ValueOps.formatValue(right, withType)).append(")").toString();
		}
		String opstr = ValueOps.operatorSymbol(op);
		int precedence = ValueOps.operatorPrecedence(op);
		String l_str = ValueOps.formatOperand(precedence, left, withType);
		String r_str = ValueOps.formatOperand(precedence, right, withType);

		// 0x35 and 0x36 get spaces around the symbol; every other binary operator is printed
		// without them.
		switch (op) { // format by operator type:
		case 0x35:
		case 0x36:
			return new StringBuffer().append(l_str).append(" ").append(opstr).append(" ").append(r_str).toString();
		default:
			return new StringBuffer().append(l_str).append(opstr).append(r_str).toString();
		}
	}

	/**
	 * Hashes the typed key text, so each call formats the whole predicate.
	 */
	public int hashCode() {
		return getKeyName().hashCode();
	}

	public int getType() {
		return ValueOps.operatorPrecedence(op);
	}

	public final int size() {
		// When ValueOps reports -19720829, the operator has no fixed result type and the common
		// SQL type of both operands is used.
		int result = ValueOps.operatorResultType(op);
		if (result == -19720829) {
			result = ValueOps.commonType(ValueOps.getSqlType(left), ValueOps.getSqlType(right));
		}
		return result;
	}

	public boolean isParameterized() {
		// LIKE, IN, BETWEEN, EXISTS and the quantified codes always count as parameterized; other
		// operators count only when an operand is unknown.
		switch (op) {
		case 29: // like
		case 30: // in
		case 31: // between
		case 33:
		case 117:
		case 118:
			return true;
		}
		return ValueOps.isUnknown(left)||ValueOps.isUnknown(right);
	}

	private void writeObject(ObjectOutputStream out) throws IOException {
		// Fields are written as op, left, right, the order readObject reads them back.
		out.writeInt(op);
		out.writeObject(left);
		out.writeObject(right);
	}

	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		op = in.readInt();
		left = in.readObject();
		right = in.readObject();
	}

	public void negate() throws SQLException {
		// 0x17/0x18 and 0x19/0x1a are exchanged, 0x15 becomes 0xc9 when size() is 12 and 0x1c
		// otherwise, and 0xc9 becomes 0x15. The listed unchanged codes still get their operands
		// swapped. Any other code returns before the swap, leaving the predicate untouched.
		switch (op) {
		case 0x15:
			if (size() == 12)
				op = 0xc9;
			else
				op = 0x1c;
			break;
		case 0xc9:
			op = 0x15;
			break;
		case 0x17:
			op = 0x18;
			break;
		case 0x18:
			op = 0x17;
			break;
		case 0x19:
			op = 0x1a;
			break;
		case 0x1a:
			op = 0x19;
			break;
		case 0x0b:
		case 0x1b:
		case 0x1c:
		case 0x35:
		case 0x36:
			break;

		default:
			return;
		}
		Object tmp = left;
		left = right;
		right = tmp;
	}

	/**
	 * Creates a LIKE predicate; a constant pattern without wildcards becomes a plain comparison.
	 */
	public final static Predicate createLike(Object l, Object p, Character quote, Boolean not) {
		// Check if is constant pattern or param
		Object[] patternParams = new Object[(p instanceof String) ? 5 : 7];
		// Slots: 0 pattern chars, 1 operator codes, 2 NOT flag, 3 escape, 4 fixed length; a
		// non-String pattern adds 5 for the parameter and 6 for the last converted value that
		// like() compiled.
		patternParams[2] = not;
		patternParams[3] = quote;
		if ((patternParams.length == 5)) {
			compilePattern(patternParams, (String) p);
			// A fixed length equal to the compiled length means no wildcard, so a plain comparison
			// is built. 'abc' gives 3 and 3, and with escape '\' the pattern 'a\%' compiles to the
			// two literals 'a%' and is folded too. 'ab%' gives 2 against 3 and stays LIKE, as does
			// '', whose fixed length is -1.
			if ((((Number) patternParams[4]).intValue() == ((char[]) patternParams[0]).length)) {
				String ptn = new String((char[]) patternParams[0]);
				return new Predicate(not == null ? 0x15 : 0x1b, l, ptn);
			}
		} else {
			patternParams[5] = p;
		}
		return new Predicate(0x1D, l, patternParams);
	}

	/**
	 * Creates a BETWEEN predicate; known bounds with lower not below upper are folded.
	 */
	public final static Object createCompare(Object l, Boolean not, Object lower, Object upper) {
		// Folding applies only without NOT and with both bounds known. If lower compared to upper
		// by 0x19 is TRUE, equal bounds reduce to a 0x15 comparison with lower and unequal ones to
		// Boolean.FALSE, hence the Object return type.
		if (not == null && !ValueOps.isUnknown(lower) && !ValueOps.isUnknown(upper)) {
			try {
				Object b = ValueOps.binaryOperation(0x19, lower, upper, null);
				if (b instanceof Boolean && ((Boolean) b).booleanValue()) {
					b = ValueOps.binaryOperation(0x15, lower, upper, null);
					if (((Boolean) b).booleanValue()) {
						return new Predicate(0x15, l, lower);
					} else {
						return Boolean.FALSE;
					}
				}
			} catch (SQLException ex) {
			}
		}
		// Reached when folding does not apply or its comparison threw; the array is [NOT flag,
		// lower, upper], as between() and formatPredicate read it.
		return new Predicate(0x1f, l, new Object[] { not, lower, upper });
	}

	/**
	 * Creates an IN predicate; a single value becomes a plain comparison.
	 */
	public final static Predicate createIn(Object l, Boolean not, ArrayObjectList list) {
		// A one-element list becomes a plain comparison with 0x15, or 0x1b under NOT, the same
		// codes inList uses.
		if (list.size() == 1) {
			return new Predicate(not == null ? 0x15 : 0x1b, l, list.get(0));
		}
		Object[] array = new Object[list.size() + 1];
		array[0] = not;
		for (int i = 0; i < list.size(); i++) {
			array[i + 1] = list.get(i);
		}
		if(array.length == 2 && array[1] instanceof ResultReader){
			
		}
		return new Predicate(0x1e, l, array);
	}

	// like: value not like pattern escape escape =(true,false)
	// in: value not in (value... or where) =(true,false)
	// between: value not between value... = (true,false)
	private final static String formatPredicate(int op, Object operand, Object[] array, boolean resolve_parameter) {
		// LIKE prints the pattern chars from slot 0 plus an {ESCAPE 'c'} clause when slot 3 is
		// set; IN joins slots 1 onward; BETWEEN joins slots 1 and 2 with AND.
		if (op == 29) { // like
			return new StringBuffer().append(ValueOps.formatValue(operand, resolve_parameter)).append(
					(array[2] == null ? "" : " NOT")).append(" LIKE ".toString()).append(
					ValueOps.formatValue(array[0], resolve_parameter)).append(
					(array[3] == null ? "" : new StringBuffer().append(" {ESCAPE '").append(array[3]).append("'}").toString())).toString();
		} else if (op == 30) { // in
			return new StringBuffer().append(ValueOps.formatValue(operand, resolve_parameter)).append(
					(array[0] == null ? "" : " NOT".toString())).append(" IN ").append("(").append(
					ValueOps.joinValues(array, 1, array.length - 1, resolve_parameter)).append(")").toString();
		} else {
			// between ...
			return new StringBuffer().append(ValueOps.formatValue(operand, resolve_parameter)).append(
					(array[0] == null ? "" : " NOT".toString())).append(" BETWEEN ").append(
					ValueOps.joinValuesWithSeparator(array, 1, 2, resolve_parameter, " AND ")).toString();
		}
	}

	/**
	 * Compiles p into parallel arrays: chars in slot 0 and per-char codes in slot 1 (0 literal, 1
	 * '_', 2 '%'). Slot 4 gets the count of characters before the first wildcard, or -1 for an
	 * empty pattern. A null p is treated as empty.
	 */
	private final static void compilePattern(Object[] patternParams, String p) {
		Character escape = (Character) patternParams[3];
		int escape_length = (escape == null) ? 0 : 1;

		int org_pattern_len = p == null ? 0 : p.length();

		boolean has_wildcard = false;

		int fixLength = 0;

		char[] pattern = new char[org_pattern_len];
		int[] operators = new int[org_pattern_len];
		int real_pattern_len = 0;
		int lastop = 0;
		for (int i = 0; i < org_pattern_len; i++) { // check for escaped
			pattern[real_pattern_len] = p.charAt(i);
			// An escape char followed by another char makes that next char a literal; an escape
			// char in last position stays an ordinary literal.
			if (escape_length != 0 && (pattern[real_pattern_len] == escape.charValue()) && (i < org_pattern_len - 1)) {
				operators[real_pattern_len] = 0; // match this char
				pattern[real_pattern_len] = p.charAt(++i); // then
				// skip
				// next
			} else {
				if ((pattern[real_pattern_len] == '_')) {
					has_wildcard = true;
					// '_' right after '%' is reordered to '_%', so a '%' is only followed by a
					// literal or the end, as matchAt's '%' branch requires: 'a%_b' compiles to
					// 'a_%b'.
					if (lastop == 2) {
						operators[real_pattern_len - 1] = 1; // _
						operators[real_pattern_len] = 2; // %
						pattern[real_pattern_len - 1] = '_';
						pattern[real_pattern_len] = '%';
					} else {
						operators[real_pattern_len] = 1; // _
					}
				} else
					// '%'
				if (pattern[real_pattern_len] == '%') {
					// Runs of '%' collapse into one, and continue skips the counters, so 'a%%b'
					// compiles to 'a%b'.
					if (lastop == 2) {
						continue;
					}
					has_wildcard = true;
					operators[real_pattern_len] = 2; // %
				}
			}

			// has_wildcard is set before this check, so the first wildcard and all after it are
			// excluded: 'ab%c' yields 2.
			if (!has_wildcard)
				fixLength++;

			lastop = operators[real_pattern_len];
			real_pattern_len++;
		}

		if (fixLength == 0 && !has_wildcard) {
			fixLength = -1;
		}
		// Escapes and collapsed '%' shorten the result, so the arrays are trimmed to
		// real_pattern_len.
		if ((real_pattern_len == pattern.length)) {
			patternParams[0] = pattern;
			patternParams[1] = operators;
		} else {
			char[] newPattern = new char[real_pattern_len];
			int newOperators[] = new int[real_pattern_len];
			System.arraycopy(pattern, 0, newPattern, 0, real_pattern_len);
			System.arraycopy(operators, 0, newOperators, 0, real_pattern_len);
			patternParams[0] = newPattern;
			patternParams[1] = newOperators;
		}
		patternParams[4] = new Integer(fixLength);
	}

	/**
	 * Not thread-safe: a dynamic pattern is compiled and cached in patternParams.
	 */
	public final static Boolean like(Object left, Object[] patternParams, int value_type, String jdbc_version)
			throws SQLException {

		Object string = ValueOps.castValue(-1, left, value_type, jdbc_version);
		// dynamic pattern, parameter
		if (patternParams.length == 7) {
			Object pattern = ValueOps.convertValue(patternParams[5], value_type, jdbc_version);
			// The pattern is recompiled only when the converted parameter is a different object
			// from the one cached in slot 6, so repeated evaluations with the same value reuse the
			// compiled arrays.
			if ((pattern != patternParams[6])) {
				patternParams[6] = pattern;
				pattern = ValueOps.castValue(12, pattern, value_type, jdbc_version);

				if (pattern instanceof String || pattern == null) {
					compilePattern(patternParams, (String) pattern);
				} else {
					// A pattern that is neither String nor null is rejected with a SQLException
					// carrying code 139299.
					throw SQLState.SQLException(formatPredicate(29, left, patternParams, false)
							+ " has an unkown pattern parameters " + pattern, 139299);
				}
			}
		}
		// Slot 0 is still null when a dynamic parameter converts to null on first use, since null
		// equals the empty cache in slot 6 and nothing gets compiled.
		char[] pattern = (char[]) patternParams[0];

		if (pattern == null) { // allow [column like null]
			return ValueOps.boxBoolean(string == null);
		}
		// A subject that did not become a char[] gives an unknown (null) result.
		if (!(string instanceof char[]) && string != null) {
			return null;
		}
		char str[] = (char[]) string;
		// A null subject is matched as empty, so only patterns such as '' or '%' match it; slot 2
		// then inverts the outcome under NOT.
		boolean bool = matchAt(pattern, ((int[]) patternParams[1]), 0, str, 0, str == null ? 0 : str.length);
		if ((patternParams[2] == null))
			return ValueOps.boxBoolean(bool);
		else
			return ValueOps.boxBoolean(!bool);
	}

	/**
	 * Matches str against the compiled pattern from the given positions.
	 */
	private final static boolean matchAt(char pattern[], int pattern_operator[], int pattern_index, char[] str,
			int str_index, int str_length 
			) {
		// Walks the pattern left to right while consuming str. For '%' it tries each later
		// position where the following literal matches and recurses from there: 'a%c' against
		// 'abc' matches 'a', skips 'b', recurses at 'c' and ends with str_index 3 equal to the
		// length.
		for (; pattern_index < pattern.length; pattern_index++) {
			switch (pattern_operator[pattern_index]) {
			case 1: // _, match any one char
				if (str_index++ >= str_length) {
					return false;
				}
				break;

			case 2: // %,match any char not include null.
				pattern_index++; // skip wildcard
				if ((pattern_index >= pattern.length))
					return true; // simple shortcut;
				while (str_index < str_length) {
					if (pattern[pattern_index] == str[str_index]) {
						if (matchAt(pattern, pattern_operator, pattern_index, str, str_index, str_length))
							return true;
					}
					str_index++;
				}
				return false; // easy case: not matched in string
			case 0: // simple character match
				if ((str_index >= str_length) || (pattern[pattern_index] != str[str_index++])) {
					return false;
				}
				break;
			}
		}

		// The whole string must be consumed, so 'ab' against 'abc' fails here.
		return str_index == str_length;
	}

	/**
	 * Evaluates IN against a value list or a subquery.
	 */
	private final static Boolean inList(Object left, Object[] array, int value_type, String jdbc_version)
			throws SQLException {
		Object l = ValueOps.convertValue(left, value_type, jdbc_version);
		if (ValueOps.isUnknown(l)) {
			return null;
		}
		// 0x15 is used, or 0x1b under NOT. The loop stops at the first TRUE without NOT or the
		// first FALSE with NOT and returns the last result; with values 1, 2, 3 and a TRUE second
		// comparison, 3 is never compared.
		int op = (array[0] == null) ? 0x15 : 0x1b;
		if (array.length == 2 && array[1] instanceof ResultReader) {
			// The reader checks the converted left value against all its rows with the chosen
			// code.
			return ((ResultReader) array[1]).evaluateAll(op, (Object[]) l, jdbc_version); 
		}else{
			Boolean r = null;
			for (int i = 1; i < array.length; i++) {
				r = (Boolean) ValueOps.binaryOperation(op, l,ValueOps.convertValue(array[i], value_type, jdbc_version), jdbc_version);
				if (r.booleanValue() ? array[0] == null : array[0] != null) {
					break;
				}
			}
			return r;
		}
	}

	// between: value not between value... =
	// [true,false](operand,boolean,from,to)
	private final static Boolean between(Object left, Object[] array, int value_type, String jdbc_version)
			throws SQLException {
		Object l = ValueOps.convertValue(left, value_type, jdbc_version);
		if (ValueOps.isUnknown(l)) {
			return null;
		}
		// Without NOT the value must pass 0x19 against the low bound and 0x1a against the high
		// one; under NOT, 0x18 and 0x17 are used and passing either test is enough.
		int lowOp = (array[0] == null) ? 0x19 : 0x18;
		int upperOp = (array[0] == null) ? 0x1a : 0x17;

		Boolean low = (Boolean) ValueOps.binaryOperation(lowOp, l, ValueOps.convertValue(array[1], value_type,
				jdbc_version), jdbc_version);
		if (low.booleanValue()) {
			if (array[0] != null) {
				return low;
			}
		} else if ((array[0] == null)) {
			return low;
		}
		return (Boolean) ValueOps.binaryOperation(upperOp, l, ValueOps.convertValue(array[2], value_type, jdbc_version),
				jdbc_version);
	}
}
