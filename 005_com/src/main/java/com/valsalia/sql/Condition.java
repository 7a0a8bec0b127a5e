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

/**
 * A comparison or test node over one column. mode decides how left holds its value and how
 * toQueryString renders it. Result codes use bit 1 for a match, 2 and 4 for the two directions,
 * and 8 on an equality boundary.
 */
public class Condition extends ExprNode {
    public static final int MODE_NONE = 0;
    public static final int MODE_SINGLE = 1;
    public static final int MODE_PAIR = 2;
    public static final int MODE_LIST = 3;
    public static final int MODE_RANGE = 4;
    public int mode;
    public static final int KIND_NONE = 0;
    public static final int KIND_ONE = 1;
    public static final int KIND_THREE = 3;
    public static final int KIND_FOUR = 4;
    public int state = 0;
    public boolean negated;
    public String column;
    transient String columnAlias;
    public int quoteChar = 84;
    public int prefixChar;
    public static final int FLAG_ONE = 1;
    public static final int FLAG_TWO = 2;
    public static final int FLAG_FOUR = 4;
    public static final int FLAG_EIGHT = 8;

    /**
     * Modes 1 to 3 hold an Object[] in left and are true only if every element converts to true.
     * The first false stops the loop, and an empty array gives TRUE. Mode 4 converts left as one
     * value; other modes defer to ExprNode.
     */
    public Object getValue(int i, String s) throws SQLException {
        switch (mode) {
            case 1:
            case 2:
            case 3:
            {
                Object[] objArray = (Object[])left;
                for (int j = 0; j < objArray.length; ++j)
                    if (!ValueConverter.toBoolean(ExpressionOps.convertValue(objArray[j], i, s), s))
                        return Boolean.FALSE;
                return Boolean.TRUE;
            }
            case 4:
            {
                return ValueConverter.toBooleanObject(ExpressionOps.convertValue(left, i, s), s);
            }
            default:
                return super.getValue(i, s);
        }
    }

    /**
     * Starts non-negated; the operator and operands go to ExprNode.
     */
    public Condition(int i, int i1, Object obj, Object obj1, String s, String s1, int j) {
        super(i1, obj, obj1);
        mode = i;
        column = s;
        columnAlias = s1;
        negated = false;
    }

