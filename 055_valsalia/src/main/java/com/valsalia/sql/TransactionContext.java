/*
 * Tracks one connection's statements, cursors and savepoints and runs commit and rollback across
 * them. Cursors join in order through addResource. A savepoint records how many cursors and
 * statements existed when it was set, so rolling back to it undoes only later cursors, newest
 * first, and checks only later statements. For three isolation levels, commit collects matching
 * ValueFilter cursors, then closes every cursor, restoring the already closed ones if one fails.
 * unprepareAll runs afterwards either way. state shows the running phase and is reset to
 * STATE_IDLE in finally blocks.
 */
package com.valsalia.sql;

import com.valsalia.concurrent.VirtualFile;
import com.valsalia.global.ObjectArrayList;
import com.valsalia.global.SQLState;
import com.valsalia.sql.common.ConnectionBase;
import com.valsalia.sql.common.TableInfo;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * 支持Cursor的事务统一管理,用来对Cursor执行commit,rollback,prepare事务性操作
 */
public class TransactionContext {
	/**
	 * Set to one of the STATE_ constants while prepareAll, commit or rollbackRange runs, and back
	 * to STATE_IDLE when each ends, even on exception.
	 */
	public int state; // 事务的当前状态
	protected ConnectionBase connection;
	public boolean autoCommit=true;                         //是否自动提交
	public boolean readOnly=false;                          //是否只读
	public int isolation=Connection.TRANSACTION_NONE;       //事务的孤立级别,支持TRANSACTION_READ_UNCOMMITTED(1),TRANSACTION_READ_COMMITTED(2),TRANSACTION_REPEATABLE_READ(4),TRANSACTION_SERIALIZABLE(8)
	public int holdMode=ResultSet.HOLD_CURSORS_OVER_COMMIT;  
	
	public static final int STATE_IDLE=0;     //空闲状态
	public static final int STATE_ACTIVE=1;   //正在prepare
	public static final int STATE_COMMITTING=2;  //正在提交
	public static final int STATE_ROLLING_BACK=3; //正在回滚
	
    private ObjectArrayList statements=new ObjectArrayList();  //该事务上的所有Statement
    /**
     * Order matters here: rollback walks it backwards from the end, and each savepoint stores a
     * size of this list.
     */
    protected ObjectArrayList resources=new ObjectArrayList(1000);  //参与事务的Cursor
    /**
     * Holds SavepointEntry objects in creation order; lookups by name pass the name string to
     * removeElement and indexOf.
     */
    private ObjectArrayList savepoints=new ObjectArrayList();
    /**
     * Filled by addPreparedListener, which prepareResources calls for each matching ValueFilter
     * cursor; unprepareAll empties it, calling apply on each entry.
     */
    private ObjectArrayList preparedStatements=new ObjectArrayList();

    /**
     * 构造
     */
    public TransactionContext(ConnectionBase conn)
    {
        connection=conn;
    }

    /**
     * Runs releaseAll when the object is finalized.
     */
    protected void finalize()
    {

        releaseAll();

    }

    /**
     * Closes statements newest first, calling hookAfter on each before closeInternal(0) and
     * ignoring close failures. It then empties statements, resources and savepoints;
     * preparedStatements is left as it is.
     */
    public void releaseAll()
    {
        BaseStatement stmt;
        if (statements.size()>0)
            for(int i=statements.size()-1;i>=0;i--)
                {
                    stmt=(BaseStatement)statements.removeAt(i);
                    stmt.hookAfter();
                    try {
                        stmt.closeInternal(0);
                    } catch (SQLException e) {}
                }

        statements.clear();
        resources.clear();
        savepoints.clear();

    }

    
    /**
     * 把Cursor加到事务中(无重复检查!)以参与事务操作;
     * @param n ResultCursor
     */
    public void addResource(ResultCursor n) throws SQLException
    {
        // A cursor added twice is visited twice by commit and rollback.
        resources.add(n);
    } /* add */

    /**
     * 把Statement加到链表末尾，以备统一关闭
     *
     * @param stmt
     */
    protected void addStatement(BaseStatement stmt)
    {
        // Locked on the list itself, like findStatement and both close loops.
        synchronized(statements)
        {
            statements.add(stmt);
        }
    }

