package com.valsalia.data.export.loader;

import java.sql.SQLException;

public final class ErrorFormatter {

    private ErrorFormatter() {
    }

    /**
     * One line per exception of the chain: SQL state, error code and message.
     */
    public static String format(SQLException e) {
        StringBuffer sb = new StringBuffer();
        for (SQLException ex = e; ex != null; ex = ex.getNextException()) {
            sb.append("        SQLState: ").append(ex.getSQLState()).append(", ErrorCode: ")
                    .append(ex.getErrorCode()).append(", ").append(ex.getMessage()).append('\n');
        }
        return sb.toString();
    }
}
