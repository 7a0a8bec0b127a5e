/*
 * Records a REINDEX command under type code 117. writeTo adds one TABLE row, then one INDEX_FILE
 * row per index file, before the parent's rows.
 */
package com.valsalia.sql;

class ReindexCommand extends BaseDdl {
   protected com.valsalia.sql.ConnectionProperties table;

   protected com.dorlafen.global.ObjectArrayList indexFiles;

   protected ReindexCommand(com.valsalia.sql.ConnectionProperties table, com.dorlafen.global.ObjectArrayList indexFiles) {
      this.type = 117;
      this.table = table;
      this.indexFiles = indexFiles;
   }

   protected void writeTo( com.dorlafen.global.ObjectArrayList ins) {
      // Every row carries this.name last, and a null indexFiles gives only the TABLE row.
      ins.add(new Object[] {"REINDEX", "TABLE", this.table, this.name});
      if (this.indexFiles != null) {
         for (int i = 0; i < this.indexFiles.size();
              ++i) {
            ins.add(new Object[] {"REINDEX", "INDEX_FILE", this.indexFiles.get(i), this.name});
         }
      }
      super.writeTo(ins);
   }

}
