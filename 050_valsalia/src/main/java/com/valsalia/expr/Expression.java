package com.valsalia.expr;

import com.valsalia.global.BinarySearch;
import com.valsalia.global.Constants;
import com.valsalia.global.Converter;
import com.valsalia.global.SQLState;
import com.valsalia.sql.SubqueryResult;
import com.valsalia.sql.common.TypeUtil;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.sql.SQLException;
import java.sql.Types;

/**
 * Models a JDBC expression
 * 
 */
public class Expression implements Evaluable, Operator, Serializable
{
    /**
     * Same number as the marker that getType() checks resultTypeOf against. The constructor and
     * readObject always replace it.
     */
    public int operator = -80298029;
	public Object left = null, right = null;

	// kinds of compiled LIKE pattern pieces
	private static final int SQL_LIKE_NORMAL = 0;
	private static final int SQL_LIKE_SINGLE = 1;
	private static final int SQL_LIKE_MULTIPLE = 2;
	private static final int SQL_LIKE_RANGE = 3;
	private static final int SQL_LIKE_NOTRANGE = 4;
	private static final int SQL_LIKE_ANY = 5;
	private static final int SQL_LIKE_NOTANY = 6;

	/**
	 * For a quantified subquery comparison the operators trade places. This expression takes 135
	 * or 136, and the SubqueryResult is given the operator passed in. evaluate and appendSql read
	 * that operator back from the subquery, which is changed in place.
	 */
	public Expression(int operator, Object left, Object right)
	{
		this.operator = operator;
		this.left = left;
		this.right = right;
		if (right instanceof SubqueryResult)
		{
			SubqueryResult sq = (SubqueryResult) right;
			// quantified subquery comparison: the subquery keeps the comparison operator
			if (sq.operator == 135 || sq.operator == 136)
			{
				this.operator = sq.operator;
				sq.operator = operator;
			}
		}
	}

	@Override
	public boolean equals(Object obj)
	{
		// Wrappers are peeled off first, so an Expression equals a ValueWrapper around an equal
		// Expression. Operators must match, and both operands are compared with
		// Converter.isEqual.
		while (obj instanceof ValueWrapper)
		{
			obj = ((ValueWrapper) obj).unwrap();
		}
		if (obj instanceof Expression && operator == ((Expression) obj).operator)
		{
			Expression other = (Expression) obj;
			return Converter.isEqual(left, other.left) && Converter.isEqual(right, other.right);
		}
		return false;
	}

	/**
	 * Resolves the right operand of the given operator for the current row.
	 * For LIKE and ILIKE this is the literal prefix of the pattern, for IN
	 * and BETWEEN the resolved list of values.
	 * 
	 * @param op
	 *            the operator
	 * @param right
	 *            the right operand
	 * @return objects to be used as the right operand
	 * @throws SQLException
	 */
	public final static Object evaluateOp(int op, Object right, int colCount, String columNames) throws SQLException {
        final Object[] list;
        switch (op) {
            case 36: // LIKE
            case 37: // ILIKE
                list = (Object[]) right;
                // Seven slots mean the pattern is an operand compiled at evaluation time. It is
                // compiled again only when the resolved object is a different instance from the
                // one in slot 6 or nothing is compiled yet, so one value reused across rows is compiled once.
                if (list.length == 7) {
                    // pattern compiled at evaluation time
                    Object patternOperand = ExpressionUtil.resolveValue(list[5], colCount, columNames);
                    if (patternOperand != list[6] || list[4] == null) {
                        // recompile
                        list[6] = patternOperand;
                        Object patternValue = ExpressionUtil.castValue(Types.VARCHAR, patternOperand, colCount, columNames);
                        if (!(patternValue instanceof String || patternValue == null))
                            throw SQLState.SQLException("Indexed Like expression has an unkown pattern parameters " + patternValue, 139299);
                        compilePattern(list, (String) patternValue);
                    }
                }
                // Slot 4 counts the pieces before the first '_' or '%', and -1 marks a pattern
                // that starts with one. For 'ab%' the count is 2 and the prefix is 'ab'. An empty
                // pattern gives 0 and an empty prefix.
                if (((Number) list[4]).intValue() >= 0) {
                    return Converter.toStringValue(patternText(list), columNames);
                }
                // a pattern made only of wildcards
                return Constants.MATCH_ALL;
            case 38: // IN
                list = (Object[]) right;
                // Slot 0 is the NOT flag. The subquery form is exactly {flag, subquery}, and a
                // value list is {flag, v1, v2, ...}.
                if (list.length == 2 && list[1] instanceof SubqueryResult) {
                    // LHS IN (SELECT ...)
                    return ((SubqueryResult) list[1]).getValues(colCount, columNames);
                } else {
                    // LHS IN (literal1, literal2, ...)
                    Object[] ops2 = BinarySearch.copyRange(list, 1, list.length - 1, list.length - 1);
                    // Only the entries after the flag are taken, and they are converted in place
                    // for this row.
                    ExpressionUtil.convertArrayInto(ops2, ops2, colCount, columNames);

                    return ops2;
                }
            case 39: // BETWEEN
                list = (Object[]) right;
                // copy to an array of objects without NOT operand
                Object[] ops3 = BinarySearch.copyRange(list, 1, list.length - 2, list.length - 2);
                // For {not, low, high, form}, length 4 minus 2 gives the two bounds starting at
                // index 1. The NOT flag and the form flag are left out.
                ExpressionUtil.convertArrayInto(ops3, ops3, colCount, columNames);
                return ops3;
        }
		// Every other operator just resolves its right operand for the row.
		return ExpressionUtil.resolveValue(right, colCount, columNames);
	}

