/*
 * Holds one SQL predicate as an operator code plus left and right operands, evaluates it to a
 * Boolean or operand value, and writes it back out as SQL text. The static factories newLike,
 * newILike, newBetween and newIn pack the right side into the arrays laid out below, and may fold
 * the predicate into a plain comparison or a constant. For LIKE, buildPattern turns the pattern
 * into typed segments that matchSegments and matchSegmentsIgnoreCase walk against a char array.
 * Evaluation can change state: the pattern array caches conversions in its slots, and the default
 * comparison path may store a converted right operand back into the predicate.
 */
package com.valsalia.expression;

import com.valsalia.global.ArrayUtil;
import com.valsalia.global.ProtocolConstants;
import com.valsalia.global.SQLState;
import com.valsalia.global.ValueConverter;
import com.valsalia.sql.SubqueryResult;
import com.valsalia.sql.common.HashUtil;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.sql.SQLException;

/**
 * Equality compares the operator and operands by value, while hashCode hashes the value-form SQL
 * text from appendTo.
 */
public class Predicate implements Expression, Precedable,Serializable {
    /**
     * resolveType checks toSqlType's result against this same value; the constructor and
     * readObject both overwrite the field.
     */
    public int operator = -80298029;
    /**
     * Depending on the operator, right is a plain operand, one of the packed arrays described
     * below, or a SubqueryResult. commute, the constructor and the default branch of evaluate all
     * reassign these public fields.
     */
    public Object left = null;
    public Object right = null;
    /**
     * Segment kinds stored in the int[] in pattern slot 1. SEG_ANY_SEQ matches any run of chars,
     * including an empty one; every other kind consumes exactly one data char.
     */
    private static final int SEG_LITERAL = 0;
    private static final int SEG_ANY_CHAR = 1;
    private static final int SEG_ANY_SEQ = 2;
    private static final int SEG_RANGE = 3;
    private static final int SEG_NOT_RANGE = 4;
    private static final int SEG_SET = 5;
    private static final int SEG_NOT_SET = 6;

    // IN:        right[0]: NOT flag (java.lang.Boolean),
    //            right[1..]: all the values, or right[1]: a subquery
    // LIKE:      right is the pattern array, length is 7 for unconverted pattern
    //                   0: pattern segment array (char[][])
    //                   1: pattern segment type array (int[])
    //                   2: NOT flag (java.lang.Boolean)
    //                   3: escaper for pattern (java.lang.Character)
    //                   4: indexable length (java.lang.Number)
    //                   5: unconverted pattern (java.lang.Object)
    //                   6: last converted pattern
    // BETWEEN:   right[0]: NOT flag (java.lang.Boolean)
    //              1: min value (java.lang.Object)
    //              2: max value (java.lang.Object)
    //              3: symmetric (java.lang.Boolean)

    public Predicate(int op, Object l, Object r) {
        // The fields are set first and then possibly swapped below, so the quantifier check always
        // sees the caller's op.
        operator = op;
        left = l;
        right = r;
        // A subquery carrying code 136 or 137 swaps codes with this predicate. For example, op 28
        // with a subquery at 136 leaves this predicate at 136 and the subquery at 28. appendTo
        // later reads the comparison code back from the subquery.
        if (r instanceof SubqueryResult) {
            SubqueryResult sr = (SubqueryResult) r;
            if (sr.operator == 136 || sr.operator == 137) {
                operator = sr.operator;
                sr.operator = op;
            }
        }
    }

    /**
     * Unwraps any depth of nested ExprWrapper before comparing, so a wrapped predicate can equal a
     * bare one. Operands are compared through ValueConverter.valuesEqual.
     */
    public boolean equals(Object obj) {
        while (obj instanceof ExprWrapper)
            obj = ((ExprWrapper) obj).getTarget();
        if (obj instanceof Predicate && operator == ((Predicate) obj).operator) {
            Predicate predi = (Predicate) obj;
            return ValueConverter.valuesEqual(left, predi.left) &&
                    ValueConverter.valuesEqual(right, predi.right);
        }
        return false;
    }

