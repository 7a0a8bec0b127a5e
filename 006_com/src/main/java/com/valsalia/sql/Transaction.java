/*
 * Holds per-session transaction state: settings fields, the AbstractCursor statements touched
 * since the last commit or rollback, the AbstractStatement sessions in `cursors`, savepoints
 * recording list sizes, queued RecordLock writes and a Variable cache. commit walks the statements
 * according to isolationLevel, then closes idle cursors and clears the statement and savepoint
 * lists. rollback and rollbackToSavepoint undo statements from the end back to a recorded position
 * and trim the savepoints and cursors. `state` shows COMMITTING or ROLLING_BACK while these run
 * and returns to IDLE in a finally block; commit also releases queued writes at that point.
 */
package com.valsalia.sql;

import java.sql.SQLException;

public class Transaction 
{
    public final static int IDLE=0;
    public final static int COMMITTING=1;
    public final static int ROLLING_BACK=2;


    public int state;
    protected com.dorlafen.msg.ServiceSession connection;
     
    public boolean autoCommit=true;
    
    public boolean     readOnly=false;
    public int         isolationLevel=0;
    public int         cursorMode=1;

    /**
     * Access to `cursors` is guarded by its own monitor in addCursor, findCursor and the two close
     * helpers; statements and savepoints are used without locking.
     */
    private com.dorlafen.global.ObjectArrayList cursors = new com.dorlafen.global.ObjectArrayList();
    protected com.dorlafen.global.ObjectArrayList statements = new com.dorlafen.global.ObjectArrayList();
    private com.dorlafen.global.ObjectArrayList savepoints = new com.dorlafen.global.ObjectArrayList();
    private com.dorlafen.global.ObjectArrayList pendingWrites = new com.dorlafen.global.ObjectArrayList();
    private com.dorlafen.global.ObjectHashtable cache=new com.dorlafen.global.ObjectHashtable(50,true);


    public Transaction(com.dorlafen.msg.ServiceSession session)
    {
        connection=session;
    }
    
    /**
     * Gives cursors, statements, savepoints and the cache back when the object is collected.
     */
    protected void finalize() 
    {
        releaseResources();
    }

    protected void releaseResources()
    {
        // Closes sessions newest first, calling onClose before closeSession. Close failures are
        // ignored so that every cursor is attempted.
        if(cursors.size()>0)
        {
            for(int index=cursors.size()-1;
                    index>=0;index--)
            {
                AbstractStatement statement=
                    (AbstractStatement) cursors.removeAt(index);
                statement.onClose();
                try
                {
                    statement.closeSession(0);
                }
                catch(SQLException ignore) {}
            }
            
        }

        cursors.clear();

        statements.clear();
        savepoints.clear();
        cache.clear();
    }

    public void addStatement(AbstractCursor cursor)
        throws SQLException
    {
        statements.add(cursor);
    }

    protected void addCursor(AbstractStatement statement)
    {
        synchronized(cursors)
        {
            cursors.add(statement);
        }
    }

    protected AbstractStatement findCursor(com.valsalia.sql.ConnectionProperties properties, 
                                                                com.valsalia.concurrent.DatabaseFile fileHolder) 
    {
        synchronized(cursors)
        {
            // The key is an array of the current isolation level, the properties and the file
            // holder; whether a stored statement matches depends on how the list's indexOf
            // compares that array with its entries.
            int index=cursors.indexOf(new Object[] {new Integer(isolationLevel),properties,fileHolder});
            return (index<0) ? null : (AbstractStatement) cursors.get(index);
        }
    }

    /**
     * Walks newest to oldest, calls onOpen on each session, and removes and closes those whose
     * open count is then at most one. Close failures are ignored.
     */
    private void closeIdleCursors()
   { 
        synchronized(cursors)
        {
            for(int index=cursors.size()-1;
                    index>=0;index--)
            {
                AbstractStatement statement=(AbstractStatement) cursors.get(index);
                statement.onOpen();
        
                if(statement.getOpenCount()<=1)
                {
                    cursors.removeAt(index);
                    try
                    {
                        statement.closeSession(0);
                    }
                    catch(SQLException ignore) {};
                }
            }
        }
    }

