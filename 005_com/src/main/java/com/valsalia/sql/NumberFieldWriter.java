/*
 * Encodes a parameter as fixed-width number text, then hands those bytes to
 * BoundQueryPlan.encodeValue.
 */
package com.valsalia.sql;

import com.dorlafen.global.ValueConverter;
import com.valsalia.paradox.TextUtil;
import com.valsalia.value.ExpressionOps;
import java.sql.SQLException;

class NumberFieldWriter extends BoundQueryPlan {

    int fieldLength;

    protected NumberFieldWriter(IndexedCommand command, int fieldLength, String text) {
        super(command, command.position, text);
        this.fieldLength = fieldLength;
    }

    public byte[] encodeValue(int index, Object value, String text) throws SQLException {
        // A String result is parsed as a BigDecimal; any other value that is not a Number is first
        // turned into text with the given encoding and then parsed.
        Object number = ExpressionOps.convertValue(value, getParamCount(), text);
        if (number instanceof String) {
            number = ValueConverter.parseBigDecimal((String) number);
        }
        if (!(number instanceof Number)) {
            number = ValueConverter.parseBigDecimal(ValueConverter.toString2(number, text));
        }
        // number is written space-padded to the field length
        byte[] encoded = TextUtil.formatNumber( (Number) number, this.fetchMode, fieldLength, (byte) 32);
        return super.encodeValue(index, encoded, text);
    }
}
