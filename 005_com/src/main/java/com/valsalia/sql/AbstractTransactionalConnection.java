/*
 * Tracks the work of one transaction over a message channel: statements opened under it, queued
 * IndexKey operations, savepoints, deferred row locks and a cache of typed values. Callers queue
 * operations with addOperation. For modes 2, 4 and 8, commit applies them in order and undoes the
 * earlier ones if one fails. rollback and rollbackToSavepoint undo a range of them from the end.
 * Both paths set state for their duration and reset it to STATE_IDLE in a finally block. Only
 * commit runs the deferred tasks, and it runs them even when it throws.
 */
package com.valsalia.sql;

import com.dorlafen.global.CompoundName;
import com.dorlafen.global.ObjectHashMap;
import com.dorlafen.global.ObjectList;
import com.dorlafen.global.QualifiedName;
import com.dorlafen.global.SqlErrors;
import com.dorlafen.msg.AbstractChannel;
import com.valsalia.concurrent.ResourcePath;
import java.sql.SQLException;

public class AbstractTransactionalConnection {
   public static final int STATE_IDLE = 0;
   public static final int STATE_COMMITTING = 1;
   public static final int STATE_ROLLING_BACK = 2;
   /**
    * Holds one of the STATE_ constants. commit sets STATE_COMMITTING and rollbackRange sets
    * STATE_ROLLING_BACK, and each restores STATE_IDLE even on failure.
    */
   public int state;
   protected AbstractChannel connection;
   public boolean autoCommit;
   public boolean readOnly;
   /**
    * Selects the commit branch and is the first part of the key findStatement matches. Modes 2, 4
    * and 8 apply the operations, mode 1 only releases buffers, and any other value does neither.
    */
   public int transactionMode;
   public int concurrency;
   /**
    * Statements opened under this transaction, in opening order. setSavepoint records its current
    * length in each new entry.
    */
   private ObjectList statements;
   /**
    * Operations queued since the last commit, in the order commit applies them. Rollbacks undo
    * them by position, starting from the end.
    */
   protected ObjectList pendingOperations;
   private ObjectList savepoints;
   private ObjectList deferredTasks;
   private ObjectHashMap cache;

   public AbstractTransactionalConnection(AbstractChannel channel) {
      this.autoCommit = true;
      this.readOnly = false;
      this.transactionMode = 0;
      this.concurrency = 1;
      this.statements = new ObjectList();
      this.pendingOperations = new ObjectList();
      this.savepoints = new ObjectList();
      this.deferredTasks = new ObjectList();
      this.cache = new ObjectHashMap(50, true);
      this.connection = channel;
   }

   /**
    * Releases every statement when the object is collected.
    */
   protected void finalize() {
      this.releaseResources();
   }

   /**
    * Unlike closeStatementsFrom, releases every statement whatever its open count, newest first.
    * Release errors are swallowed, so one failing handle does not stop the rest.
    */
   protected void releaseResources() {
      ObjectList list = this.statements;
      if(list.length() > 0) {
         int index = list.length() - 1;

         for(; index >= 0; --index) {
            AbstractTableQuery query = (AbstractTableQuery)list.getOrNull(index);
            query.closeAll();

            try {
               query.releaseHandle(0);
            } catch (SQLException e) {
               ;
            }
         }
      }

      list.clear();
      this.pendingOperations.clear();
      this.savepoints.clear();
      this.cache.clear();
   }

   public void addOperation(IndexKey operation) throws SQLException {
      this.pendingOperations.add(operation);
   }

   protected void addStatement(AbstractTableQuery query) {
      ObjectList list = this.statements;
      synchronized (list) {
         list.add(query);
      }
   }

   /**
    * Looks up by the triple of the current transactionMode, the name and the path. Returns null
    * when indexOf finds no match.
    */
   protected AbstractTableQuery findStatement(QualifiedName name, ResourcePath path) {
      ObjectList list = this.statements;
      synchronized (list) {
         int index = list.indexOf(new Object[]{new Integer(this.transactionMode), name, path});
         return index < 0?null:(AbstractTableQuery)list.get3(index);
      }
   }

