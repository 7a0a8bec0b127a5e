package com.valsalia.sql;

import com.dorlafen.global.ObjectArrayList;
import com.dorlafen.global.ObjectUtil;
import com.dorlafen.global.TypeMapping;

import java.sql.DatabaseMetaData;
import java.sql.SQLException;

/**
 * A stored procedure of this driver: a view whose definition takes parameters. SQL is the SELECT
 * of the definition, PARAMETERCOUNT the number of its parameters; its text is also the key under
 * which CachedTableOpener keeps its opened result.
 */
class ProcedureDescriber {
    protected final String sql;
    protected final int parameterCount;
    protected final boolean fromView;

    protected ProcedureDescriber(String sql, int parameterCount, boolean fromView) {
        this.sql = sql;
        this.parameterCount = parameterCount;
        this.fromView = fromView;
    }

    protected int getParameterCount() {
        return parameterCount;
    }

    @Override
    public String toString() {
        return sql;
    }

    /**
     * Adds to ROWS one procedure-column row (DatabaseMetaData.getProcedureColumns, first 13
     * columns) for each result column of procedure NAME whose name matches COLUMNPATTERN, opening
     * the procedure's result through CONN.
     */
    protected void describe(AbstractConnection conn, ObjectArrayList rows, String catalog, String schema, String name,
                            String columnPattern) throws SQLException {
        ParamResultSet t = CachedTableOpener.openTableByKey(conn, new StatementInfo(name), this);
        try {
            for (int i = 0; i < t.getColumnCount(); i++) {
                ColumnValue c = t.columnAt(i);
                String column = c.getText() != null ? c.getText() : c.getColumnName();
                if (AbstractConnection.matchesPattern(column, columnPattern)) {
                    rows.add(new Object[] {catalog, schema, name, column,
                        ObjectUtil.boxInt(DatabaseMetaData.procedureColumnResult),
                        ObjectUtil.boxInt(TypeMapping.toJdbcType(c.getSqlType())), c.getFullTypeName(),
                        ObjectUtil.boxInt(Math.max(0, c.getPrecision())), ObjectUtil.boxInt(Math.max(0, c.getPrecision())),
                        ObjectUtil.boxInt(c.getScale()), ObjectUtil.boxInt(10), ObjectUtil.boxInt(c.getNullability()),
                        c.getRemarks()});
                }
            }
        } finally {
            ConnectionUtil.releaseTable(t, conn.getConfig().delayedClose);
        }
    }
}