	@Override
	public Object evaluate(int colCount, String columNames) throws SQLException {
        Object lVal, rVal;
        switch (operator) {
            case 36: // LIKE
                return matchLike(left, (Object[]) right, colCount, columNames);
            case 37: // ILIKE
                return matchIlike(left, (Object[]) right, colCount, columNames);
            case 38: // IN
                return evaluateQuantified(left, (Object[]) right, colCount, columNames);
            case 39: // BETWEEN
                // left BETWEEN right[1] AND right[2] - right[0] is the NOT flag
                return evaluateBetween(left, (Object[]) right, colCount, columNames);
            case 41: // EXISTS
                // A non-null left operand is the NOT flag of NOT EXISTS, and appendSql writes it
                // the same way.
                boolean r = ((SubqueryResult) right).exists();
                if (left != null)
                    r = !r;
                return r ? Boolean.TRUE : Boolean.FALSE;

            case 135:
            case 136:
                // The operator applied to each subquery value is the one the constructor moved
                // into the subquery.
                return ((SubqueryResult) right).matchesValue(operator, ExpressionUtil.resolveValue(left, colCount, columNames), colCount, columNames);
            default:
                // Row comparison: every element pair must give TRUE. A null or non-Boolean result
                // gives FALSE, not null. Rows of different lengths fall through to the scalar path
                // below.
                if ((left instanceof Object[]) && (right instanceof Object[])) {
                    // row expressions - LHS = RHS
                    Object row1tmp[] = (Object[]) left;
                    Object row2tmp[] = (Object[]) right;
                    if (row1tmp.length == row2tmp.length) {
                        for (int i = 0; i < row1tmp.length; i++) {
                            Object result = ExpressionUtil.binaryOp(operator, ExpressionUtil.resolveValue(row1tmp[i], colCount, columNames), ExpressionUtil.resolveValue(row2tmp[i], colCount, columNames), colCount, columNames);
                            if (!(result instanceof Boolean) || !((Boolean) result).booleanValue())
                                return Boolean.FALSE;
                        }
                        return Boolean.TRUE;
                    }
                }
                lVal = ExpressionUtil.resolveValue(left, colCount, columNames);
                rVal = ExpressionUtil.resolveValue(right, colCount, columNames);
                int lt = TypeUtil.typeOf(lVal), rt = TypeUtil.typeOf(rVal);
                // rVal == right means resolving left the operand unchanged, as with a constant. A
                // type code of 0 on either side skips the conversion.
                if (lt != rt && rVal == right && lt != 0 && rt != 0) {
                    // a constant right operand is converted once to the type of the left one
                    switch (operator) {
                        case 28:
                        case 30:
                        case 31:
                        case 32:
                        case 33:
                        case 35:
                            // The converted value is stored back into right, so later rows find
                            // matching types and skip the cast. Operator 34 is not in this list.
                            Object tmp = ExpressionUtil.castValue(lt, right, colCount, columNames);
                            rVal = tmp;
                            rt = TypeUtil.typeOf(tmp);
                            right = tmp;
                            break;
                    }
                }
                return ExpressionUtil.binaryOpTyped(operator, lt, lVal, rt, rVal, colCount, columNames);
        }
    }

	@Override
    public int collate(int colCount) throws SQLException
    {
		return ExpressionUtil.totalLength(getType(), new Object[]{left, right},colCount, this);
	}

	@Override
    public String toString()
	{
		StringBuffer sb = new StringBuffer();
		return appendSql(sb, false).toString();
	}

	@Override
    public int hashCode()
	{
		// The hash is taken from the SQL text of appendTo, not from the display text of toString.
		return appendTo(new StringBuffer()).toString().hashCode();
	}

	/**
	 * Appends the SQL snippet to the specified StringBuffer. The representation
	 * is as SQL
	 * 
	 * @param sb
	 *            the StringBuffer to append to
	 */
	@Override
    public StringBuffer appendTo(StringBuffer sb)
	{
		return appendSql(sb, true);
	}

