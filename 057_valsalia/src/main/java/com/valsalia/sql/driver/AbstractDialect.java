/*
 * Base for the driver dialects, which keep URL help and property names in protected fields read by
 * the inherited getters, plus the factory that maps a configuration's driver class name to a
 * dialect singleton. No entry, a null class name or no match falls back to a dialect with empty
 * help and no names.
 */
package com.valsalia.sql.driver;

public abstract class AbstractDialect implements Dialect {

    protected String urlHelp;

    protected String[] propertyNames;

    /**
     * Monitor shared by every subclass's getInstance, so all dialect singletons are built under
     * one lock.
     */
    protected static String lock = "SYNOBJECT";

    AbstractDialect() {
    }

    public String getUrlHelp(DriverConfig config) {
        return urlHelp;
    }

    public String[] getPropertyNames(DriverConfig config) {
        return propertyNames;
    }

    /**
     * Two exact class names are tested first, then package prefixes in the order written; the
     * first hit wins, so a name starting com.valsalia.sql.text yields CsvDialect.
     */
    static public Dialect dialectFor(DriverConfig ds) {
        DriverEntry drv = ds.getDriverEntry();
        if (drv == null)
            return defaultDialect();
        String cn = drv.getClassName();
        if (cn != null) {
            if (cn.equals("oracle.jdbc.OracleDriver") || cn.equals("oracle.jdbc.driver.OracleDriver"))
                return OracleDialect.getInstance();
            if (cn.startsWith("com.valsalia.sql.access"))
                return AccessDialect.getInstance();
            if (cn.startsWith("com.valsalia.sql.dbf"))
                return DbfDialect.getInstance();
            if (cn.startsWith("com.valsalia.sql.paradox"))
                return ParadoxDialect.getInstance();
            if (cn.startsWith("com.valsalia.sql.excel"))
                return ExcelDialect.getInstance();
            if (cn.startsWith("com.valsalia.sql.text"))
                return CsvDialect.getInstance();
        }
        return defaultDialect();
    }

    /**
     * Builds a fresh instance on each call rather than handing out the shared EMPTY one.
     */
    static public Dialect defaultDialect() {
        return new AbstractDialect() {
            String[] names = new String[0];

            public String getUrlHelp(DriverConfig config) {
                return "";
            }

            public String[] getPropertyNames(DriverConfig config) {
                return names;
            }
        };
    }

    static public AbstractDialect EMPTY = new AbstractDialect() {
        String[] names = new String[0];

        public String getUrlHelp(DriverConfig config) {
            return "";
        }

        public String[] getPropertyNames(DriverConfig config) {
            return names;
        }
    };

}
