/*
 * Represents a condition node in an expression tree, along with static helpers that turn
 * byte-level key comparisons into bit flags. getValue and toQueryString branch on mode. The
 * searchMatch methods compare a slice of a record with a sorted list of encoded keys; they recurse
 * for operator codes 1078 and 1081 and otherwise fall back to comparisonCode or
 * reverseComparisonCode. evaluateRowMatches folds the per-column flags of one row into a single
 * result. adjustPrecision rewrites opCode and right in place for scaled columns, and the resulting
 * operator codes are the ones the search methods handle.
 */
package com.valsalia.sql;

import com.dorlafen.global.ArrayUtil;
import com.dorlafen.global.ValueConverter;
import com.dorlafen.resultset.TableSource;
import com.dorlafen.sql.DbValue;
import com.valsalia.value.ColumnRef2;
import com.valsalia.value.ExpressionOps;
import com.valsalia.value.ExprNode;
import java.math.BigDecimal;
import java.sql.SQLException;

public class Condition extends ExprNode {
    public static final int MODE_NONE = 0;
    public static final int MODE_SINGLE = 1;
    public static final int MODE_PAIR = 2;
    public static final int MODE_LIST = 3;
    public static final int MODE_RANGE = 4;
    /**
     * Holds one of the MODE_ constants, which chooses the branch taken in getValue and
     * toQueryString.
     */
    public int mode;
    public static final int KIND_NONE = 0;
    public static final int KIND_ONE = 1;
    public static final int KIND_THREE = 3;
    public static final int KIND_FOUR = 4;
    public int state = 0;
    public boolean negated;
    /**
     * Column text written by toQueryString, taken from the constructor's fifth argument.
     */
    public String column;
    /**
     * Transient, so Java serialization skips it; it is taken from the constructor's sixth
     * argument.
     */
    transient String columnAlias;
    public int quoteChar = 84;
    /**
     * When non-zero, toQueryString writes it as a character followed by '&' ahead of everything
     * else.
     */
    public int prefixChar;
    public static final int FLAG_ONE = 1;
    public static final int FLAG_TWO = 2;
    public static final int FLAG_FOUR = 4;
    public static final int FLAG_EIGHT = 8;

    /**
     * In MODE_SINGLE, MODE_PAIR and MODE_LIST, left must be an Object[]; the result is TRUE only
     * when every element converts to true, and an empty array also gives TRUE. MODE_RANGE converts
     * left as one value, and other modes use ExprNode's result.
     */
    public Object getValue(int driverFlags, String encoding) throws SQLException {
        switch (mode) {
            case MODE_SINGLE:
            case MODE_PAIR:
            case MODE_LIST:
            {
                Object[] objArray = (Object[])left;
                for (int j = 0; j < objArray.length; ++j)
                    if (!ValueConverter.toBoolean(ExpressionOps.convertValue(objArray[j], driverFlags, encoding), encoding))
                        return Boolean.FALSE;
                return Boolean.TRUE;
            }
            case MODE_RANGE:
            {
                return ValueConverter.toBooleanObject(ExpressionOps.convertValue(left, driverFlags, encoding), encoding);
            }
            default:
                return super.getValue(driverFlags, encoding);
        }
    }

    /**
     * The first argument sets mode, and the next three go to the ExprNode constructor; negated
     * always starts false.
     */
    public Condition(int i, int i1, Object obj, Object obj1, String s, String s1, int j) {
        super(i1, obj, obj1);
        mode = i;
        column = s;
        columnAlias = s1;
        negated = false;
    }

