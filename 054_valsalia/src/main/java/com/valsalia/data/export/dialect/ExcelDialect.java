/*
 * Singleton spreadsheet dialect that registers ten spreadsheet table types sharing the base
 * settings: nine writable, hidden ones with property values and one read-only, visible entry
 * without them.
 */
package com.valsalia.data.export.dialect;

import com.valsalia.data.export.dialect2.Dialect;

class ExcelDialect extends CatalogDialect {
   private static DialectDescriptor instance = new ExcelDialect();
   /**
    * Both arrays hold 18 entries and differ only at index 15, so TableDescriptor.getPropNames
    * expects the settings to yield 18 names for these types.
    */
   private String[] biff7Types = new String[]{"", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "BIFF7", "", ""};
   private String[] biff8Types = new String[]{"", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "BIFF8", "", ""};

   private ExcelDialect() {
      super(Dialect.EXCEL, "jdbc:excel:/");
      this.addType("MS Excel 2000", this.typeMapper, this.biff8Types, false, true);
      this.addType("MS Excel 2001", this.typeMapper, this.biff8Types, false, true);
      this.addType("MS Excel XP", this.typeMapper, this.biff8Types, false, true);
      this.addType("MS Excel 2002", this.typeMapper, this.biff8Types, false, true);
      this.addType("MS Excel 2003", this.typeMapper, this.biff8Types, false, true);
      this.addType("MS Excel 2004", this.typeMapper, this.biff8Types, false, true);
      // Only this version uses the BIFF7 values.
      this.addType("MS Excel 95", this.typeMapper, this.biff7Types, false, true);
      this.addType("MS Excel 97", this.typeMapper, this.biff8Types, false, true);
      this.addType("MS Excel 98", this.typeMapper, this.biff8Types, false, true);
      // Read-only and not hidden, unlike the nine types above, and it has no property values.
      this.addType("MS Excel(From 97 to 2003)", this.typeMapper, (String[])null, true, false);
      this.driverClasses = new String[]{"com.valsalia.sql.excel.ExcelDriver"};
   }

   public static DialectDescriptor getInstance() {
      return instance;
   }
}
