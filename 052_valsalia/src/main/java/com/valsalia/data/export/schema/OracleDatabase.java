/*
 * Singleton descriptor for Oracle, with one entry that is both enabled and required, two driver
 * class names and the qualifier Schema.
 */
package com.valsalia.data.export.schema;

import com.valsalia.data.export.jdbc.util.DbType;

class OracleDatabase extends AbstractDatabase {
    private static Database INSTANCE = new OracleDatabase();

    private OracleDatabase() {
        super(DbType.ORACLE, "jdbc:oracle:");

        addColumn("Oracle", typeMap, null, true, true);

        driverClassNames = new String[]{"oracle.jdbc.driver.OracleDriver",
                "oracle.jdbc.OracleDriver"};
    }

    public String getQualifierName() {
        return "Schema";
    }

    public static Database getInstance() {
        return INSTANCE;
    }

}
