package com.valsalia.sql;

/**
 * A table as a statement names it: catalog, schema and table name, the alias the statement gives
 * it, and the condition the statement puts on it. The catalog of a file database is the folder of
 * the table files, the schema a subfolder or the name part before a dot.
 */
public class StatementInfo implements Cloneable, java.io.Serializable {
    private static final String DEFAULT_SCHEMA = "dbo";
    private static final String CURRENT_CATALOG = "_CURRENT_";

    protected String catalog;
    protected String schema;
    protected String tableName;
    protected String alias;
    protected Object condition;
    protected int flags;
    protected long startRow;
    protected Object options;

    public StatementInfo(String name) {
        this.tableName = name;
    }

    /**
     * The table NAME of SCHEMA in CATALOG; CONDITION is the condition the statement puts on it,
     * or null.
     */
    public StatementInfo(Object catalog, String schema, String name, Object condition) {
        this.catalog = catalog == null ? null : catalog.toString();
        this.schema = schema;
        this.tableName = name;
        this.condition = condition;
    }

    public String getName() {
        return tableName;
    }

    public String getTableName() {
        return tableName;
    }

    public void setTableName(String name) {
        this.tableName = name;
    }

    public String getSchema() {
        return schema;
    }

    public void setSchema(String schema) {
        this.schema = schema;
    }

    public String getCatalog() {
        return catalog;
    }

    public String getSchemaName() {
        return schema;
    }

    public String getCatalogName() {
        return catalog;
    }

    /** The name the statement qualifies the table's columns by (t1 in t1.id): its alias, else its name. */
    public String getQualifierName() {
        return alias != null ? alias : tableName;
    }

    /** The owner of the table in JDBC metadata: its schema. */
    public String getOwnerName() {
        return schema;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public Object getCondition() {
        return condition;
    }

    public int getFlags() {
        return flags;
    }

    public void setFlags(int flags) {
        this.flags = flags;
    }

    /** The row a cursor on the table starts at. */
    public long getStartRow() {
        return startRow;
    }

    public void setStartRow(long row) {
        this.startRow = row;
    }

    public Object getOptions() {
        return options;
    }

    public void setOptions(Object options) {
        this.options = options;
    }

    /** The name the table opened for this reference goes by: its table name, as getTables lists it. */
    public String getSql() {
        return tableName;
    }

    /** The SQL text of the table reference: its qualified name. */
    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();
        if (catalog != null) {
            sb.append(catalog).append('.');
        }
        if (schema != null) {
            sb.append(schema).append('.');
        }
        return sb.append(tableName).toString();
    }

    /** The folder the table file lies in: the catalog. */
    public String getDirectory() {
        return catalog;
    }

    /** The name of the table file. */
    public String getFileName() {
        return tableName;
    }

    /**
     * When the table name is one of the file extensions EXTS, the statement wrote the file name
     * "schema.ext": the schema and name are joined back into the table name, with no schema.
     */
    public void restrictTypes(String[] exts) {
        if (schema == null || tableName == null) {
            return;
        }
        for (int i = 0; i < exts.length; i++) {
            if (exts[i] != null && exts[i].equalsIgnoreCase(tableName)) {
                tableName = schema + "." + tableName;
                schema = null;
                return;
            }
        }
    }

    /** The name of a table in folder PATH of schema SCHEMA: "schema/path", or PATH alone. */
    public static String join(String schema, String path) {
        return schema == null || schema.length() == 0 ? path : schema + "/" + path;
    }

    /** Whether SCHEMA names the default schema: none, or "dbo". */
    public static boolean isDefaultSchema(String schema) {
        return schema == null || schema.length() == 0 || DEFAULT_SCHEMA.equalsIgnoreCase(schema);
    }

    /** Whether CATALOG names the current catalog: none, or "_CURRENT_". */
    public static boolean isDefaultCatalog(String catalog) {
        return catalog == null || catalog.length() == 0 || CURRENT_CATALOG.equalsIgnoreCase(catalog);
    }

    /** The catalog a query on file FILE in folder DIRECTORY runs in: the folder, or null. */
    public static String buildCatalog(Object directory, Object file) {
        return directory == null ? null : directory.toString();
    }

    /** The quoted, qualified SQL name of table NAME in the catalog and schema of INFO. */
    public static String qualifyName(StatementInfo info, Object name) {
        StringBuffer sb = new StringBuffer();
        if (info.catalog != null && !isDefaultCatalog(info.catalog)) {
            sb.append('"').append(info.catalog).append("\".");
        }
        if (info.schema != null && !isDefaultSchema(info.schema)) {
            sb.append('"').append(info.schema).append("\".");
        }
        return sb.append('"').append(name).append('"').toString();
    }

    @Override
    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }
}
