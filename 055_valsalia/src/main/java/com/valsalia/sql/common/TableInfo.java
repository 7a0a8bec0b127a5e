/*
 * Holds the catalog, schema, table and optional column that name a result column's origin,
 * together with a display form and hand-written copying and serialization of those four fields.
 */
package com.valsalia.sql.common;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * 表格信息
 */

public class TableInfo implements Serializable {
  private String catalog = null;
  private String schema = null;
  private String table = null;
  private String column = null;

  public String getCatalog() {
    return catalog;
  }

  protected void setCatalog(String catalog) {
    this.catalog = catalog;
  }

  public String getSchema() {
    return schema;
  }

  public void setSchema(String schema) {
    this.schema = schema;
  }

  public String getTable() {
    return table;
  }

  public void setTable(String table) {
    this.table = table;
  }

  public String getColumn() {
    return column;
  }

  public void setColumn(String column) {
    this.column = column;
  }

  public String getDisplayName() {
    return toString();
  }

  public String toString() {
    // The column name wins when set: table ORDERS with column ID shows ID, and with no column it
    // shows the table name.
    return column == null ? table : column;
  }

  public TableInfo(String name) {
    this.table = name;
  }

  public TableInfo(String catalog, String schema, String table, String column) {
    // A catalog or schema given as "." is treated as absent and left null.
    if (!".".equals(catalog)) {
      this.catalog = catalog;
    }
    if (!".".equals(schema)) {
      this.schema = schema;
    }
    this.table = table;
    this.column = column;
  }

  protected TableInfo() {
  }

  protected Object clone() {
    // Builds the copy through the no-argument constructor and a field copy rather than
    // Object.clone.
    TableInfo ti = new TableInfo();
    ti.copyFrom(this);
    return ti;
  }

  private void copyFrom(TableInfo src) {
    this.catalog = src.catalog;
    this.schema = src.schema;
    this.table = src.table;
    this.column = src.column;
  }

  protected void writeObject(ObjectOutputStream out) throws IOException {
    // Fields go out in catalog, schema, table, column order, and readObject must read them back in
    // the same order.
    out.writeObject(catalog);
    out.writeObject(schema);
    out.writeObject(table);
    out.writeObject(column);
  }

  protected void readObject(ObjectInputStream in) throws IOException,
      ClassNotFoundException {
    this.catalog = (String) in.readObject();
    this.schema = (String) in.readObject();
    this.table = (String) in.readObject();
    this.column = (String) in.readObject();
  }

}
