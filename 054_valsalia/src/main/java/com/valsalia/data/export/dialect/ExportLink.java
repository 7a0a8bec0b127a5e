/*
 * Pairs a source and a target dialect with a source and a target table under one entry, and lazily
 * fetches the TableData mapping for that pair.
 */
package com.valsalia.data.export.dialect;

import com.valsalia.data.export.mapping.MappingSelector;
import com.valsalia.data.export.mapping.TableData;

class ExportLink implements LinkInfo {
   private DialectDescriptor sourceInfo;
   private DialectDescriptor targetInfo;
   private TableInfo sourceTable;
   private TableInfo targetTable;
   private TableData cachedData = null;
   private DialectEntry task;

   public ExportLink(DialectEntry d, DialectDescriptor sk, DialectDescriptor tk, TableInfo st, TableInfo tt) {
      this.task = d;
      this.sourceInfo = sk;
      this.targetInfo = tk;
      this.sourceTable = st;
      this.targetTable = tt;
   }

   public TableData getData() {
      // Computed on the first call and reused; if the selector returns null, it is asked again on
      // the next call.
      if (this.cachedData == null) {
         this.cachedData = MappingSelector.getMapping(this);
      }

      return this.cachedData;
   }

   public DialectEntry getTask() {
      return this.task;
   }

   /**
    * Reports the dialect's schema level, for example Catalog for the Excel dialect or Schema for
    * Oracle.
    */
   public String getSourceName() {
      return this.sourceInfo.getSchemaKind();
   }

   public DialectDescriptor getSourceInfo() {
      return this.sourceInfo;
   }

   public TableInfo getSourceTable() {
      return this.sourceTable;
   }

   public String getTargetName() {
      return this.targetInfo.getSchemaKind();
   }

   public DialectDescriptor getTargetInfo() {
      return this.targetInfo;
   }

   public TableInfo getTargetTable() {
      return this.targetTable;
   }

   public String toString() {
      // Gives text such as "EMP to Sheet1" from the two table names.
      return this.sourceTable.getName() + " to " + this.targetTable.getName();
   }
}
