/*
 * Represents a two-operand expression node: an operator code plus left and right operands. For
 * LIKE, ILIKE, IN and BETWEEN, the right side is an Object[] of slots holding the predicate's
 * extra state. The static factories build those slot arrays, and createPattern compiles constant
 * LIKE patterns into character and flag arrays that matchPattern walks for each row. evaluate
 * sends each operator to its predicate evaluator, to a CachedResult for EXISTS and for codes 127
 * and 128, to pairwise comparison of equal-length operand arrays, or to ExprUtil.applyOp. invert
 * swaps the operands in place and rewrites the operator code.
 */
package com.valsalia.expr;

import com.valsalia.global.ArrayUtil;
import com.valsalia.global.DateUtil;
import com.valsalia.global.SQLState;
import com.valsalia.sql.CachedResult;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.sql.SQLException;

public class BinaryExpr implements Expression, Operator, Serializable {
    public int operator = -19720829;
    /**
     * Operands are plain values or nested expressions that ExprUtil.evalOperand resolves per row.
     * Both fields are public and mutable; invert swaps them.
     */
    public Object left = null, right = null;

    public BinaryExpr(int operator, Object left, Object right) {
        this.operator = operator;
        this.left = left;
        this.right = right;
        // When the right operand is a CachedResult carrying code 127 or 128, the two codes are
        // exchanged. This node takes that code, and the CachedResult stores the operator passed
        // in. evaluate later calls findAny with the node's code, and render reads the stored
        // comparison back from the CachedResult.
        if (right instanceof CachedResult) {
            CachedResult cachedResult = (CachedResult) right;
            if (cachedResult.operator == 127 || cachedResult.operator == 128) {
                this.operator = cachedResult.operator;
                cachedResult.operator = operator;
            }
        }
    }

    @Override
    public boolean equals(Object other) {
        // Follows any chain of ColumnRef sources before comparing.
        for (; other instanceof ColumnRef; other = ((ColumnRef) other).getSource()) {
        }
        if (!(other instanceof BinaryExpr) || operator != ((BinaryExpr) other).operator) {
            return false;
        }
        BinaryExpr binaryExpr = (BinaryExpr) other;
        // Operands are compared position by position, so the form produced by invert, with swapped
        // operands and a changed code, is not equal to the original.
        return DateUtil.sameValue(left, binaryExpr.left) && DateUtil.sameValue(right, binaryExpr.right);
    }

    /**
     * Evaluates one row's value for an indexed predicate whose slot array is given. For LIKE and
     * ILIKE it returns the literal text before the first wildcard. For IN and BETWEEN it returns
     * the evaluated operand list, and for any other code it evaluates the object itself.
     */
    public static final Object evaluateIndexed(int i, Object object, int pos, String string) throws SQLException {
        switch (i) {
            case 33:
            case 34: {
                Object[] objects = (Object[]) object;
                if (objects.length == 7) {
                    Object patternValue = ExprUtil.evalOperand(objects[5], pos, string);
                    // A reference check against the value cached in slot 6 skips recompiling when
                    // the parameter yields the same object again.
                    if (patternValue != objects[6]) {
                        objects[6] = patternValue;
                        patternValue = ExprUtil.convert(12, patternValue, pos, string);
                        if (!(patternValue instanceof String) && patternValue != null)
                            throw SQLState.SQLException("Indexed Like expression has an unkown pattern parameters " + patternValue, 139299);
                        compilePattern(objects, (String) patternValue);
                    }
                }
                // Slot 4 holds the count of literal characters before the first wildcard, so
                // pattern 'ab%c' gives "ab".
                return DateUtil.newString((char[]) objects[0], 0, ((Number) objects[4]).intValue());
            }
            case 35:
            case 36: {
                Object[] objects = (Object[]) object;
                Object[] values;
                // Only IN with exactly [NOT, CachedResult] reads the subquery column for this row.
                // Literal IN lists and BETWEEN evaluate the slots after the NOT flag in slot 0,
                // with evalOperandsInto given one array as both source and target.
                if (i == 35 && objects.length == 2 && objects[1] instanceof CachedResult) {
                    values = ((CachedResult) objects[1]).getColumn(pos, string);
                } else {
                    values = ArrayUtil.copyRange(objects, 1, objects.length - 1, objects.length - 1);
                    ExprUtil.evalOperandsInto(values, values, pos, string);
                }
                // Only IN values are passed to ArrayUtil.validate.
                if (i == 35) ArrayUtil.validate(values, string);
                return values != null ? (Object) values : null;
            }
            default:
                return ExprUtil.evalOperand(object, pos, string);
        }
    }

