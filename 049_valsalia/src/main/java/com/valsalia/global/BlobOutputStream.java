package com.valsalia.global;

import java.io.ByteArrayOutputStream;
import java.sql.SQLException;

/**
 * A ByteArrayOutputStream that passes its content to its owner at close time, as ClobWriter does
 * for characters.
 */
public class BlobOutputStream extends ByteArrayOutputStream {

   LobOwner owner;

   public BlobOutputStream(LobOwner owner) {
      this.owner = owner;
   }

   /** A failing setParameter is reported from close as an unchecked exception. */
   public void close() {
      if (owner != null) {
         try {
            owner.setParameter(1, this.toByteArray());
         } catch (SQLException ex) {
            throw new RuntimeException(ex);
         }
      }
   }
}
