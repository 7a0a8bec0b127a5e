package com.valsalia.global;

import java.sql.SQLException;
import javax.sql.rowset.serial.SerialClob;

/**
 * A Clob holding a value's text.
 */
class ObjectClob extends SerialClob {
    ObjectClob(Object value, String charset) throws SQLException {
        super(ValueConverter.asString(value, charset).toCharArray());
    }
}
