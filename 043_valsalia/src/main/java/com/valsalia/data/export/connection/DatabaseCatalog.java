package com.valsalia.data.export.connection;

import com.valsalia.data.export.model.database.DatabaseKind;

/**
 * Connection of Paradox, the source side of the Paradox to DB2 export.
 */
public class DatabaseCatalog extends AbstractDatabaseConnection {

  private static DatabaseDescriptor instance = new DatabaseCatalog();

  private DatabaseCatalog() {
    super(DatabaseKind.PARADOX, "jdbc:paradox:");
    addConversion("Paradox", converter, null, true, false);
    this.propertyNames = new String[] {
        "com.valsalia.sql.paradox.ParadoxDriver"
    };
  }

  public String getSchemaKeyword() {
    return "Database";
  }

  public static DatabaseDescriptor getInstance() {
    return instance;
  }
}
