/*
 * Keeps a table's index entries in step with record changes: inserting, deleting or updating a
 * record applies the same change to every entry in the entries list. Each change first locks the
 * index files, one lock per distinct file, then processes the entries in order, and if one fails
 * it undoes the change in the entries already done before rethrowing; the locks are released in
 * finally. For each entry the shared CurrentRecord lock is pointed at the record, the entry's
 * filter decides whether the record belongs to it, and the key from the entry's expression is
 * added or removed under the entry's own monitor. close releases the shared index files.
 */
package com.valsalia.sql;

import com.dorlafen.global.SqlErrors;
import com.dorlafen.global.ObjectArrayList;
import com.valsalia.concurrent.FileLock;
import com.valsalia.concurrent.SharedFile;

import java.sql.SQLException;

public class IndexManager extends TableBase{
	/**
	 * Every index entry kept for the table; deleteKey, insertKey and updateKey all work on this
	 * whole list.
	 */
	protected ObjectArrayList entries = new ObjectArrayList(20);
	/**
	 * Shared current-record holder; positioning and expression evaluation happen while
	 * synchronized on it, so it must be set before any key change.
	 */
	public CurrentRecord            lock = null;
	protected SharedFile[]       indexes=null;
	public FileLock[]          indexLocks=null;
	public transient  IndexEntry[][]      records=null;
	/**
	 * A second call releases nothing more, since indexes is null after the first; the records rows
	 * are dropped every time.
	 */
	public synchronized void close() throws SQLException{
		records=null;
		if(indexes!=null){
			for(int i=0;i<indexes.length;i++){
				if(indexes[i]!=null){
					indexes[i].release();
					indexes[i]=null;
				}
			}
			indexes=null;
			indexLocks=null;
			
		}
		
	}
	
	/**
	 * The indexes to update when the given columns change: every index of the set, since an
	 * index expression may read any column.
	 */
	public ObjectArrayList selectIndexes(Object table, ColumnDefinition[] fields, boolean unique) {
		// Returns the entries list itself, not a copy, so a caller changing it changes what later
		// key operations touch.
		return entries;
	}

	//没有锁住 entry
    public final void updateIndexes(int[] idx,int count,String tn)throws SQLException{
        // For each listed position, rewinds the index file and rebuilds it from its first entry:
        // from all records when that entry has children for tn, from that entry alone otherwise.
        // Positions with no records are skipped.
        for(int i=0;i<idx.length;i++){
            int index=idx[i];
            if(records[index].length>0){
                indexes[index].seek(0L);
                if(records[index][0] instanceof IndexEntry){
                    indexes[index].seek(0L);
                    if(records[index][0].getChildren(tn)!=null){
                        IndexEntry.rebuildAll(indexes[index],false,records[index],tn);
                    }else{
                        IndexEntry.rebuild(records[index][0].tag,indexes[index],false,records[index][0],false,records[index][0].keyLength,records[index][0].sortOrder,tn);
                    }
                }
            }
        }
    }
    
    //锁住 idx 相关的 indexes 锁, 同一文件只加锁一次
    private FileLock[] acquireLocks(ObjectArrayList idx,int timeout)throws SQLException{
        // Slots for files already locked earlier in the list stay null. Example: entries on files
        // A, A and B give [lock A, null, lock B].
        FileLock[] locks=new FileLock[idx.size()];
        for(int i=0;i<idx.size();i++){
            SharedFile file=((IndexEntry)idx.get2(i)).getFile();
            int index=0;
            // Looks for an earlier slot holding a lock on the same file; index reaching i means
            // none was found.
            for(index=0;index<i&&(locks[index]==null||file!=((IndexEntry)idx.get2(index)).getFile());index++);
            if(index==i){
                try{
                    locks[i]=((IndexEntry)idx.get2(i)).lock(false,timeout);
                }catch(SQLException e){
                    // Releases the locks taken so far before rethrowing, so a failed acquisition
                    // leaves no file locked by this call.
                    FileLock.releaseAll(locks);
                    throw e;
                }
            }
        }
        return locks;
    }
    
    public void deleteKey(int index,RecordKey nl,int timeout,int f,String tn)throws SQLException{
        // Removes the record's key from every entry through insertRecordsLocked, which calls
        // deleteEntry.
        insertRecordsLocked(index,entries,nl,f,timeout,tn);
    }
    
    private synchronized void insertRecordsLocked(int index,ObjectArrayList idx,RecordKey key,int f,int timeout,String tn)throws SQLException{
        FileLock[] locks=acquireLocks(idx,timeout);
        int i=0;
        try{
            for(i=0;i<idx.size();i++){
            	deleteEntry((IndexEntry)idx.get2(i),index,key,f,tn);
            }
            
        }catch(SQLException e){
            // Entries below i were already changed when a failure occurs; their keys are re-added
            // in order, any failure there is chained behind the original exception, and the
            // original is the one thrown.
            SQLException next=e;
            for(int j=0;j<i;j++){
                try{
                	insertEntry((IndexEntry)idx.get2(j),index,key,f,tn);
                }catch(SQLException ex1){
                    next.setNextException(ex1);
                    next=ex1;
                }
            }
            throw e;
        }finally {
        	FileLock.releaseAll(locks);
        }
        
    }
    
