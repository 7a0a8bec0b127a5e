/*
 * Base for file storage whose operations are serialised by a one-permit semaphore and whose
 * monitor is the lock object. Callers wrap work in beginOp and endOp. A subclass can set semaphore
 * to null on close, which makes beginOp fail and endOp do nothing.
 */
package com.valsalia.concurrent;

import com.valsalia.global.SQLState;

import java.sql.SQLException;

public abstract class BaseFile extends AbstractStorage {

   protected Object lock = new Object();

   protected Semaphore semaphore = null;

   protected String name = null;

   protected int accessMode = 6;

   public String toString() {
      return this.name;
   }

   protected BaseFile(String name, int accessMode, int maxRandomInteruptMillis) {
      this.name = name;
      this.accessMode = accessMode;
      semaphore = new Semaphore(1, maxRandomInteruptMillis);
   }

   /**
    * An interrupted acquire is retried once, and a second interrupt becomes an SQLException.
    */
   protected void beginOp() throws SQLException {
      if (semaphore == null)
         throw SQLState.SQLException(new StringBuffer().append("Failed to access file ").append(name).append(" for it has been closed.").toString(), 393216);
      try {
         semaphore.acquire();
      } catch (InterruptedException x) {
         try {
            semaphore.acquire();
         } catch (InterruptedException x2) {
            throw SQLState.SQLException(x2.getMessage(), 721152);
         }
      }
   }

   protected void endOp() {
      if (semaphore != null)
         semaphore.release();
   }

   /**
    * Moves accessMode toward mode and returns whether it changed it; an equal mode returns false.
    * From 0 or 2, a request for 5 or 6 becomes 3; from 1 or 3 nothing changes; from any other
    * mode, a request for 0 to 3 becomes 3. Other requested values are set as given. For example,
    * accessMode 6 asked for 1 calls setAccessMode(3) and returns true.
    */
   public boolean hasFeature(int mode) throws SQLException {
      if (this.accessMode == mode) {
         return false;
      }
      switch (this.accessMode) {
      case 0:
      case 2:{
         switch (mode) {
         case 0:
         case 1:
         case 2:
         case 3:
            return false;
         case 5:
         case 6:
            mode = 3;
            break;
         default:
            setAccessMode(mode);
            return true;
         }
         setAccessMode(mode);
         return true;
         }
      case 1:
      case 3:{
         return false;
         }
      default:
         switch (mode) {
         case 0:
         case 1:
         case 2:
         case 3:
            mode = 3;
            break;
         case 5:
         case 6:
            return false;
         default:
            setAccessMode(mode);
            return true;
         }
         setAccessMode(mode);
         return true;
      }
   }
}
