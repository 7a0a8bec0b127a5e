package com.valsalia.sql.common;

import com.valsalia.sql.SessionHandle;

import java.util.Properties;

/**
 * A table as a statement names it: an optional schema and a name, with the session that uses it
 * and any options given with the table.
 */
public class TableName {
  private String schema;
  private String name;
  private SessionHandle session;
  private Properties options;

  public TableName(String schema, String name) {
    this.schema = schema;
    this.name = name;
  }

  public TableName(String schema, String name, SessionHandle session, Properties options) {
    this(schema, name);
    this.session = session;
    this.options = options;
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

  /** schema.name, or the name alone. */
  public String getLocation() {
    return schema == null ? name : schema + "." + name;
  }

  public SessionHandle getSession() {
    return session;
  }

  public Properties getOptions() {
    return options;
  }

  @Override
  public String toString() {
    return getLocation();
  }
}
