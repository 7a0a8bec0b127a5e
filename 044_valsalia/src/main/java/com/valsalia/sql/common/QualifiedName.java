/*
 * Names a table reference by catalog, schema, table name and optional label, where a label
 * replaces the table name in toString and getDisplayName. clone builds an empty instance through
 * the protected constructor and copies all four fields. writeObject and readObject store the same
 * four fields as objects.
 */
package com.valsalia.sql.common;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Holds catalog, schema, table name and label of a table reference.
 */
public class QualifiedName implements Serializable {
  private String catalog = null, schema = null, tableName = null, label = null;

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

  public String getTableName() {
    return tableName;
  }

  public void setTableName(String tableName) {
    this.tableName = tableName;
  }

  /**
   * The label takes precedence over the table name in toString().
   */
  public String getLabel() {
    return label;
  }

  public void setLabel(String label) {
    this.label = label;
  }

  public String getDisplayName() {
    return toString();
  }

  public String toString() {
    // With label "o" and table "orders" this returns "o"; with no label it returns "orders", and
    // it returns null when both are unset.
    return label == null ? tableName : label;
  }

  public QualifiedName(String tableName) {
    this.tableName = tableName;
  }

  public QualifiedName(String catalog, String schema, String tableName, String label) {
    this.catalog = catalog;
    this.schema = schema;
    this.tableName = tableName;
    this.label = label;
  }

  /**
   * Leaves all four fields null, which is how clone starts before copyFrom fills them.
   */
  protected QualifiedName() {
  }

  protected Object clone() {
    QualifiedName ret = new QualifiedName();
    ret.copyFrom(this);
    return ret;
  }

  private void copyFrom(QualifiedName source) {
    catalog = source.catalog;
    schema = source.schema;
    tableName = source.tableName;
    label = source.label;
  }

  protected void writeObject(ObjectOutputStream out) throws IOException {
    // Writes catalog, schema, tableName and label in that order, and readObject reads them back in
    // the same order, so the two methods must change together.
    out.writeObject(catalog);
    out.writeObject(schema);
    out.writeObject(tableName);
    out.writeObject(label);
  }

  protected void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
    catalog = (String) in.readObject();
    schema = (String) in.readObject();
    tableName = (String) in.readObject();
    label = (String) in.readObject();
  }
}
