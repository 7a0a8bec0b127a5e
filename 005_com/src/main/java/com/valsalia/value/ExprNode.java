/*
 * Represents a binary SQL expression as an opcode with a left and a right operand, evaluates it
 * against the current row, and renders it back as SQL text. The static factories createLike,
 * createBetween and createIn build predicate nodes whose right operand is an argument array, and
 * fold some inputs into a plain comparison node or a constant. getValue dispatches on the opcode:
 * LIKE nodes run a compiled pattern through a recursive matcher, IN and BETWEEN nodes compare
 * through ExpressionOps, subquery nodes defer to SubqueryCache, and other codes convert both sides
 * and apply the operator. appendSql produces the text used by both toString and hashCode, and
 * appendOperand adds parentheses by operator priority. A LIKE node whose pattern is an expression
 * keeps its compiled pattern in its argument array and recompiles it whenever the pattern's value
 * changes.
 */
package com.valsalia.value;

import com.dorlafen.global.ArrayUtil;
import com.dorlafen.global.SqlConstants;
import com.dorlafen.global.SqlErrors;
import com.dorlafen.global.SqlTypes;
import com.dorlafen.global.ValueConverter;
import com.dorlafen.resultset.TableSource;
import com.dorlafen.sql.DbValue;
import com.dorlafen.sql.SqlValues;
import com.valsalia.sql.SubqueryCache;
import com.valsalia.xml.xpath.LocationStep;
import com.valsalia.xml.xpath.XPathUtils;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.sql.SQLException;
import java.util.Date;

/**
 * SQL expression node: an operator code with a left and a right operand.
 */
public class ExprNode implements TableSource, ColumnInfo, Serializable {

    /**
     * The default equals the sentinel -80298029 that count and kindOf return when no type can be
     * found.
     */
    public int opCode = -80298029;
    public Object left = null;
    /**
     * The operands are public and getValue may overwrite them with converted values. For LIKE, IN
     * and BETWEEN codes right is an argument array, for 1083 and 1084 a SubqueryCache, and for
     * 1201 an array of index expressions.
     */
    public Object right = null;

    // meta codes of a compiled LIKE pattern
    private static final int LIKE_NORMAL = 0;
    private static final int LIKE_ANY = 1;
    private static final int LIKE_STAR = 2;
    /**
     * Both range codes keep the two bounds of a class such as "[a-z]" in a two-char array;
     * LIKE_RESERVE and LIKE_NOT keep every listed char of a class such as "[abc]".
     */
    private static final int LIKE_RANGE = 3;
    private static final int LIKE_NOT_RANGE = 4;
    private static final int LIKE_RESERVE = 5;
    private static final int LIKE_NOT = 6;

    /**
     * When right is a SubqueryCache whose opType is 1083 or 1084, the codes are swapped: the node
     * takes the cache's code and the cache keeps the comparison code passed here. Example: new
     * ExprNode(1031, x, cache with opType 1084) yields a 1084 node whose cache has opType 1031, so
     * getValue goes to matchAny and appendSql prints the comparison before the quantifier.
     */
    public ExprNode(int opCode, Object left, Object right) {
        this.opCode = opCode;
        this.left = left;
        this.right = right;
        if (right instanceof SubqueryCache) {
            SubqueryCache sub = (SubqueryCache) right;
            if (sub.opType == 1083 || sub.opType == 1084) {
                this.opCode = sub.opType;
                // Uses the parameter, not the field, because the field already holds the cache's
                // code at this point.
                sub.opType = opCode;
            }
        }
    }

    /**
     * Both operands go through ValueConverter.deepCopy, then through the constructor. After a swap
     * the cache's opType is a comparison code rather than 1083 or 1084, so cloning a swapped node
     * does not swap a second time.
     */
    public Object clone() {
        return new ExprNode(opCode, ValueConverter.deepCopy(left), ValueConverter.deepCopy(right));
    }

    /**
     * Only the other side is unwrapped from ColumnRef2, through any depth of nesting. After that,
     * the nodes must share an opcode, and each pair of operands must match under
     * ValueConverter.valuesEqual with the flag false.
     */
    public boolean equals(Object other) {
        while (other instanceof ColumnRef2) {
            other = ((ColumnRef2) other).getValue();
        }
        if (!(other instanceof ExprNode && opCode == ((ExprNode) other).opCode)) {
            return false;
        }
        ExprNode node = (ExprNode) other;
        return ValueConverter.valuesEqual(left, node.left, false)
                && ValueConverter.valuesEqual(right, node.right, false);
    }

    /**
     * Evaluates an opcode and arguments.
     */
    public static final Object evaluate(int opCode, Object value, int flags, String label)
            throws SQLException {
        // Turns a node's right operand into a plain value for the given opcode, using the argument
        // layouts built by createIn, createBetween and createLike.
        Object[] args;
        switch (opCode) {
            case 1081:
                // Slot 0 of an IN array is the NOT flag. A subquery list supplies its own values;
                // a literal list returns its items from slot 1 onward, args.length - 1 of them,
                // each converted in place.
                args = (Object[]) value;
                if (args.length == 2 && args[1] instanceof SubqueryCache) {
                    return ((SubqueryCache) args[1]).collectValues(flags, label);
                } else {
                    value = ArrayUtil.copyRange(args, 1, args.length - 1, args.length - 1);
                    ExpressionOps.convertInto((Object[]) value, (Object[]) value, flags, label);
                    return value;
                }
            case 1093:
                return value;
            case 1078:
                args = (Object[]) value;
                // A BETWEEN array is {NOT, min, max, symmetric}, so a range of args.length - 2
                // from slot 1 keeps just min and max.
                args = ArrayUtil.copyRange(args, 1, args.length - 2, args.length - 2);
                ExpressionOps.convertInto(args, args, flags, label);
                return args;
            case 1071:
            case 1072:
                args = (Object[]) value;
                // Seven slots mark a pattern expression, which must be recompiled here before slot
                // 4 is read.
                if (args.length == 7) {
                    updatePattern(args, flags, label);
                }
                // Slot 4 is -1 when the pattern begins with a wildcard or class. Otherwise the
                // leading literal text is returned as bytes, for example "ab" for "ab%c", and an
                // empty pattern gives an empty prefix.
                if (((Number) args[4]).intValue() >= 0) {
                    return ValueConverter.toBytes(patternText(args), label);
                } else {
                    return SqlTypes.SENTINEL;
                }
            default:
                return ExpressionOps.convertValue(value, flags, label);
        }
    }