    @Override
    public Object evaluate(int i, String str) throws SQLException {
        if (operator == 33) // Like
            return evaluateLike(left, (Object[]) right, i, str);
        if (operator == 34) // ILike
            return evaluateILike(left, (Object[]) right, i, str);
        if (operator == 35) // In
            return evaluateIn(left, (Object[]) right, i, str);
        if (operator == 36) // Between
            return evaluateBetween(left, (Object[]) right, i, str);
        // A non-null left is the NOT marker and flips the row-exists answer; the result is never
        // null.
        if (operator == 38) {  // Exists
            boolean oneElementInArray = ((CachedResult) right).existsRow();
            if (left != null) oneElementInArray = !oneElementInArray;
            return oneElementInArray ? Boolean.TRUE : Boolean.FALSE;
        }
        // After the constructor's exchange, the CachedResult holds the comparison code. findAny
        // receives this node's 127 or 128 code and the evaluated left value.
        if (operator == 127 || operator == 128 )
            return ((CachedResult) right).findAny(operator, ExprUtil.evalOperand(left, i, str), i, str);
        // Row-value comparison: with equal-length arrays on both sides, each pair is compared with
        // the same operator, and the first result that is not TRUE, null included, gives FALSE.
        // E.g. (1,2) = (1,3) yields TRUE then FALSE, so the answer is FALSE. Arrays of different
        // lengths fall through to applyOp on the whole arrays.
        if (left instanceof Object[] && right instanceof Object[]) {
            Object[] objects = (Object[]) left;
            Object[] rightValues = (Object[]) right;
            if (objects.length == rightValues.length) {
                int index = 0;
                for (; index < objects.length; index++) {
                    Object object = ExprUtil.applyOp(operator, ExprUtil.evalOperand(objects[index], i, str), ExprUtil.evalOperand(rightValues[index], i, str), i, str);
                    if (!(object instanceof Boolean) || !((Boolean) object).booleanValue())
                        return Boolean.FALSE;
                }
                return Boolean.TRUE;
            }
        }
        return ExprUtil.applyOp(operator, ExprUtil.evalOperand(left, i, str), ExprUtil.evalOperand(right, i, str), i, str);
    }

    @Override
    public int getByteSize(int i) throws SQLException {
        // Hands the operator-derived size and both operands to ExprUtil.computeSize.
        return ExprUtil.computeSize(size(), new Object[]{left, right}, i, this);
    }

    @Override
    public String toString() {
        return render(false);
    }

    @Override
    public String getKeyName() {
        return render(true);
    }

    /**
     * The flag selects the key rendering for getKeyName and plain text for toString. Predicate
     * codes delegate to formatPredicate, which reads their slot arrays.
     */
    private String render(boolean name3) {
        if (operator == 33 || operator == 34 || operator == 35 || operator == 36)
            return ((BinaryExpr.formatPredicate(operator, left, (Object[]) right, name3)));
        if (operator == 38)	// Exists
            return (new StringBuffer().append(left == null ? ((Object) ("") ) : ((Object) (" NOT "))).append("EXISTS(").append(ExprUtil.formatValue(right, name3)).append(")").toString());
        if (operator == 127 || operator == 128 ){
            // The comparison code sits in the CachedResult after the constructor's exchange. The
            // output is therefore the left operand, that comparison's symbol, this node's symbol,
            // then the subquery in parentheses.
            int i = ((CachedResult)right).operator;
            return (ExprUtil.formatTyped(ExprUtil.precedence(i), left, name3)
            + ExprUtil.opSymbol(i)
            + ExprUtil.opSymbol(operator)
            + "("
            + ExprUtil.formatValue(right, name3)
            + ")"
           );
        }
        String string = ExprUtil.opSymbol(operator);
        int i = ExprUtil.precedence(operator);
        String leftText = ExprUtil.formatTyped(i, left, name3);
        String rightText = ExprUtil.formatTyped(i, right, name3);
        // Codes 58 and 59 get spaces around their symbol; every other code is written without
        // them. Both operands are formatted by formatTyped against this operator's precedence.
        switch (operator) {
            case 58:
            case 59:
                return (leftText + " " + string + " " + rightText);
            default:
                return (leftText + string + rightText);
        }
    }