    /**
     * Produces the value of a right-hand operand for operator op, not a truth value. LIKE gives
     * the bytes of the literal pattern prefix, IN gives the list or subquery values, BETWEEN gives
     * the bounds, and any other code gives the converted operand.
     */
    public static final Object evaluate(int op, Object o, int tc, String oj) throws
            SQLException {
        switch (op) {
            case 34: // LIKE
            case 35: // I_LIKE
                Object[] pt = (Object[]) o;
                // Seven slots mean the pattern was not a String when it was built. It is converted
                // on every call, but it is re-parsed only when the converted object is not the
                // identical object cached in slot 6. It must become a String (type 12) or null, or
                // error 139299 is thrown.
                if (pt.length == 7) { // unconverted pattern
                    Object obj = Evaluator.convertValue(pt[5], tc, oj);
                    if (obj != pt[6]) {
                        pt[6] = obj;
                        obj = Evaluator.convert(12, obj,
                                                tc, oj);
                        if (obj instanceof String || obj == null) {
                            buildPattern(pt, (String) obj);
                        } else
                            throw SQLState.SQLException(
                                    "Indexed Like expression has an unkown pattern parameters " +
                                    obj,
                                    139299);
                    }
                }
                // For example, "ab%c" has an indexable length of 2 and yields the bytes of "ab",
                // while "%x" has -1 and yields EMPTY_BYTES. An empty pattern has 0 and yields the
                // bytes of an empty string.
                if (((Number) pt[4]).intValue() >= 0)
                    return ValueConverter.toBytes(patternText(pt), oj);
                else
                    return ProtocolConstants.EMPTY_BYTES;
            case 36: // IN
                Object[] all = (Object[]) o;
                Object[] results;
                // The subquery form is exactly [NOT flag, SubqueryResult], as built by newIn.
                // Otherwise the list values follow the NOT flag in slot 0, and ArrayUtil.grow is
                // given an offset of 1 and a count of length - 1.
                if (all.length == 2 && all[1] instanceof SubqueryResult) {
                    SubqueryResult s = (SubqueryResult) all[1];
                    results = s.getAllValues(tc, oj);
                } else {
                    results = ArrayUtil.grow(all, 1,
                            all.length - 1,
                            all.length - 1);
                    Evaluator.convertInto(results, results, tc, oj);
                }
                return results;
            // The arguments skip slot 0 and take all.length - 2 slots, which in the four-slot
            // BETWEEN layout are min and max. convertInto is given the same array as source and
            // target.
            case 37: // BETWEEN
                all = (Object[]) o;
                results = ArrayUtil.grow(all, 1,
                        all.length - 2,
                        all.length - 2);
                Evaluator.convertInto(results, results, tc, oj);
                return results;
            default:
                return Evaluator.convertValue(o, tc, oj);
        }
    }

    /**
     * Computes the predicate's truth value. The special codes dispatch to their helpers, and every
     * other code is treated as a comparison or operator applied to left and right.
     */
    public Object evaluate(int tc, String oj) throws SQLException {
        switch (operator) {
            case 34: // LIKE
                return evalLike(left, (Object[]) right, tc, oj);
            case 35: // I_LIKE
                return evalILike(left, (Object[]) right, tc, oj);
            case 36: // IN
                return evalIn(left, (Object[]) right, tc, oj);
            case 37: // BETWEEN
                return evalBetween(left, (Object[]) right, tc, oj);
            case 39: // EXISTS
                // For EXISTS, any non-null left operand serves as the NOT marker and inverts the
                // subquery's result.
                Boolean b = ((SubqueryResult) right).getBooleanValue();
                if (left != null)
                    b = b ? Boolean.FALSE : Boolean.TRUE;
                return b ? Boolean.TRUE : Boolean.FALSE;
            case 136: // quantified subquery comparison
            case 137:
                // this.operator is the quantifier code (136 or 137) after the constructor swap,
                // and the comparison code stays in the subquery. Only left is converted here.
                SubqueryResult subquery = (SubqueryResult) right;
                return subquery.containsValue(operator,
                                              Evaluator.convertValue(left, tc, oj),
                                              tc, oj);
            default:
                Object l;
                Object r;
                // Row comparison: the operands are compared pair by pair and every pair must
                // return Boolean TRUE. A null or non-Boolean result gives FALSE. For example,
                // (1,2) against (1,3) stops at the second pair. Arrays of different lengths fall
                // through to the scalar path below.
                if (left instanceof Object[] && right instanceof Object[]) {
                    Object[] oleft = (Object[]) left;
                    Object[] oright = (Object[]) right;
                    if (oleft.length == oright.length) {
                        for (int i = 0; i < oleft.length; i++) {
                            l = Evaluator.applyOperator(operator,
                                    Evaluator.convertValue(oleft[i], tc, oj),
                                    Evaluator.convertValue(oright[i], tc, oj),
                                    tc, oj);
                            if (!(l instanceof Boolean) || !((Boolean) l).booleanValue()) {
                                return Boolean.FALSE;
                            }
                        }
                        return Boolean.TRUE;
                    }
                }
                // HashUtil.sqlTypeOf gives the type codes that decide whether right must be
                // converted to the left's type before the operator is applied.
                l = Evaluator.convertValue(left, tc, oj);
                r = Evaluator.convertValue(right, tc, oj);
                int c1 = HashUtil.sqlTypeOf(l);
                int c2 = HashUtil.sqlTypeOf(r);
                // The operator is applied directly when the types already match, when either type
                // code is 0, or when convertValue returned an object other than the stored right
                // operand. Only a stored right operand that convertValue returned as is, with a
                // mismatched type, goes on to the switch below.
                if (c1 == c2 || r != this.right ||
                    c1 == 0 ||
                    c2 == 0) {
                    return Evaluator.applyTypedOperator(operator, c1, l, c2, r, tc,
                            oj);
                }
                // For codes 26, 28 through 31 and 33, right is converted to the left's type and
                // written back into this.right, so the next call finds matching types. The case
                // then falls through into default to apply the operator. Any other code applies it
                // to the mismatched types as they are.
                switch (operator) { // type not match
                    case 26:
                    case 28:
                    case 29:
                    case 30:
                    case 31:
                    case 33:
                        r = Evaluator.convert(c1, this.right, tc, oj);
                        c2 = HashUtil.sqlTypeOf(r);
                        this.right = r;
                    default:
                        return Evaluator.applyTypedOperator(operator, c1, l, c2, r, tc,
                                oj);
                }
        }
    }