    /**
     * Returns the value by opcode and SQL flags.
     */
    public Object getValue(int flags, String label) throws SQLException {
        // Dispatches on the opcode. Predicate codes read their argument array from right, and
        // every other code falls through to the generic operator path.
        switch (opCode) {
            case 1071:
                // Without flag 8 the match is case-sensitive; with it the case falls through to
                // the case-ignoring matcher.
                if ((flags & 8) == 0) {
                    return matchLike(left, (Object[]) right, flags, label);
                }
                // with flag 8 the match ignores case
            case 1072:
                return matchLikeIgnoreCase(left, (Object[]) right, flags, label);
            case 1081:
                return matchIn(left, (Object[]) right, flags, label);
            case 1078:
                return matchBetween(left, (Object[]) right, flags, label);
            case 1083:
            case 1084:
                // The cache holds the comparison code and this node holds the quantifier code, so
                // both are passed along with the converted left value.
                return ((SubqueryCache) right).matchAny(opCode, ExpressionOps.convertValue(left, flags, label), flags, label);
            case 1082:
                // An array left means a row comparison "(a,b)=(c,d)", done element by element with
                // code 1036. Otherwise it is EXISTS, and a non-null left marks the negated form,
                // matching how appendSql prints it.
                if (left instanceof Object[]) {
                    return ExpressionOps.applyArrays(1036, (Object[]) left, (Object[]) right, flags, label);
                }
                return ((SubqueryCache) right).exists(left == null);
            case 1101:
                Object operand;
                // The left side is first converted with the last argument false; only if that
                // throws SQLException is it retried with true.
                try {
                    operand = ExpressionOps.toJson(left, flags, label, false);
                } catch (SQLException e) {
                    operand = ExpressionOps.toJson(left, flags, label, true);
                }
                if (right instanceof LocationStep) {
                    return XPathUtils.evaluateWithFlags(operand, (LocationStep) right, flags);
                }
                // A string path is parsed into a LocationStep once and stored in right, so later
                // rows skip the parsing.
                if (right instanceof String) {
                    right = XPathUtils.createStep((String) right);
                    return XPathUtils.evaluateWithFlags(operand, (LocationStep) right, flags);
                }
                return ExpressionOps.applyOperator(opCode, operand, right, flags, label);
            case 1103:
            case 1105:
            case 1106:
                try {
                    operand = ExpressionOps.toJson(left, flags, label, false);
                } catch (SQLException e) {
                    operand = ExpressionOps.toJson(left, flags, label, true);
                }
                return ExpressionOps.applyOperator(opCode, operand, right, flags, label);
            case 1201:
                return ExpressionOps.applyOperator(opCode, left, right, flags, label);
            default:
                // Arrays of equal length are compared pairwise. Arrays of different lengths fall
                // through to the scalar path below.
                if (left instanceof Object[] && right instanceof Object[]) {
                    Object[] leftArr = (Object[]) left;
                    Object[] rightArr = (Object[]) right;
                    if (leftArr.length == rightArr.length) {
                        return ExpressionOps.applyArrays(opCode, leftArr, rightArr, flags, label);
                    }
                }
                Object leftValue = ExpressionOps.convertValue(left, flags, label);
                Object rightValue = ExpressionOps.convertValue(right, flags, label);
                int leftType = SqlValues.typeOf(leftValue);
                int rightType = SqlValues.typeOf(rightValue);
                // Coercion is tried only for the comparison codes listed below, when both types
                // are known (non-zero) and differ.
                if (leftType != rightType && leftType != 0 && rightType != 0) {
                    switch (opCode) {
                        case 1031:
                        case 1032:
                        case 1033:
                        case 1034:
                        case 1036:
                        case 1037:
                            // converts the other side to the type of a type-12 operand
                            try {
                                // If the right side has type 12 and the left is neither a Date nor
                                // a Number, the left is converted to type 12 (and the mirror case
                                // below does the reverse). When convertValue returned the operand
                                // itself, it is a constant, so the converted value is written back
                                // into the field and later rows skip the conversion.
                                if (rightType == 12 && !(leftValue instanceof Date || leftValue instanceof Number)) {
                                    boolean b = (left == leftValue);
                                    leftValue = com.valsalia.value.ValueConverter.convert(rightType, left, flags, label);
                                    leftType = SqlValues.typeOf(leftValue);
                                    if (b) {
                                        this.left = leftValue;
                                    }
                                } else if (leftType == 12 && !(rightValue instanceof Date || rightValue instanceof Number)) {
                                    boolean b = (rightValue == right);
                                    rightValue = com.valsalia.value.ValueConverter.convert(leftType, right, flags, label);
                                    rightType = SqlValues.typeOf(rightValue);
                                    if (b) {
                                        this.right = rightValue;
                                    }
                                }
                            } catch (SQLException e) {
                            }
                            break;
                    }
                }
                return ExpressionOps.applyOperatorTyped(opCode, leftType, leftValue, rightType, rightValue, flags, label);
        }
    }

