/*
 * Singleton descriptor for DB2 with a single entry that is both enabled and required, so it can
 * act as the source or the target of a link.
 */
package com.valsalia.data.export.schema;

import com.valsalia.data.export.jdbc.util.DbType;

public class Db2Database extends AbstractDatabase {
    private static Database INSTANCE = new Db2Database();

    private Db2Database() {
        super(DbType.DB2, "jdbc:db2:");

        addColumn("DB2", typeMap, null, true, true);

        driverClassNames = new String[]{"com.ibm.db2.jcc.DB2Driver",
                "COM.ibm.db2.jdbc.app.DB2Driver"};
    }

    public String getQualifierName() {
        return "Schema";
    }

    public static Database getInstance() {
        return INSTANCE;
    }
}
