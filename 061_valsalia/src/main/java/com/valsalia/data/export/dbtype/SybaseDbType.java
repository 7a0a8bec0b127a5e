/*
 * Singleton Sybase type with the jdbc:sybase: prefix, three candidate driver class names, the
 * "Schema" label and one required, hidden property that can serve as a mapping target.
 */
package com.valsalia.data.export.dbtype;

import com.valsalia.data.export.model.QuoteStyle;

public class SybaseDbType extends AbstractDbType {

  private static DbType instance = new SybaseDbType();

  public static DbType getInstance() {
    return instance;
  }

  private SybaseDbType() {
    super(QuoteStyle.SYBASE,"jdbc:sybase:");
    addProperty("SYBASE",typeSpec, null, true, true);

    driverNames = new String[]{"com.sybase.jdbc2.jdbc.SybDriver",
        "com.sybase.jdbc.SybDriver", "com.sybase.jdbc3.jdbc.SybDriver"};
  }

  public String getQualifierLabel() {
    return "Schema";
  }

}