	private final static StringBuffer appendOperand(StringBuffer sb, Object op, boolean asSql)
	{
		return asSql ? ExpressionUtil.appendSql(sb, op) : ExpressionUtil.appendValue(sb, op, true);
	}

	private StringBuffer appendSql(StringBuffer sb, boolean asSql)
	{
		final int precedence;
		switch (operator)
		{
			case 36:
			case 37:
			case 38:
			case 39:
				return appendSpecial(sb, operator, left, (Object[]) right, asSql);
			case 41:
				if (left != null) sb.append(" NOT ");
				sb.append("EXISTS(");
				appendOperand(sb, right, asSql);
				return sb.append(')');
			case 135:
			case 136:
				SubqueryResult sq = (SubqueryResult) right;
				// The operator kept in the subquery is written first, then the symbol for 135 or
				// 136, then the parenthesized subquery. Precedence comes from the subquery's
				// operator.
				precedence = ExpressionUtil.operatorPrecedence(sq.operator);
				appendOperandPrec(sb, precedence, left, asSql);
				sb.append(ExpressionUtil.operatorSymbol(sq.operator));
				sb.append(ExpressionUtil.operatorSymbol(operator));
				sb.append('(');
				appendOperand(sb, right, asSql);
				return sb.append(')');
			default:
				precedence = ExpressionUtil.operatorPrecedence(operator);
				appendOperandPrec(sb, precedence, left, asSql);
				switch (operator)
				{
					case 61:
					case 62:
						// these operators are written with surrounding spaces
						sb.append(' ');
				}
				sb.append(ExpressionUtil.operatorSymbol(operator));
				switch (operator)
				{
					case 61:
					case 62:
						sb.append(' ');
				}
				// a right operand of equal precedence is parenthesized
				return appendOperandPrec(sb, precedence + 1, right, asSql);
		}
	}

	/**
	 * Equal precedence gets no parentheses, so a chain of one operator prints flat. Operands that
	 * are not Operators never get parentheses.
	 */
	protected final static StringBuffer appendOperandPrec(StringBuffer sb, int precedence, Object op, boolean asSql)
	{
		// parenthesize operands that bind weaker than the enclosing operator
		if (op instanceof Operator && precedence > ((Operator) op).getPrecedence())
		{
			sb.append('(');
			appendOperand(sb, op, asSql);
			return sb.append(')');
		}
		return appendOperand(sb, op, asSql);
	}

	private final static StringBuffer appendSpecial(StringBuffer sb, final int operator, Object left, Object[] right, boolean asSql)
	{
		// Layouts are LIKE/ILIKE {pattern, types, not, escape, ...}, IN {not, values...} and
		// BETWEEN {not, low, high, form}.
		if (operator == 36 || operator == 37)
		{
			appendOperand(sb, left, asSql);
			// LIKE keeps its NOT flag in slot 2, unlike IN and BETWEEN, which use slot 0.
			if (right[2] != null) sb.append(" NOT");
			sb.append(' ');
			if (operator == 37) sb.append('I');
			sb.append("LIKE ");
			appendOperand(sb, right[0], asSql);
			if (right[3] != null)
			    sb.append(" {ESCAPE '" + right[3] + "'}");
			return sb;
		}
		else if (operator == 38)
		{
			appendOperand(sb, left, asSql);
			if (right[0] != null) sb.append(" NOT");
			sb.append(" IN ");
			sb.append('(');
            if (asSql)
                ExpressionUtil.appendArgs(sb, right, 1, right.length - 1);
            else
                ExpressionUtil.appendQuotedArgs(sb, right, 1, right.length - 1);
			sb.append(')');
			return sb;
		}
		// Slot 3 set to TRUE selects the function-call form, BETWEEN(value, low, high). Any other
		// value gives value BETWEEN low AND high.
		if (right[3] == Boolean.TRUE)
		{
			if (right[0] != null) sb.append(" NOT");
            sb.append(" BETWEEN");
			sb.append('(');
			appendOperand(sb, left, asSql);
			sb.append(',');
			appendOperand(sb, right[1], asSql);
			sb.append(',');
			appendOperand(sb, right[2], asSql);
			sb.append(')');
			return sb;
		}
		appendOperand(sb, left, asSql);
		if (right[0] != null) sb.append(" NOT");
		sb.append(" BETWEEN ");
		appendOperand(sb, right[1], asSql);
		sb.append(" AND ");
		return appendOperand(sb, right[2], asSql);
	}

	@Override
    public int getPrecedence()
	{
		return ExpressionUtil.operatorPrecedence(operator);
	}