    @Override
    public int hashCode() {
        // Hashes the key rendering, so nodes whose key text is the same share a hash.
        return getKeyName().hashCode();
    }

    @Override
    public int getPrecedence() {
        return ExprUtil.precedence(operator);
    }

    /**
     * A size fixed by the operator wins. When getOpSize returns the same number the operator field
     * is initialized with, the size is combined from both operands instead.
     */
    public final int size() {
        int i = ExprUtil.getOpSize(operator);
        if (i == -19720829)
            i = ExprUtil.combineSize(ExprUtil.byteSize(left), ExprUtil.byteSize(right));
        return i;
    }

    /**
     * Predicate, EXISTS, 127 and 128 forms always report nullable. Any other code is nullable when
     * either operand counts as a null value for ExprUtil.isNullValue.
     */
    @Override
    public boolean isNullable() {
        switch (operator) {
            case 33: // Like
            case 34: // ILike
            case 35: // In
            case 36: // Between
            case 38: // Exists
            case 127:
            case 128:
                return true;
        }
        return ExprUtil.isNullValue(left) || ExprUtil.isNullValue(right);
    }

    /**
     * Writes the operator and both operands; predicate slot arrays are written as ordinary object
     * arrays.
     */
    private void writeObject(ObjectOutputStream out) throws IOException {
        out.writeInt(operator);
        out.writeObject(left);
        out.writeObject(right);
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        operator = in.readInt();
        left = in.readObject();
        right = in.readObject();
    }

    /**
     * Codes 27 and 28 trade places, as do 29 and 30, and 201 becomes 25. Codes 58, 59, 15, 31 and
     * 32 keep their code but still get their operands swapped. Any other code returns before the
     * swap and leaves the node unchanged.
     */
    public void invert() {
        switch (operator) {
            default:
                return;

            case 58:
            case 59:
            case 15:
            case 31:
            case 32:
                break;

            case 28:
                operator = 27;
                break;

            case 27:
                operator = 28;
                break;

            case 30:
                operator = 29;
                break;

            case 29:
                operator = 30;
                break;

            // Code 25 becomes 201 when the left operand's size is 12 or 1. Otherwise the right
            // operand is checked the same way, and the code falls back to 32.
            case 25: {
                int l = ExprUtil.byteSize(left);
                if (l == 12 || l == 1) // string;
                    operator = 201;
                else {
                    int r = ExprUtil.byteSize(right);
                    operator = (r == 12 || r == 1) ? 201 : 32;
                }
            }
            break;

            case 201:
                operator = 25;
                break;
        }
        // The operands are swapped only for codes the switch kept or rewrote.
        Object tem = left;
        left = right;
        right = tem;
    }
///////////////////////////////////////////////////////////////////////////////////////////////////////
// like and between
///////////////////////////////////////////////////////////////////////////////////////////////////////
    private final static BinaryExpr createPattern(int operator, Object value, Object pattern, Character escape, Boolean not) {
        // A String pattern is compiled now into a 5-slot array. Any other pattern value is kept in
        // slot 5 of a 7-slot array and compiled during evaluation, with slot 6 caching the last
        // value seen.
        Object[] temp = new Object[pattern instanceof String ? 5 : 7];
        temp[2] = not;
        temp[3] = escape;
        if (temp.length == 5) { //not array
            compilePattern(temp, (String) pattern);
            // For LIKE, a constant pattern whose literal count equals its compiled length has no
            // wildcards. The node then becomes a plain comparison with that text: code 25, or 31
            // under NOT. E.g. 'abc' gives 3 and 3, and 'a\%' with escape '\' compiles to "a%",
            // giving 2 and 2. An empty pattern has count -1 and stays a LIKE.
            if (operator == 33 && ((Number) temp[4]).intValue() == ((char[]) temp[0]).length)
                return new BinaryExpr(not == null ? 25 : 31, value, DateUtil.wrap((char[]) temp[0]));
        } else {
            temp[5] = pattern;
        }
        return new BinaryExpr(operator, value, temp);
    }

