/*
 * Binary expression made during optimization that also carries a label and flags for its target
 * column. evaluate turns into an all-must-hold check over the right-hand operand array when the
 * left side is column data, and otherwise defers to the base expression. appendTo renders an
 * expression as text, and the two static methods map a comparison result and a type code to a sum
 * of the FLAG constants.
 */
package com.valsalia.sql;

import com.valsalia.cache.BinaryExpr;
import com.valsalia.cache.ExprOperators;
import com.valsalia.global.ValueConverter;

import java.sql.SQLException;

/**
 * 优化过程中产生的表达式，保留目标字段。
 */
public class ExpressionNode2 extends BinaryExpr
{
    public boolean resolved = false;

    public boolean optional;

    /**
     * Written before the column's own rendering, or after the operator char, by appendTo; set from
     * the constructor's colno argument.
     */
    public String label;

    public int priority = 80;

    /**
     * When nonzero, appendTo starts the text with this value as a char followed by '&'.
     */
    public int prefix;

    /**
     * The four flags are separate bits, so the static methods add them; FLAG_MATCH plus FLAG_EQUAL
     * gives 9.
     */
    public static final int FLAG_MATCH = 1;

    public static final int FLAG_ABOVE = 2;

    public static final int FLAG_BELOW = 4;

    public static final int FLAG_EQUAL = 8;

    /**
     * For the two recognised column kinds the right side must be an Object[]; the result is TRUE
     * only when every element evaluates true for this index and format, the first false returns
     * FALSE, and an empty array gives TRUE. Other column data returns TRUE without evaluating
     * anything.
     */
    public Object evaluate(int index, String format) throws SQLException
    {
        if (left instanceof ColumnData)
        {
            if (left instanceof IndexedValueKey)
            {
                IndexedValueKey ref = (IndexedValueKey) left;
                Object[] values = (Object[]) right;
                for (int i = 0; i < values.length; i++)
                {
                    if (!ValueConverter.toBoolean(ExprOperators.evaluate(
                            values[i], index, format)))
                        return Boolean.FALSE;
                }
            }
            else if (left instanceof EncodedColumnData)
            {
                EncodedColumnData ref = (EncodedColumnData) left;
                Object[] values = (Object[]) right;
                for (int i = 0; i < values.length; i++)
                {
                    if (!ValueConverter.toBoolean(ExprOperators.evaluate(
                            values[i], index, format)))
                        return Boolean.FALSE;
                }
            }
            return Boolean.TRUE;
        }

        return super.evaluate(index, format);
    }

    /**
     * 表达式生成。
     * 
     * @param op
     *            内置操作符
     * @param operands
     *            操作数
     * @param column
     *            字段
     * @param colno
     *            标签
     */
    public ExpressionNode2(int op, Object operands, Object column, String colno,
            int NO)
    {
        super(op, operands, column);
        label = colno;
        optional = false;
    }

    /**
     * 格式化表达式。
     */
    public static StringBuffer appendTo(ExpressionNode2 expr, Object column)
    {
        // Output order: the optional prefix and '&', then either the label plus the column's
        // rendering, or a form chosen by the operator.
        StringBuffer sb = new StringBuffer(64);
        if (expr.prefix != 0)
        {
            sb.append((char) expr.prefix);
            sb.append('&');
        }
        // Column data ends the text here, so no operator char is written for it.
        if (column instanceof ColumnData)
        {
            sb.append(expr.label);
            ((ColumnData) column).appendTo(sb);
            return sb;
        }
        // Operator 33 renders the whole expression through appendValue; 76 writes the operator
        // char and label only; any other writes the operator char, label, '&' and the column
        // value.
        switch (expr.operator)
        {
        case 33:
            ExprOperators.appendValue(sb, expr);
            break;
        case 76:
            sb.append((char) expr.operator);
            ExprOperators.appendValue(sb, (Object) expr.label);
            break;
        default:
            sb.append((char) expr.operator);
            ExprOperators.appendValue(sb, (Object) expr.label);
            sb.append('&');
            ExprOperators.appendValue(sb, column);
            break;
        }
        return sb;
    }

    /**
     * 按比较结果和操作符返回标志位组合。
     */
    public static final int encodedSizeBig(int ofv, int columnType)
    {
        // The sign of ofv selects the flag for each type code, and unknown codes give 0. For
        // example type 25 with ofv 5 gives FLAG_ABOVE (2), with ofv -3 gives FLAG_BELOW (4), and
        // with ofv 0 or Integer.MAX_VALUE gives FLAG_MATCH (1).
        int size = 0;
        switch (columnType)
        {
        case 25:
            if ((ofv == 0) || (ofv == Integer.MAX_VALUE))
                size++;
            else if (ofv > 0)
                size += 2;
            else
                // < 0
                size += 4;
            break;
        case 27:
            if (ofv > 0)
                size++;
            else
                size += 4;
            break;
        case 28:
            if (ofv < 0)
                size++;
            else
                size += 2;
            break;
        // Here and in type 30, a zero ofv sets both FLAG_MATCH and FLAG_EQUAL, giving 9.
        case 29:
            if (ofv > 0)
                size++;
            else if (ofv == 0)
            {
                size++;
                size += 8;
            }
            else
                // < 0
                size += 4;
            break;
        case 30:
            if (ofv < 0)
                size++;
            else if (ofv == 0)
            {
                size++;
                size += 8;
            }
            else
                // > 0
                size += 2;
            break;
        // Only a nonzero ofv yields FLAG_MATCH; zero returns 0.
        case 31:
            if (ofv != 0)
                size++;
            break;
        case 32:
            if (ofv == 0)
                size++;
            else if (ofv > 0)
                size += 2;
            else
                // < 0
                size += 4;
            break;
        default:
            break;
        }
        return size;
    }

    /**
     * 按比较结果和操作符返回标志位组合，方向与 {@link #encodedSizeBig(int, int)} 相反。
     */
    public static final int encodedSizeSmall(int ofv, int columnType)
    {
        // Same cases as encodedSizeBig with FLAG_ABOVE and FLAG_BELOW exchanged, so type 25 with
        // ofv 5 gives 4 here instead of 2; results of 1 and 9 are identical in both methods.
        int size = 0;
        switch (columnType)
        {
        case 25:
            if ((ofv == 0) || (ofv == Integer.MAX_VALUE))
                size++;
            else if (ofv > 0)
                size += 4;
            else
                // < 0
                size += 2;
            break;
        case 27:
            if (ofv > 0)
                size++;
            else
                size += 2;
            break;
        case 28:
            if (ofv < 0)
                size++;
            else
                size += 4;
            break;
        case 29:
            if (ofv > 0)
                size++;
            else if (ofv == 0)
            {
                size++;
                size += 8;
            }
            else
                // < 0
                size += 2;
            break;
        case 30:
            if (ofv < 0)
                size++;
            else if (ofv == 0)
            {
                size++;
                size += 8;
            }
            else
                // > 0
                size += 4;
            break;
        case 31:
            if (ofv != 0)
                size++;
            break;
        case 32:
            if (ofv == 0)
                size++;
            else if (ofv > 0)
                size += 4;
            else
                // < 0
                size += 2;
            break;
        default:
            break;
        }
        return size;
    }
}
