/*
 * Singleton Sybase dialect built once at class load, with one read-only hidden type, the
 * jdbc:sybase: prefix and schema level Schema; DialectRegistry uses it in its default entry.
 */
package com.valsalia.data.export.dialect;

import com.valsalia.data.export.dialect2.Dialect;

public class SybaseDialect extends DatabaseDialect {
   private static DialectDescriptor instance = new SybaseDialect();

   private SybaseDialect() {
      super(Dialect.SYBASE, "jdbc:sybase:");
      this.addType("SYBASE", this.typeMapper, (String[])null, true, true);
      this.driverClasses = new String[]{"com.sybase.jdbc2.jdbc.SybDriver", "com.sybase.jdbc.SybDriver"};
   }

   public String getSchemaKind() {
      return "Schema";
   }

   public static DialectDescriptor getInstance() {
      return instance;
   }
}