    /**
     * Resolves this node with its result type and operands at the given level.
     */
    public int resolve(int mode, int level) throws SQLException {
        // Passes the result type from count and both operands to ExpressionOps.computeArrayLength,
        // with this node as the owner.
        return ExpressionOps.computeArrayLength(count(), new Object[]{left, right}, level, this);
    }

    /**
     * Returns a expression code of this node.
     */
    public String toString() {
        // Renders in the non-fix form, which uses appendLiteral and quoted lists.
        return appendSql(new StringBuffer(), false).toString();
    }

    public int hashCode() {
        // Hashes the fix-form rendering, so nodes that render the same text share a hash.
        return appendTo(new StringBuffer()).toString().hashCode();
    }

    /**
     * Appends the SQL expression code of this node.
     */
    public StringBuffer appendTo(StringBuffer buffer) {
        return appendSql(buffer, true);
    }

    /**
     * The fix flag chooses between ExpressionOps.appendValue and appendLiteral with true; every
     * rendering step of a node passes the same flag down.
     */
    private static final StringBuffer appendValue(StringBuffer buffer, Object value, boolean fix) {
        if (fix) {
            return ExpressionOps.appendValue(buffer, value);
        } else {
            return ExpressionOps.appendLiteral(buffer, value, true);
        }
    }

    /**
     * Picks a layout per opcode: predicate codes go to appendPredicate, and 1082, the subquery
     * quantifiers, 1093 and 1201 have their own forms. Every other code is printed as an infix
     * operator.
     */
    private StringBuffer appendSql(StringBuffer buffer, boolean fix) {
        switch (opCode) {
            case 1071:
            case 1072:
            case 1078:
            case 1081:
                return appendPredicate(buffer, opCode, left, (Object[]) right, fix);
            case 1082:
                if (left instanceof Object[]) {
                    buffer.append('(');
                    if (fix) {
                        ExpressionOps.appendList(buffer, (Object[]) left, 0, ((Object[]) left).length);
                    } else {
                        ExpressionOps.appendQuotedList(buffer, (Object[]) left, 0, ((Object[]) left).length);
                    }
                    buffer.append(')');
                    buffer.append('=');
                    buffer.append('(');
                    if (fix) {
                        ExpressionOps.appendList(buffer, (Object[]) right, 0, ((Object[]) right).length);
                    } else {
                        ExpressionOps.appendQuotedList(buffer, (Object[]) right, 0, ((Object[]) right).length);
                    }
                    buffer.append(')');
                    return buffer;
                } else {
                    // A non-null left stands for NOT, as in getValue.
                    if (left != null) {
                        buffer.append(" NOT ");
                    }
                    buffer.append("EXISTS(");
                    appendValue(buffer, right, fix);
                    buffer.append(')');
                    return buffer;
                }
            case 1083:
            case 1084:
                // The text is the left operand, then the cache's comparison symbol, then the
                // quantifier symbol, then the subquery in parentheses. The left side is
                // parenthesized by the priority of the comparison, not the quantifier.
                int opType = ((SubqueryCache) right).opType;
                appendOperand(buffer, ExpressionOps.operatorPriority(opType), left, fix);
                buffer.append(SqlConstants.operatorSymbol(opType));
                buffer.append(SqlConstants.operatorSymbol(opCode));
                buffer.append('(');
                appendValue(buffer, right, fix);
                buffer.append(')');
                return buffer;
            case 1093:
                buffer.append("ORDER BY ");
                appendValue(buffer, left, fix);
                // Only Boolean.TRUE adds DESC; null or any other value leaves the default order.
                if (right == Boolean.TRUE) {
                    buffer.append(" DESC");
                }
                return buffer;
            case 1201:
                appendValue(buffer, left, fix);
                Object[] indexes = (Object[]) right;
                // Each index follows the base in its own brackets, for example a[1][2] for two
                // indexes.
                for (int k = 0; k < indexes.length; k++) {
                    buffer.append('[');
                    appendValue(buffer, indexes[k], fix);
                    buffer.append(']');
                }
                return buffer;
            default:
                int priority = ExpressionOps.operatorPriority(opCode);
                appendOperand(buffer, priority, left, fix);
                switch (opCode) {
                    // Only 1042 and 1043 get a space on each side of their symbol; other operators
                    // are printed with no spaces.
                    case 1042:
                    case 1043:
                        buffer.append(' ');
                        break;
                }
                buffer.append(SqlConstants.operatorSymbol(opCode));
                switch (opCode) {
                    case 1042:
                    case 1043:
                        buffer.append(' ');
                        break;
                }
                return appendOperand(buffer, priority, right, fix);
        }
    }

    /**
     * Appends an operand, in parentheses when the operator's priority is higher than the operand's.
     */
    protected static final StringBuffer appendOperand(StringBuffer buffer, int opPriority,
            Object operand, boolean fix) {
        // Only ColumnInfo operands can be wrapped. Example: an operator with priority 5 and an
        // operand of priority 3 gives "(...)", while equal priorities print the operand bare.
        if (operand instanceof ColumnInfo && opPriority > ((ColumnInfo) operand).getPriority()) {
            buffer.append('(');
            appendValue(buffer, operand, fix);
            buffer.append(')');
        } else {
            appendValue(buffer, operand, fix);
        }
        return buffer;
    }