    /**
     * Like closeIdleCursors, but calls onClose and only visits positions at or after pos, so
     * sessions opened before a savepoint are left alone.
     */
    private void closeCursorsFrom(int pos)
   { 
        synchronized(cursors)
        {
            for(int index=cursors.size()-1;
                    index>=pos;index--)
            {
                AbstractStatement statement=(AbstractStatement) cursors.get(index);
                statement.onClose();
        
                if(statement.getOpenCount()<=1)
                {
                    cursors.removeAt(index);
                    try
                    {
                        statement.closeSession(0);
                    }
                    catch(SQLException ignore) {};
                }
            }
        }
    }

    
    protected void commit()
        throws SQLException
    {
        state=COMMITTING;
        try
        {
            // Levels 2, 4 and 8 first close each statement in list order and then fall through
            // into the level 1 pass. Level 1 alone only reopens statements, and any other level
            // skips both passes.
            switch(isolationLevel)
            {
                case 2:
                case 4: 
                case 8:
                    int updateRow=0;
                    byte[] bookmark=null;
                
                    for(int index=0;index<statements.size();index++)
                    {
                        AbstractCursor cursor=(AbstractCursor) statements.get(index);
            
                        // For cursors with index 64, the row key (caseIndex, bytes or slot) is
                        // read before close and used after close to discard that row from its
                        // owner.
                        if(cursor.index==64)
                        {
                            if(cursor instanceof LobRequest )
                            {
                                updateRow=((LobRequest) cursor).caseIndex;
                            }
                            else if(cursor instanceof BlobLocator)
                            {
                                bookmark=((BlobLocator) cursor).bytes;
                            }
                            else
                            {
                                updateRow=((ResultTask) cursor).slot;
                            }
                        }
                        try
                        {
                            cursor.close();
            
                            if(cursor.index==64)
                            {
                                if(cursor instanceof LobRequest)
                                {
                                    LobRequest dispatcher=(LobRequest) cursor;
                                    ((ScrollableResultSet) dispatcher.lobOwner).discardRow(updateRow,dispatcher);
                                    // Later LobRequests on the same owner that still point at the
                                    // discarded row take this cursor's current caseIndex. For
                                    // example, if a later request also has caseIndex 7, it is
                                    // moved to whatever this cursor holds after close.
                                    for(int index2=index+1;
                                            index2<statements.size(); index2++)
                                    {
                                        Object next=statements.get(index2);
                                        if(!(next instanceof LobRequest)) continue;
                                        LobRequest matching=(LobRequest)
                                            next;
                            
                                        if(matching.caseIndex==updateRow 
                                                    && matching.lobOwner==dispatcher.lobOwner)
                                        {
                                            matching.caseIndex=dispatcher.caseIndex;
                                        }
                                    }
                                }
                                else if(cursor instanceof BlobLocator)
                                {
                                    BlobLocator blob=(BlobLocator)cursor;
                                    ((OverlayRecordCursor) blob.session).updateRecord(bookmark,blob);
                                    // Later BlobLocators with the same session and an equal
                                    // bookmark take this locator's current bytes.
                                    for(int index2=index+1;
                                            index2<statements.size(); index2++)
                                    {
                                        Object next=statements.get(index2);
                                        if(!(next instanceof BlobLocator)) continue;
                                        BlobLocator matching=(BlobLocator)
                                            next;
                            
                                        if(com.dorlafen.global.ByteArrayUtil.areEqual(matching.bytes,bookmark) 
                                                    && matching.session==blob.session)
                                        {
                                            matching.bytes=blob.bytes;
                                        }
                                    }
                                }
                                else
                                {
                                    ResultTask rset=(ResultTask) cursor; 
                                    
                                    ((BufferedRowSet) rset.owner).removeRecord
                                        (updateRow,rset);

                                    // Later ResultTasks on the same owner with the same slot take
                                    // this task's current slot.
                                    for(int index2=index+1;
                                            index2<statements.size(); index2++)
                                    {
                                        Object next=statements.get(index2);
                                        if(!(next instanceof ResultTask)) continue;
                                        ResultTask matching=(ResultTask)
                                            next;
                
                                        if(matching.slot==updateRow 
                                                    && matching.owner==rset.owner)
                                        {
                                            matching.slot=rset.slot;
                                        }
                                    }
                                }
                            }
                        }
                        catch(SQLException sqlex)
                        {
                            // On a close failure, every earlier statement is reactivated, newest
                            // first, with any new failure chained in front of the original. Then
                            // an error 262144 wrapping the chain is thrown.
                            for(int index2=index-1;
                                        index2>=0; index2--)
                            {
                                AbstractCursor badCursor=(AbstractCursor) statements.get(index2);
                                try 
                                {
                                    badCursor.setActive(true);
                                }
                                catch(SQLException ex) 
                                {
                                    ex.setNextException(sqlex);
                                    sqlex=ex;
                                }
                            }
                            
                            SQLException ex=com.dorlafen.global.ErrorFactory.create(
                                        "commit failed:"+sqlex.getMessage(),262144);
                            ex.setNextException(sqlex);
                            throw ex;
                        }
                    }
                // Level 1 pass, also reached by fall-through: statements are visited newest first,
                // and those with data are reopened, ignoring failures.
                case 1: 
                    for(int index=statements.size()-1;
                                        index>=0; index--)
                    {
                        AbstractCursor cursor=(AbstractCursor) statements.get(index);
                
                        if(cursor.data!=null)
                        {
                            try 
                            {
                                cursor.open();
                            }
                            catch(SQLException ex) {}
                        }
                    }
                    break;
            }
        
            // Statements and savepoints are cleared only on success; if commit throws, they stay
            // in place.
            closeIdleCursors();
            statements.clear();
            savepoints.clear();
        }
        finally
        {
            // Runs even when commit throws, so the state always returns to IDLE and queued writes
            // are released.
            state=IDLE;
            flushWrites();
        }
    }