    /**
     * Passes the resolved result type, both operands as a two-slot array, the given id and this
     * predicate to Evaluator.getTotalLength, and returns its result.
     */
    public int compare(int objectId) throws SQLException {
        return Evaluator.getTotalLength(resolveType(),
                new Object[] {left, right},
                objectId,
                this);
    }

    /**
     * toString writes operands in literal form (trans2value false), while hashCode and the public
     * appendTo use value form. The two texts can therefore differ for the same predicate.
     */
    public String toString() {
        return appendTo(new StringBuffer(), false).toString();
    }

    /**
     * Two predicates whose value-form text matches get the same hash, whatever their operand
     * objects are.
     */
    public int hashCode() {
        return appendTo(new StringBuffer()).toString().hashCode();
    }

    public StringBuffer appendTo(StringBuffer sb) {
        return appendTo(sb, true);
    }

    /**
     * trans2value picks Evaluator.appendValue; otherwise the operand goes through appendLiteral
     * with its flag set to true.
     */
    private static final StringBuffer appendOperand(StringBuffer sb, Object obj,
            boolean trans2value) {
        return trans2value ? Evaluator.appendValue(sb, obj) :
                Evaluator.appendLiteral(sb, obj, true);
    }

    /**
     * Builds SQL text from the operator. The special predicates have fixed layouts, and other
     * codes are written infix, with each operand put in parentheses when it binds looser than the
     * operator.
     */
    private StringBuffer appendTo(StringBuffer sb, boolean trans2value) {
        switch (operator) {
            case 34: // LIKE
            case 35: // I_LIKE
            case 36: // IN
            case 37: // BETWEEN
                return appendPredicate(sb, operator, left, (Object[]) right,
                                       trans2value);
            // Writes the left operand, then the comparison symbol stored in the subquery, then the
            // quantifier's symbol and the subquery in parentheses. The left operand is
            // parenthesized by the comparison's precedence.
            case 136:
            case 137:
                int op = ((SubqueryResult) right).operator;
                appendOperand(sb, Evaluator.operatorPrecedence(op), left,
                              trans2value);
                sb.append(Evaluator.operatorSymbol(op));
                sb.append(Evaluator.operatorSymbol(operator));
                sb.append('(');
                appendOperand(sb, right, trans2value);
                return sb.append(')');
            // A non-null left operand marks NOT EXISTS, matching how evaluate reads it.
            case 39: // EXISTS
                if (left != null) {
                    sb.append(" NOT ");
                }
                sb.append("EXISTS(");
                appendOperand(sb, right, trans2value);
                return sb.append(')');
            // Both operands are compared against this operator's precedence, so a looser nested
            // Precedable gets parentheses on either side.
            default:
                int prc = Evaluator.operatorPrecedence(operator);
                appendOperand(sb, prc, left, trans2value);
                // Codes 59 and 60 are the only ones written with a space on each side of their
                // symbol.
                switch (operator) {
                    case 59:
                    case 60:
                        sb.append(' ');
                }
                sb.append(Evaluator.operatorSymbol(operator));
                switch (operator) {
                    case 59:
                    case 60:
                        sb.append(' ');
                }
                return appendOperand(sb, prc, right, trans2value);
        }
    }

    /**
     * Parentheses are added only when the operand is Precedable and its precedence is strictly
     * lower than priority. For example, priority 5 with an operand at 3 gives "(...)", and equal
     * precedence gives none.
     */
    protected static final StringBuffer appendOperand(StringBuffer sb,
            int priority, Object obj, boolean trans2value) {
        if (obj instanceof Precedable &&
            priority > ((Precedable) obj).getPrecedence()) {
            sb.append('(');
            appendOperand(sb, obj, trans2value);
            return sb.append(')');
        } else {
            return appendOperand(sb, obj, trans2value);
        }
    }

    /**
     * Writes the LIKE, I_LIKE, IN and BETWEEN forms from the packed right array. A non-null slot 0
     * (for LIKE, slot 2) adds NOT.
     */
    private static final StringBuffer appendPredicate(StringBuffer sb,
            int predicate, Object v, Object[] to, boolean trans2value) {
        // For LIKE, slot 0 holds the segment array built by buildPattern, so the pattern is
        // written from that slot and not from the raw pattern kept in slot 5. An escape character
        // is added in braces.
        if (predicate == 34 ||
            predicate == 35) {
            appendOperand(sb, v, trans2value);
            if (to[2] != null) {
                sb.append(" NOT");
            }
            sb.append(' ');
            if (predicate == 35) {
                sb.append('I');
            }
            sb.append("LIKE ");
            appendOperand(sb, to[0], trans2value);
            if (to[3] != null) {
                sb.append(" {ESCAPE '" + to[3] + "'}");
            }
        } else if (predicate == 36) {
            // The values are written from slot 1 onward, count length - 1. In the subquery form
            // that is the single SubqueryResult.
            appendOperand(sb, v, trans2value);
            if (to[0] != null) {
                sb.append(" NOT");
            }
            sb.append(" IN ");
            sb.append('(');
            if (trans2value) {
                Evaluator.appendValues(sb, to, 1, to.length - 1);
            } else {
                Evaluator.appendLiterals(sb, to, 1, to.length - 1);
            }
            sb.append(')');
        } else {
            // The symmetric flag is tested by identity with Boolean.TRUE. When it is set, the form
            // is written as " [NOT] BETWEEN(v,min,max)" instead of infix.
            if (to[3] == Boolean.TRUE) {
                if (to[0] != null) {
                    sb.append(" NOT");
                }
                sb.append(" BETWEEN");
                sb.append('(');
                appendOperand(sb, v, trans2value);
                sb.append(',');
                appendOperand(sb, to[1], trans2value);
                sb.append(',');
                appendOperand(sb, to[2], trans2value);
                sb.append(')');
            } else {
                appendOperand(sb, v, trans2value);
                if (to[0] != null) {
                    sb.append(" NOT");
                }
                sb.append(" BETWEEN ");
                appendOperand(sb, to[1], trans2value);
                sb.append(" AND ");
                appendOperand(sb, to[2], trans2value);
            }
        }
        return sb;
    }