    public static String toQueryString(Condition condition, Object value) {
        StringBuffer stringbuffer = new StringBuffer(64);
        if (condition.prefixChar != 0) {
            stringbuffer.append((char)condition.prefixChar);
            stringbuffer.append('&');
        }
        switch (condition.mode) {
            case MODE_SINGLE:
            case MODE_PAIR:
            {
                // When right is IndexedValues, value is cast to it as well, so callers must pass
                // that kind of value.
                if (condition.right instanceof IndexedValues) {
                    stringbuffer.append(condition.column);
                    ((IndexedValues)value).appendTo(stringbuffer);
                    break;
                }
                stringbuffer.append((char)condition.opCode);
                ExpressionOps.appendValue(stringbuffer, condition.column);
                stringbuffer.append('&');
                ExpressionOps.appendValue(stringbuffer, value);
                break;
            }
            // Unlike MODE_SINGLE and MODE_PAIR, the column is appended as raw text rather than
            // through ExpressionOps.appendValue.
            case MODE_LIST:
            {
                stringbuffer.append((char)condition.opCode);
                stringbuffer.append(condition.column);
                stringbuffer.append('&');
                ExpressionOps.appendValue(stringbuffer, value);
                break;
            }
            // Writes only the operator character and the column; value is ignored.
            case MODE_RANGE:
            {
                stringbuffer.append((char)condition.opCode);
                stringbuffer.append(condition.column);
                break;
            }
            default:
            // With no listed mode, operator 1071 writes the whole condition through appendValue,
            // 1093 writes the operator and column only, and any other operator writes operator,
            // column, '&' and value.
            switch (condition.opCode) {
                case 1071:
                {
                    ExpressionOps.appendValue(stringbuffer, condition);
                    break;
                }
                case 1093:
                {
                    stringbuffer.append((char)condition.opCode);
                    ExpressionOps.appendValue(stringbuffer, condition.column);
                    return stringbuffer.toString();
                }
                default:
                {
                    stringbuffer.append((char)condition.opCode);
                    ExpressionOps.appendValue(stringbuffer, condition.column);
                    stringbuffer.append('&');
                    ExpressionOps.appendValue(stringbuffer, value);
                    return stringbuffer.toString();
                }
            }
        }
        return stringbuffer.toString();
    }

    // Maps a comparison result to match flags for the given operator.
    public static final int comparisonCode(int cmp, int op) {
        // cmp follows compareTo sign rules, and Integer.MAX_VALUE gets its own branch only for
        // 1037, where it yields 1 just as 0 does. Example: op 1033 with cmp 0 returns 9, that is
        // bits 1 and 8 set; with cmp -3 it returns 4. Operators not listed return 0.
        switch (op) {
        case 1031: {
            if (cmp > 0) {
                return 1;
            }
            return 4;
        }
        case 1032: {
            if (cmp < 0) {
                return 1;
            }
            return 2;
        }
        case 1033: {
            if (cmp > 0) {
                return 1;
            }
            if (cmp == 0) {
                return 9;
            }
            return 4;
        }
        case 1034: {
            if (cmp < 0) {
                return 1;
            }
            if (cmp == 0) {
                return 9;
            }
            return 2;
        }
        case 1035: {
            if (cmp != 0) {
                return 1;
            }
            return 0;
        }
        case 1036:
        case 1082: {
            if (cmp == 0) {
                return 1;
            }
            if (cmp > 0) {
                return 2;
            }
            return 4;
        }
        case 1037: {
            if (cmp != 0 && cmp != Integer.MAX_VALUE) {
                if (cmp > 0)
                    return 2;
                return 4;
            }
            return 1;
        }
        }
        return 0;
    }

    // Same as comparisonCode with the direction flags 2 and 4 swapped.
    public static final int reverseComparisonCode(int cmp, int op) {
        // Example: op 1036 with cmp 5 returns 4 here, where comparisonCode returns 2.
        switch (op) {
        case 1031: {
            if (cmp > 0) {
                return 1;
            }
            return 2;
        }
        case 1032: {
            if (cmp < 0) {
                return 1;
            }
            return 4;
        }
        case 1033: {
            if (cmp > 0) {
                return 1;
            }
            if (cmp == 0) {
                return 9;
            }
            return 2;
        }
        case 1034: {
            if (cmp < 0) {
                return 1;
            }
            if (cmp == 0) {
                return 9;
            }
            return 4;
        }
        case 1035: {
            if (cmp != 0) {
                return 1;
            }
            return 0;
        }
        case 1036:
        case 1082: {
            if (cmp == 0) {
                return 1;
            }
            if (cmp > 0) {
                return 4;
            }
            return 2;
        }
        case 1037: {
            if (cmp != 0 && cmp != Integer.MAX_VALUE)
                if (cmp > 0)
                    return 4;
                else
                    return 2;
            return 1;
        }
        default:
            return 0;
        }
    }

