/*
 * Accessor for one long value taken from a table cell through ValueUtil.toLongValue; it returns
 * the value boxed or encoded as bytes.
 */
package com.valsalia.sql;

import com.dorlafen.global.ObjectUtil;
import java.sql.SQLException;

/**
 * ValueAccessor holding a long value
 */
class LongValueHolder extends ValueAccessor {
    private long value;

    @Override
    protected Object getValue() {
        return ObjectUtil.boxLong(value);
    }
    @Override
    protected long getLong() {
        return this.value;
    }
    @Override
    protected byte[] getBytes() {
        return ValueUtil.toBytes(getLong());
    }
    @Override
    protected void setFromCell(AbstractTable t) throws SQLException {
        value = ValueUtil.toLongValue(t.savePosition());
    }
    @Override
    protected void clearValue() {
        value = 0;
    }
    @Override
    protected boolean isNull() {
      // Zero reads as null, and zero is also the value clearValue leaves behind.
      return value==0;
    }      
}