    /**
     * The precedence comes only from the operator code, so it is the same whatever the operands
     * are.
     */
    public int getPrecedence() {
        return Evaluator.operatorPrecedence(operator);
    }

    /**
     * Codes that toSqlType maps to a fixed type use that type. When toSqlType returns the same
     * value the operator field starts with, the type is the common type of both operands.
     */
    public final int resolveType() {
        int t = Evaluator.toSqlType(operator);
        if (t == -80298029) {
            t = Evaluator.commonType(HashUtil.sqlTypeOf(
                    left),
                    HashUtil.sqlTypeOf(
                    right));
        }
        return t;
    }

    /**
     * The predicates listed always count as boolean. Any other code counts only when an operand
     * still has something unresolved, as reported by Evaluator.hasUnresolved.
     */
    public boolean isBooleanOperator() {
        switch (operator) {
            case 34: // LIKE
            case 35: // I_LIKE
            case 37: // BETWEEN
            case 36: // IN
            case 39: // EXISTS
            case 136:
            case 137:
                return true;
            default:
                return Evaluator.hasUnresolved(left) ||
                        Evaluator.hasUnresolved(right);
        }
    }

    /**
     * The write order must match readObject: operator as an int, then left, then right.
     */
    private void writeObject(ObjectOutputStream output) throws IOException {
        output.writeInt(operator);
        output.writeObject(left);
        output.writeObject(right);
    }

    private void readObject(ObjectInputStream input) throws IOException,
            ClassNotFoundException {
        operator = input.readInt();
        left = input.readObject();
        right = input.readObject();
    }

    /**
     * Swaps the operands and mirrors the code: 28 with 29, 30 with 31, and 26 becomes 33. Codes 32
     * and 33 keep their code while their operands swap. Any other code returns before the swap, so
     * the predicate stays unchanged. For example, (a 28 b) becomes (b 29 a).
     */
    public void commute() {
        switch (operator) {
            case 26:
                operator = 33;
                break;
            case 28:
                operator = 29;
                break;
            case 29:
                operator = 28;
                break;
            case 30:
                operator = 31;
                break;
            case 31:
                operator = 30;
                break;
            case 32:
            case 33:
                break;
            default:
                return;

        }
        Object obj = left;
        left = right;
        right = obj;
    }

    /**
     * Builds a LIKE or I_LIKE predicate. When both sides are FunctionCalls of type 68, or both of
     * type 69, their first arguments are used instead and the operator becomes I_LIKE (35).
     */
    private static final Predicate makeLike(int op, Object left, Object right,
                                            Character escape, Boolean not) {
        Object[] oPattern;
        // A right-hand FunctionCall is evaluated once here with (0, null) to try to get a constant
        // pattern. If that throws SQLException, right keeps the value it had before the try.
        if (right instanceof FunctionCall) {
            FunctionCall fr = (FunctionCall) right;
            boolean tryConvert = true;
            if (left instanceof FunctionCall) {
                FunctionCall fl = (FunctionCall) left;
                if ((fl.getFunctionType() == 68 &&
                     fr.getFunctionType() == 68) ||
                    ((fl.getFunctionType() == 69) &&
                     (fr.getFunctionType() == 69))) {
                    left = fl.getArgument(0);
                    right = fr.getArgument(0);
                    op = 35;
                }
            }
            if (tryConvert) {
                try {
                    right = fr.evaluate(0, null);
                } catch (SQLException e) {
                }
            }
        }
        // A String pattern is parsed now into 5 slots. Any other pattern gets 7 slots: the raw
        // pattern is kept in slot 5 and parsed at evaluation.
        if (right instanceof String)
            oPattern = new Object[5];
        else
            oPattern = new Object[7];
        oPattern[2] = not;
        oPattern[3] = escape;
        // Only plain LIKE (34) is folded, and only when the literal prefix covers every segment,
        // that is, when there is no wildcard. For example, "abc" becomes Predicate(26, left,
        // "abc"), and with NOT it becomes code 32. With escape '!', "a!%" becomes a comparison
        // with "a%".
        if (oPattern.length == 5) {
            buildPattern(oPattern, (String) right);
            if (op == 34 &&
                ((Number) oPattern[4]).intValue() ==
                ((char[][]) oPattern[0]).length) {
                return new Predicate(not == null ?
                                     26 :
                                     32,
                                     left, patternText(oPattern));
            }
        } else {
            oPattern[5] = right;
        }
        return new Predicate(op, left, oPattern);
    }