    private static final StringBuffer appendPredicate(StringBuffer buffer, int opCode,
            Object value, Object[] args, boolean fix) {
        // For LIKE codes, slot 2 is NOT and slot 3 the escape char. 1072 is printed as ILIKE.
        if (opCode == 1071 || opCode == 1072) {
            appendValue(buffer, value, fix);
            if (args[2] != null) {
                buffer.append(" NOT");
            }
            buffer.append(' ');
            if (opCode == 1072) {
                buffer.append('I');
            }
            buffer.append("LIKE ");
            // A string pattern is printed from slot 0; a pattern expression is printed from slot
            // 5.
            if (args.length == 5) {
                appendValue(buffer, args[0], fix);
            } else {
                appendValue(buffer, args[5], fix);
            }
            if (args[3] != null) {
                buffer.append(" {ESCAPE '" + args[3] + "'}");
            }
            return buffer;
        }
        if (opCode == 1081) {
            appendValue(buffer, value, fix);
            // For IN, slot 0 is NOT and the items start at slot 1.
            if (args[0] != null) {
                buffer.append(" NOT");
            }
            buffer.append(" IN ");
            buffer.append('(');
            if (fix) {
                ExpressionOps.appendList(buffer, args, 1, args.length - 1);
            } else {
                ExpressionOps.appendQuotedList(buffer, args, 1, args.length - 1);
            }
            buffer.append(')');
            return buffer;
        }
        // A symmetric BETWEEN (slot 3 TRUE) uses a call form such as " BETWEEN(x,1,5)"; any other
        // value gives "x NOT BETWEEN 1 AND 5" style text.
        if (args[3] == Boolean.TRUE) {
            if (args[0] != null) {
                buffer.append(" NOT");
            }
            buffer.append(" BETWEEN");
            buffer.append('(');
            appendValue(buffer, value, fix);
            buffer.append(',');
            appendValue(buffer, args[1], fix);
            buffer.append(',');
            appendValue(buffer, args[2], fix);
            buffer.append(')');
            return buffer;
        }
        appendValue(buffer, value, fix);
        if (args[0] != null) {
            buffer.append(" NOT");
        }
        buffer.append(" BETWEEN ");
        appendValue(buffer, args[1], fix);
        buffer.append(" AND ");
        appendValue(buffer, args[2], fix);
        return buffer;
    }

    /**
     * Returns operator priority of this node.
     */
    public int getPriority() {
        // appendOperand compares this value with the priority of the enclosing operator to decide
        // on parentheses.
        return ExpressionOps.operatorPriority(opCode);
    }

    /**
     * Returns the SQL type of this node's result.
     */
    public final int count() {
        // An index node takes its type from walking its indexes. Other codes use a fixed result
        // type if ExpressionOps has one, or else resolve a type from the SQL types of both
        // operands.
        if (opCode == 1201) {
            return kindOf(left, (Object[]) right, 0);
        } else {
            int type = ExpressionOps.functionResultType(opCode);
            if (type == -80298029) {
                type = ExpressionOps.resolveType(opCode, SqlValues.getSqlType(left), SqlValues.getSqlType(right));
            }
            return type;
        }
    }

    /**
     * Find type of location steps.
     */
    private static int kindOf(Object value, Object[] args, int depth) {
        // depth counts the indexes already applied. Once it reaches the number of indexes, a
        // non-null value's own SQL type is the answer. A null value, or one that no branch below
        // handles, yields the sentinel.
        if (value != null && depth >= args.length) {
            return SqlValues.getSqlType(value);
        }
        if (value instanceof ColumnRef2) {
            return kindOf(((ColumnRef2) value).getValue(), args, depth);
        }
        if (value instanceof DbValue) {
            // A DbValue without dimensions gives the sentinel. Otherwise dims[0] is returned when
            // dims.length - 4 equals the depth, and 2003 in every other case.
            int[] dims = ((DbValue) value).getDimensions();
            if (dims == null) {
                return -80298029;
            }
            return dims.length - 4 == depth ? dims[0] : 2003;
        }
        if (value instanceof TableSource) {
            try {
                // A TableSource is read with flags 96 and no label; if that throws, the type is
                // the sentinel.
                return kindOf(((TableSource) value).getValue(96, null), args, depth);
            } catch (SQLException e) {
                return -80298029;
            }
        }
        // Each item of an array is one level deeper, and the first item whose type is known wins.
        // Example: {{"x"}} with two indexes reaches "x" at depth 2 and returns its type. An empty
        // array gives the sentinel.
        if (value instanceof Object[]) {
            Object[] items = (Object[]) value;
            for (int k = 0; k < items.length; k++) {
                int type = kindOf(items[k], args, depth + 1);
                if (type != -80298029) {
                    return type;
                }
            }
        }
        return -80298029;
    }

    /**
     * Returns whether an operand of this node is unresolved; predicate and
     * subquery nodes always return true.
     */
    public boolean isValid() {
        // Predicate and subquery codes return true without looking at their operands. 1082
        // inspects its operands only in the row-comparison form.
        switch (opCode) {
            case 1071:
            case 1072:
            case 1078:
            case 1081:
            case 1083:
            case 1084:
                return true;
            case 1082:
                if (left instanceof Object[]) {
                    return ExpressionOps.containsUnresolved(left) || ExpressionOps.containsUnresolved(right);
                }
                return true;
            default:
                return ExpressionOps.containsUnresolved(left) || ExpressionOps.containsUnresolved(right);
        }
    }

    // --Serialize

    private void writeObject(ObjectOutputStream s) throws IOException {
        // Writes the fields in the order opCode, left, right; readObject must read them in that
        // same order.
        s.writeInt(opCode);
        s.writeObject(left);
        s.writeObject(right);
    }

