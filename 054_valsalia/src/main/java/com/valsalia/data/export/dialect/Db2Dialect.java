/*
 * Singleton DB2 dialect whose private constructor runs once at class load, registering one
 * read-only hidden type and two candidate driver classes, and reporting its schema level as
 * Schema.
 */
package com.valsalia.data.export.dialect;

import com.valsalia.data.export.dialect2.Dialect;

public class Db2Dialect extends DatabaseDialect {
   private static DialectDescriptor instance = new Db2Dialect();

   private Db2Dialect() {
      super(Dialect.DB2, "jdbc:db2:");
      this.addType("DB2", this.typeMapper, (String[])null, true, true);
      this.driverClasses = new String[]{"com.ibm.db2.jcc.DB2Driver", "COM.ibm.db2.jdbc.app.DB2Driver"};
   }

   public String getSchemaKind() {
      return "Schema";
   }

   public static DialectDescriptor getInstance() {
      return instance;
   }
}
