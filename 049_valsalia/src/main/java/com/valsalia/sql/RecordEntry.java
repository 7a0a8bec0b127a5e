/*
 * Describes one record by key, owning table, raw bytes, index and name, printing as "RECORD
 * <index> <name>"; delete hands the key and bytes to the table's matchesRecord.
 */
package com.valsalia.sql;

import com.valsalia.sql.common.RecordDescriptor;

public class RecordEntry implements RecordDescriptor {
    Object key;
    AbstractTable2 table;
    byte[] data;
    int index;
    String name;

    protected RecordEntry(Object tag,
                        AbstractTable2 table,
                        byte[] bytes,
                        int i, 
                        String s) {
          this.key = tag;
          this.table = table;
          this.data = bytes;
          this.index = i;
          this.name = s;
   }  // end constructor

   /**
    * With index 4 and name t1 this gives RECORD 4 t1.
    */
   public String toString() {
      return new StringBuffer().append(getRecordLabel()).append(" ").append(getName()).toString();
   }  // end method

   public String getRecordLabel() {
      return new StringBuffer().append("RECORD ").append(index).toString();
   }  // end method

   public String getName() {
      return name;
   }  // end method

   public void delete() {
      table.matchesRecord(key,data);
   }  // end method
}