    /**
     * Builds a LIKE predicate through makeLike; the result may be a folded comparison, as traced
     * there.
     */
    public static final Predicate newLike(Object value, Object pattern,
                                          Character escape, Boolean bool) {
        return makeLike(34, value, pattern, escape, bool);
    }

    /**
     * Builds an I_LIKE predicate. makeLike's folding is limited to code 34, so this one is never
     * folded.
     */
    public static final Predicate newILike(Object left, Object right,
                                           Character escape, Boolean not) {
        return makeLike(35, left, right, escape, not);
    }

    public static final Object newBetween(Object v, Boolean not, Object min,
                                          Object max, Boolean symmetric) {
        // When neither NOT nor symmetric is given, both bounds are already known and code 30
        // holds for (min, max), the BETWEEN is folded. It becomes comparison 26 with min when 26
        // also holds for the bounds, and constant FALSE otherwise. A failing comparison keeps the
        // general form.
        if (not == null && (symmetric == null || !symmetric.booleanValue()) &&
            !Evaluator.hasUnresolved(min) && !Evaluator.hasUnresolved(max)) {
            try {
                Object b = Evaluator.applyOperator(30,
                        min, max, 0, null);
                if (b instanceof Boolean && ((Boolean) b).booleanValue()) {
                    if (((Boolean) Evaluator.applyOperator(
                            26,
                            min, max, 0, null)).booleanValue()) {
                        return new Predicate(26,
                                             v, min);
                    }
                    return Boolean.FALSE;
                }
            } catch (SQLException e) {
            }
        }
        // Reached when folding does not apply or a bound comparison throws; the four slots follow
        // the BETWEEN layout.
        Object[] obj = new Object[4];
        obj[0] = not;
        obj[1] = min;
        obj[2] = max;
        obj[3] = symmetric;
        return new Predicate(37, v, obj);
    }

    /**
     * There are three shapes. A list becomes [not, values...], for example values {1,2} give
     * [null,1,2]. A subquery becomes [not, subquery]. Any other value becomes a plain comparison,
     * 26 or 32 depending on NOT.
     */
    public static final Predicate newIn(Object value, Boolean not,
                                        Object results) {
        if (results instanceof Object[]) { // value in results
            Object[] l = (Object[]) results;
            Object[] obj = new Object[l.length + 1];
            obj[0] = not;
            System.arraycopy(l, 0, obj, 1, l.length);
            return new Predicate(36, value, obj);
        } else if (results instanceof SubqueryResult) {
            // evalIn casts the left operand to Object[] for compareAll, so a single value is
            // wrapped in a one-element array here.
            if (!(value instanceof Object[])) {
                value = new Object[] {value};
            }
            return new Predicate(36,
                                 value,
                                 new Object[] {not, results});
        } else { // value equals results
            return new Predicate(not == null ? 26 :
                                               32, value,
                                 results);
        }
    }

    /**
     * Parses pattern into segments in obj[0] and obj[1] and sets the literal prefix length in
     * obj[4], reading the escape from obj[3]. A null pattern is treated as an empty one and gives
     * empty arrays.
     */
    private static final void buildPattern(Object[] obj,
                                           String pattern) {
        Character escape = (Character) obj[3];
        boolean appendEscape = escape != null;
        int count = pattern == null ? 0 : pattern.length();
        char[][] sections = new char[count][];
        int[] sectionTypes = new int[count];
        boolean containWildCard = false;
        int indexableLength = 0;
        int cc = 0;
        // Each pattern char normally becomes one segment. Escapes, merged '%' runs and bracket
        // sets use fewer segments than chars, which is why the arrays are trimmed afterwards.
        for (int lastToken = 0, i = 0; i < count; i++) {
            sections[cc] = new char[] {pattern.charAt(i)};
            if (appendEscape && sections[cc][0] == escape.charValue() &&
                i < count - 1) {
                sectionTypes[cc] = SEG_LITERAL;
                sections[cc][0] = pattern.charAt(++i);
            } else if (sections[cc][0] == '_') { // any single char
                // A '_' after '%' is stored before it instead, so "%_" becomes "_%". lastToken
                // then stays SEG_ANY_SEQ, so "%__" becomes "__%".
                if (lastToken == SEG_ANY_SEQ) {
                    sectionTypes[cc - 1] = SEG_ANY_CHAR;
                    sectionTypes[cc] = SEG_ANY_SEQ;
                    sections[cc - 1][0] = '_';
                    sections[cc][0] = '%';
                } else {
                    sectionTypes[cc] = SEG_ANY_CHAR;
                    containWildCard = true;
                }
            } else if (sections[cc][0] == '%') { // any char sequence
                // Consecutive '%' are merged. continue skips cc++, so no segment is added and
                // lastToken stays SEG_ANY_SEQ.
                if (lastToken == SEG_ANY_SEQ) {
                    continue;
                } else {
                    sectionTypes[cc] = SEG_ANY_SEQ;
                    containWildCard = true;
                }
            } else if (sections[cc][0] == '[' && i + 2 < count) {
                // The set needs a closing ']' with something inside, and the inside must not be a
                // lone '^'. Exactly three inner chars with '-' in the middle form a range. For
                // example, "[^a-c]" gives SEG_NOT_RANGE {a,c} and "[bf]" gives SEG_SET {b,f}. An
                // unclosed or too short '[' stays a literal segment of type 0.
                int j = i + 1;
                for (; j < count && pattern.charAt(j) != ']'; j++) { }
                if (j > i + 1 && j < count && (j > i + 2 || pattern.charAt(i + 1) != '^')) {
                    int k = i + 1;
                    if (pattern.charAt(k) == '^') {
                        sectionTypes[cc] = SEG_NOT_SET;
                        k++;
                    } else {
                        sectionTypes[cc] = SEG_SET;
                    }
                    if (j - k == 3 && pattern.charAt(k + 1) == '-') {
                        sectionTypes[cc] = sectionTypes[cc] ==
                                SEG_NOT_SET ? SEG_NOT_RANGE : SEG_RANGE;
                        sections[cc] = new char[] {pattern.charAt(k),
                                                 pattern.charAt(k + 2)};
                    } else {
                        sections[cc] = pattern.substring(k, j).toCharArray();
                    }
                    i = j;
                    containWildCard = true;
                }
            }
            // This counts the segments before the first _, % or bracket set. For example, "ab%c" gives 2, and
            // "abc" gives 3, the full segment count.
            if (!containWildCard) {
                indexableLength++;
            }
            lastToken = sectionTypes[cc++];
        }
        // A pattern that starts with _, % or a bracket set has no usable prefix, and -1 makes evaluate return
        // empty bytes. An empty pattern keeps 0.
        if (indexableLength == 0 && containWildCard)
            indexableLength = -1;
        // The arrays are trimmed when escapes, brackets or merged '%' used fewer segments than
        // chars. For example, "a!%b" with escape '!' has 4 chars and 3 segments.
        if (cc == sections.length) {
            obj[0] = sections;
            obj[1] = sectionTypes;
        } else { // trim to the used segments
            char[][] ss = new char[cc][];
            int[] os = new int[cc];
            System.arraycopy(sections, 0, ss, 0, cc);
            System.arraycopy(sectionTypes, 0, os, 0, cc);
            obj[0] = ss;
            obj[1] = os;
        }
        obj[4] = ValueConverter.box(indexableLength);
    }