    /**
     * Renders the condition as a key string: an optional prefix char and '&', then the operator
     * char, column and value separated by '&'. Modes 3 and 4 append the column without
     * appendValue; mode 4 and operator 1093 leave the value out.
     */
    public static String toQueryString(Condition condition, Object obj) {
        StringBuffer stringbuffer = new StringBuffer(64);
        if (condition.prefixChar != 0) {
            stringbuffer.append((char)condition.prefixChar);
            stringbuffer.append('&');
        }
        switch (condition.mode) {
            case 1:
            case 2:
            {
                // When right is IndexedValues, obj is cast to it as well, so callers must pass
                // that kind of value.
                if (condition.right instanceof IndexedValues) {
                    stringbuffer.append(condition.column);
                    ((IndexedValues)obj).appendTo(stringbuffer);
                    break;
                }
                stringbuffer.append((char)condition.opCode);
                ExpressionOps.appendValue(stringbuffer, condition.column);
                stringbuffer.append('&');
                ExpressionOps.appendValue(stringbuffer, obj);
                break;
            }
            case 3:
            {
                stringbuffer.append((char)condition.opCode);
                stringbuffer.append(condition.column);
                stringbuffer.append('&');
                ExpressionOps.appendValue(stringbuffer, obj);
                break;
            }
            case 4:
            {
                stringbuffer.append((char)condition.opCode);
                stringbuffer.append(condition.column);
                break;
            }
            default:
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
                    ExpressionOps.appendValue(stringbuffer, obj);
                    return stringbuffer.toString();
                }
            }
        }
        return stringbuffer.toString();
    }

    // Maps a comparison result to match flags for the given operator.
    public static final int comparisonCode(int i, int j) {
        // Example: comparisonCode(0, 1033) is 9, a match plus flag 8, and comparisonCode(5, 1036)
        // is 2. 1037 treats a compare result of Integer.MAX_VALUE like 0.
        switch (j) {
        case 1031: {
            if (i > 0) {
                return 1;
            }
            return 4;
        }
        case 1032: {
            if (i < 0) {
                return 1;
            }
            return 2;
        }
        case 1033: {
            if (i > 0) {
                return 1;
            }
            if (i == 0) {
                return 9;
            }
            return 4;
        }
        case 1034: {
            if (i < 0) {
                return 1;
            }
            if (i == 0) {
                return 9;
            }
            return 2;
        }
        case 1035: {
            // 1035 matches any difference and returns no flags on equality.
            if (i != 0) {
                return 1;
            }
            return 0;
        }
        case 1036:
        case 1082: {
            if (i == 0) {
                return 1;
            }
            if (i > 0) {
                return 2;
            }
            return 4;
        }
        case 1037: {
            if (i != 0 && i != Integer.MAX_VALUE) {
                if (i > 0)
                    return 2;
                return 4;
            }
            return 1;
        }
        }
        return 0;
    }

    // Same as comparisonCode with the direction flags 2 and 4 swapped.
    public static final int reverseComparisonCode(int i, int j) {
        switch (j) {
        case 1031: {
            if (i > 0) {
                return 1;
            }
            return 2;
        }
        case 1032: {
            if (i < 0) {
                return 1;
            }
            return 4;
        }
        case 1033: {
            if (i > 0) {
                return 1;
            }
            if (i == 0) {
                return 9;
            }
            return 2;
        }
        case 1034: {
            if (i < 0) {
                return 1;
            }
            if (i == 0) {
                return 9;
            }
            return 4;
        }
        case 1035: {
            if (i != 0) {
                return 1;
            }
            return 0;
        }
        case 1036:
        case 1082: {
            if (i == 0) {
                return 1;
            }
            if (i > 0) {
                return 4;
            }
            return 2;
        }
        case 1037: {
            if (i != 0 && i != Integer.MAX_VALUE)
                if (i > 0)
                    return 4;
                else
                    return 2;
            return 1;
        }
        default:
            return 0;
        }
    }

    // Builds "0.0...0<j>" with the digit j at decimal position i.
    private static BigDecimal buildDecimalScale(int j, int i) {
        // Example: j=5 and i=3 give 0.005; i of 0 or 1 both give 0.5.
        StringBuffer stringbuffer = new StringBuffer(i + 2);
        stringbuffer.append('0');
        stringbuffer.append('.');
        for (int n = 1; n < i; ++n)
            stringbuffer.append('0');
        stringbuffer.append((new StringBuffer()).append(j).append("").toString());
        return new BigDecimal(stringbuffer.toString());
    }

    // Rewrites comparisons on a column with a positive scale using a small tolerance derived from that scale.
    protected static final Object adjustPrecision(Condition condition, Object obj, int i, String s) throws SQLException {
        // Applies only when left is a column whose DbValue has count 8 and a positive radix;
        // otherwise obj and the condition are returned unchanged.
        DbValue dbvalue = null;
        if (condition.left instanceof ColumnRef2 && ((ColumnRef2)condition.left).getValue() instanceof DbValue) {
            dbvalue = (DbValue)((ColumnRef2)condition.left).getValue();
        }
        if (dbvalue instanceof DbValue && dbvalue.count() == 8 && dbvalue.getRadix() > 0) {
            // The tolerance for radix 2 is 0.05. The condition is rewritten in place: 1033 becomes
            // 1031, 1034 becomes 1032, and 1036, 1037 and 1082 become 1078 with a two-element
            // bound pair. The new codes are not handled here, so a repeated call changes nothing.
            Object obj1 = condition.right;
            switch (condition.opCode) {
            case 1033: {
                BigDecimal bigdecimal = buildDecimalScale(5, dbvalue.getRadix());
                obj = ExpressionOps.applyOperator(1052, obj, bigdecimal, i, s);
                condition.opCode = 1031;
                // A TableSource right side gets an expression node instead of the computed value.
                if (condition.right instanceof TableSource)
                    condition.right = new ExprNode(1052, obj1, bigdecimal);
                else
                    condition.right = obj;
                break;
            }
            case 1034: {
                BigDecimal bigdecimal1 = buildDecimalScale(5, dbvalue.getRadix());
                obj = ExpressionOps.applyOperator(1051, obj, bigdecimal1, i, s);
                condition.opCode = 1032;
                if (condition.right instanceof TableSource)
                    condition.right = new ExprNode(1051, obj1, bigdecimal1);
                else
                    condition.right = obj;
                break;
            }
            case 1036:
            case 1037:
            case 1082: {
                BigDecimal bigdecimal2 = buildDecimalScale(5, dbvalue.getRadix());
                obj = new Object[]{ExpressionOps.applyOperator(1052, obj, bigdecimal2, i, s),ExpressionOps.applyOperator(1051, obj, bigdecimal2, i, s)};
                condition.opCode = 1078;
                if (condition.right instanceof TableSource)
                    condition.right = new Object[]{new ExprNode(1052, obj1, bigdecimal2),new ExprNode(1051, obj1, bigdecimal2)};
                else
                    condition.right = obj;
            }
            }
        }
        return obj;
    }

    public static final int searchMatch(boolean flag, byte abyte0[], int i, int j, byte abyte1[][], int k, Object obj) throws SQLException {
        // Starts at the middle key (length - 1) / 2 over the whole list, so abyte1 needs at least
        // one key. flag true selects the reversed direction codes.
        return searchMatchRecursive(flag, abyte0, i, j, abyte1, k, obj, (abyte1.length - 1) / 2, 0, abyte1.length - 1);
    }

    public static final int searchMatchByRef(boolean flag, byte abyte0[], Point point, byte abyte1[][], int j, Object obj) throws SQLException {
        return searchMatchRecursive(flag, abyte0, point.row, point.column, abyte1, j, obj, (abyte1.length - 1) / 2, 0, abyte1.length - 1);
    }

    public static final int searchMatchAt(byte abyte0[], int i, KeyLayout keyLayout, int j, byte abyte1[][], int k, Object obj) throws SQLException {
        // Column j's bytes start at i + types[j] and span sizes[j]; nullable[j] is passed as the
        // direction flag.
        return searchMatchRecursive(keyLayout.nullable[j], abyte0, i + keyLayout.types[j], keyLayout.sizes[j], abyte1, k, obj, (abyte1.length - 1) / 2, 0, abyte1.length - 1);
    }

    private static final int searchMatchRecursive(boolean flag, byte abyte0[], int i, int j, byte abyte1[][], int k, Object obj, int l, int i1, int j1) throws SQLException {
        // 1093 matches every record without comparing.
        if (k == 1093)
            return 1;
        int k1 = ArrayUtil.compare(abyte0, i, j, abyte1[l]);
        switch (k) {
        case 1071: {
            // An equal result, or Integer.MAX_VALUE, still has to pass the LIKE pattern; a
            // one-element pattern array is unwrapped first.
            if (k1 == 0 || k1 == Integer.MAX_VALUE) {
                if (((Object[])obj).length == 1)
                    obj = ((Object[])obj)[0];
                Boolean boolean1 = ExprNode.matchLike(ArrayUtil.copyRange(abyte0, i, j), (Object[])obj, 96, null);
                if (boolean1 instanceof Boolean && ((Boolean)boolean1).booleanValue())
                    return 1;
                return 0;
            }
            if (k1 > 0)
                return flag ? 4 : 2;
            return flag ? 2 : 4;
        }
        case 1078: {
            // With two keys the walk starts at index 0 and steps up once. A record on or between
            // the keys matches; otherwise the direction says which side it fell on.
            if (k1 == 0)
                return 1;
            if (l < j1) {
                if (k1 >= 0)
                    return searchMatchRecursive(flag, abyte0, i, j, abyte1, k, obj, l + 1, i1, j1);
                return flag ? 2 : 4;
            }
            if (k1 <= 0)
                return 1;
            return flag ? 4 : 2;
        }
        case 1081: {
            // binary search over the sorted key list
            if (k1 == 0)
                return 1;
            if (k1 > 0)
                i1 = l + 1;
            else
                j1 = l - 1;
            int l1 = (i1 + j1) / 2;
            if (i1 <= j1 && l1 != l)
                return searchMatchRecursive(flag, abyte0, i, j, abyte1, k, obj, l1, i1, j1);
            // Not found: beyond the last key or before the first gives a direction, and a gap
            // between keys gives 0.
            if (k1 > 0) {
                if (l >= abyte1.length - 1)
                    return flag ? 4 : 2;
                return 0;
            }
            if (l <= 0)
                return flag ? 2 : 4;
            return 0;
        }
        }
        return flag ? reverseComparisonCode(k1, k) : comparisonCode(k1, k);
    }

    public static int evaluateRowMatch(byte abyte0[], TableMetaData tablemetadata, ParamEncoder paramencoder, KeyLayout keyLayout) throws SQLException {
        // Checks every encoded key column against the record from offset 0.
        return evaluateRowMatches(abyte0, 0, tablemetadata, paramencoder.types, paramencoder.keys, paramencoder.encoded, paramencoder.values, keyLayout);
    }

    public static int evaluateRowMatches(byte abyte0[], int i, TableMetaData tablemetadata, int ai[], int ai1[], byte abyte1[][][], Object aobj[], KeyLayout keyLayout) throws SQLException {
        // Bit 1 starts set and is cleared by the first column that fails, which also ends the
        // loop. Only columns of index type 0 add their flags, and a result with flag 2 stops the
        // loop after a match.
        int j = 1;
        for (int k = 0; k < ai.length; k++) {
            int l = searchMatchAt(abyte0, i, keyLayout, k, abyte1[k], ai1[k], aobj[k]);
            if (ai[k] == tablemetadata.getIndexType(0))
                j |= l;
            if ((l & 1) == 0) {
                if ((j & 1) != 0)
                    j--;
                break;
            }
            if ((l & 2) != 0)
                break;
        }

        return j;
    }

    public static final int searchMatchNoFlag(byte abyte0[], int i, int j, byte abyte1[][], int k) throws SQLException {
        // Like searchMatch but with no direction reversal and no LIKE pattern test; it needs at
        // least one key.
        return searchMatchBinary(abyte0, i, j, abyte1, k, (abyte1.length - 1) / 2, 0, abyte1.length - 1);
    }

    private static final int searchMatchBinary(byte abyte0[], int i, int j, byte abyte1[][], int k, int l, int i1, int j1) throws SQLException {
        if (k == 1093)
            return 1;
        int k1 = ArrayUtil.compare(abyte0, i, j, abyte1[l]);
        switch (k) {
        case 1071: {
            // Equal or Integer.MAX_VALUE counts as a match here without checking a pattern.
            if (k1 == 0 || k1 == Integer.MAX_VALUE)
                return 1;
            if (k1 > 0)
                return 2;
            return 4;
        }
        case 1078: {
            if (k1 == 0)
                return 1;
            if (l < j1) {
                if (k1 >= 0)
                    return searchMatchBinary(abyte0, i, j, abyte1, k, l + 1, i1, j1);
                return 4;
            }
            if (k1 <= 0)
                return 1;
            return 2;
        }
        case 1081: {
            if (k1 == 0)
                return 1;
            if (k1 > 0)
                i1 = l + 1;
            else
                j1 = l - 1;
            int l1 = (i1 + j1) / 2;
            if (i1 <= j1 && l1 != l)
                return searchMatchBinary(abyte0, i, j, abyte1, k, l1, i1, j1);
            if (k1 > 0) {
                if (l >= abyte1.length - 1)
                    return 2;
                return 0;
            }
            if (l <= 0)
                return 4;
            return 0;
        }
        }
        return comparisonCode(k1, k);
    }

    public boolean equals(Object obj) {
        // Also equal to a plain value that equals left.
        if (super.equals(obj))
            return true;
        else
            return ValueConverter.valuesEqual(left, obj, false);
    }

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