    public static final BinaryExpr createLike(Object value, Object pattern, Character escape, Boolean not) {
        return BinaryExpr.createPattern(33, value, pattern, escape, not);
    }

    public static final BinaryExpr createILike(Object value, Object pattern, Character escape, Boolean not) {
        return BinaryExpr.createPattern(34, value, pattern, escape, not);
    }

    public static final Object createBetween(Object value, Boolean not, Object begin, Object end, Boolean symmetric) {
        // Without NOT or SYMMETRIC, when both bounds are non-null they are compared here. begin
        // equal to end reduces the node to value = begin, and begin above end yields the constant
        // FALSE, hence the Object return type. Any SQLException from this comparison is ignored
        // and the general form is built.
        if (not == null && symmetric != Boolean.TRUE && !ExprUtil.isNullValue(begin) && !ExprUtil.isNullValue(end)) {
            try {
                Object obj = ExprUtil.applyOp(29, begin, end, 0, null);
                if (obj instanceof Boolean && ((Boolean)obj).booleanValue()) {

                    Object result = ExprUtil.applyOp(25, begin, end, 0, null);
                    if (((Boolean)result).booleanValue())
                        return new BinaryExpr(25, value, begin);
                    else
                        return Boolean.FALSE;

                }
            } catch (SQLException e) {
            }
        }
        // Slot layout read by evaluateBetween and formatPredicate: 0 NOT flag, 1 lower bound, 2
        // upper bound, 3 SYMMETRIC flag.
        Object[] temp = new Object[4];

        temp[0] = not;
        temp[1] = begin;
        temp[2] = end;
        temp[3] = symmetric;

        return new BinaryExpr(36, value, temp);
    }

    /**
     * An Object[] list becomes [NOT, v1, v2, ...], with one extra slot for the flag.
     */
    public static final BinaryExpr createIn(Object value, Boolean not, Object valueArr) {
        if (valueArr instanceof Object[]) {
            Object[] tValueArr = (Object[]) valueArr;
            Object[] temp = new Object[tValueArr.length + 1];
            temp[0] = not;
            System.arraycopy(tValueArr, 0, temp, 1, tValueArr.length);
            return new BinaryExpr(35, value, temp);
        }
        // A subquery gives [NOT, CachedResult]. A lone left value is wrapped in a one-element
        // array because evaluateIn casts the evaluated left to Object[] on this path.
        if (valueArr instanceof CachedResult) {
            if (!(value instanceof Object[]))
                value = new Object[]{value};

            return new BinaryExpr(35, value, new Object[]{not, valueArr});
        }
        // Any other right value turns IN into a single comparison: code 25, or 31 under NOT.
        return new BinaryExpr(not == null ? 25 : 31, value, valueArr);
    }

