/*
 * Describes an index as a boolean node, adding rows for its index file and for each index name to
 * the rows gathered by the parent.
 */
package com.valsalia.sql;

public class IndexDefinition extends BooleanNode {
   protected String indexFile;
   protected Object indexKey;
   protected com.dorlafen.global.ObjectList indexes;

   protected IndexDefinition(Boolean value, com.dorlafen.global.QualifiedName name, String indexFile, Object indexKey, com.dorlafen.global.ObjectList indexes) {
      super(5, value, name);
      this.indexFile = indexFile;
      this.indexKey = indexKey;
      this.indexes = indexes;
   }

   /**
    * Parent rows come first, so with an index file and two indexes three rows follow. indexes must
    * not be null, because its size is read unconditionally.
    */
   protected void collectRows(com.dorlafen.global.ObjectList rows) {
      super.collectRows(rows);
      if (this.indexFile != null) {
         rows.add(new Object[]{"CREATE INDEX", "INDEX_FILE", this.indexFile, this.flag});
      }

      for(int index = 0; index < this.indexes.size(); ++index) {
         rows.add(new Object[]{"CREATE INDEX", "INDEX", this.indexes.get(index), this.flag});
      }

   }
}
