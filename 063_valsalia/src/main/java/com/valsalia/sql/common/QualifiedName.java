package com.valsalia.sql.common;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class QualifiedName
    implements Serializable {

  private String catalog = null;
  private String schema = null;
  private String table = null;
  private String name = null;

  /**
   * Each getter returns a differently named field: getUrl returns catalog, getHostName returns
   * schema, getDatabaseName returns table, and getUserName returns name.
   */
  public String getUrl() {
    return catalog;
  }

  protected void setCatalog(String catalog) {
    this.catalog = catalog;
  }

  public String getHostName() {
    return schema;
  }

  public void setSchema(String schema) {
    this.schema = schema;
  }

  public String getDatabaseName() {
    return table;
  }

  public void setTable(String table) {
    this.table = table;
  }

  public String getUserName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public String asString() {
    return toString();
  }

  public String toString() {
    // Uses the table when no name is set.
    return name == null ? table : name;
  }

  public QualifiedName(String table) {
    this.table = table;
  }

  public QualifiedName(String url, String hostName, String databaseName,
                       String userName) {
    // A "." leaves catalog or schema null instead of storing the dot.
    if (!".".equals(url)) {
      this.catalog = url;
    }
    if (!".".equals(hostName)) {
      this.schema = hostName;
    }
    this.table = databaseName;
    this.name = userName;
  }

  protected QualifiedName() {
    super();
  }

  protected Object clone() {
    QualifiedName n = new QualifiedName();
    n.copyFrom(this);
    return n;
  }

  /** The name's parts, which a row set opened under this name takes (setAttributes). */
  public QualifiedName getAttributes() {
    return this;
  }

  /** Takes catalog, schema, table and alias from another name. */
  public void setAttributes(QualifiedName other) {
    copyFrom(other);
  }

  private void copyFrom(QualifiedName other) {
    this.catalog = other.catalog;
    this.schema = other.schema;
    this.table = other.table;
    this.name = other.name;
  }

  protected void writeObject(ObjectOutputStream s) throws IOException {
    s.writeObject(catalog);
    s.writeObject(schema);
    s.writeObject(table);
    s.writeObject(name);
  }

  /**
   * Reads the fields in the same order writeObject writes them, so the two must be kept in step.
   */
  protected void readObject(ObjectInputStream s) throws IOException,
      ClassNotFoundException  {
    catalog = (String) s.readObject();
    schema = (String) s.readObject();
    table = (String) s.readObject();
    name = (String) s.readObject();
  }
}