    /**
     * 查找表为tbl及virtualFile的Statement
     *
     * @param tbl
     * @param virtualFile
     */
    protected BaseStatement findStatement(TableInfo tbl,VirtualFile virtualFile)
    {
        BaseStatement stmt=null;
        int n;
        synchronized(statements)
        {
            // A match depends on how indexOf compares the two-element array of table and file with
            // the stored statements.
            n=statements.indexOf(new Object[]{tbl,virtualFile});
            stmt=(n<0)?null:(BaseStatement)statements.get(n);
        }
        return(stmt);
    }

    /**
     * 关闭打开计数不超过1的Statement.
     * 用于commit()
     *
     */
    private void closeIdleStatements()
    {
        // hookBefore is called on every statement, and those with an open count of 1 or less are
        // removed and closed. Walking from the end keeps removeAt from shifting entries not yet
        // visited.
        BaseStatement stmt;
        synchronized(statements)
        {
            for(int i=statements.size()-1;i>=0;i--)
                {
                    stmt=(BaseStatement)statements.get(i);
                    stmt.hookBefore();
                    if (stmt.getOpenCount()<=1)
                    {
                        statements.removeAt(i);
                        try {
                            stmt.closeInternal(0);
                        } catch (SQLException e) {}
                    }
                }
        }
    } /* closeIdleStatements */

    /**
     * Same as closeIdleStatements, but uses hookAfter and only looks at positions index and above,
     * so statements opened before a savepoint survive rolling back to it. Example: index 3 with 5
     * statements checks positions 4 and 3.
     */
    private void closeStatementsFrom(int index)
    {
        BaseStatement stmt;
        synchronized(statements)
        {
            for(int i=statements.size()-1;i>=index;i--)
                {
                    stmt=(BaseStatement)statements.get(i);
                    stmt.hookAfter();
                    if (stmt.getOpenCount()<=1)
                    {
                        statements.removeAt(i);
                        try {
                            stmt.closeInternal(0);
                        } catch (SQLException e) {}
                    }

                }
        }
    }

    /**
     * 检查事务中的所有Cursor是否可用, 任一不可用时撤消prepare并返回false.
     */
    public boolean prepareAll()
    {
        ResultCursor n;
        int i;

        // state is ACTIVE only while the loop runs. An unavailable cursor or an SQLException
        // triggers unprepareAll and returns false; an empty resource list returns true.
        state=STATE_ACTIVE;
        try
        {
            for(i=0;i<resources.size();i++)
            {
                n=(ResultCursor)resources.get(i);
                try
                {
                    if (!n.isAvailable())
                    {
                        unprepareAll();
                        return(false);
                    }
                }
                catch(SQLException e)
                {
                    unprepareAll();
                    return(false);
                }
            }
            return(true);
        }
        finally
        {
            state=STATE_IDLE;
        }
    } /* prepareAll */

    /**
     * 提交事务中所有Cursor的更新，并清除事务中的Cursor和保存点.
     */
    public void commit() throws SQLException
    {
        ResultCursor n;
        int i;
        SQLException oldE,e;

        // Cursor work only happens for REPEATABLE_READ, SERIALIZABLE and READ_COMMITTED. Under
        // NONE or READ_UNCOMMITTED, commit just closes idle statements and clears the lists.
        state=STATE_COMMITTING;
        try
        {

            switch(isolation)
            {
                case Connection.TRANSACTION_REPEATABLE_READ:
                case Connection.TRANSACTION_SERIALIZABLE:
                case Connection.TRANSACTION_READ_COMMITTED:

                    prepareResources();

                    i = 0;
                    // i only advances after a successful closeCursor. On failure, cursors 0 to i-1
                    // are the ones already closed, and they are restored newest first with
                    // setUpdatable(true). Each restore failure is chained in front of the earlier
                    // exceptions.
                    while (i < resources.size()) {
                        n = (ResultCursor) resources.get(i);
                        try {
                            n.closeCursor();
                            i++;
                        } catch (SQLException e1) {
                            oldE = e1;
                            // 撤消已提交的Cursor
                            for (int ii = i - 1; ii >= 0; ii--) {
                                n = (ResultCursor) resources.get(ii);
                                try {
                                    n.setUpdatable(true);
                                } catch (SQLException e2) {
                                    e2.setNextException(oldE);
                                    oldE = e2;
                                }
                            }
                            // The wrapper's next exception is the most recent failure, and the
                            // earlier ones follow it along getNextException.
                            e = SQLState.SQLException(
                                    "commit failed. For more information, please use SQLException.getNextException().",
                                    262144);
                            e.setNextException(oldE);
                            throw e;
                        }

                    }

                    break;

            }

            // 关闭不再使用的Statements
            closeIdleStatements();
            // Reached only when no closeCursor failed; a failure leaves resources and savepoints
            // as they were.
            resources.clear();
            savepoints.clear();

        }
        finally
        {
            unprepareAll();
            state=STATE_IDLE;
        }
    } /* commit */

