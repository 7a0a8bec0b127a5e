/*
 * Describes a DB2 database as a single shared instance. It has the "jdbc:db2:" URL prefix, one
 * conversion entry allowed on both the source and target side, and two driver class names as its
 * property list.
 */
package com.valsalia.data.export.connection;

import com.valsalia.data.export.model.database.DatabaseKind;

/**
 * Connection of DB2
 * 
 */
public class Db2Connection extends AbstractDatabaseConnection {

  private static DatabaseDescriptor instance = new Db2Connection();

  private Db2Connection() {
    super(DatabaseKind.DB2, "jdbc:db2:");
    // converter was already set by the parent constructor from the DB2 settings, so it must be
    // read after super.
    addConversion("DB2", converter, null, true, true);
    this.propertyNames = new String[] {
        "com.ibm.db2.jcc.DB2Driver",
        "COM.ibm.db2.jdbc.app.DB2Driver"
    };
  }

  public String getSchemaKeyword() {
    return "Schema";
  }

  public static DatabaseDescriptor getInstance() {
    return instance;
  }
}