    /**
     * Returns TRUE or FALSE, or null when the converted value is neither a char[] nor null. A
     * 7-slot pattern is converted and cached here the same way as in the static evaluate.
     */
    public static final Boolean evalLike(Object value, Object[] paramArray,
            int tc, String oj) throws SQLException {
        Object v = Evaluator.convert(-1, value, tc, oj);
        char[][] sections = null;
        int[] sectionTypes = null;
        if (paramArray.length == 7) { // unconverted pattern
            Object obj = Evaluator.convertValue(paramArray[5], tc, oj);
            if (obj != paramArray[6]) {
                paramArray[6] = obj;
                obj = Evaluator.convert(12, obj, tc, oj);
                if (obj instanceof String || obj == null) {
                    buildPattern(paramArray, (String) obj);
                } else
                    throw SQLState.SQLException(
                            appendPredicate(new StringBuffer(),
                                            34,
                                            value,
                                            paramArray, false) +
                            " has an unkown pattern parameters " + obj,
                            139299);
            }
        }
        // Slot 0 is still null when a 7-slot pattern has never been parsed, for example when its
        // value converts to null on the first call and so matches the empty cache in slot 6. In
        // that case only a null value matches.
        if ((sections = (char[][]) paramArray[0]) == null)
            return v == null ? Boolean.TRUE : Boolean.FALSE;
        sectionTypes = (int[]) paramArray[1];
        Boolean b;
        // A null value is matched as zero-length data. The NOT flag in slot 2 inverts the result
        // afterwards.
        if (v instanceof char[] || v == null) {
            char[] data = (char[]) v;
            b = matchSegments(sections, sectionTypes,
                              0, data, 0, data == null ? 0 : data.length) ?
                    Boolean.TRUE : Boolean.FALSE;
        } else {
            return null;
        }
        return paramArray[2] == null ? b : !b.booleanValue() ? Boolean.TRUE :
                Boolean.FALSE;
    }

    /**
     * Returns the first char of each of the first obj[4] segments, that is, the literal prefix.
     * For example, "ab%c" gives "ab". Callers check first that the length is not -1.
     */
    private static String patternText(Object[] paramArray) {
        int tc = ((Number) paramArray[4]).intValue();
        char[][] sections = (char[][]) paramArray[0];
        char[] chars = new char[tc]; // array used for indexer
        for (int i = 0; i < chars.length; i++) {
            chars[i] = sections[i][0];
        }
        return ValueConverter.fromChars(chars);
    }

