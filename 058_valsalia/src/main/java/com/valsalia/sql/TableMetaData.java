/*
 * Holds a table's catalog, schema, name and optional alias, and prints the alias in preference to
 * the name. copyFrom overwrites all four fields from another instance. readFields and writeFields
 * read and write the fields as four objects in the same fixed order (catalog, schema, name,
 * alias), so a stream written by one reads back with the other.
 */
package com.valsalia.sql;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

// 表信息类
public class TableMetaData implements Serializable {

    private String catalog = null;
    private String schema = null;
    private String name = null;
    private String alias = null;	 // 表别名

    /**
     * This form leaves catalog, schema and alias null, so toString gives the name.
     */
    public TableMetaData(String name) {
        this.name = name;
    }

    public TableMetaData(String catalog,
                         String schema,
                         String name,
                         String alias) {
        this.catalog = catalog;
        this.schema = schema;
        this.name = name;
        this.alias = alias;
    }

    protected void copyFrom(TableMetaData ti) {
        catalog = ti.catalog;
        schema = ti.schema;
        name = ti.name;
        alias = ti.alias;
    }

    public String getAlias() {
        return alias;
    }

    public String getCatalog() {
        return catalog;
    }

    protected String describe() {
        return this.toString();
    }

    public String getName() {
        return name;
    }

    public String getSchema() {
        return schema;
    }

    private void readFields(ObjectInputStream s) throws IOException,
            ClassNotFoundException {

        catalog = (String) s.readObject();
        schema = (String) s.readObject();
        name = (String) s.readObject();
        alias = (String) s.readObject();
    }

    protected void setAlias(String alias) {
        this.alias = alias;
    }

    /**
     * 设置表名
     *
     * @param name String
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * For example, name ORDERS with alias o prints o, and with no alias prints ORDERS.
     */
    public String toString() {
        return alias == null ? name : alias;
    }

    private void writeFields(ObjectOutputStream s) throws IOException {
        s.writeObject(catalog);
        s.writeObject(schema);
        s.writeObject(name);
        s.writeObject(alias);
    }
}