	@Override
    public final int getType()
    {
		// resultTypeOf returns the marker number when the result type depends on the operands. The
		// common type of both operand type codes is then used.
		int ret = ExpressionUtil.resultTypeOf(operator);
		if (ret == -80298029)
			ret = ExpressionUtil.commonType(operator,TypeUtil.typeCode(left), TypeUtil.typeCode(right));
		return ret;
	}

	@Override
    public boolean isPredicate()
    {
         // The special forms always count as predicates. Any other operator counts only when one
         // side contains a column, so a comparison of two constants is not one.
         switch (operator) {
             case 36:
             case 37:
             case 38:
             case 39:
             case 41:
             case 135:
             case 136:
                 return true;
            default:
                return ExpressionUtil.containsColumn(left) || ExpressionUtil.containsColumn(right);
        }
	}

	private void writeObject(ObjectOutputStream s) throws IOException
	{
		// readObject must read in this same order: operator, left, right.
		s.writeInt(operator);
		s.writeObject(left);
		s.writeObject(right);
	}

	private void readObject(ObjectInputStream s) throws IOException, ClassNotFoundException
	{
		operator = s.readInt();
		left = s.readObject();
		right = s.readObject();
	}

	/**
	 * Swap left operand with right
	 */
	public void invert() {
        // Each case mirrors the operator before the operands swap: 30 and 31 trade, as do 32 and
        // 33, while 34 and 35 stay. 28 becomes 35, and a second call does not bring 28 back. Any
        // other operator leaves the expression untouched, operands included.
        switch (operator) {
            case 28:
                operator = 35;
                break;
            case 30:
                operator = 31;
                break;
            case 31:
                operator = 30;
                break;
            case 32:
                operator = 33;
                break;
            case 33:
                operator = 32;
                break;
            case 34:
            case 35:
                break;
            default:
                return;
        }
        Object tmp = left;
        left = right;
        right = tmp;
    }

	private final static Expression create(int op, Object lhs, Object rhs, Character charEscape, Boolean not)
    {
        if (rhs instanceof Operand) {
            Operand r = (Operand) rhs;
            boolean reducedOperator = true;
            if (lhs instanceof Operand) {
                Operand l = (Operand) lhs;
                // Both sides wrapped in the same function, code 68 or 69, are unwrapped, and the
                // operator becomes ILIKE even when LIKE was asked for.
                if (l.getFunctionCode() == 68 && r.getFunctionCode() == 68 || l.getFunctionCode() == 69 && r.getFunctionCode() == 69) {
                    // f(a) LIKE f(b) with the same case function becomes a ILIKE b
                    lhs = l.getArgument(0);
                    rhs = r.getArgument(0);
                    op = 37;
                }
            }
            if (reducedOperator) {
                // r is evaluated with a null column-name string. If that works, its value replaces
                // rhs; an SQLException leaves rhs as set above.
                try {
                    rhs = r.evaluate(32, (String) null);
                } catch (SQLException cex) {
                }
            }
        }
        // A String pattern is compiled now into five slots. Anything else needs slots 5 and 6 so
        // it can be compiled at evaluation time.
        Object[] args = new Object[rhs instanceof String ? 5 : 7];
        // 0 - compiled pattern, 1 - types of the pattern pieces, 2 - notFlag, 3 -
        // escapeChar, 4 - chars in pattern for indexed like(-1 if
        // irreductible), 5 - the pattern operand (when compiled at
        // evaluation time), 6 - a value in use for last time
        args[2] = not;
		args[3] = charEscape;
        if (args.length == 5) {
            compilePattern(args, (String) rhs);
            // Only LIKE is reduced, and only when every piece counted toward slot 4. With escape
            // '!', 'a!%' compiles to the two normal pieces 'a' and '%' and becomes an equality
            // with 'a%'.
            if (op == 36 && ((Number) args[4]).intValue() == ((char[][]) args[0]).length)
            {
                // reduce expression to an equality when pattern contains
                // no wildcards
                return new Expression(not == null ? 35 : 34, lhs, patternText(args));
            }
        } else
            args[5] = rhs;
        return new Expression(op, lhs, args);
    }

	public final static Expression newLike(Object first, Object second, Character escape, Boolean not)
	{
		return create(36, first, second, escape, not);
	}

	public final static Expression newIlike(Object first, Object second, Character escape, Boolean not)
    {
        return create(37, first, second, escape, not);
    }