    /**
     * Renders the predicate forms from their slot arrays. LIKE and ILIKE print the compiled
     * pattern from slot 0 and the escape from slot 3, and IN prints the list from slot 1 onward.
     */
    private final static String formatPredicate(int expr, Object value1, Object[] a, boolean name3) {
        if (expr == 33) // Like
        {
            return (ExprUtil.formatValue(value1, name3)
                       + (a[2] == null ? "" : " NOT" )
                       + " LIKE "
                       + ExprUtil.formatValue(a[0], name3)
                       + (a[3] == null ? "" : " {ESCAPE '" + a[3] + "'}" )
                   );
        } else if (expr == 34) // ILike
        {
            return (ExprUtil.formatValue(value1, name3)
                       + (a[2] == null ? "" : " NOT" )
                       + " ILIKE "
                       + ExprUtil.formatValue(a[0], name3)
                       + (a[3] == null ? "" : " {ESCAPE '" + a[3] + "'}" )
                   );
        } else if (expr == 35) // In
            return (ExprUtil.formatValue(value1, name3)
                       + ((a[0] == null) ? "" : " NOT")
                       + " IN "
                       + "("
                       + ExprUtil.formatList(a, 1, a.length - 1, name3)
                       + ")"
                   );

        // SYMMETRIC BETWEEN has its own layout and passes ")" to formatRange; the plain form joins
        // the bounds with " AND ".
        return (a[3] == Boolean.TRUE
                ? ((a[0] == null ? "" : " NOT")
                    + " BETWEEN "
                    + ExprUtil.formatValue(value1, name3)
                    + ExprUtil.formatRange(a, 1, 2, name3, ")")
                )
                : (ExprUtil.formatValue(value1, name3)
                    + ((a[0] == null) ? "" : " NOT")
                    + " BETWEEN "
                    + ExprUtil.formatRange(a, 1, 2, name3, " AND ")
                  )
               );
    }

    private final static void compilePattern(Object[] a, String pattern) {
        //0:pattern values
        //1:pattern flags
        //2:like or ilike not
        //3:escape
        //4:should find char
        //5:pattern
        //6:last pattern value
        Character escape = (Character) a[3];
        boolean hasEscape = escape != null;
        int len = pattern == null ? 0 : pattern.length();

        // shouldFind counts pattern characters before the first wildcard, escaped ones included.
        // isComplex becomes true at the first _ or %.
        int shouldFind = 0;
        boolean isComplex = false;

        char[] patternVals = new char[len];
        int[] patternFlags = new int[len];
        int totalLen = 0;
        int preFlag = 0;

        // totalLen trails i, because an escape pair takes one slot and repeated % signs collapse
        // into one.
        for (int i = 0; i < len; i++) {
            patternVals[totalLen] = pattern.charAt(i);

            // An escape followed by another character makes that character a literal with flag 0.
            // An escape as the last character is treated like any other character.
            if (hasEscape && patternVals[totalLen] == escape.charValue() && i < len - 1) {
                patternFlags[totalLen] = 0;
                patternVals[totalLen] = pattern.charAt(++i);
            } else if (patternVals[totalLen] == '_') {
                // A _ right after % is moved in front of it, so the character after a % is never a
                // _ wildcard. E.g. '%__a' is stored as '__%a'. preFlag stays 2, so a following _
                // moves forward again.
                if (preFlag == 2) { // '%'
                    patternFlags[totalLen - 1] = 1;
                    patternFlags[totalLen] = 2;
                    patternVals[totalLen - 1] = '_';
                    patternVals[totalLen] = '%';
                } else {
                    patternFlags[totalLen] = 1;
                    isComplex = true;
                }
            } else if (patternVals[totalLen] == '%') {
                // A % right after % is dropped without advancing totalLen, so '%%' compiles like
                // '%'.
                if (preFlag == 2) continue;
                patternFlags[totalLen] = 2;
                isComplex = true;
            }

            if (!isComplex) shouldFind++;
            preFlag = patternFlags[totalLen++];
        }

        // Only an empty or null pattern reaches this, since every character either adds to the
        // count or sets isComplex.
        if (shouldFind == 0 && !isComplex)
            shouldFind = -1;	// looking for ''

        // The arrays are trimmed to totalLen when escapes or collapsed % signs made the compiled
        // form shorter.
        if (totalLen == patternVals.length) {
            a[0] = patternVals;
            a[1] = patternFlags;
        } else {
            char[] header = new char[totalLen];
            int[] flags = new int[totalLen];
            System.arraycopy(patternVals, 0, header, 0, totalLen);
            System.arraycopy(patternFlags, 0, flags, 0, totalLen);
            a[0] = header;
            a[1] = flags;
        }
        a[4] = DateUtil.wrap(shouldFind);
    }

