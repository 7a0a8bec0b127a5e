package com.valsalia.sql;

import com.valsalia.global.ObjectArrayList;
import com.valsalia.global.ValueConverter;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ParameterMetaData;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;

/**
 * The {@code CallableMetaData} is responsible from relations
 * of the {@code MetaData} and the {@code CallableStatement}.
 */
public class CallableMetaData {

    /**
	 * The shared table.
	 */
	public transient SharedTable statement;

    /**
	 * The value of the sql script.
	 */
    public String sql;

    /**
	 * The meta data of the result set.
	 */
    public ResultSetMetaData resultMetaData;

    /**
	 * The meta data of the parameter.
	 */
    public ParameterMetaData paramMetaData;

    /**
	 * Creating and initializing a newly allocated constructor of the {@code CallableMetaData} object.
	 *
	 * @param connection The {@code Connection} used to prepare the call.
	 * @param sql The value of the sql script.
	 */
    public CallableMetaData(Connection connection, String sql) throws SQLException {
        this.sql = sql;
        // The call is prepared only to read its metadata and is closed even if reading fails.
        CallableStatement st = connection.prepareCall(sql);
        try {
            resultMetaData = st.getMetaData();
            paramMetaData = st.getParameterMetaData();
        } finally {
            st.close();
        }
    }

    /**
	 * Adds a row for each result column and parameter whose name matches the pattern.
	 *
	 * @param rows The {@code ObjectArrayList} receiving the rows.
	 * @param catalog The catalog name.
	 * @param schema The schema name.
	 * @param table The procedure name.
	 * @param columnPattern The {@code String} pattern for the column.
	 */
    public void addColumnRows(ObjectArrayList rows, String catalog, String schema, String table, String columnPattern) throws SQLException {
        if (resultMetaData != null) {
            for (int i = 1; i <= resultMetaData.getColumnCount(); i++) {
                String label = resultMetaData.getColumnLabel(i);
                // Result columns match the pattern by label and parameters by name, using 1-based
                // JDBC indexes.
                if (AbstractConnection.matchesPattern(label, columnPattern)) {
                    // Builds a 13-field procedure column row; field 4 is 3 (procedureColumnResult)
                    // here and 1 (procedureColumnIn) for parameters. Precision and length both
                    // take the same size, and the radix is 10.
                    Object[] r = new Object[13];
                    r[0] = catalog;
                    r[1] = schema;
                    r[2] = table;
                    r[3] = label;
                    r[4] = ValueConverter.boxInt(3);
                    r[5] = ValueConverter.boxInt(resultMetaData.getColumnType(i));
                    r[6] = resultMetaData.getColumnTypeName(i);
                    r[7] = ValueConverter.boxInt(resultMetaData.getColumnDisplaySize(i));
                    r[8] = ValueConverter.boxInt(resultMetaData.getColumnDisplaySize(i));
                    r[9] = ValueConverter.boxInt(resultMetaData.getScale(i));
                    r[10] = ValueConverter.boxInt(10);
                    r[11] = ValueConverter.boxInt(ResultSetMetaData.columnNullable);
                    r[12] = resultMetaData.getColumnName(i);
                    rows.add((Object) r);
                }
            }
        }
        if (paramMetaData != null) {
            for (int i = 1; i <= paramMetaData.getParameterCount(); i++) {
                // Requires the driver's own parameter metadata type for the name lookup.
                String label = ((HxttParameterMetaData) paramMetaData).getParameterName(i);
                if (AbstractConnection.matchesPattern(label, columnPattern)) {
                    Object[] r = new Object[13];
                    r[0] = catalog;
                    r[1] = schema;
                    r[2] = table;
                    r[3] = label;
                    r[4] = ValueConverter.boxInt(1);
                    r[5] = ValueConverter.boxInt(paramMetaData.getParameterType(i));
                    r[6] = paramMetaData.getParameterTypeName(i);
                    r[7] = ValueConverter.boxInt(paramMetaData.getPrecision(i));
                    r[8] = ValueConverter.boxInt(paramMetaData.getPrecision(i));
                    r[9] = ValueConverter.boxInt(paramMetaData.getScale(i));
                    r[10] = ValueConverter.boxInt(10);
                    // Parameter rows report nullability as unknown and leave the last field null.
                    r[11] = ValueConverter.boxInt(ResultSetMetaData.columnNullableUnknown);
                    rows.add((Object) r);
                }
            }
        }
    }
}