    // Builds "0.0...0<digit>" with digit at decimal position position.
    private static BigDecimal buildDecimalScale(int digit, int position) {
        // Example: digit=5 and position=3 give 0.005; position 0 or 1 both give 0.5.
        StringBuffer stringbuffer = new StringBuffer(position + 2);
        stringbuffer.append('0');
        stringbuffer.append('.');
        for (int n = 1; n < position; ++n)
            stringbuffer.append('0');
        stringbuffer.append((new StringBuffer()).append(digit).append("").toString());
        return new BigDecimal(stringbuffer.toString());
    }

    // Rewrites comparisons on a column with a positive scale using a small tolerance derived from that scale.
    protected static final Object adjustPrecision(Condition condition, Object value, int driverFlags, String encoding) throws SQLException {
        // Applies only when left is a column whose DbValue has count 8 and a positive radix;
        // otherwise value and the condition are returned unchanged.
        DbValue dbvalue = null;
        if (condition.left instanceof ColumnRef2 && ((ColumnRef2)condition.left).getValue() instanceof DbValue) {
            dbvalue = (DbValue)((ColumnRef2)condition.left).getValue();
        }
        if (dbvalue instanceof DbValue && dbvalue.count() == 8 && dbvalue.getRadix() > 0) {
            Object originalRight = condition.right;
            // This mutates the condition: opCode and right are replaced, and the caller must use
            // the returned value instead of the one it passed in.
            switch (condition.opCode) {
            // Example with radix 2: the tolerance is 0.05, value becomes applyOperator(1052,
            // value, 0.05), and opCode changes from 1033 to 1031.
            case 1033: {
                BigDecimal tolerance = buildDecimalScale(5, dbvalue.getRadix());
                value = ExpressionOps.applyOperator(1052, value, tolerance, driverFlags, encoding);
                condition.opCode = 1031;
                // When right is a TableSource, the tolerance stays as an unevaluated ExprNode over
                // the original right operand; otherwise the already computed value replaces it.
                if (condition.right instanceof TableSource)
                    condition.right = new ExprNode(1052, originalRight, tolerance);
                else
                    condition.right = value;
                break;
            }
            case 1034: {
                BigDecimal tolerance = buildDecimalScale(5, dbvalue.getRadix());
                value = ExpressionOps.applyOperator(1051, value, tolerance, driverFlags, encoding);
                condition.opCode = 1032;
                if (condition.right instanceof TableSource)
                    condition.right = new ExprNode(1051, originalRight, tolerance);
                else
                    condition.right = value;
                break;
            }
            case 1036:
            case 1037:
            case 1082: {
                BigDecimal tolerance = buildDecimalScale(5, dbvalue.getRadix());
                // For 1036, 1037 and 1082, value becomes a two-element array built with operators
                // 1052 and then 1051, and opCode becomes 1078, which searchMatchRecursive handles
                // by walking up the key list.
                value = new Object[]{ExpressionOps.applyOperator(1052, value, tolerance, driverFlags, encoding),ExpressionOps.applyOperator(1051, value, tolerance, driverFlags, encoding)};
                condition.opCode = 1078;
                if (condition.right instanceof TableSource)
                    condition.right = new Object[]{new ExprNode(1052, originalRight, tolerance),new ExprNode(1051, originalRight, tolerance)};
                else
                    condition.right = value;
            }
            }
        }
        return value;
    }