    /**
     * A 7-slot pattern is recompiled only when its evaluated value is a different object from the
     * one cached in slot 6. A value that is neither a String nor null after conversion raises
     * error 139299.
     */
    public final static Boolean evaluateLike(Object val_a, Object[] args, int pos, String connectString) throws SQLException {
        Object string = ExprUtil.convert(-1, val_a, pos, connectString);
        if (args.length == 7) {
            Object patternValue = ExprUtil.evalOperand(args[5], pos, connectString);
            if (patternValue != args[6]) {
                args[6] = patternValue;
                patternValue = ExprUtil.convert(12, patternValue, pos, connectString);
                if (!(patternValue instanceof String) && patternValue != null)
                    throw SQLState.SQLException(formatPredicate(33, val_a, args, false) + " has an unkown pattern parameters " + patternValue, 139299);
                compilePattern(args, (String) patternValue);
            }
        }
        // Slot 0 stays null when a parameter's first value is null, because null matches the empty
        // cache. The result then only says whether the text is null.
        char[] chars = (char[]) args[0];
        if (chars == null)
            return ExprUtil.toBoolean(string == null);
        // A converted value that is not char[] gives null.
        if (!(string instanceof char[]) && string != null)
            return null;
        char[] text = (char[]) string;
        // A null text is matched as empty, so it matches '' and '%'. A NOT flag in slot 2 inverts
        // the match.
        boolean bool = matchPattern(chars, (int[]) args[1], 0, text, 0, text == null ? 0 : text.length);
        if (args[2] == null)
            return ExprUtil.toBoolean(bool);
        return ExprUtil.toBoolean(!bool);
    }

    /**
     * Flag 1 consumes any one character, and flag 0 must equal the text character. Flag 2 retries
     * from each later text position holding the next pattern character, and a trailing % matches
     * the rest of the text. Success requires the text to be used up. E.g. 'a%c' against "abc": a
     * matches, % scans to the c at index 2, and the recursion ends at 3, which equals the length.
     */
    private final static boolean matchPattern(char[] pattern, int[] flags, int j, char[] textValue, int i, int lenOfText) {	// j: pattern index / i: text index
        for (; j < pattern.length; j++) {
            switch (flags[j]) {
                case 1://'_':
                    if (i++ >= lenOfText) return false;
                    break;

                case 0:
                    if (i >= lenOfText) return false;
                    if (pattern[j] != textValue[i]) return false;
                    i++;
                    break;

                case 2: { //'%':
                    j++;
                    if (j >= pattern.length) return true;
                    char nextNormalChar = pattern[j];
                    // Only positions where the next pattern character occurs are tried, since
                    // compilePattern ensures that character is never a _ wildcard or another %.
                    for (; i < lenOfText; i++) {
                        if (nextNormalChar == textValue[i]
                            && matchPattern(pattern, flags, j, textValue, i, lenOfText))
                            return true;
                    }
                    return false;
                }

                default:
                    break;
            }
        }
        return i == lenOfText;
    }

    /**
     * Same flow as evaluateLike, with ILIKE in the error text and the case-insensitive matcher.
     */
    public final static Boolean evaluateILike(Object val_a, Object[] args, int pos, String connectString) throws SQLException {
        Object string = ExprUtil.convert(-1, val_a, pos, connectString);

        if (args.length == 7) {
            Object patternValue = ExprUtil.evalOperand(args[5], pos, connectString);
            if (patternValue != args[6]) {
                args[6] = patternValue;
                patternValue = ExprUtil.convert(12, patternValue, pos, connectString);

                if (!(patternValue instanceof String) && patternValue != null)
                    throw SQLState.SQLException(formatPredicate(34, val_a, args, false) + " has an unkown pattern parameters " + patternValue, 139299);

                compilePattern(args, (String) patternValue);
            }
        }

        char[] chars = (char[]) args[0];
        if (chars == null)
            return ExprUtil.toBoolean(string == null);
        if (!(string instanceof char[]) && string != null)
            return null;
        char[] text = (char[]) string;
        boolean bool = matchPatternIgnoreCase(chars, (int[]) args[1], 0, text, 0, text == null ? 0 : text.length);
        if (args[2] == null)
            return ExprUtil.toBoolean(bool);
        return ExprUtil.toBoolean(!bool);
    }