	/**
	 * @return Boolean value if possible OR a Expression preserving the
	 *         expression structure especially for internal use
	 */
	public final static Object newBetween(Object value, Boolean op1, Object left, Object right, Boolean op2)
	{
        // Folding needs both bounds free of columns. Any SQLException keeps the general form.
        if (!(ExpressionUtil.containsColumn(left) || ExpressionUtil.containsColumn(right))) {
            try {
                Object result = ExpressionUtil.binaryOp(32, left, right, 32, null);
                if ((result instanceof Boolean) && ((Boolean) result).booleanValue()) {
                    // equal bounds reduce to an equality (inequality with NOT), a lower bound above the upper one to FALSE (TRUE with NOT)
                    result = ExpressionUtil.binaryOp(35, left, right, 32, null);
                    return ((Boolean) result).booleanValue() ? (Object) new Expression(op1 == null ? 35 : 34, value, left) : (op1 == null ? Boolean.FALSE : Boolean.TRUE);
                }
            } catch (SQLException e) {
            }
        }
		// op2 set to TRUE makes appendSpecial write the function-call form.
		Object[] args = new Object[4];
		args[0] = op1;
		args[1] = left;
		args[2] = right;
		args[3] = op2;
		return new Expression(39, value, args);
	}

	/**
	 * @return Object - a expression preserving the expression structure
	 */
	public final static Expression newIn(Object left, Boolean leftNot, Object right)
	{
		Object[] args;
		// A value list becomes {not, v1, v2, ...}.
		if (right instanceof Object[])
		{
			Object[] tmp = (Object[]) right;
			args = new Object[tmp.length + 1];
			args[0] = leftNot;
			System.arraycopy(tmp, 0, args, 1, tmp.length);
			return new Expression(38, left, args);
		}
		else if (right instanceof SubqueryResult)
		{
			// The left side is made a row because evaluateQuantified passes it to containsAny as
			// an Object[].
			if (!(left instanceof Object[])) left = new Object[] { left };
			return new Expression(38, left, new Object[] { leftNot, right });
		}
		else
		{
			// Any other right operand is a single value, so IN becomes operator 35, or 34 with
			// NOT.
			return new Expression(leftNot == null ? 35 : 34, left, right);
		}
	}

	/**
	 * Fills out[0] with the pieces, out[1] with their types and out[4] with the prefix count.
	 * out[3] must already hold the escape character or null. A null pattern compiles like an empty
	 * one: no pieces and a count of 0, which matches only empty or null text.
	 */
	static private final void compilePattern(Object[] out, String pattern)
    {
        Character charEscape = (Character) out[3];
        boolean escaping = (charEscape == null ? false : true);
        int len = pattern == null ? 0 : pattern.length();
        // Set at the first '_', '%' or bracket set and never cleared, which stops the prefix count.
        boolean irreductable = false;
        int realLen = 0;
        char[][] pieces = new char[len][];
        int type[] = new int[len];
        int pos = 0, lastType = SQL_LIKE_NORMAL;
        for (int i = 0; i < len; i++)
        {
            pieces[pos] = new char[]
            { pattern.charAt(i) };
            // check special cases: escaping, wildcards, ranges and sets of symbols
            if (escaping && pieces[pos][0] == charEscape.charValue() && i < len - 1)
            {
                // the escaped character is a normal character
                type[pos] = SQL_LIKE_NORMAL;
                // The escape character is taken literally only when a character follows it. A
                // trailing escape character falls through to the checks below.
                pieces[pos][0] = pattern.charAt(++i);
            } else if (pieces[pos][0] == '_')
            {
                // Keeping '%' after '_' means the piece after a '%' is never '_'. This matters
                // because the '%' matcher compares the next piece's first character with the text.
                // For example, '%__' ends up as '__%'.
                if (lastType == SQL_LIKE_MULTIPLE)
                {
                    // '_' following '%': swap the two so that '%' comes last
                    type[pos - 1] = SQL_LIKE_SINGLE;
                    type[pos] = SQL_LIKE_MULTIPLE;
                    pieces[pos - 1][0] = '_';
                    pieces[pos][0] = '%';
                } else
                {
                    type[pos] = SQL_LIKE_SINGLE;
                    irreductable = true;
                }
            } else if (pieces[pos][0] == '%')
            {
                // pos does not advance here, so the next character reuses this slot.
                if (lastType == SQL_LIKE_MULTIPLE)
                    // a '%' immediately following another one is dropped
                    continue;
                type[pos] = SQL_LIKE_MULTIPLE;
                irreductable = true;
            } else if (pieces[pos][0] == '[' && i + 2 < len)
            {
                // A bracket is special only with at least two more characters and a closing ']';
                // otherwise '[' stays a normal character. '[]' and '[^]' also stay normal.
                int idx = i + 1;
                while (idx < len && pattern.charAt(idx) != ']')
                    idx++;
                if (idx > i + 1 && idx < len && (idx > i + 2 || pattern.charAt(i + 1) != '^'))
                {
                    int beg = 1;
                    if (pattern.charAt(i + beg) == '^')
                    {
                        type[pos] = SQL_LIKE_NOTANY;
                        beg++;
                    } else
                        type[pos] = SQL_LIKE_ANY;
                    // Exactly three characters with '-' in the middle form a range. For '[a-c]' at
                    // i = 0, idx = 4 and beg = 1, giving {'a', 'c'}, and '[^a-c]' gives the
                    // negated range. Anything else is a set of its characters.
                    if (idx - (i + beg) == 3 && pattern.charAt(i + beg + 1) == '-')
                    {
                        type[pos] = type[pos] == SQL_LIKE_NOTANY ? SQL_LIKE_NOTRANGE : SQL_LIKE_RANGE;
                        // a range
                        pieces[pos] = new char[] { pattern.charAt(i + beg), pattern.charAt(i + beg + 2) };
                    } else
                    {
                        pieces[pos] = pattern.substring(i + beg, idx).toCharArray();
                    }
                    // The loop's i++ then moves past the ']'.
                    i = idx;
                    irreductable = true;
                }
            }
            if (!irreductable)
                // increment the length of the literal prefix
                realLen++;
            lastType = type[pos++];
        }
		// '_abc' and '%abc' both give -1.
		if (realLen==0 && irreductable)
			// the pattern starts with a wildcard
			realLen=-1; 
        // Fewer pieces than characters also come from escapes and bracket sets, not only from
        // dropped '%'.
        if (pos == pieces.length)
        {
            out[0] = pieces;
            out[1] = type;
        } else
        {
            // dropped wildcards left unassigned elements - compact
            char[][] tmp3 = new char[pos][];
            int[] tmp4 = new int[pos];
            System.arraycopy(pieces, 0, tmp3, 0, pos);
            System.arraycopy(type, 0, tmp4, 0, pos);
            out[0] = tmp3;
            out[1] = tmp4;
        }
		out[4] = Converter.integerOf(realLen);
    }

