package com.dorlafen.global;

/**
 * A named table reference: [catalog.][schema.]table [alias]. Cursors and statements over a table
 * extend it, so they answer for the table's name. A text driver table named with its file
 * extension ("a.csv") arrives from SQL as schema "a" and table "csv"; applySuffixes folds it back
 * into table "a.csv" with suffix "csv".
 */
public class Expression implements java.io.Serializable {
    private String catalog;
    private String schema;
    private String table;
    private String alias;
    private String suffix;

    public Expression() {
    }

    public Expression(String table) {
        this.table = table;
    }

    public Expression(String catalog, String schema, String table, String alias) {
        this.catalog = catalog;
        this.schema = schema;
        this.table = table;
        this.alias = alias;
    }

    /** A catalog path below a parent catalog: parent + '/' + name, or name alone at the top. */
    public static String qualify(String parent, String name) {
        return parent == null ? name : parent + '/' + name;
    }

    public String getName() {
        return table;
    }

    public String getTableName() {
        return table;
    }

    public String getIdentifier() {
        return table;
    }

    public void setTableName(String table) {
        this.table = table;
    }

    public String getCatalog() {
        return catalog;
    }

    public String getCatalogName() {
        return catalog;
    }

    public String getCatalogPart() {
        return catalog;
    }

    public String getSchema() {
        return schema;
    }

    public String getSchemaName() {
        return schema;
    }

    public String getSchemaPart() {
        return schema;
    }

    public void setSchemaName(String schema) {
        this.schema = schema;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    /** Takes over the other reference's catalog, schema, table, alias and suffix. */
    public void copyFrom(Expression other) {
        catalog = other.catalog;
        schema = other.schema;
        table = other.table;
        alias = other.alias;
        suffix = other.suffix;
    }

    /** The alias when there is one, otherwise the table name. */
    public String getDisplayName() {
        return alias != null ? alias : table;
    }

    /** The file extension the name carries (see applySuffixes), or null. */
    public String getSuffix() {
        return suffix;
    }

    public boolean hasSuffixIn(String[] suffixes) {
        return suffix != null && indexOfIgnoreCase(suffixes, suffix) >= 0;
    }

    /**
     * When the table part is one of the suffixes and a schema part precedes it, the two form the
     * file name: schema "a" and table "csv" become table "a.csv" with suffix "csv" and no schema.
     * A table name that already ends with one of the suffixes records it as the suffix. Returns
     * whether the name carries one of the suffixes.
     */
    public boolean applySuffixes(String[] suffixes) {
        if (suffixes == null || table == null) {
            return false;
        }
        if (schema != null && indexOfIgnoreCase(suffixes, table) >= 0) {
            suffix = table;
            table = schema + "." + table;
            schema = null;
            return true;
        }
        int dot = table.lastIndexOf('.');
        if (dot > 0 && indexOfIgnoreCase(suffixes, table.substring(dot + 1)) >= 0) {
            suffix = table.substring(dot + 1);
            return true;
        }
        return false;
    }

    private static int indexOfIgnoreCase(String[] a, String s) {
        for (int i = 0; i < a.length; i++) {
            if (a[i] != null && a[i].equalsIgnoreCase(s)) {
                return i;
            }
        }
        return -1;
    }

    /** The qualified name, catalog.schema.table. */
    public String getText() {
        StringBuffer sb = new StringBuffer();
        if (catalog != null) {
            sb.append(catalog).append('.');
        }
        if (schema != null) {
            sb.append(schema).append('.');
        } else if (catalog != null) {
            sb.append('.');
        }
        return sb.append(table).toString();
    }

    public String toString() {
        return getText();
    }

    public static boolean isDefaultSchema(String schema) {
        return schema == null || schema.length() == 0 || "dbo".equalsIgnoreCase(schema);
    }

    public static boolean isDefaultCatalog(String catalog) {
        return catalog == null || catalog.length() == 0 || "_CURRENT_".equalsIgnoreCase(catalog);
    }

    /** The database the parts name: the catalog, or else the schema; null for neither. */
    public static String resolveCatalog(String catalog, String schema) {
        return catalog != null ? catalog : schema;
    }

    /** The reference's qualifier followed by the name, in double quotes. */
    public static String quoteTable(Expression ref, String name) {
        StringBuffer sb = new StringBuffer();
        if (ref.catalog != null) {
            sb.append('"').append(ref.catalog).append("\".");
        }
        if (ref.schema != null) {
            sb.append('"').append(ref.schema).append("\".");
        }
        return sb.append('"').append(name).append('"').toString();
    }
}
