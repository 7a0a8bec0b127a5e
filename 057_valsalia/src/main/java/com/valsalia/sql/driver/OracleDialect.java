/*
 * Dialect returned for the two exact class names in dialectFor; it leaves the inherited fields
 * unset, so both getters are overridden to give a fixed URL template and its own name list,
 * ignoring the config.
 */
package com.valsalia.sql.driver;

public class OracleDialect extends AbstractDialect {

    private static volatile AbstractDialect instance = null;

    private String[] defaultPropertyNames = { "user", "password",
            "internal_logon", "dufaultBatchValue", "defaultRowPrefectch",
            "remarksReporting", "includeSynonyms", "processEscapes" };

    /**
     * Same double-checked locking on the shared lock as the other dialects.
     */
    static public AbstractDialect getInstance() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null)
                    instance = new OracleDialect();
            }
        }
        return instance;
    }

    @Override
    public String getUrlHelp(DriverConfig config) {
        return "jdbc:oracle:thin:@<hostnameOrIp>:<port1521>:<sid>";
    }

    @Override
    public String[] getPropertyNames(DriverConfig config) {
        return this.defaultPropertyNames;
    }

    private OracleDialect() {
    }

}
