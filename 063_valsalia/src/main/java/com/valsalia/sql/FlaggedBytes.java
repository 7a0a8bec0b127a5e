/*
 * Serializable byte array paired with a flag byte; the constructor sets FLAG_LOW for locked data,
 * and hasFlag tests a bit, treating null as unset.
 */
package com.valsalia.sql;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

class FlaggedBytes implements Serializable {
   static final byte FLAG_LOW = 1;
   static final byte FLAG_MID = 2;
   static final byte FLAG_HIGH = 4;

   byte[] data;
   byte flags;

   FlaggedBytes(byte[] data, boolean isLocked) {
      this.data = data;
      flags = isLocked ? FLAG_LOW: 0;
   }

   private void writeObject(ObjectOutputStream os) throws IOException {
      // Writes the array, then the flag byte; readObject reads them back in this order.
      os.writeObject(data);
      os.writeByte(flags);
   }

   private void readObject(ObjectInputStream is) throws IOException, ClassNotFoundException {
      data = (byte[])is.readObject();
      flags = is.readByte();
   }

   protected static boolean hasFlag(FlaggedBytes bytes, int flag) {
      return bytes != null && (bytes.flags & flag) != 0;
   }
}