    private void readObject(ObjectInputStream s) throws IOException, ClassNotFoundException {
        opCode = s.readInt();
        left = s.readObject();
        right = s.readObject();
    }

    /**
     * Swaps the operands of a comparison node and mirrors its operator.
     */
    public void reverse() {
        // Only comparison codes change. 1031 and 1032 swap, 1033 and 1034 swap, 1035 and 1036
        // stay, and 1037 becomes 1036. Any other code returns before the operands move. Example:
        // (1033, a, b) becomes (1034, b, a).
        switch (opCode) {
            case 1031:
                opCode = 1032;
                break;
            case 1032:
                opCode = 1031;
                break;
            case 1033:
                opCode = 1034;
                break;
            case 1034:
                opCode = 1033;
                break;
            case 1035:
            case 1036:
                break;
            case 1037:
                opCode = 1036;
                break;
            default:
                return;
        }
        // swap value
        Object swap = left;
        left = right;
        right = swap;
    }

    /**
     * Creates a like expression node. Its argument array holds 0: compiled pattern chars,
     * 1: pattern meta codes, 2: NOT flag, 3: escape char, 4: count of leading literal chars;
     * for a pattern that is not a string also 5: pattern expression, 6: last compiled pattern.
     */
    public static final ExprNode createLike(int opCode, Object value, Object pattern,
            Character escape, Boolean not) throws SQLException {
        // When value and pattern are both FunctionCalls with code 68, or both with code 69, their
        // first arguments are compared directly and the node becomes 1072, the case-ignoring
        // match.
        if (pattern instanceof FunctionCall) {
            FunctionCall patternValue = (FunctionCall) pattern;
            if (value instanceof FunctionCall) {
                FunctionCall valueText = (FunctionCall) value;
                if (valueText.getCode() == 68 && patternValue.getCode() == 68) {
                    value = valueText.getArgAt(0);
                    pattern = patternValue.getArgAt(0);
                    opCode = 1072;
                } else if (valueText.getCode() == 69 && patternValue.getCode() == 69) {
                    value = valueText.getArgAt(0);
                    pattern = patternValue.getArgAt(0);
                    opCode = 1072;
                }
            }
        }
        // A pattern with no unresolved part is evaluated now, with flags 96 and no label, so a
        // constant expression becomes a String and is compiled once.
        if (!ExpressionOps.containsUnresolved(pattern)) {
            pattern = ExpressionOps.convertValue(pattern, 96, null);
        }
        // A String pattern gets five slots and is compiled here. Anything else gets seven: slot 5
        // holds the expression and slot 6 the last value compiled from it.
        Object[] args = new Object[pattern instanceof String ? 5 : 7];
        args[2] = not;
        args[3] = escape;
        if (args.length == 5) {
            //prepare compile pattern char array.
            compilePattern(args, (String) pattern);
            // A case-sensitive pattern whose every element is literal becomes a plain comparison:
            // 1036, or 1035 when negated. Example: "abc" compiles to three literal elements with a
            // literal count of 3, giving a 1036 node against "abc". A 1072 node is never folded
            // this way.
            if (opCode == 1071 && ((Number) args[4]).intValue() == ((char[][]) args[0]).length) {
                return new ExprNode((not == null ? 1036 : 1035), value, patternText(args));
            }
        } else {
            args[5] = pattern;
        }
        return new ExprNode(opCode, value, args);
    }

    /**
     * Tests whether a like expression has a pattern without any wildcard.
     */
    public static boolean isSimpleLike(ExprNode node) {
        // Applies the same literal-only test that createLike uses for folding, but also accepts
        // 1072. It requires the five-slot form, whose slot 0 is already compiled.
        return (node.opCode == 1071 || node.opCode == 1072)
                && ((Object[]) node.right).length == 5
                && ((Number) ((Object[]) node.right)[4]).intValue() == ((char[][]) ((Object[]) node.right)[0]).length;
    }

    /**
     * When both bounds are resolved, they are compared with 1033 first. If 1033 holds and the
     * bounds are equal by 1036, the result is a single 1036 or 1035 node against min. If 1033
     * holds and they differ, a symmetric range has its bounds swapped, and a plain non-negated
     * range becomes the constant FALSE. A negated range keeps its bounds. A SQLException during
     * these checks is ignored, and the node is built as given.
     */
    public static final Object createBetween(Object value, Boolean not, Object min, Object max, Boolean symmetric) {
        if (!(ExpressionOps.containsUnresolved(min) || ExpressionOps.containsUnresolved(max))) {
            try {
                Object cmp = ExpressionOps.applyOperator(1033, min, max, 96, null);
                if (cmp instanceof Boolean && ((Boolean) cmp).booleanValue()) {
                    if (((Boolean) ExpressionOps.applyOperator(1036, min, max, 96, null)).booleanValue()) {
                        return new ExprNode(not == null ? 1036 : 1035, value, min);
                    }
                    if (symmetric == Boolean.TRUE) {
                        Object swap = min;
                        min = max;
                        max = swap;
                    } else if (not == null) {
                        return Boolean.FALSE;
                    }
                }
            } catch (SQLException e) {
            }
        }
        // The argument layout {NOT, min, max, symmetric} is read back by evaluate, matchBetween
        // and appendPredicate.
        Object[] args = new Object[4];
        args[0] = not;
        args[1] = min;
        args[2] = max;
        args[3] = symmetric;
        return new ExprNode(1078, value, args);
    }