    public void insertKey(int index,RecordKey t,int timeout,int f,String tn)throws SQLException{
        // Adds the record's key to every entry through deleteRecordsLocked, which calls
        // insertEntry and, after a failure, removes the key again from the entries already done.
        deleteRecordsLocked(entries,index,t,timeout,f,tn);
    }
    
    private synchronized void deleteRecordsLocked(ObjectArrayList idx,int index,RecordKey oldValue,int timeout,int f,String tn)throws SQLException{
        FileLock[] locks=acquireLocks(idx,timeout);
        int i=0;
        try{
            for(i=0;i<idx.size();i++){
            	insertEntry((IndexEntry)idx.get2(i),index,oldValue,f,tn);
            }
            
    	}catch(SQLException e){
            SQLException next=e;
            for(int j=0;j<i;j++){
                try{
                	deleteEntry((IndexEntry)idx.get2(j),index,oldValue,f,tn);
                }catch(SQLException ex1){
                    next.setNextException(ex1);
                    next=ex1;
                }
            }
            throw e;
        }finally {
        	FileLock.releaseAll(locks);
        }
        
    }
  

    

    
    /**
     * Returns false and leaves the entry untouched when the entry has a filter the record fails;
     * otherwise adds the key and marks the entry dirty whatever addKey returned.
     */
    private boolean insertEntry(IndexEntry entry,int record,RecordKey ai,int f,String tn)throws SQLException{
    	Object v=entry.filter;
    	Object indexKey;
         synchronized(lock){
        	 // Positioning and evaluation share one block synchronized on lock, so no other thread
        	 // can move the current record between them.
        	 lock.setCurrentRecord(record,ai);
        	 if(v!=null && !com.valsalia.expr.Expressions.matches(v,f,tn)){ //记录不满足索引过滤条件
    			 return false;
    		 }
    		 indexKey = com.valsalia.expr.Expressions.evaluate(entry.expression,f,tn);
         }
    	 synchronized (entry) {
    		boolean addResult = entry.addKey(indexKey,record,f,tn);
    		entry.state.markDirty();
    		return addResult;
		}
    }
    
    private boolean deleteEntry(IndexEntry entry,int record,RecordKey ai,int f,String tn)throws SQLException{
    	Object v = entry.filter;
    	Object indexKey;
        synchronized(lock){
	       	 lock.setCurrentRecord(record,ai);
       	 	if(v != null && !com.valsalia.expr.Expressions.matches(v, f, tn)){ //记录不满足索引过滤条件
   			 return false;
   		 }
    		 indexKey = com.valsalia.expr.Expressions.evaluate(entry.expression,f,tn);
    	}
   	 synchronized (entry) {
	   		// The entry is marked dirty even when removeKey reports false.
	   		boolean b = entry.removeKey(indexKey,record,f,tn);
	   		entry.state.markDirty();
	   		return b;
		}
    }
    
    public void updateKey(int index,RecordKey oldIndex,RecordKey newIndex,int timeout,int f,String tn)throws SQLException{
        updateRecordsLocked(entries,index,oldIndex,newIndex,timeout,f,tn);
    }
    
    public synchronized void updateRecordsLocked(ObjectArrayList idx,int index,RecordKey oldIndex,RecordKey newValue,int timeout,int f,String tn)throws SQLException{
        FileLock[] locks=acquireLocks(idx,timeout);
        int i=0;
        try{
            for(i=0;i<idx.size();i++){
                updateEntry((IndexEntry)idx.get2(i),index,oldIndex,newValue,f,tn);
            }
        }catch(SQLException e){
            // Restores the old key in the entries already updated, chaining any further failures behind e.
            SQLException next=e;
            for(int j=0;j<i;j++){
                try{
                    updateEntry((IndexEntry)idx.get2(j),index,newValue,oldIndex,f,tn);
                }catch(SQLException ex1){
                    next.setNextException(ex1);
                    next=ex1;
                }
            }
            throw e;
        }finally{
        	FileLock.releaseAll(locks);
        }
    }
    
    /**
     * Replaces the old key with the new one in a single entry by deleting and then inserting. Any
     * failure, a failed delete included, is wrapped in a new SQLException naming the record, with
     * the cause chained behind it.
     */
    private void updateEntry(IndexEntry entry,int index,RecordKey oldIndex,RecordKey newNL,int f,String tn)throws SQLException{
        try{
        	deleteEntry(entry,index,oldIndex,f,tn);
            try{
                insertEntry(entry,index,newNL,f,tn);
            }catch(SQLException e2){
                // Puts the old key back so the entry is left as it was.
                try{
                    insertEntry(entry,index,oldIndex,f,tn);
                }catch(SQLException e3){
                    e2.setNextException(e3);
                }
                throw e2;
            }
        }catch(SQLException e){
            SQLException ex=SqlErrors.create("Failed to update Record "+index+" because of corrupted index file:"+e.getMessage(),143360);
            ex.setNextException(e);
            throw ex;
        }
    }

}