    protected SavepointInfo setSavepoint(String name) throws SQLException
    {
        // A named savepoint replaces an earlier one removed by that name. The new entry records
        // the current sizes of statements and cursors, which rollbackToSavepoint later cuts back
        // to.
        if(name!=null) {
            savepoints.remove(name);
        }

        SavepointInfo info=new SavepointInfo(name,
                    statements.size(),cursors.size());
            
        savepoints.add(info);
        return info;
    }

    protected void releaseSavepoint(String name) throws SQLException
    {
        // Only the matching entry is removed; later savepoints stay. A missing name raises error
        // 262144.
        if(!savepoints.remove(name)) {
            throw com.dorlafen.global.ErrorFactory.create(
                "savepoint "+name+" not found",262144);
        }
    }

    protected void rollback() throws SQLException
    {
        // Covers every statement. Passing 0 for both positions clears all savepoints and lets
        // closeCursorsFrom visit every cursor.
        rollbackRange(0,statements.size()-1,0,0);
    }

    protected void rollbackToSavepoint(
                String name) throws SQLException
    {
        int index=savepoints.indexOf(name);
        
        if(index<0) 
        {
            throw com.dorlafen.global.ErrorFactory.create(
                        "savepoint "+name+" not found",262144);
        }
        
        SavepointInfo info=(SavepointInfo) savepoints.get(index);

        // Statements from the savepoint's recorded size to the end are undone, and savepoints are
        // cut back to their first `index` entries, which also drops the named one. For example,
        // with [a, b, c], rolling back to b leaves [a].
        rollbackRange(info.statementIndex,statements.size()-1,
                    index,info.cursorIndex);
    }

    private void rollbackRange(int from, int to,int ixSavepoints,int ixCursors)
        throws SQLException
    {
        state=ROLLING_BACK; 
        SQLException sqlex=null;
        int index=to;
        
        try
        {
            // Statements are removed and deactivated newest first. Every one is attempted, and
            // failures are chained with the latest in front.
            for(;index>=from;index--)
            {
                AbstractCursor st=(AbstractCursor) statements.removeAt(index);
                
                try
                {
                    st.setActive(false);
                }
                catch(SQLException ex)
                {
                    ex.setNextException(sqlex);
                    sqlex=ex;
                }
            }
            
            if(ixSavepoints==0) {
                savepoints.clear();
            } else {
                while(savepoints.size()>ixSavepoints) {
                    savepoints.removeAt(savepoints.size()-1);
                }
            }
            
            closeCursorsFrom(ixCursors);
            // The collected failures are thrown only after savepoints and cursors have been
            // trimmed, so the list state is consistent either way.
            if(sqlex!=null) {
                SQLException ex=com.dorlafen.global.ErrorFactory.create(
                    "rollback failed:"+sqlex.getMessage(),262144);
                ex.setNextException(sqlex);
                throw ex;
            }
        }
        finally
        {
            state=IDLE;
        }
    }

    /**
     * Queues a RecordLock for the statement, record and bookmark; flushWrites releases it at the
     * end of the next commit.
     */
    public void queueWrite(AbstractStatement statement,
                                                    Object recordId,byte[] bookmark)
        throws SQLException
    {
        RecordLock restore=new RecordLock(statement,recordId,bookmark);
        synchronized(pendingWrites)
        {
            pendingWrites.add(restore);
        }
    }

    private void flushWrites()
    {
        if(pendingWrites.size()>0)
        {
            synchronized(pendingWrites)
            {
                // Releases newest first and ignores failures. Each entry is removed as it is
                // visited, so the list ends empty.
                for(int index=pendingWrites.size()-1;
                                index>=0;index--)
                {
                    try
                    {
                        ((RecordLock) pendingWrites.removeAt(index)).release();
                    }
                    catch(SQLException ignore) {}
                }
            }
        }
    }

    public void putInCache(Variable unit) throws SQLException
    {
        cache.put(unit.getKey(),unit);
    }

    protected Variable findCached(
                com.dorlafen.global.KeyWrapper signature)
    {
        // Looks up a Variable previously stored by putInCache under its getKey value.
        return (Variable) cache.get(signature);
    }

}