    public static final ExprNode createIn(Object value, Boolean not, Object operand) {
        // For a list, NOT goes in slot 0 followed by the items. Example: createIn(x, null, {1, 2})
        // builds args {null, 1, 2}.
        if (operand instanceof Object[]) {
            Object[] items = (Object[]) operand;
            Object[] args = new Object[items.length + 1];
            args[0] = not;
            System.arraycopy(items, 0, args, 1, items.length);
            return new ExprNode(1081, value, args);
        } else if (operand instanceof SubqueryCache) {
            // The value is wrapped in an array because matchIn passes it to
            // SubqueryCache.containsValue as Object[].
            if (!(value instanceof Object[])) {
                value = new Object[]{value};
            }
            return new ExprNode(1081, value, new Object[]{not, operand});
        } else {
            // A single operand that is neither a list nor a subquery becomes a 1036 comparison, or
            // 1035 when negated.
            return new ExprNode(not == null ? 1036 : 1035, value, operand);
        }
    }

    /**
     * Compiles the pattern into parallel arrays, one element per pattern item: slot 0 holds the
     * chars of each element and slot 1 its meta code. Slot 4 gets the count of leading literal
     * elements. n counts the elements produced, and t is the meta code of the previous element.
     */
    private static final void compilePattern(Object[] args, String p) {
        Character escape = (Character) args[3];
        int escapeChar = escape == null ? -1 : escape.charValue();
        // A null pattern compiles like the empty string, giving zero elements and a literal count
        // of 0.
        int m = p == null ? 0 : p.length();
        boolean prefix = false;
        int literalCount = 0;
        int n = 0;
        // Both arrays are sized for the worst case of one element per char, and are trimmed after
        // the loop. New int arrays start at 0, so any char no branch claims stays LIKE_NORMAL.
        char[][] str = new char[m][];
        int[] meta = new int[m];

        int t = 0;
        for (int i = 0; i < m; i++) {
            str[n] = new char[]{p.charAt(i)};
            // The escape char makes the next char literal. An escape in the last position has
            // nothing to protect and goes through the checks below like any other char.
            if ((escapeChar >= 0) && ((int) str[n][0] == escapeChar) && i < m - 1) {
                meta[n] = LIKE_NORMAL;
                str[n][0] = p.charAt(++i);
            } else if (str[n][0] == '_') {
                // A '_' right after a '%' is swapped in front of it, so "%_" compiles like "_%".
                // The element after a star is then never '_', so the star case only sees a literal
                // or a class there.
                if (t == LIKE_STAR) {
                    meta[n - 1] = LIKE_ANY;
                    meta[n] = LIKE_STAR;
                    str[n - 1][0] = '_';
                    str[n][0] = '%';
                } else {
                    meta[n] = LIKE_ANY;
                    prefix = true;
                }
            } else if (str[n][0] == '%') {
                // A run of '%' is collapsed into one star. The continue also skips n++, so the
                // next element overwrites this slot.
                if (t == LIKE_STAR) {
                    continue;
                }
                meta[n] = LIKE_STAR;
                prefix = true;
            } else if (str[n][0] == '[' && i + 2 < m) {
                int k = i + 1;
                for (; k < m; k++) {
                    if (p.charAt(k) == ']') {
                        break;
                    }
                }
                // The class is accepted only if it is closed, not empty, and not just "^".
                // Otherwise the '[' stays a literal element.
                if (k > i + 1 && k < m && (k > i + 2 || p.charAt(i + 1) != '^')) {
                    int u = i + 1;
                    if (p.charAt(u) == '^') {
                        meta[n] = LIKE_NOT;
                        u += 1;
                    } else {
                        meta[n] = LIKE_RESERVE;
                    }
                    // Exactly three chars with '-' in the middle make a range. For example "[a-z]"
                    // becomes {a, z}, "[^0-9]" a negated range, and "[abc]" the list {a, b, c}.
                    if (k - u == 3 && p.charAt(u + 1) == '-') {
                        //range - meta list
                        meta[n] = meta[n] == LIKE_NOT ? LIKE_NOT_RANGE : LIKE_RANGE;
                        str[n] = new char[]{p.charAt(u), p.charAt(u + 2)};
                    } else {
                        str[n] = p.substring(u, k).toCharArray();
                    }
                    // The loop index jumps to the ']', so the loop's i++ resumes right after the
                    // class.
                    i = k;
                    prefix = true;
                }
            }
            // Counts the elements compiled before the first '_', '%' or class. Example: "ab%c" gives 2.
            if (!prefix) {
                literalCount++;
            }
            t = meta[n++];
        }
        // -1 marks a pattern that begins with a wildcard or class, so it can be told apart from an
        // empty pattern, whose count stays 0. evaluate returns SqlTypes.SENTINEL for -1.
        if (literalCount == 0 && prefix) {
            literalCount = -1;
        }
        // The arrays are shorter than m whenever escapes, merged stars or classes turned several
        // chars into one element.
        if (n == str.length) {
            args[0] = str;
            args[1] = meta;
        } else {
            char[][] str2 = new char[n][];
            int[] meta2 = new int[n];
            System.arraycopy(str, 0, str2, 0, n);
            System.arraycopy(meta, 0, meta2, 0, n);
            args[0] = str2;
            args[1] = meta2;
        }
        args[4] = ValueConverter.integerObject(literalCount);
    }

