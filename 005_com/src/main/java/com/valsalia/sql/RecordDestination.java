/*
 * Adds a destination name to a parent result row, listing it as one more row after the parent's
 * own.
 */
package com.valsalia.sql;

import com.dorlafen.global.ObjectList;
import com.dorlafen.global.QualifiedName;

class RecordDestination extends BooleanColumn2 {
   QualifiedName destination;

   protected RecordDestination(int value, Boolean list, QualifiedName locate, QualifiedName select) {
      super(value, list, locate);
      destination = select;
   }

   protected void collectRows(ObjectList value) {
      super.collectRows(value);
      // The type name gains a "DESTINATION_" prefix and the row carries the destination in place
      // of the parent's name.
      value.add(new Object[]{commandName(), /* Add 'DESTINATION_' prefix. */"DESTINATION_" + objectType(), destination, this.value});
   }
}
