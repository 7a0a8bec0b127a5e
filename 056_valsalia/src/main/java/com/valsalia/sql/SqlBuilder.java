package com.valsalia.sql;

import com.valsalia.global.ErrorFactory;
import com.valsalia.global.ParseList;
import com.valsalia.msg.TableReference;

import java.sql.SQLException;

/**
 * The statement CobolConnection.updateTable runs after a table's columns are written, to add its
 * constraints (the condition lists). They are parse nodes of the SQL parser, whose tables are empty
 * in this release: a table without any needs no statement (null), and one with some stops here.
 */
public final class SqlBuilder {

    private SqlBuilder() {
    }

    public static String build(TableReference table, ParseList[] conditions) throws SQLException {
        if (conditions != null)
            for (ParseList list : conditions)
                if (list != null && list.size() > 0)
                    throw ErrorFactory.create("Failed to add the constraints of " + table.getName()
                            + ": they need the SQL parser.", 40960);
        return null;
    }
}