    private static final void updatePattern(Object[] args, int flags, String label) throws SQLException {
        // An identical value (same object) to the one compiled last time needs no work. This also
        // covers a pattern that is null on the first call, which leaves slot 0 null.
        Object value = ExpressionOps.convertValue(args[5], flags, label);
        if (value == args[6]) {
            return;
        }
        // The value is converted to type 12 and must come out as a String or null; anything else
        // raises SQLException 139299.
        value = com.valsalia.value.ValueConverter.convert(12, value, flags, label);
        //convert a new pattern
        if (value instanceof String || value == null) {
            if (value != args[6]) {
                // The pattern is recompiled only when the value differs by equals from the last
                // one, including a change to null, and slot 6 records the value it was compiled
                // from.
                if (!(value instanceof String) || !((String) value).equals(args[6])) {
                    args[6] = value;
                    compilePattern(args, (String) value);
                }
            }
        } else {
            throw SqlErrors.createSqlException("An unkown pattern parameters " + value, 139299);
        }
    }

    /**
     * Matches the pattern using Java character array.
     */
    public static final Boolean matchLike(final Object value, Object[] args, int flags, String label) throws SQLException {
        // The subject is expected as a char array after conversion with type -1. Any other
        // non-null result makes the match unknown (null).
        Object subject = com.valsalia.value.ValueConverter.convert(-1, value, flags, label);
        if (args.length == 7) {
            updatePattern(args, flags, label);
        }
        char[][] str = (char[][]) args[0];
        // A null slot 0 means the pattern expression was null and never compiled; then only a null
        // subject matches.
        if (str == null) {
            return subject == null ? Boolean.TRUE : Boolean.FALSE;
        }
        if (!(subject instanceof char[]) && subject != null) {
            return null;
        }
        char[] chars = (char[]) subject;
        // A null subject is matched as an empty string, so a pattern of just '%' matches it.
        boolean match = matchPattern(str, (int[]) args[1], 0, chars, 0, chars == null ? 0 : chars.length);
        // A non-null slot 2 means NOT LIKE, which inverts the result.
        if (args[2] == null) {
            return match ? Boolean.TRUE : Boolean.FALSE;
        } else {
            return match ? Boolean.FALSE : Boolean.TRUE;
        }
    }

    /**
     * Builds the string from the first char of each of the leading literal elements; slot 4 must
     * be 0 or more. Escapes are already resolved, so "a\_b%" with escape '\' gives "a_b".
     */
    private static String patternText(Object[] args) {
        int mm = ((Number) args[4]).intValue();
        char[][] str = (char[][]) args[0];
        char[] chars = new char[mm];
        for (int i = 0; i < chars.length; i++) {
            chars[i] = str[i][0];
        }
        return ValueConverter.stringFromChars(chars);
    }

    /**
     * ii indexes pattern elements, and ji through jj is the part of the subject not yet matched.
     * Every element except a star consumes exactly one char.
     */
    private static final boolean matchPattern(char[][] str, int[] meta, int ii, char[] chars, int ji, int jj) {
        while (ii < str.length) {
            switch (meta[ii]) {
                case LIKE_NORMAL:
                    if (ji >= jj) {
                        return false;
                    } else if (str[ii][0] != chars[ji++]) {
                        return false;
                    }
                    break;
                case LIKE_RANGE:	//[a-z]
                    if (ji >= jj) {
                        return false;
                    } else if (str[ii][0] <= chars[ji] && str[ii][1] >= chars[ji]) {
                        ji++;
                    } else {
                        return false;
                    }
                    break;
                case LIKE_NOT_RANGE:	// [^a-z]
                    if (ji >= jj) {
                        return false;
                    } else if (!(str[ii][0] <= chars[ji] && str[ii][1] >= chars[ji])) {
                        ji++;
                    } else {
                        return false;
                    }
                    break;
                case LIKE_RESERVE: // [abc]
                    if (ji >= jj) {
                        return false;
                    } else {
                        int k = 0;
                        for (; k < str[ii].length; k++) {
                            if (str[ii][k] == chars[ji]) {
                                break;
                            }
                        }
                        if (k == str[ii].length) {
                            return false;
                        }
                        ji++;
                    }
                    break;
                case LIKE_NOT: //[^abc]
                    if (ji >= jj) {
                        return false;
                    } else {
                        for (int k = 0; k < str[ii].length; k++) {
                            if (str[ii][k] == chars[ji]) {
                                return false;
                            }
                        }
                        ji++;
                    }
                    break;
                case LIKE_ANY:
                    // The post-increment consumes one char of any kind, and fails only when none
                    // is left.
                    if (ji++ >= jj) {
                        return false;
                    }
                    break;
                case LIKE_STAR:
                    // A trailing star matches whatever is left. Otherwise the rest of the pattern
                    // is retried at each subject position, skipping those whose char differs from
                    // a literal next element.
                    ii++;
                    if (ii >= str.length) {
                        return true;
                    }
                    while (ji < jj) {
                        if ((meta[ii] != LIKE_NORMAL || str[ii][0] == chars[ji]) && matchPattern(str, meta, ii, chars, ji, jj)) {
                            return true;
                        }
                        ji++;
                    }
                    return false;
            }
            ii++;
        }
        // Every pattern element has matched, so the match holds only if the whole subject was
        // consumed too. "ab" against "abc" is false.
        return ji == jj;
    }

    public static final Boolean matchLikeIgnoreCase(Object value, Object[] args, int flags, String label) throws SQLException {
        Object subject = com.valsalia.value.ValueConverter.convert(-1, value, flags, label);
        if (args.length == 7) {
            updatePattern(args, flags, label);
        }
        char[][] str = (char[][]) args[0];
        if (str == null) {
            return subject == null ? Boolean.TRUE : Boolean.FALSE;
        }
        if (!(subject instanceof char[]) && subject != null) {
            return null;
        }
        char[] chars = (char[]) subject;
        boolean match = matchPatternIgnoreCase(str, (int[]) args[1], 0, chars, 0, chars == null ? 0 : chars.length);
        if (args[2] == null) {
            return match ? Boolean.TRUE : Boolean.FALSE;
        } else {
            return match ? Boolean.FALSE : Boolean.TRUE;
        }
    }