    /**
     * LIKE operator
     * 
     * When the pattern is compiled at evaluation time, pattern[5] is resolved and compared with pattern[6]; on a change the pattern is compiled again.
     */
    public final static Boolean matchLike(Object b, Object[] pattern, int colCount, String columNames) throws SQLException
    {
        Object a;
        a = ExpressionUtil.castValue(-1, b, colCount, columNames);

        if (pattern.length == 7) {
            Object o = ExpressionUtil.resolveValue(pattern[5], colCount, columNames);
            // Identity check: only a different object triggers compiling again.
            if (o != pattern[6]) {
                pattern[6] = o;
                o = ExpressionUtil.castValue(Types.VARCHAR, o, colCount, columNames);
            if (!(o instanceof String || o == null))
                throw SQLState.SQLException(appendSpecial(new StringBuffer(), 36, b, pattern, false) + " has an unkown pattern parameters " + o, 139299);
            compilePattern(pattern, (String) o);
            }
		}

		char[][] pieces = (char[][]) pattern[0];// compiled pattern
		// With no compiled pattern only a null value matches, and the NOT flag is not applied.
		if (pieces == null)
		{
			return (a == null ? Boolean.TRUE : Boolean.FALSE);
		}
		// A non-null value that is not a char array gives null, an unknown result.
		if (!(a instanceof char[]) && a != null)
		    return null;
        char[] s = (char[]) a;
        // A null value is matched as empty text.
        boolean res = matchChars(pieces, (int[]) pattern[1], 0, s, 0, s == null ? 0 : s.length);
		if (pattern[2] == null)// notFlag
			return res ? Boolean.TRUE : Boolean.FALSE;
		else
			return res ? Boolean.FALSE : Boolean.TRUE;
	}

    /**
     * Takes the first character of each of the first out[4] pieces. Callers ensure the count is
     * not negative.
     */
    private static String patternText(Object[] pattern) {
        int sizeInChar = ((Number) pattern[4]).intValue();
        char[][] pieces = (char[][]) pattern[0];// compiled pattern
        char[] tmp = new char[sizeInChar];
        for (int j = 0; j < tmp.length; j++)
            tmp[j] = pieces[j][0];
        return Converter.fromChars(tmp);
    }

