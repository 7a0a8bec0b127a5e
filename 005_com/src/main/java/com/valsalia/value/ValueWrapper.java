/*
 * Holds one value fixed at construction and serves it through the TableSource interface, ignoring
 * locale and time zone on reads. Its length, SQL type and rendered text all come from the wrapped
 * value.
 */
package com.valsalia.value;

import com.dorlafen.resultset.TableSource;
import com.dorlafen.sql.SqlValues;

import java.io.Serializable;
import java.sql.SQLException;

/**
 * ValueWrapper 包装一个值。
 *
 */
class ValueWrapper implements TableSource, Serializable{
    private Object value;
    public Object getWrappedValue(){
        return value;
    }
    protected ValueWrapper(Object value) {
        this.value = value;
    }

    /**
     * Returns this rather than a copy; the field has no setter, so sharing the instance keeps the
     * same value.
     */
    @Override
    public Object clone(){
        return this;

    }

    @Override
    public String toString() {
        // A null value renders as the text "null".
        if(value!=null){
          return value.toString();
        }
        else{
            return "null";
        }

    }

    public int resolve(int localeId, int collationId) throws SQLException {
        return ExpressionOps.valueLength(value, localeId, collationId);
    }

    public Object getValue(int localeId, String tzId) throws SQLException {
              return value;
    }
    @Override
    public int count() {
        return SqlValues.getSqlType(value);

    }

    @Override
    public StringBuffer appendTo(StringBuffer xbuf) {
        return ExpressionOps.appendValue(xbuf, value);
    }

}
