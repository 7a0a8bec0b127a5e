package com.valsalia.global;

import java.io.CharArrayWriter;
import java.sql.SQLException;

/**
 * A CharArrayWriter that passes its content to its owner
 * at close time.
 */
public class ClobWriter extends CharArrayWriter {

   LobOwner owner;

   public ClobWriter(LobOwner owner) {
      this.owner = owner;
   }

   /**
    * CharArrayWriter.close() leaves the buffer readable. A failing setParameter is rethrown
    * unchecked, since close declares no exceptions.
    */
   public void close() {
      super.close();
      if (owner != null) {
         try {
            owner.setParameter(1, this.toCharArray());
         } catch (SQLException ex) {
            throw new IllegalStateException("Could not store character data", ex);
         }
      }
   }
}
