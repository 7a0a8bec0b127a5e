package com.dorlafen.global;

import java.sql.SQLException;

/** What a statement gives the queries it runs: its row limit and fetch size. */
public interface ParameterSource {
    int getMaxRows() throws SQLException;

    int getFetchSize() throws SQLException;

    /** The line separator text exports end their lines with. */
    static String lineSeparator() {
        return StringUtil.lineSeparator();
    }
}