    /**
     * Mirrors matchPattern step for step, but compares both sides after Character.toLowerCase.
     * Range bounds are lower-cased as well, so "[A-Z]" matches 'q'.
     */
    private static final boolean matchPatternIgnoreCase(char[][] str, int[] meta, int ii, char[] chars, int ji, int jj) {
        while (ii < str.length) {
            switch (meta[ii]) {
                case LIKE_NORMAL:
                    if (ji >= jj) {
                        return false;
                    } else if (Character.toLowerCase(str[ii][0]) != Character.toLowerCase(chars[ji++])) {
                        return false;
                    }
                    break;
                case LIKE_RANGE:	//[a-z]
                    if (ji >= jj) {
                        return false;
                    } else if (Character.toLowerCase(str[ii][0]) <= Character.toLowerCase(chars[ji])
                            && Character.toLowerCase(str[ii][1]) >= Character.toLowerCase(chars[ji])) {
                        ji++;
                    } else {
                        return false;
                    }
                    break;
                case LIKE_NOT_RANGE:	// [^a-z]
                    if (ji >= jj) {
                        return false;
                    } else if (!(Character.toLowerCase(str[ii][0]) <= Character.toLowerCase(chars[ji])
                            && Character.toLowerCase(str[ii][1]) >= Character.toLowerCase(chars[ji]))) {
                        ji++;
                    } else {
                        return false;
                    }
                    break;
                case LIKE_RESERVE: // [abc]
                    if (ji >= jj) {
                        return false;
                    } else {
                        char lc = Character.toLowerCase(chars[ji]);
                        int k = 0;
                        for (; k < str[ii].length; k++) {
                            if (Character.toLowerCase(str[ii][k]) == lc) {
                                break;
                            }
                        }
                        if (k == str[ii].length) {
                            return false;
                        }
                        ji++;
                    }
                    break;
                case LIKE_NOT: //[^abc]
                    if (ji >= jj) {
                        return false;
                    } else {
                        char lc = Character.toLowerCase(chars[ji]);
                        for (int k = 0; k < str[ii].length; k++) {
                            if (Character.toLowerCase(str[ii][k]) == lc) {
                                return false;
                            }
                        }
                        ji++;
                    }
                    break;
                case LIKE_ANY:
                    if (ji++ >= jj) {
                        return false;
                    }
                    break;
                case LIKE_STAR:
                    ii++;
                    if (ii >= str.length) {
                        return true;
                    }
                    // Candidate positions for a literal next element are found by lower-case
                    // comparison, the same as in the recursive match.
                    char lc = Character.toLowerCase(str[ii][0]);
                    while (ji < jj) {
                        if ((meta[ii] != LIKE_NORMAL || lc == Character.toLowerCase(chars[ji])) && matchPatternIgnoreCase(str, meta, ii, chars, ji, jj)) {
                            return true;
                        }
                        ji++;
                    }
                    return false;
            }
            ii++;
        }
        return ji == jj;
    }

    // --Predicate

    private static final Boolean matchIn(Object value, Object[] args, int flags, String label) throws SQLException {
        // An unresolved test value gives an unknown (null) result. Items are compared with 1036,
        // or with 1035 for NOT IN.
        Object test = ExpressionOps.convertValue(value, flags, label);
        if (ExpressionOps.containsUnresolved(test)) {
            return null;
        }
        int opcode = args[0] == null ? 1036 : 1035;
        Boolean result = null;
        if (args.length == 2 && args[1] instanceof SubqueryCache) {
            // The subquery form relies on createIn having wrapped the value in an array.
            return ((SubqueryCache) args[1]).containsValue(opcode, (Object[]) test, flags, label);
        } else {
            // The loop stops at the first true when not negated, or at the first false when
            // negated, and returns the last comparison. Example: 2 IN (1,2,3) stops at 2 with
            // TRUE. 2 NOT IN (1,2) returns FALSE at 2. An empty list returns null.
            for (int i = 1; i < args.length; i++) {
                result = (Boolean) ExpressionOps.applyOperator(opcode, test, ExpressionOps.convertValue(args[i], flags, label), flags, label);
                if (result.booleanValue() ? args[0] == null  // EQ and it is true then return true
                        : args[0] != null) // NE and it is false then return false
                {
                    break;
                }
            }
            return result;
        }
    }

    /**
     * Without NOT, a false test against min (1033) decides FALSE, and otherwise the test against
     * max (1034) decides. With NOT, a true test against min (1032) decides TRUE, and otherwise the
     * test against max (1031) decides. Slot 3, the symmetric flag, is not read here.
     */
    private static final Boolean matchBetween(Object value, Object[] args, int flags, String label) throws SQLException {
        Object test = ExpressionOps.convertValue(value, flags, label);
        if (ExpressionOps.containsUnresolved(test)) {
            return null;
        }
        int opcode = args[0] == null ? 1033 : 1032;
        int opcode2 = args[0] == null ? 1034 : 1031;
        Boolean r1 = (Boolean) ExpressionOps.applyOperator(opcode, test, ExpressionOps.convertValue(args[1], flags, label), flags, label);
        if (r1.booleanValue()) {
            if (args[0] != null) {
                return r1;
            }
        } else if (args[0] == null) {
            return r1;
        }
        return (Boolean) ExpressionOps.applyOperator(opcode2, test, ExpressionOps.convertValue(args[2], flags, label), flags, label);
    }
}