    public static final int searchMatch(boolean reversed, byte record[], int offset, int length, byte keys[][], int op, Object pattern) throws SQLException {
        // Starts at the middle key (keys.length - 1) / 2 over the whole list, so keys needs at least
        // one key. reversed true selects the reversed direction codes.
        return searchMatchRecursive(reversed, record, offset, length, keys, op, pattern, (keys.length - 1) / 2, 0, keys.length - 1);
    }

    /**
     * Reads the offset from point.row and the length from point.column.
     */
    public static final int searchMatchByRef(boolean reversed, byte record[], Point point, byte keys[][], int op, Object pattern) throws SQLException {
        return searchMatchRecursive(reversed, record, point.row, point.column, keys, op, pattern, (keys.length - 1) / 2, 0, keys.length - 1);
    }

    public static final int searchMatchAt(byte record[], int offset, KeyLayout keyLayout, int column, byte keys[][], int op, Object pattern) throws SQLException {
        // The column's bytes start at offset + types[column] and span sizes[column]; nullable[column]
        // is passed as the direction flag.
        return searchMatchRecursive(keyLayout.nullable[column], record, offset + keyLayout.types[column], keyLayout.sizes[column], keys, op, pattern, (keys.length - 1) / 2, 0, keys.length - 1);
    }

    /**
     * Compares the bytes from offset to offset + length with keys[mid] through ArrayUtil.compare;
     * op 1093 returns 1 before any key is read.
     */
    private static final int searchMatchRecursive(boolean reversed, byte record[], int offset, int length, byte keys[][], int op, Object pattern, int mid, int low, int high) throws SQLException {
        if (op == 1093)
            return 1;
        int cmp = ArrayUtil.compare(record, offset, length, keys[mid]);
        switch (op) {
        // An equal result or Integer.MAX_VALUE hands the record bytes to ExprNode.matchLike, after
        // unwrapping a one-element pattern array; any other result returns only a direction flag.
        case 1071: {
            if (cmp == 0 || cmp == Integer.MAX_VALUE) {
                if (((Object[])pattern).length == 1)
                    pattern = ((Object[])pattern)[0];
                Boolean like = ExprNode.matchLike(ArrayUtil.copyRange(record, offset, length), (Object[])pattern, 96, null);
                if (like instanceof Boolean && like.booleanValue())
                    return 1;
                return 0;
            }
            if (cmp > 0)
                return reversed ? 4 : 2;
            return reversed ? 2 : 4;
        }
        // Example: keys {a, c} and record b start at mid 0; b is above a, so the call moves to mid
        // 1, where b is below the last key and 1 is returned. Record d would instead return 2 at
        // the last key, and a record below a returns 4 at once.
        case 1078: {
            if (cmp == 0)
                return 1;
            if (mid < high) {
                if (cmp >= 0)
                    return searchMatchRecursive(reversed, record, offset, length, keys, op, pattern, mid + 1, low, high);
                return reversed ? 2 : 4;
            }
            if (cmp <= 0)
                return 1;
            return reversed ? 4 : 2;
        }
        case 1081: {
            // binary search over the sorted key list
            if (cmp == 0)
                return 1;
            if (cmp > 0)
                low = mid + 1;
            else
                high = mid - 1;
            // The search stops when the range empties or the next midpoint repeats. A miss returns
            // a direction flag only beyond the first or last key and 0 between keys. Example: keys
            // {10, 20, 30} and record 25 go mid 1, then mid 2, then high 1 below low 2, so the
            // call returns 0.
            int next = (low + high) / 2;
            if (low <= high && next != mid)
                return searchMatchRecursive(reversed, record, offset, length, keys, op, pattern, next, low, high);
            if (cmp > 0) {
                if (mid >= keys.length - 1)
                    return reversed ? 4 : 2;
                return 0;
            }
            if (mid <= 0)
                return reversed ? 2 : 4;
            return 0;
        }
        }
        // Operators without their own case above map through the code table for the chosen
        // direction.
        return reversed ? reverseComparisonCode(cmp, op) : comparisonCode(cmp, op);
    }

