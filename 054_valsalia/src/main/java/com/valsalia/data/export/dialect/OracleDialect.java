/*
 * Singleton Oracle dialect built once at class load, with one read-only hidden type, the
 * jdbc:oracle: prefix and schema level Schema.
 */
package com.valsalia.data.export.dialect;

import com.valsalia.data.export.dialect2.Dialect;

class OracleDialect extends DatabaseDialect {
   private static DialectDescriptor instance = new OracleDialect();

   private OracleDialect() {
      super(Dialect.ORACLE, "jdbc:oracle:");
      this.addType("Oracle", this.typeMapper, (String[])null, true, true);
      // Two driver class names, which getDriverClassNames returns in this order.
      this.driverClasses = new String[]{"oracle.jdbc.driver.OracleDriver", "oracle.jdbc.OracleDriver"};
   }

   public String getSchemaKind() {
      return "Schema";
   }

   public static DialectDescriptor getInstance() {
      return instance;
   }
}
