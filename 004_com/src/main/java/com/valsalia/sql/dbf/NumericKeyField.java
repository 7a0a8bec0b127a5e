/*
 * Turns any value into a number, then into fixed-width space-padded text, before the parent class
 * encodes it.
 */
package com.valsalia.sql.dbf;

import com.dorlafen.global.Coerce;
import com.valsalia.data.NumberFormatter;
import com.valsalia.query.ValueConverter;

import java.sql.SQLException;

class NumericKeyField extends DbfFieldDef {
    int width;

    protected NumericKeyField(DbfTableBase2 tf, int width, String columnName) {
        super(tf, tf.recordLength, columnName);
        this.width = width;
    }

    @Override
    protected byte[] toBytes(int type, Object value, int strLen, String encoding) throws SQLException {
        Object data = ValueConverter.convert(value, strLen, encoding);
        // Strings are parsed directly; anything still not a Number goes through text and is parsed
        // again.
        if (data instanceof String) {
            data = Coerce.toNumber((String) data);
        }
        if (!(data instanceof Number)) {
            data = Coerce.toNumber(Coerce.toText(data, encoding));
        }
        // numeric keys are stored as fixed-width text padded with spaces
        byte[] result = NumberFormatter.format((Number) data, index, width, (byte) 32);
        // The formatted bytes then pass through the parent encoding.
        return super.toBytes(type, result, strLen, encoding);
    }
}