	/**
	 * Matches a text against a compiled LIKE pattern: '_' matches one
	 * character, '%' zero or more characters, and a bracketed set or range
	 * matches one character, negated by a leading '^'.
	 *
	 * @param pattern      the compiled pattern pieces
	 * @param type         the types of the pattern pieces
	 * @param patternStart the index of the first pattern piece to match
	 * @param text         the text to match
	 * @param idx          the index of the first text character to match
	 * @param textLen      the length of the text
	 */
	static private final boolean matchChars(char[][] pattern, int[] type, int patternStart, char[] text, int idx, int textLen)
    {
        // The walk is iterative except at '%', which recurses. A match also needs the whole text
        // used up, so idx must reach textLen.
        while (patternStart < pattern.length)
        {
            switch (type[patternStart])
            {
                case SQL_LIKE_NORMAL:
                    if (idx >= textLen || pattern[patternStart][0] != text[idx])
                        return false;
                    idx++;
                    break;
                case SQL_LIKE_SINGLE:
                    if (idx++ >= textLen)
                        return false;
                    break;
                case SQL_LIKE_MULTIPLE:
                    // pattern ends with a multiple wildcard
                    if (++patternStart >= pattern.length)
                        return true;
                    // Each later text position whose character equals the next piece's first
                    // character is tried, or every position when that piece is not a normal one.
                    // For 'a%c' on 'abcc', position 2 fails because a 'c' is left over, and
                    // position 3 matches.
                    for (int i = idx; i < textLen; i++)
                    {
                        if ((type[patternStart] != SQL_LIKE_NORMAL || pattern[patternStart][0] == text[i]) && matchChars(pattern, type, patternStart, text, i, textLen))
                            return true;
					}
					return false;
                case SQL_LIKE_RANGE:// range
                    if (idx >= textLen)
                        return false;
                    if (pattern[patternStart][0] > text[idx] || pattern[patternStart][1] < text[idx])
                        return false;
                    idx++;
                    break;
                case SQL_LIKE_NOTRANGE:// negated range
                    if (idx >= textLen)
                        return false;
                    if (pattern[patternStart][0] <= text[idx] && pattern[patternStart][1] >= text[idx])
                        return false;
                    idx++;
                    break;
                case SQL_LIKE_ANY:
                    if (idx >= textLen)
                        return false;
                    int k = 0;
                    for (; k < pattern[patternStart].length; k++)
                        if (pattern[patternStart][k] == text[idx])
                            break;
                    if (k == pattern[patternStart].length)
                        // not found
                        return false;
                    idx++;
                    break;
                case SQL_LIKE_NOTANY:
                    if (idx >= textLen)
                        return false;
                    for (k = 0; k < pattern[patternStart].length; k++)
                        if (pattern[patternStart][k] == text[idx])
                            return false;
                    idx++;
                    break;
            }
            patternStart++;
        }
        return idx == textLen;
	}

    /**
     * ILIKE operator; an ILIKE, or "case-insensitive like",operator name is a
     * used extension, and not part of the SQL or JDBC standards.
     */
    public final static Boolean matchIlike(Object b, Object[] pattern, int colCount, String columNames) throws SQLException {
        Object a;
        a = ExpressionUtil.castValue(-1, b, colCount, columNames);

        if (pattern.length == 7) {
            Object o = ExpressionUtil.resolveValue(pattern[5], colCount, columNames);
            if (o != pattern[6]) {
                pattern[6] = o;
                o = ExpressionUtil.castValue(Types.VARCHAR, o, colCount, columNames);
            if (!(o instanceof String || o == null))
                throw SQLState.SQLException(appendSpecial(new StringBuffer(), 37, b, pattern, false) + " has an unkown pattern parameters " + o, 139299);
            compilePattern(pattern, (String) o);
            }
        }

        char[][] pieces = (char[][]) pattern[0];// compiled pattern
        if (pieces == null)
            return (a == null ? Boolean.TRUE : Boolean.FALSE);
        if (!(a instanceof char[]) && a != null)
            return null;
        char[] s = (char[]) a;
        boolean res = matchCharsIgnoreCase(pieces, (int[]) pattern[1], 0, s, 0, s == null ? 0 : s.length);
        if (pattern[2] == null)// notFlag
            return res ? Boolean.TRUE : Boolean.FALSE;
        else
            return res ? Boolean.FALSE : Boolean.TRUE;
    }

