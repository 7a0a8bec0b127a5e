package com.valsalia.sql;

import com.dorlafen.global.ErrorUtil;
import com.dorlafen.global.ObjectArrayList;

import java.sql.SQLException;

/**
 * A query the database stores (an Access query object): its SQL text rebuilt from MSysQueries,
 * whether it returns rows, and how many parameters it takes.
 */
public class StoredQuery {
    public String sql;
    protected final int parameterCount;
    protected final boolean returnsResult;

    public StoredQuery(String sql, int parameterCount, boolean returnsResult) {
        this.sql = sql;
        this.parameterCount = parameterCount;
        this.returnsResult = returnsResult;
    }

    public boolean returnsResult() {
        return returnsResult;
    }

    public int getParameterCount() {
        return parameterCount;
    }

    /**
     * The rows of DatabaseMetaData.getProcedureColumns for the query. They come from preparing its
     * SQL, and this release holds no SQL parser.
     */
    public void collectColumns(AbstractDatabase owner, ObjectArrayList rows, String catalog, String schema, String name,
            String columnPattern) throws SQLException {
        throw ErrorUtil.create("Can't describe the columns of query " + name + ": this driver release holds no SQL parser",
                0x0A000);
    }
}
