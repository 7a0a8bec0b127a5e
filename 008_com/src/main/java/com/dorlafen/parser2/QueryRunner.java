/*
 * Combines the runner, size, appending and data-source contracts, and adds a query method.
 */
package com.dorlafen.parser2;

import com.dorlafen.global.DataSource;
import com.dorlafen.global.Sized;
import com.dorlafen.global.StringAppender;

import java.sql.SQLException;

public interface QueryRunner extends RunnerBase, Sized, StringAppender, DataSource {
    int query(int i, int i1, String s) throws SQLException;
}
