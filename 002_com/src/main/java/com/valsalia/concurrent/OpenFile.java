/*
 * Base for opened files holding a name, the current mode, a mutex object for subclasses and a
 * one-permit gate that serialises whole operations such as a mode change. Once accessGate is null,
 * lockAccess fails with a closed-file error and unlockAccess does nothing.
 */
package com.valsalia.concurrent;

import com.valsalia.collect.ErrorFactory;
import java.sql.SQLException;

public abstract class OpenFile extends ChunkBuffer {
   protected Object mutex = new Object();
   protected PermitSemaphore accessGate = null;
   protected String name = null;
   protected int mode = 6;

   public String toString() {
      return this.name;
   }

   protected OpenFile(String name, int mode, int timeout) {
      this.name = name;
      this.mode = mode;
      this.accessGate = new PermitSemaphore(1, timeout);
   }

   protected void lockAccess() throws SQLException {
      if (this.accessGate == null) {
         throw ErrorFactory.newException("Failed to access file " + this.name + " for it has been closed.", 393216);
      } else {
         try {
            // The first InterruptedException, which the semaphore also throws on a timeout, leads
            // to one more try; a second one becomes an SQLException.
            this.accessGate.acquire();
         } catch (InterruptedException e) {
            try {
               this.accessGate.acquire();
            } catch (InterruptedException retryFailure) {
               throw ErrorFactory.newException(retryFailure.getMessage(), 721152);
            }
         }

      }
   }

   protected void unlockAccess() {
      if (this.accessGate != null) {
         this.accessGate.releaseOne();
      }
   }

   public boolean canAccessMode(int requested) throws SQLException {
      if (this.mode == requested) {
         return false;
      } else {
         // True only when the mode was switched. Modes 1 and 3 never switch; from 0 or 2, requests
         // 5 and 6 become 3; from other modes, 0 to 3 become 3 and 5 or 6 are refused. Example:
         // mode 6 asked for 1 switches to 3.
         switch(this.mode) {
         case 0:
         case 2:
            switch(requested) {
            case 0:
            case 1:
            case 2:
            case 3:
               return false;
            case 4:
            case 7:
            default:
               break;
            case 5:
            case 6:
               requested = 3;
            }
            break;
         case 1:
         case 3:
            return false;
         default:
            switch(requested) {
            case 0:
            case 1:
            case 2:
            case 3:
               requested = 3;
               break;
            case 4:
            case 7:
            default:
               break;
            case 5:
            case 6:
               return false;
            }
         }

         if (this.mode == requested) {
            return false;
         } else {
            this.changeMode(requested);
            return true;
         }
      }
   }
}
