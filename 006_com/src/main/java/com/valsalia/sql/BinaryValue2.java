package com.valsalia.sql;

import java.sql.SQLException;

class BinaryValue2 extends CommandVisitor {

    byte[] data;

    protected void execute(AbstractExpression exp) throws SQLException {
        data = exp.getBytes();
    }

    protected void reset() {
        data = null;
    }

    /**
     * True only while data is null, that is before execute or after reset.
     */
    protected boolean isReady() {
        return data == null;
    }
}
