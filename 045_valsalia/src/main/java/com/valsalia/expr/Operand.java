package com.valsalia.expr;

/**
 * A table named in SQL: catalog, schema, table name and alias, as the parser builds it
 * (catalog._CURRENT_ comes in as null) and the connection resolves it to a file.
 */
public class Operand implements Expression {
    private String catalog;
    private String schema;
    private String name;
    private String alias;

    public Operand(String name) {
        this(null, null, name, null);
    }

    public Operand(String catalog, String schema, String name, String alias) {
        this.catalog = catalog;
        this.schema = schema;
        this.name = name;
        this.alias = alias;
    }

    public String getCatalog() {
        return catalog;
    }

    public String getSchema() {
        return schema;
    }

    public void setSchema(String schema) {
        this.schema = schema;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /** The alias, or the table name where none was given. */
    public String getAlias() {
        return alias != null ? alias : name;
    }

    /**
     * Whether the name is one of the given extensions: then "emp.dbf", read as schema emp and
     * name dbf, is folded back into the name "emp.dbf" with no schema.
     */
    public boolean hasExtension(String[] extensions) {
        if (schema == null || name == null || extensions == null) {
            return false;
        }
        for (int i = 0; i < extensions.length; i++) {
            if (name.equalsIgnoreCase(extensions[i])) {
                name = schema + "." + name;
                schema = null;
                return true;
            }
        }
        return false;
    }

    /** A relative path below a parent path, parts joined with '/'. */
    public static String join(String parent, String child) {
        return parent == null ? child : parent + '/' + child;
    }

    /** Whether the schema is the default one (none, or dbo). */
    public static boolean isDefaultSchema(String schema) {
        return schema == null || "dbo".equalsIgnoreCase(schema);
    }

    /** Whether the catalog is the connection's own (none, or _CURRENT_). */
    public static boolean isCurrentCatalog(String catalog) {
        return catalog == null || "_CURRENT_".equalsIgnoreCase(catalog);
    }

    /**
     * The catalog a table is read in: the one the statement named, or the connection's current
     * catalog where it named none (or _CURRENT_).
     */
    public static String chooseCatalog(String connectionCatalog, String tableCatalog) {
        return isCurrentCatalog(tableCatalog) ? connectionCatalog : tableCatalog;
    }

    /**
     * A table of the handle's database as SQL names it: in brackets, after the handle's catalog
     * where that is not the current one.
     */
    public static String quoteTableName(com.valsalia.sql.DbConnection handle, String tableName) {
        String catalog = handle.getCatalogName();
        return isCurrentCatalog(catalog) ? "[" + tableName + "]" : "[" + catalog + "].[" + tableName + "]";
    }
}
