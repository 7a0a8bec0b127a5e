package com.valsalia.sql;

import com.dorlafen.global.ObjectUtil;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.SQLException;

/**
 * The key encoder of an index on STR(column, ..., decimals) (function 61 over a column that fits
 * the key): a value is encoded as the key of its number, written with DECIMALS decimals and padded
 * on the left with blanks to the key length (all '*' when it doesn't fit), as the sibling releases'
 * numeric key fields do.
 */
class NumericValueEncoder extends ColumnEncoder {
    int decimals;

    protected NumericValueEncoder(ExpressionIndex index, int decimals, String name) {
        super(index, index.size, name);
        this.decimals = decimals;
    }

    @Override
    public byte[] encode(int tp, Object value, int options, String field) throws SQLException {
        int length = tp == 0 ? typeCode : tp;
        BigDecimal number = ObjectUtil.toBigDecimal(value, field);
        StringBuilder text = new StringBuilder(number == null ? ""
                : number.setScale(Math.max(decimals, 0), RoundingMode.HALF_UP).toPlainString());
        if (text.length() > length) {
            text.setLength(0);
            while (text.length() < length) {
                text.append('*');
            }
        }
        while (text.length() < length) {
            text.insert(0, ' ');
        }
        return super.encode(tp, text.toString(), options, field);
    }
}