   /**
    * Called after a commit whose operations all succeeded. It closes each statement's resources,
    * but removes and releases only those whose open count is at most 1; the rest stay in the list.
    */
   private void closeUnusedStatements() {
      ObjectList list = this.statements;
      synchronized (list) {
         int index = list.length() - 1;

         // Walks from the end so that removeIndex does not shift entries still to be visited.
         while(index >= 0) {
            AbstractTableQuery query = (AbstractTableQuery)list.get3(index);
            query.closeResources();
            if(query.getOpenCount() <= 1) {
               list.removeIndex(index);

               try {
                  query.releaseHandle(0);
               } catch (SQLException e) {
                  ;
               }
            }

            --index;
         }

      }
   }

   /**
    * Works like closeUnusedStatements but calls closeAll and stops at start, so statements below
    * that index are left untouched; a start of 0 covers the whole list.
    */
   private void closeStatementsFrom(int start) {
      ObjectList list = this.statements;
      synchronized (list) {
         int index = list.length() - 1;

         while(index >= start) {
            AbstractTableQuery query = (AbstractTableQuery)list.get3(index);
            query.closeAll();
            if(query.getOpenCount() <= 1) {
               list.removeIndex(index);

               try {
                  query.releaseHandle(0);
               } catch (SQLException e) {
                  ;
               }
            }

            --index;
         }

      }
   }

   protected void commit() throws SQLException {
      this.state = 1;

      try {
         switch(this.transactionMode) {
         case 2:
         case 4:
         case 8:
            // previousValue keeps the value of the latest kind 68 operation as it was before
            // remove() runs.
            Object previousValue = null;

            for(int i = 0; i < this.pendingOperations.length(); ++i) {
               IndexKey operation = (IndexKey)this.pendingOperations.get3(i);
               if(operation.kind == 68) {
                  previousValue = operation.value;
               }

               try {
                  operation.remove();
                  // For kind 68, the owner receives the old value. Every later queued operation of
                  // the same owner that still holds that exact old object is then pointed at this
                  // operation's current value.
                  if(operation.kind == 68 && operation instanceof IndexKey) {
                     ((RecordSink)operation.owner).emitValue(previousValue, operation);

                     for(int j = i + 1; j < this.pendingOperations.length(); ++j) {
                        IndexKey later = (IndexKey)this.pendingOperations.get3(j);
                        if(later.value == previousValue && later.owner == operation.owner) {
                           later.value = operation.value;
                        }
                     }
                  }
               } catch (SQLException e) {
                  // Operations already applied (indexes below i) are undone newest first with
                  // applyChange(true). Each undo error is pushed in front of the chain, so the
                  // original error ends up last.
                  SQLException chain = e;

                  for(int j = i - 1; j >= 0; --j) {
                     operation = (IndexKey)this.pendingOperations.get3(j);

                     try {
                        operation.applyChange(true);
                     } catch (SQLException undoError) {
                        undoError.setNextException(chain);
                        chain = undoError;
                     }
                  }

                  // When this throws, the clearing steps after the switch are skipped, so pending
                  // operations and savepoints stay as they were. The finally block still resets
                  // state and runs the deferred tasks.
                  SQLException failure = SqlErrors.createSqlException((new StringBuffer()).append("commit failed:").append(chain.getMessage()).toString(), 262144);
                  failure.setNextException(chain);
                  throw failure;
               }
            }
            // falls through to release the buffered operations
         case 1:
            // Releases buffered operations newest first and ignores errors. Mode 1 gets only this
            // step, while modes 2, 4 and 8 reach it only after every operation was applied.
            for(int i = this.pendingOperations.length() - 1; i >= 0; --i) {
               IndexKey operation = (IndexKey)this.pendingOperations.get3(i);
               if(operation.buffer != null) {
                  try {
                     operation.release();
                  } catch (SQLException e) {
                     ;
                  }
               }
            }
            break;
         default:
            break;
         }

         this.closeUnusedStatements();
         this.pendingOperations.clear();
         this.savepoints.clear();
      } finally {
         // Deferred row locks are released after every commit attempt, whether it succeeded or
         // not.
         this.state = 0;
         this.runDeferredTasks();
      }

   }

