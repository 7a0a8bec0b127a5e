/*
 * Package-private singleton Oracle type with the jdbc:oracle: prefix, two driver class names and
 * one required, hidden property, so it can serve as a mapping target.
 */
package com.valsalia.data.export.dbtype;

import com.valsalia.data.export.model.QuoteStyle;

class OracleDbType extends AbstractDbType {
  private static DbType instance = new OracleDbType();

  public static DbType getInstance() {
    return instance;
  }

  private OracleDbType() {
    super(QuoteStyle.ORACLE,"jdbc:oracle:");

    addProperty("Oracle", typeSpec, null, true, true);
    driverNames = new String[]{"oracle.jdbc.driver.OracleDriver",
        "oracle.jdbc.OracleDriver"};
  }

  public String getQualifierLabel() {
    return "Schema";
  }
}