    /**
     * Same walk as matchPattern, comparing the two characters after Character.toLowerCase.
     */
    private final static boolean matchPatternIgnoreCase(char[] pattern, int[] flags, int j, char[] textValue, int i, int lenOfText) {	// j: pattern index / i: text index
        for (; j < pattern.length; j++) {
            switch (flags[j]) {
                case 1://'_':
                    if (i++ >= lenOfText) return false;
                    break;

                case 0:
                    if (i >= lenOfText) return false;
                    if (Character.toLowerCase(pattern[j]) != Character.toLowerCase(textValue[i])) return false;
                    i++;
                    break;

                case 2://'%':
                    j++;
                    if (j >= pattern.length) return true;
                    char nextChar = Character.toLowerCase(pattern[j]);
                    for (; i < lenOfText; i++) {
                        if (nextChar == Character.toLowerCase(textValue[i])
                            && matchPatternIgnoreCase(pattern, flags, j, textValue, i, lenOfText))
                            return true;
                    }
                    return false;

            }
        }
        return i == lenOfText;
    }

    /**
     * A null left gives null. IN uses = and stops at the first TRUE; NOT IN uses <> and stops at
     * the first FALSE. Otherwise the last comparison result is returned, or null when any
     * comparison gave null, and an empty list gives null.
     */
    private final static Boolean evaluateIn(Object o1, Object[] a, int i, String connectString) throws SQLException {
        Object left = ExprUtil.evalOperand(o1, i, connectString);
        if (ExprUtil.isNullValue(left)) return null;
        int op = a[0] == null ? 25 : 31; // = : <>

        // Subquery form: evaluateAll receives the comparison code and the left values as an array.
        if (a.length == 2 && a[1] instanceof CachedResult)
            return ((CachedResult) a[1]).evaluateAll(op, (Object[]) left, i, connectString);

        Boolean result = null;
        boolean sawNull = false;

        // E.g. 2 IN (1, NULL, 3) yields FALSE, null, FALSE, so sawNull makes the answer null. 2 IN
        // (1, 2) returns TRUE at the second value.
        for (int j = 1; j < a.length; j++) {
            result = (Boolean) ExprUtil.applyOp(op, left, ExprUtil.evalOperand(a[j], i, connectString), i, connectString);
            if (result == null) {
                sawNull = true;
                continue;
            }
            if (result.booleanValue()) {
                if (a[0] == null) return result;
            } else if (a[0] != null) return result;
        }
        return sawNull ? null : result;
    }

    private final static Boolean evaluateBetween(Object o1, Object[] a, int i, String connectString) throws SQLException {
        Object value = ExprUtil.evalOperand(o1, i, connectString);
        if (ExprUtil.isNullValue(value)) return null;

        // Plain BETWEEN tests the value against begin with code 29 and against end with code 30.
        // NOT BETWEEN uses codes 28 and 27.
        int op1 = a[0] == null ? 29 : 28;
        int op2 = a[0] == null ? 30 : 27;
        Object begin = ExprUtil.evalOperand(a[1], i, connectString);
        Object end = ExprUtil.evalOperand(a[2], i, connectString);
        // SYMMETRIC orders the bounds so that begin is not above end.
        if (a[3] == Boolean.TRUE && Boolean.TRUE.equals(ExprUtil.applyOp(27, begin, end, i, connectString))) {
            Object tem = begin;
            begin = end;
            end = tem;
        }

        Boolean result = (Boolean) ExprUtil.applyOp(op1, value, begin, i, connectString);
        // When the lower test is unknown, only a decisive upper test settles it: FALSE for
        // BETWEEN, TRUE for NOT BETWEEN. Any other outcome gives null.
        if (result == null) {
            Boolean second = (Boolean) ExprUtil.applyOp(op2, value, end, i, connectString);
            return second != null && second.booleanValue() == (a[0] != null) ? second : null;
        }
        // A decisive lower test returns at once: FALSE for BETWEEN, TRUE under NOT. Otherwise the
        // upper test's result, possibly null, is the answer.
        if (result.booleanValue()) {
            if (a[0] != null) return result; // not between?
        } else {
            if (a[0] == null) return result; // between?
        }

        return (Boolean) ExprUtil.applyOp(op2, value, end, i, connectString);
    }
}
