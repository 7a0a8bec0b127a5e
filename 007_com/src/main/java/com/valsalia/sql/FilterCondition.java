/*
 * Condition node on SqlExpr that evaluates grouped conditions, renders itself as a compact filter
 * string and tests encoded key bytes against sorted boundary keys. The byte tests return small bit
 * flags: matchRows keeps scanning key columns while the 1 bit is set and stops once the 2 bit is
 * set. The flag maps return 9, the 1 and 8 bits, for equality under ops 1033 and 1034.
 * adjustDecimal rewrites comparisons on scaled decimal columns in place, turning ops 1036, 1037
 * and 1082 into code 1078 with a two-element value, the code compareRange checks as a bounded
 * range.
 */
package com.valsalia.sql;

import com.valsalia.country.Expression;
import com.dorlafen.global.ArgumentUtil;
import com.dorlafen.global.ValueUtil;
import com.dorlafen.sql.Column;
import com.valsalia.country.Operators;
import com.valsalia.country.SqlExpr;
import com.valsalia.country.ValueRef;

import java.math.BigDecimal;
import java.sql.SQLException;

public class FilterCondition extends SqlExpr {
    public static final int    TYPE_PLAIN = 0;
    public static final int    TYPE_ANY = 1;
    public static final int    TYPE_ALL = 2;
    public static final int    TYPE_NULL = 3;
    public static final int    TYPE_RANGE = 4;
    /**
     * Picks the branch in evaluate and toFilterString; TYPE_PLAIN and unknown values take the
     * default branches.
     */
    public int                operatorType; //条件类型
    public static final int    MODE_NONE = 0;
    public static final int    MODE_ASC = 1;
    public static final int    MODE_SORT = 3;
    public static final int    MODE_DESC = 4;
    public int                position = 0;
    public boolean            done;
    public String            columnName;
    transient String        alias;
    public int                typeCode = 84;
    /**
     * Zero means no prefix; any other value is written as a character plus '&' at the front of
     * toFilterString's output.
     */
    public int                prefixChar; //前缀
    /**
     * Distinct powers of two, so they can be combined with | and tested with &.
     */
    public static final int    FLAG_NULLABLE = 1,
    FLAG_UNIQUE = 2,
    FLAG_INDEXED = 4,
    FLAG_KEY = 8;
    public Object evaluate (int mf, String sql) throws SQLException {
        switch (operatorType) {
        case TYPE_ANY:
        case TYPE_ALL:
        case TYPE_NULL:
            // left must be an Object[] here; each element is resolved and must test true, so the
            // first false ends the check and an empty array yields TRUE.
            Object[] arrs = (Object[]) left;
            for (int i = 0; i < arrs.length; i++) {
                if (!ValueUtil.isTrue (Operators.resolve (arrs[i], mf, sql), sql)) {
                    return Boolean.FALSE;
                }
            }
            return Boolean.TRUE;
        case TYPE_RANGE:
            // Resolves the single left value and converts it to a Boolean.
            return ValueUtil.toBoolean (Operators.resolve (left, mf, sql), sql);
        default:
            return super.evaluate (mf, sql);
        }
    }
    public FilterCondition (int optype, int op, Object left, Object right,
            String colName, String alias, int type) {
        super (op, left, right);
        this.operatorType = optype;
        this.columnName = colName;
        this.alias = alias;
        this.done = false;
    }
    /**
     * 生成过滤条件字符串
     * @param exp
     * @param mi
     * @return
     */
    public static String toFilterString (FilterCondition exp, Object mi) {
        // Built left to right; e.g. no prefix, a plain type and an op other than 1071 or 1093 give
        // op as a character, column, '&', value, both written through Operators.appendValue.
        StringBuffer sb = new StringBuffer (64);
        if (exp.prefixChar != 0) {
            sb.append ( (char) exp.prefixChar);
            sb.append ('&');
        }
        switch (exp.operatorType) {
        case FilterCondition.TYPE_ANY:
        case FilterCondition.TYPE_ALL:
            // mi must then be an IndexedRow too, since it is cast and appends itself after the
            // column name; no op character is written.
            if (exp.right instanceof IndexedRow) {
                sb.append (exp.columnName);
                IndexedRow row = (IndexedRow) mi;
                row.appendTo(sb);
            } else {
                sb.append ( (char) exp.op);
                Operators.appendValue (sb, exp.columnName);
                sb.append ('&');
                Operators.appendValue (sb, mi);
            }
            break;
        // The column name is appended directly here instead of through Operators.appendValue.
        case FilterCondition.TYPE_NULL:
            sb.append ( (char) exp.op);
            sb.append (exp.columnName);
            sb.append ('&');
            Operators.appendValue (sb, mi);
            break;
        case FilterCondition.TYPE_RANGE:
            // Only op and column are written; mi is ignored.
            sb.append ( (char) exp.op);
            sb.append (exp.columnName);
            break;
        default:
            switch (exp.op) {
            // 1071 renders the whole condition object and 1093 only the column; both return at
            // once.
            case 1071:
                Operators.appendValue (sb, exp);
                return sb.toString ();
            case 1093:
                sb.append ( (char) exp.op);
                Operators.appendValue (sb, exp.columnName);
                return sb.toString ();
            default:
                sb.append ( (char) exp.op);
                Operators.appendValue (sb, exp.columnName);
                sb.append ('&');
                Operators.appendValue (sb, mi);
                return sb.toString ();
            }
        }
        return sb.toString ();
    }
    /**
     * 正向比较结果映射
     * @param rst int
     * @param op int
     * @return int
     */
    public final static int mapOrderResult (int rst, int op) {
        // Example: op 1033 with rst 3 gives 1, rst 0 gives 9, rst -2 gives 4; unknown ops give 0.
        switch (op) {
        case 1031:
            return rst > 0 ? 1 : 4;
        case 1032:
            return rst < 0 ? 1 : 2;
        case 1033:
            if (rst > 0) {
                return 1;
            }
            return rst == 0 ? 9 : 4;
        case 1034:
            if (rst < 0) {
                return 1;
            }
            return rst == 0 ? 9 : 2;
        case 1035:
            return rst != 0 ? 1 : 0;
        case 1036:
        case 1082:
            if (rst == 0) {
                return 1;
            }
            return rst > 0 ? 2 : 4;
        case 1037:
            // A comparison result of Integer.MAX_VALUE counts as equal here and gives 1.
            if (rst != 0 && rst != Integer.MAX_VALUE) {
                return rst > 0 ? 2 : 4;
            }
            return 1;
        default:
            return 0;
        }
    }
    /**
     * 逆向比较结果映射
     * @param rst int
     * @param op int
     * @return int
     */
    public final static int mapOrderResultReversed (int rst, int op) {
        // Same as mapOrderResult with flags 2 and 4 swapped, used when the reverse flag is set;
        // e.g. op 1031 with rst -1 gives 2 here but 4 forward.
        switch (op) {
        case 1031:
            return rst > 0 ? 1 : 2;
        case 1032:
            return rst < 0 ? 1 : 4;
        case 1033:
            if (rst > 0) {
                return 1;
            }
            return rst == 0 ? 9 : 2;
        case 1034:
            if (rst < 0) {
                return 1;
            }
            return rst == 0 ? 9 : 4;
        case 1035:
            return rst != 0 ? 1 : 0;
        case 1036:
        case 1082:
            if (rst == 0) {
                return 1;
            }
            return rst > 0 ? 4 : 2;
        case 1037:
            if (rst != 0 && rst != Integer.MAX_VALUE) {
                return rst > 0 ? 4 : 2;
            }
            return 1;
        default:
            return 0;
        }
    }
    /**
     * 格式化小数位
     * @param digital int
     * @param scale int
     * @return BigDecimal
     */
    private static BigDecimal makeScaleDecimal (int digital, int scale) {
        // Builds "0." plus scale zeros plus the digit: digital 5 with scale 2 gives 0.005, half of
        // one unit in the second decimal place.
        StringBuffer ret = new StringBuffer (scale + 2);
        ret.append ('0').append ('.');
        for (int i = 0; i < scale; i++) {
            ret.append ('0');
        }
        ret.append ( (digital) + "");
        return new BigDecimal (ret.toString ());
    }
    /**
     * 调整数字
     * @param exp FilterCondition
     * @param mi Object
     * @param mf int
     * @param sql String
     * @return Object
     */
    protected final static Object adjustDecimal (FilterCondition exp, Object mi,
            int mf, String sql) throws SQLException {

        // Only a ValueRef left side wrapping a Column of type 8 with positive scale is adjusted;
        // otherwise mi comes back unchanged and exp is untouched.
        Column drv = null;
        if (exp.left instanceof ValueRef) {
            if (((ValueRef) exp.left).getValue () instanceof Column) {
                drv = (Column) ( (ValueRef) exp.left).getValue ();
            }
        }
        if (drv instanceof Column) {
            if (drv.getType () == 8 &&
                    drv.getScale () > 0) {
                Object right = exp.right;
                // op is rewritten to a code this switch does not handle, so a second call leaves
                // the condition alone.
                switch (exp.op) {
                case 1033:
                    // The half-unit, e.g. 0.05 for scale 1, is combined with mi by operator 1052
                    // and op becomes 1031; an Expression right side is wrapped in a matching
                    // SqlExpr, a constant one replaced by the adjusted mi.
                    BigDecimal ad5 = makeScaleDecimal (5, drv.getScale ());
                    mi = Operators.applyOperator (1052, mi, ad5, mf, sql);
                    exp.op = 1031;
                    if (exp.right instanceof Expression) {
                        exp.right = new SqlExpr (1052, right, ad5);
                    } else {
                        exp.right = mi;
                    }
                    break;
                case 1034:
                    // Mirror of the previous case using operator 1051 and op 1032.
                    ad5 = makeScaleDecimal (5, drv.getScale ());
                    mi = Operators.applyOperator (1051, mi, ad5, mf, sql);
                    exp.op = 1032;
                    if (exp.right instanceof Expression) {
                        exp.right = new SqlExpr (1051, right, ad5);
                    } else {
                        exp.right = mi;
                    }
                    break;
                case 1036:
                case 1037:
                case 1082:
                    ad5 = makeScaleDecimal (5, drv.getScale ());
                    // The pair holds mi combined with the half-unit by 1052 then by 1051;
                    // exp.right becomes the matching SqlExpr pair or the same pair as mi.
                    Object[] vks = new Object[] {
                            Operators.applyOperator (1052, mi, ad5, mf, sql),
                            Operators.applyOperator (1051, mi, ad5, mf, sql)
                    };
                    mi = vks;
                    exp.op = 1078;
                    if (exp.right instanceof Expression) {
                        exp.right = new Object[] {
                                new SqlExpr (1052, right, ad5),
                                new SqlExpr (1051, right, ad5)
                        };
                    } else {
                        exp.right = mi;
                    }
                    break;
                }
            }
        }
        return mi;

    }
    /**
     * 选择分支
     * @param reverse boolean
     * @param buffer byte[]
     * @param offset int
     * @param len int
     * @param keys byte[][]
     * @param op int
     * @param mi Object
     * @return int
     */
    public final static int findBlockIndex (boolean reverse,
            byte[] buffer, int offset, int len,
            byte[][] keys, int op, Object mi) throws SQLException{
        // The search starts at key (length-1)/2 with bounds 0 and length-1, e.g. five keys start
        // at 2; keys must be non-empty unless op is 1093, since keys[0] is read.
        return compareRange (reverse, buffer, offset, len, keys, op, mi,
                (keys.length - 1) / 2, 0, keys.length - 1);
    }
    /**
     * findBlockIndex
     * @param reverse boolean
     * @param buffer byte[]
     * @param range ByteRange
     * @param keys byte[][]
     * @param op int
     * @param mi Object
     * @return int
     */
    public final static int findBlockIndex (boolean reverse,
            byte[] buffer, ByteRange range,
            byte[][] keys, int op, Object mi) throws SQLException{
        return compareRange (reverse, buffer, range.offset, range.length, keys, op, mi,
                (keys.length - 1) / 2, 0, keys.length - 1);
    }
    /**
     * findBlockIndex
     * @param buffer byte[]
     * @param start int
     * @param tree KeyLayout
     * @param index int
     * @param keys byte[][]
     * @param op int
     * @param mi Object
     * @return int
     */
    public final static int findBlockIndex (byte[] buffer, int start,
            KeyLayout tree, int index,
            byte[][] keys, int op, Object mi) throws SQLException{
        // The index-th key column's slice begins at start plus its layout offset and spans its
        // layout length, and its reversed flag picks the flag map.
        return compareRange (tree.reversed[index], buffer,
                start + tree.offsets[index], tree.lengths[index],
                keys, op, mi, (keys.length - 1) / 2, 0, keys.length - 1);
    }
    /**
     * compareRange
     * @param reverse boolean
     * @param buffer byte[]
     * @param start int
     * @param len int
     * @param keys byte[][]
     * @param op int
     * @return int
     */
    private final static int compareRange (boolean reverse,
            byte[] buffer, int start, int len,
            byte[][] keys, int op, Object mi,
            int middle, int left, int right) throws SQLException{
        // Op 1093 accepts everything without comparing.
        if (op == 1093) {
            return 1;
        }
        int rst = ArgumentUtil.compareBytes (buffer, start, len, keys[middle]);

        switch (op) {
        case 1071:
            // Op 1071 pattern-matches the decoded slice through SqlExpr.matchLikeCase only on an
            // equal or Integer.MAX_VALUE result, giving 1 on a match and 0 otherwise.
            if (rst == 0 || rst == Integer.MAX_VALUE) {
                if ( ( (Object[]) mi).length == 1) {
                    mi = ( (Object[]) mi)[0];
                }
                Object ret = SqlExpr.matchLikeCase (ArgumentUtil.bytesToValue (buffer, start, len),
                                                   (Object[]) mi, '`', null);
                if (ret instanceof Boolean && ( (Boolean) ret).booleanValue ()) {
                    return 1;
                } else {
                    return 0;
                }
            }
            // Otherwise the slice lies wholly above or below the key, reported as 2 or 4, swapped
            // when reverse.
            if (rst > 0) {
                return reverse ? 4 : 2;
            } else {
                return reverse ? 2 : 4;
            }
        case 1078:
            // Walks upward from the middle key. With a lower and an upper key: below the lower
            // gives 4, equal to either gives 1, between them gives 1 at index 1, above the upper
            // gives 2 (forward).
            if (rst == 0) {
                return 1;
            }
            if (middle < right) {
                if (rst >= 0) {
                    return compareRange (reverse, buffer, start, len, keys, op, mi,
                                         middle + 1, left, right);
                } else {
                    return reverse ? 2 : 4;
                }
            } else {
                if (rst <= 0) {
                    return 1;
                } else {
                    return reverse ? 4 : 2;
                }
            }
        case 1081:
            // Binary search for an exact key: with five keys, a slice above key 2 moves left to 3
            // and next to (3+4)/2 = 3.
            if (rst == 0) {
                return 1;
            }
            if (rst > 0) {
                left = middle + 1;
            } else {
                right = middle - 1;
            }
            int next = (left + right) / 2;
            if (left <= right && next != middle) {
                return compareRange(reverse, buffer, start, len, keys, op, mi, next,
                                    left, right);
            }else{
                // A miss gives 0 when the slice falls between two keys, and 2 or 4 (swapped when
                // reverse) beyond the last or before the first key.
                if (rst > 0) {
                    if (middle >= keys.length - 1) {
                        return reverse ? 4 : 2;
                    } else {
                        return 0;
                    }
                } else {
                    if (middle <= 0) {
                        return reverse ? 2 : 4;
                    } else {
                        return 0;
                    }
                }
            }
        default:
            return reverse ? mapOrderResultReversed (rst, op) : mapOrderResult (rst, op);
        }
    }
    /**
     * 判断二进制行数据是否符合样式定义
     * @param buffer byte[]
     * @param tab TableMetaData
     * @param kb ParamBlock
     * @param tree KeyLayout
     * @return int
     */
    public static int matchRows (byte[] buffer,
            TableMetaData tab, ParamBlock kb,
            KeyLayout tree) throws SQLException{
        // Checks from offset 0 using the ParamBlock's parallel arrays, with kb.keys supplying each
        // column's op code.
        return matchRows(buffer, 0 , tab, kb.columnTypes, kb.keys, kb.encodedCache, kb.values, tree);
    }
    /**
     * 判断二进制行数据是否符合样式定义
     * @param buffer byte[]
     * @param start int
     * @param tab TableMetaData
     * @param kbs int[]
     * @param kes int[]
     * @param clusterKeys byte[][][]
     * @param keyValues Object[]
     * @param tree KeyLayout
     * @return int
     */
    public static int matchRows (byte[] buffer, int start,
                                TableMetaData tab,
                                int[] kbs, int[] kes,
                                byte[][][] clusterKeys,
                                Object[] keyValues, KeyLayout tree) throws SQLException{
        // Starts with the 1 bit set; results are ORed in only for columns whose kbs entry equals
        // tab.getColumnFlags(0). E.g. counted results 1 then 4 give 1, then 5, then 4 once the 1
        // bit is dropped.
        int totle = 1;
        for (int i = 0; i < kbs.length; i++) {

            int rst = findBlockIndex (buffer, start, tree, i,
                                      clusterKeys[i], kes[i], keyValues[i]);

            if ( (kbs[i] == tab.getColumnFlags (0))) {
                totle |= rst;
            }
            if (0 == (rst & 1)) {
                if ( (totle & 1) != 0) {
                    // Subtracting 1 from an odd total clears exactly the 1 bit.
                    totle--;
                }
                break;
            }

            if (0 != (rst & 2)) {
                break;
            }
        }
        return totle;
    }
    /**
     * 查找分支
     * @param buffer byte[]
     * @param offset int
     * @param len int
     * @param keys byte[][]
     * @param op int
     * @return int
     */
    public final static int findRange (byte[] buffer, int offset, int len,
            byte[][] keys, int op) throws SQLException{
        // Same search as findBlockIndex without a reverse flag or match value, always using the
        // forward flag map.
        return compareRangeBytes (buffer, offset, len, keys, op, (keys.length - 1) /
                                  2, 0, keys.length - 1);
    }
    /**
     * compareRangeBytes
     * @param buffer byte[]
     * @param offset int
     * @param len int
     * @param keys byte[][]
     * @param op int
     * @return int
     */
    private final static int compareRangeBytes (byte[] buffer, int offset, int len,
            byte[][] keys, int op,
            int middle, int left, int right) throws SQLException{
        if (op == 1093) {
            return 1;
        }
        int rst = ArgumentUtil.compareBytes (buffer, offset, len, keys[middle]);
        switch (op) {
        case 1071:
            // No pattern test here: equal or Integer.MAX_VALUE results give 1, and only clearly
            // ordered slices give 2 or 4.
            if (rst != 0 && rst != Integer.MAX_VALUE) {
                return rst > 0 ? 2 : 4;
            } else {
                return 1;
            }
        case 1078:
            if (rst == 0) {
                return 1;
            }
            if (middle < right) {
                if (rst >= 0) {
                    return compareRangeBytes (buffer, offset, len, keys, op,
                                              middle + 1, left, right);
                } else {
                    return 4;
                }
            } else {
                if (rst <= 0) {
                    return 1;
                } else {
                    return 2;
                }
            }
        case 1081:
            if (rst == 0) {
                return 1;
            }
            if (rst > 0) {
                left = middle + 1;
            } else {
                right = middle - 1;
            }
            int next = (left + right) / 2;
            if (left <= right && next != middle) {
                return compareRangeBytes(buffer, offset, len, keys, op, next,
                                    left, right);
            }else{
                if (rst > 0) {
                    if (middle >= keys.length - 1) {
                        return 2;
                    } else {
                        return 0;
                    }
                } else {
                    if (middle <= 0) {
                        return 4;
                    } else {
                        return 0;
                    }
                }
            }
        default:
            return mapOrderResult (rst, op);
        }
    }
    /**
     * 直接尝试比较类
     * @param obj Object
     * @return boolean
     */
    public boolean equals (Object obj) {
        // A condition also equals any value that value-equals its left operand.
        if (super.equals (obj)) {
            return true;
        }
        return ValueUtil.valueEquals (left, obj, false);
    }
    /**
     * @return String
     */
    public String toString () {
        try {
            // Array left operands render through Operators.toSqlString; if rendering throws
            // SQLException, left's own toString is returned.
            if (left instanceof Object[]) {
            	return Operators.toSqlString(left);
            }else{
                return super.toString ();
            }
        } catch (SQLException ex) {
        	return left.toString();
        }
        
    }
}
