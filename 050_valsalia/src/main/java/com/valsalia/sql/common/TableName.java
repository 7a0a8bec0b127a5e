package com.valsalia.sql.common;

/**
 * A table named in SQL: catalog, schema, table and the alias it goes by in a query. getFullName
 * joins the parts that are set with '.', as the XML database resolves a table path.
 */
public class TableName {
    private String catalog;
    private String catalogPrefix;
    private String schema;
    private String tableName;
    /** The alias as given, null when there is none (AbstractResultSet tests it); getAlias falls back to the name. */
    public String alias;

    public TableName(String tableName) {
        this(null, null, tableName, null);
    }

    public TableName(String catalog, String schema, String tableName, String alias) {
        this.catalog = catalog;
        this.schema = schema;
        this.tableName = tableName;
        this.alias = alias;
    }

    public String getCatalogName() {
        return catalog;
    }

    public String getCatalog() {
        return catalog;
    }

    public String getSchemaName() {
        return schema;
    }

    public String getSchema() {
        return schema;
    }

    public String getQualifier() {
        return schema;
    }

    /** A path put before the catalog; none of this part's names carries one, a copy (BaseTable2) keeps its original's. */
    public String getCatalogPrefix() {
        return catalogPrefix;
    }

    public void setCatalogPrefix(String catalogPrefix) {
        this.catalogPrefix = catalogPrefix;
    }

    public void setCatalogName(String catalog) {
        this.catalog = catalog;
    }

    public String getTableName() {
        return tableName;
    }

    public String getName() {
        return tableName;
    }

    public void setSchemaName(String schema) {
        this.schema = schema;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    /** The alias, or the table name when there is none. */
    public String getAlias() {
        return alias != null ? alias : tableName;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public String getFullName() {
        StringBuilder sb = new StringBuilder();
        if (catalog != null)
            sb.append(catalog).append('.');
        if (schema != null)
            sb.append(schema).append('.');
        return sb.append(tableName).toString();
    }

    @Override
    public String toString() {
        return getFullName();
    }
}