    /**
     * 设立保存点, 同名的旧保存点将被移除.
     *
     */
    public SavepointEntry setSavepoint(String name) throws SQLException
    {
        // The entry remembers the current list sizes. With 4 cursors and 2 statements, rolling
        // back to it later undoes cursors from index 4 on and checks statements from index 2 on.
        if (name!=null) savepoints.removeElement(name);
        SavepointEntry e=new SavepointEntry(name,resources.size(),statements.size());
        savepoints.add(e);
        return(e);
    }

    public void releaseSavepoint(String name) throws SQLException
    {
        if (!savepoints.removeElement(name))
            throw SQLState.SQLException("savepoint "+name+" not found",262144);
    }

    /**
     * Undoes every cursor from last to first, clears all savepoints and checks statements from
     * position 0; with no cursors only the statement check does anything.
     */
    public void rollback() throws SQLException
    {
        rollbackRange(0,resources.size()-1,0,0);
    }

    public void rollbackToSavepoint(String name) throws SQLException
    {
        int index=savepoints.indexOf(name);
        if (index<0) throw SQLState.SQLException("savepoint "+name+" not found",262144);
        SavepointEntry savepoint=(SavepointEntry)savepoints.get(index);
        // The savepoint's own position is passed as the count to keep, so it is removed along with
        // every later one. A savepoint at position 0 clears the whole list.
        rollbackRange(savepoint.resourceCount,resources.size()-1,index,savepoint.statementCount);
    }

    /**
     * Removes cursors from to down to from, calling setUpdatable(false) on each. Failures are
     * chained with the latest first. They are thrown, wrapped, only after savepoints are trimmed
     * and statements checked, so trimming and closing still happen when a cursor fails.
     */
    private void rollbackRange(int from,int to,int remainSavePoint,int fromStatement) throws SQLException
    {
        ResultCursor n;
        int i;
        SQLException e,ne;

        state=STATE_ROLLING_BACK;
        try
        {

        e=null;
        for(i=to;i>=from;i--)
        {
            n=(ResultCursor)resources.removeAt(i);
            try
            {
                n.setUpdatable(false);   // 撤消已有更改
            }
            catch(SQLException ex)
            {
                ex.setNextException(e);
                e=ex;
            }
        }
        if (remainSavePoint==0)
            savepoints.clear();
        else
            while (savepoints.size()>remainSavePoint) savepoints.removeAt(savepoints.size()-1);  // 撤消之后设立的所有保存点
        closeStatementsFrom(fromStatement);

        if (e!=null)
        {
            ne=SQLState.SQLException("rollback failed. For more information, please use SQLException.getNextException().",262144);
            ne.setNextException(e);
            throw ne;
        }

        }
        finally {
            state=STATE_IDLE;
        }

    } /* rollbackRange */

    public void addPreparedListener(ValueFilter n)
    {
        synchronized(preparedStatements)
        {
            preparedStatements.add(n);
        }
    }

    /**
     * Registers each cursor that is a ValueFilter and whose matches(this) is true. If matches
     * throws, the entries registered so far are undone by unprepareAll and the error is wrapped.
     */
    private void prepareResources() throws SQLException
    {
        int i;
        ResultCursor n;
        SQLException ne;

        try {
            for (i = 0; i < resources.size(); i++) {
                n = (ResultCursor) resources.get(i);
                if (n instanceof ValueFilter && ((ValueFilter) n).matches(this))
                    addPreparedListener((ValueFilter) n);
            }
        }
        catch(SQLException ex) {
            unprepareAll();
            ne=SQLState.SQLException("prepare failed. For more information, please use SQLException.getNextException().",262144);
            ne.setNextException(ex);
            throw ne;
        }
    }

    /**
     * Takes entries off from the end, calling apply(this) on each ValueFilter and ignoring its
     * SQLException, so the list is empty when it returns normally.
     */
    private void unprepareAll()
    {
        synchronized(preparedStatements)
        {
            ResultCursor n;
            for (int i=preparedStatements.size()-1;i>=0;i--)
            {
                try {
                    n=(ResultCursor)preparedStatements.removeAt(i);
                    if (n instanceof ValueFilter)
                        ((ValueFilter)n).apply(this);
                }
                catch(SQLException e)
                {
                }
            }
        }
    }
}