    /**
     * Matches segments from left to right and backtracks only at '%'. There it tries each later
     * data position whose char could start the rest of the pattern, skipping positions where the
     * next segment is a literal that differs. It succeeds only when all the data is used. For
     * example, "a%c" against "abc" matches 'a', skips 'b', and then recurses at 'c' and ends
     * exactly at the end of the data.
     */
    private static final boolean matchSegments(char[][] pattern,
            int[] patternTypes,
            int patternIndex, char[] data, int fromIndex, int toIndex) {
        int dataIndex = fromIndex;
        for (int patternDesc;
             patternIndex < pattern.length; patternIndex++) {
            patternDesc = patternTypes[patternIndex];
            switch (patternDesc) {
                case SEG_LITERAL: // =
                    if (dataIndex >= toIndex)
                        return false;
                    if (pattern[patternIndex][0] != data[dataIndex])
                        return false;
                    dataIndex++;
                    break;
                case SEG_ANY_CHAR: // _
                    if (dataIndex++ >= toIndex)
                        return false;
                    break;
                // A trailing '%' matches whatever data is left, including none.
                case SEG_ANY_SEQ: // %
                    patternIndex++;
                    if (patternIndex >= pattern.length)
                        return true;
                    for (; dataIndex < toIndex; dataIndex++) {
                        if (patternTypes[patternIndex] != SEG_LITERAL ||
                            pattern[patternIndex][0] == data[dataIndex]) {
                            if (matchSegments(pattern, patternTypes,
                                              patternIndex, data,
                                              dataIndex, toIndex)) {
                                return true;
                            }
                        }
                    }
                    return false;
                case SEG_RANGE: // [a-b]
                    if (dataIndex >= toIndex)
                        return false;
                    if (pattern[patternIndex][0] <= data[dataIndex] &&
                        pattern[patternIndex][1] >= data[dataIndex]) {
                        dataIndex++;
                    } else
                        return false;
                    break;
                case SEG_SET: // [bf]
                    if (dataIndex >= toIndex)
                        return false;
                    int k = 0;
                    for (; k < pattern[patternIndex].length &&
                         pattern[patternIndex][k] != data[dataIndex]; k++) {
                    }
                    if (k == pattern[patternIndex].length)
                        return false;
                    dataIndex++;
                    break;
                case SEG_NOT_RANGE: // [^a-b]
                    if (dataIndex >= toIndex)
                        return false;
                    if (pattern[patternIndex][0] <= data[dataIndex] &&
                        pattern[patternIndex][1] >= data[dataIndex]) {
                        return false;
                    }
                    dataIndex++;
                    break;
                case SEG_NOT_SET: // [^bf]
                    if (dataIndex >= toIndex)
                        return false;
                    k = 0;
                    char ch = data[dataIndex];
                    for (k = 0; k < pattern[patternIndex].length; k++) {
                        if ((pattern[patternIndex][k] == ch)) {
                            return false;
                        }
                    }
                    dataIndex++;
                    break;
                default:
            }
        }
        // Every segment has been matched; leftover data means the match fails.
        return dataIndex == toIndex;
    }

    /**
     * Works the same way as evalLike, but uses the case-insensitive matcher and the I_LIKE text in
     * its error message.
     */
    public static final Boolean evalILike(Object value, Object[] oPattern, int tc,
                                          String oj) throws SQLException {
        Object v = Evaluator.convert(-1, value, tc, oj);
        char[][] sections = null;
        int[] sectionTypes = null;
        if (oPattern.length == 7) { // unconverted pattern
            Object obj = Evaluator.convertValue(oPattern[5], tc, oj);
            if (obj != oPattern[6]) {
                oPattern[6] = obj;
                obj = Evaluator.convert(12, obj, tc, oj);
                if (obj instanceof String || obj == null) {
                    buildPattern(oPattern, (String) obj);
                } else
                    throw SQLState.SQLException(
                            appendPredicate(new StringBuffer(),
                                            35,
                                            value,
                                            oPattern, false) +
                            " has an unkown pattern parameters " + obj,
                            139299);
            }
        }
        if ((sections = (char[][]) oPattern[0]) == null)
            return v == null ? Boolean.TRUE : Boolean.FALSE;
        sectionTypes = (int[]) oPattern[1];
        Boolean b;
        if (v instanceof char[] || v == null) {
            char[] data = (char[]) v;
            b = matchSegmentsIgnoreCase(sections, sectionTypes,
                                        0,
                                        data,
                                        0,
                                        data == null ? 0 : data.length) ?
                    Boolean.TRUE : Boolean.FALSE;
        } else {
            return null;
        }
        return oPattern[2] == null ? b :
                !b.booleanValue() ? Boolean.TRUE : Boolean.FALSE;
    }

