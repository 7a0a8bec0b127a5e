/*
 * Eagerly built singleton DB2 type with the jdbc:db2: prefix, two candidate driver classes and
 * "Schema" as its qualifier label.
 */
package com.valsalia.data.export.dbtype;

import com.valsalia.data.export.model.QuoteStyle;

public class Db2DbType extends AbstractDbType {

  private static DbType instance = new Db2DbType();

  public static DbType getInstance() {
    return instance;
  }

  private Db2DbType() {
    super(QuoteStyle.DB2,"jdbc:db2:");

    // Required and hidden, so DbMappingSet can pick it as a target property.
    addProperty("DB2", typeSpec, null, true, true);
    driverNames = new String[]{"com.ibm.db2.jcc.DB2Driver",
                               "COM.ibm.db2.jdbc.app.DB2Driver"};

  }

  public String getQualifierLabel() {
    return "Schema";
  }
}