   /**
    * Any entry that remove(name) matches is dropped first; a null name skips that step. The new
    * entry captures the current counts, for example 3 and 2 when three operations are queued and
    * two statements are open.
    */
   protected SavepointEntry setSavepoint(String name) throws SQLException {
      if(name != null) {
         this.savepoints.remove(name);
      }

      SavepointEntry savepoint = new SavepointEntry(name, this.pendingOperations.length(), this.statements.length());
      this.savepoints.add(savepoint);
      return savepoint;
   }

   /**
    * Removes the named savepoint from the list without undoing anything; an unknown name raises
    * the not-found error.
    */
   protected void verifySavepoint(String name) throws SQLException {
      if(!this.savepoints.remove(name)) {
         throw SqlErrors.createSqlException((new StringBuffer()).append("savepoint ").append(name).append(" not found").toString(), 262144);
      }
   }

   protected void rollback() throws SQLException {
      // Undoes every queued operation, clears all savepoints and closes statements from index 0.
      // With no operations queued, the undo loop body never runs.
      this.rollbackRange(0, this.pendingOperations.length() - 1, 0, 0);
   }

   protected void rollbackToSavepoint(String name) throws SQLException {
      int index = this.savepoints.indexOf(name);
      if(index < 0) {
         throw SqlErrors.createSqlException((new StringBuffer()).append("savepoint ").append(name).append(" not found").toString(), 262144);
      } else {
         SavepointEntry savepoint = (SavepointEntry)this.savepoints.get3(index);
         // The entry's type is the first operation undone and its holdability the first statement
         // closed. Its own index is passed as the count of savepoints to keep, which drops it and
         // every later one: with [a, b, c], rolling back to b keeps only a.
         this.rollbackRange(savepoint.type, this.pendingOperations.length() - 1, index, savepoint.holdability);
      }
   }

   /**
    * Undoes operations from last down to first and collects every failure instead of stopping. It
    * then trims savepoints to savepointCount (0 clears all) and closes statements from
    * statementStart before it reports the collected errors.
    */
   private void rollbackRange(int first, int last, int savepointCount, int statementStart) throws SQLException {
      this.state = 2;
      SQLException chain = null;

      try {
         for(int i = last; i >= first; --i) {
            IndexKey operation = (IndexKey)this.pendingOperations.getOrNull(i);

            try {
               operation.applyChange(false);
            } catch (SQLException e) {
               e.setNextException(chain);
               chain = e;
            }
         }

         if(savepointCount == 0) {
            this.savepoints.clear();
         } else {
            while(this.savepoints.length() > savepointCount) {
               this.savepoints.removeIndex(this.savepoints.length() - 1);
            }
         }

         this.closeStatementsFrom(statementStart);
         if(chain != null) {
            SQLException failure = SqlErrors.createSqlException((new StringBuffer()).append("rollback failed:").append(chain.getMessage()).toString(), 262144);
            failure.setNextException(chain);
            throw failure;
         }
      } finally {
         this.state = 0;
      }

   }

   /**
    * Wraps the query and the two values in a RowLock that is held until the next commit attempt
    * ends.
    */
   public void addDeferredTask(AbstractTableQuery query, Object first, Object second) throws SQLException {
      RowLock lock = new RowLock(query, first, second);
      ObjectList list = this.deferredTasks;
      synchronized (list) {
         list.add(lock);
      }
   }

   /**
    * Tasks are released in reverse and errors are ignored. The list is cleared afterwards.
    */
   private void runDeferredTasks() {
      // Checking the size first avoids taking the lock when nothing is queued.
      if(this.deferredTasks.length() > 0) {
         ObjectList list = this.deferredTasks;
         synchronized (list) {
            for(int i = this.deferredTasks.length() - 1; i >= 0; --i) {
               RowLock lock = (RowLock)this.deferredTasks.getOrNull(i);

               try {
                  lock.release();
               } catch (SQLException e) {
                  ;
               }
            }

            list.clear();
         }
      }
   }

   /**
    * Stores the value under its metadata object. getCached finds it only with a name that the map
    * treats as equal to that key.
    */
   public void addCached(TypedValue value) throws SQLException {
      this.cache.put(value.getMetaData(), value);
   }

   protected TypedValue getCached(CompoundName name) {
      return (TypedValue)this.cache.get(name);
   }
}