    /**
     * Same walk as matchSegments, but every pattern char and data char, including range bounds, is
     * compared after Character.toLowerCase.
     */
    private static final boolean matchSegmentsIgnoreCase(char[][] pattern,
            int[] patternTypes, int patternIndex, char[] datas, int dataIndex,
            int dataLength) {
        for (; patternIndex < pattern.length; patternIndex++) {
            switch (patternTypes[patternIndex]) {
                case SEG_LITERAL: // =
                    if (dataIndex >= dataLength)
                        return false;
                    if (Character.toLowerCase(pattern[patternIndex][0]) !=
                        Character.toLowerCase(datas[dataIndex]))
                        return false;
                    dataIndex++;
                    break;
                case SEG_ANY_CHAR: // _
                    if (dataIndex++ >= dataLength)
                        return false;
                    break;
                // ch is lowered once for the next segment and used only when that segment is a
                // literal, to pre-filter the recursive tries.
                case SEG_ANY_SEQ: // %
                    patternIndex++;
                    if (patternIndex >= pattern.length)
                        return true;
                    char ch = Character.toLowerCase(pattern[patternIndex][0]);
                    while (dataIndex < dataLength) {
                        if (patternTypes[patternIndex] != SEG_LITERAL ||
                            ch == Character.toLowerCase(datas[dataIndex])) {
                            if (matchSegmentsIgnoreCase(pattern, patternTypes,
                                    patternIndex, datas, dataIndex, dataLength)) {
                                return true;
                            }
                        }
                        dataIndex++;
                    }
                    return false;
                case SEG_RANGE: // [a-b]
                    if (dataIndex >= dataLength)
                        return false;
                    if (Character.toLowerCase(pattern[patternIndex][0]) <=
                        Character.toLowerCase(datas[dataIndex]) &&
                        Character.toLowerCase(pattern[patternIndex][1]) >=
                        Character.toLowerCase(datas[dataIndex])) {
                        dataIndex++;
                    } else {
                        return false;
                    }
                    break;
                case SEG_SET: // [bf]
                    if (dataIndex >= dataLength)
                        return false;
                    int k = 0;
                    ch = Character.toLowerCase(datas[dataIndex]);
                    for (k = 0; k < pattern[patternIndex].length; k++) {
                        if ((Character.toLowerCase(pattern[patternIndex][k]) ==
                             ch)) {
                            break;
                        }
                    }
                    if (k == pattern[patternIndex].length)
                        return false;
                    dataIndex++;
                    break;
                case SEG_NOT_RANGE: // [^a-b]
                    if (dataIndex >= dataLength)
                        return false;
                    if (Character.toLowerCase(pattern[patternIndex][0]) <=
                        Character.toLowerCase(datas[dataIndex]) &&
                        Character.toLowerCase(pattern[patternIndex][1]) >=
                        Character.toLowerCase(datas[dataIndex])) {
                        return false;
                    }
                    dataIndex++;
                    break;
                case SEG_NOT_SET: // [^bf]
                    if (dataIndex >= dataLength)
                        return false;
                    k = 0;
                    ch = Character.toLowerCase(datas[dataIndex]);
                    for (k = 0; k < pattern[patternIndex].length; k++) {
                        if (Character.toLowerCase(pattern[patternIndex][k]) ==
                            ch) {
                            return false;
                        }
                    }
                    dataIndex++;
                    break;
                default:
            }
        }
        return dataIndex == dataLength;
    }

    /**
     * Returns TRUE, FALSE or null (unknown). An unresolved value gives null right away.
     */
    private static final Boolean evalIn(Object value, Object[] paramArray,
                                        int tc, String oj) throws
            SQLException {
        Boolean result = null;
        boolean sawNull = false;
        value = Evaluator.convertValue(value, tc, oj);
        if (Evaluator.hasUnresolved(value))
            return null;
        // Code 26 for IN and 32 for NOT IN, chosen by the flag in slot 0.
        int pro = paramArray[0] == null ? 26 :
                  32;
        if (paramArray.length == 2 && paramArray[1] instanceof SubqueryResult) {
            SubqueryResult s = (SubqueryResult) paramArray[1];
            return s.compareAll(pro,
                                (Object[]) value,
                                tc, oj);
        } else {
            // For example, 2 IN (1, NULL, 3) gives FALSE, null, FALSE and returns null, while 1 IN
            // (...) returns TRUE at the first element. An empty list skips the loop and returns
            // null.
            for (int i = 1; i < paramArray.length; i++) {
                result = (Boolean) Evaluator.applyOperator(pro, value,
                        Evaluator.convertValue(paramArray[i], tc,
                        oj), tc, oj);
                // != binds tighter than ^. The loop stops on a TRUE result for IN (flag null, code
                // 26) and on a FALSE result for NOT IN (code 32). Past the loop, a null comparison
                // (a NULL listed) makes the result null, else the last result is returned.
                if (result == null)
                    sawNull = true;
                else if (result.booleanValue() ^ paramArray[0] != null)
                    return result;
            }
        }
        return sawNull ? null : result;
    }

    /**
     * Checks the lower bound first and returns early when it already decides the result.
     */
    private static final Boolean evalBetween(Object value,
            Object[] paramArray, int tc,
            String oj) throws SQLException {
        Boolean min;
        Boolean max;
        value = Evaluator.convertValue(value, tc, oj);
        if (Evaluator.hasUnresolved(value))
            return null;
        // Without NOT, codes 30 and 31 test the value against min and max; with NOT, codes 29 and
        // 28 are used instead.
        int minEvaluator = paramArray[0] == null ? 30 :
                           29;
        int maxEvaluator = paramArray[0] == null ? 31 :
                           28;
        min = (Boolean) Evaluator.applyOperator(minEvaluator, value,
                Evaluator.convertValue(paramArray[1],
                                       tc,
                                       oj), tc,
                oj);
        // == binds tighter than ^. Without NOT, a FALSE lower-bound result is returned at once;
        // with NOT, a TRUE one is. In every other case, the upper-bound comparison gives the
        // result.
        if (min.booleanValue() ^ paramArray[0] == null) // result already decided
            return min;
        else
            return (Boolean) Evaluator.applyOperator(maxEvaluator, value,
                    Evaluator.convertValue(paramArray[2], tc, oj), tc, oj);
    }
}