    /**
     * Starts at offset 0 and takes the parallel arrays from the encoder: types, keys as operator
     * codes, encoded key lists and values.
     */
    public static int evaluateRowMatch(byte record[], TableMetaData metaData, ParamEncoder encoder, KeyLayout keyLayout) throws SQLException {
        return evaluateRowMatches(record, 0, metaData, encoder.types, encoder.keys, encoder.encoded, encoder.values, keyLayout);
    }

    /**
     * Starts from 1 and tests columns in order. Only columns whose type equals
     * metaData.getIndexType(0) OR their flags into the result. A column without bit 1 clears bit 1
     * of the result and stops the loop, and a column with bit 2 also stops it. Example: flags 9
     * and then 4 give 1|9 = 9, then 9|4 = 13, then 12.
     */
    public static int evaluateRowMatches(byte record[], int offset, TableMetaData metaData, int types[], int ops[], byte encoded[][][], Object values[], KeyLayout keyLayout) throws SQLException {
        int result = 1;
        for (int column = 0; column < types.length; column++) {
            int match = searchMatchAt(record, offset, keyLayout, column, encoded[column], ops[column], values[column]);
            if (types[column] == metaData.getIndexType(0))
                result |= match;
            if ((match & 1) == 0) {
                if ((result & 1) != 0)
                    result--;
                break;
            }
            if ((match & 2) != 0)
                break;
        }

        return result;
    }

    public static final int searchMatchNoFlag(byte record[], int offset, int length, byte keys[][], int op) throws SQLException {
        return searchMatchBinary(record, offset, length, keys, op, (keys.length - 1) / 2, 0, keys.length - 1);
    }

    /**
     * Works like searchMatchRecursive with the unreversed codes, except that 1071 matches on
     * equality or Integer.MAX_VALUE without calling matchLike.
     */
    private static final int searchMatchBinary(byte record[], int offset, int length, byte keys[][], int op, int mid, int low, int high) throws SQLException {
        if (op == 1093)
            return 1;
        int cmp = ArrayUtil.compare(record, offset, length, keys[mid]);
        switch (op) {
        case 1071: {
            if (cmp == 0 || cmp == Integer.MAX_VALUE)
                return 1;
            if (cmp > 0)
                return 2;
            return 4;
        }
        case 1078: {
            if (cmp == 0)
                return 1;
            if (mid < high) {
                if (cmp >= 0)
                    return searchMatchBinary(record, offset, length, keys, op, mid + 1, low, high);
                return 4;
            }
            if (cmp <= 0)
                return 1;
            return 2;
        }
        case 1081: {
            if (cmp == 0)
                return 1;
            if (cmp > 0)
                low = mid + 1;
            else
                high = mid - 1;
            int next = (low + high) / 2;
            if (low <= high && next != mid)
                return searchMatchBinary(record, offset, length, keys, op, next, low, high);
            if (cmp > 0) {
                if (mid >= keys.length - 1)
                    return 2;
                return 0;
            }
            if (mid <= 0)
                return 4;
            return 0;
        }
        }
        return comparisonCode(cmp, op);
    }

    /**
     * Falls back to comparing left with obj through ValueConverter.valuesEqual, so a Condition can
     * equal a bare value.
     */
    public boolean equals(Object obj) {
        if (super.equals(obj))
            return true;
        else
            return ValueConverter.valuesEqual(left, obj, false);
    }

    /**
     * An Object[] left is printed through ExpressionOps.toLiteralString; if the conversion throws
     * SQLException, left.toString() is used instead.
     */
    public String toString() {
        try {
            if (left instanceof Object[])
                return ExpressionOps.toLiteralString(left);
            else
                return super.toString();
        }
        catch (SQLException _ex) {
            return left.toString();
        }
    }
}