    /**
     * Case-insensitive texts matches.
     * @param pattern the compiled pattern pieces
     * @param type the types of the pattern pieces
     * @param idx2 patternStart id
     * @param text the text to match
     * @param idx1 textStart id
     * @param len the length of the text
     * @return whether the text matches
     */
    private static final boolean matchCharsIgnoreCase(char[][] pattern, int[] type, int idx2, char[] text, int idx1, int len) {
        // Same walk as matchChars, comparing each character through Character.toLowerCase. Range
        // bounds are lowered too, so '[A-C]' accepts 'b'.
        while (idx2 < pattern.length) {
            switch (type[idx2]) {
                case SQL_LIKE_NORMAL:
                    if (idx1 >= len || Character.toLowerCase(pattern[idx2][0]) != Character.toLowerCase(text[idx1]))
                    	return false;
                    idx1++;
                    break;
                case SQL_LIKE_SINGLE:
                    if (idx1++ >= len)
                        return false;
                    break;
                case SQL_LIKE_MULTIPLE:
                    // pattern ends with a multiple wildcard
                    if (++idx2 >= pattern.length)
                        return true;
                    char pivot = Character.toLowerCase(pattern[idx2][0]);
                    for (int i = idx1; i < len; i++)
                        if ((type[idx2] != SQL_LIKE_NORMAL || pivot == Character.toLowerCase(text[i])) && matchCharsIgnoreCase(pattern, type, idx2, text, i, len))
                            return true;
                    return false;
                case SQL_LIKE_RANGE:
                    // range
                    if (idx1 >= len)
                        return false;
                    if (Character.toLowerCase(pattern[idx2][0]) > Character.toLowerCase(text[idx1]) || Character.toLowerCase(pattern[idx2][1]) < Character.toLowerCase(text[idx1]))
                        return false;
                    idx1++;
                    break;
                case SQL_LIKE_NOTRANGE:
                    // negated range
                    if (idx1 >= len)
                        return false;
                    if (Character.toLowerCase(pattern[idx2][0]) <= Character.toLowerCase(text[idx1]) && Character.toLowerCase(pattern[idx2][1]) >= Character.toLowerCase(text[idx1]))
                        return false;
                    idx1++;
                    break;
                case SQL_LIKE_ANY:
                    if (idx1 >= len)
                        return false;
                    pivot = Character.toLowerCase(text[idx1]);
                    int k = 0;
                    for (; k < pattern[idx2].length; k++)
                        if (Character.toLowerCase(pattern[idx2][k]) == pivot)
                            break;
                    if (k == pattern[idx2].length)
                        // not found
                        return false;
                    idx1++;
                    break;
                case SQL_LIKE_NOTANY:
                    if (idx1 >= len)
                        return false;
                    pivot = Character.toLowerCase(text[idx1]);
                    for (int i = 0; i < pattern[idx2].length; i++)
                        if (Character.toLowerCase(pattern[idx2][i]) == pivot)
                            return false;
                    idx1++;
                    break;
            }
            idx2++;
        }
        return idx1 == len;
    }

	private static final Boolean evaluateQuantified(Object lValue, Object[] rValues, int colCount, String columNames) throws SQLException
	{
		Object lVal = ExpressionUtil.resolveValue(lValue, colCount, columNames);
		// An operand still holding a column cannot be decided, so the result is null.
		if (ExpressionUtil.containsColumn(lVal))
			return null;
		// IN compares with 35, and NOT IN with 34.
		int compareOp = rValues[0] == null ? 35 : 34;
		if (rValues.length == 2 && rValues[1] instanceof SubqueryResult)
			return ((SubqueryResult)rValues[1]).containsAny(compareOp, (Object[])lVal, colCount, columNames);
		else
		{
			Boolean result = null;
			boolean unknown = false;
			for (int i = 1; i < rValues.length; i++)
			{
				result = (Boolean)ExpressionUtil.binaryOp(compareOp, lVal, ExpressionUtil.resolveValue(rValues[i], colCount, columNames), colCount, columNames);
				if (result == null)
				{
					unknown = true;
					continue;
				}
				// IN stops at the first TRUE and NOT IN at the first FALSE. Otherwise an unknown
				// comparison gives null, else the last comparison is the result. For x IN (1, 2)
				// with x = 2 this gives FALSE, then TRUE. A list with no values returns null.
				if (result.booleanValue() ? rValues[0] == null : rValues[0] != null) return result;
			}
			return unknown ? null : result;
		}
	}

	private static final Boolean evaluateBetween(Object lValue, Object[] rValues, int colCount, String columNames) throws SQLException
    {
        Object lVal = ExpressionUtil.resolveValue(lValue, colCount, columNames);
        if (ExpressionUtil.containsColumn(lVal))
            return null;
        // BETWEEN needs both 32 against low and 33 against high. NOT BETWEEN needs either 31
        // against low or 30 against high.
        int lOp = (rValues[0] == null ? 32 : 31), rOp = (rValues[0] == null ? 33 : 30);
        Boolean result = (Boolean) ExpressionUtil.binaryOp(lOp, lVal, ExpressionUtil.resolveValue(rValues[1],colCount, columNames), colCount, columNames);
        if (result == null) {
            // an unknown first comparison stays unknown unless the second one settles the result
            Boolean second = (Boolean) ExpressionUtil.binaryOp(rOp, lVal, ExpressionUtil.resolveValue(rValues[2], colCount, columNames), colCount, columNames);
            return second != null && second.booleanValue() == (rValues[0] != null) ? second : null;
        }
        // A FALSE first comparison settles BETWEEN, and a TRUE one settles NOT BETWEEN. Otherwise
        // the second comparison is the result.
        if (result) {
            if (rValues[0] != null)
                return result;
        } else if (rValues[0] == null)
            return result;
        return (Boolean) ExpressionUtil.binaryOp(rOp, lVal, ExpressionUtil.resolveValue(rValues[2], colCount, columNames), colCount, columNames);
    }
}
