/*
 * Records one change so it can be undone: it keeps the large-object handle as key, the owner, a
 * value and a row id, and revert hands the key and value back to owner.revert.
 */
package com.valsalia.sql;

import com.dorlafen.cache.LargeObjectHandle;
import com.dorlafen.sql.Revertible;

public class RecordRef implements Revertible {
   Object key;
   Owner owner;
   Object value;
   long rowId;

   protected RecordRef(LargeObjectHandle aLob, Owner aOwner, Object rowAddr, long ri) {
      this.key = aLob.getHandle();
      this.owner = aOwner;
      this.value = rowAddr;
      this.rowId = ri;
   }

   @Override
   public String toString() {
      return this.targetName() + " " + this.ownerName();
   }

   @Override
   public String targetName() {
      // Row id 42 gives "RECORD 42"; toString appends a space and the owner's display name.
      return "RECORD " + this.rowId;
   }

   @Override
   public String ownerName() {
      return this.owner.displayName();
   }

   @Override
   public void revert() {
      this.owner.revert(this.key, this.value);
   }
}
