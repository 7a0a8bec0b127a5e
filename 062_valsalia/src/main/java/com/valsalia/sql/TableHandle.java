/*
 * Keeps a connection's transaction bookkeeping. It holds an ordered list of pending operations,
 * savepoints that record positions in that list and in a cache of open TableBase cursors, deferred
 * writes applied after each commit, and a pool of BoundValues keyed by their value. Commit applies
 * the pending operations in order under policies 2, 4 and 8, rebinding later requests that share a
 * bookmark, then finishes them newest first. Rollback undoes operations newest first down to a
 * savepoint's recorded position and closes cursors added after it. transactionState is 1 during
 * commit, 2 during rollback and 0 otherwise.
 */
package com.valsalia.sql;

import java.sql.SQLException;
import com.valsalia.concurrent.VirtualFile;
import com.valsalia.global.ArrayUtil;
import com.valsalia.global.DottedName;
import com.valsalia.global.ErrorFactory;
import com.valsalia.global.ObjectArrayList;
import com.valsalia.global.ObjectHashtable;
import com.valsalia.sql.common.AbstractJdbcConnection;
import com.valsalia.sql.common.ObjectName;

/**
 * TableHandle 管理cursor缓存、待提交的更新请求和savepoint
 */
public class TableHandle {

    public static final int MODE_NONE = 0;
    public static final int MODE_SINGLE = 1;
    public static final int MODE_ALL = 2;

    public int transactionState;//当前事务的状态
    
    protected AbstractJdbcConnection connection;

    public boolean autoCommit = true;

    /** Whether the connection was set read-only; BaseConnection keeps it here. */
    public boolean readOnly;

    //事务管理部分
    public boolean dirty = false;

    /**
     * Chooses the commit path. With 2, 4 or 8, operations are applied and then finished. With 1,
     * they are only finished. With 0 or any other value, neither happens, though idle cursors are
     * still closed and the lists cleared. findCursor also includes this value in its probe.
     */
    public int commitPolicy = 0;//提交模式

    /**
     * The order matters: commit applies from the front, rollback undoes from the back, and a
     * savepoint stores an index into this list.
     */
    protected ObjectArrayList pendingOps = new ObjectArrayList();
    private ObjectArrayList savepoints = new ObjectArrayList();
    private ObjectArrayList deferredWrites = new ObjectArrayList();

    public int flushMode = MODE_SINGLE;
    public TableHandle(AbstractJdbcConnection con) {
        connection = con;
    }

    protected void finalize() {
        releaseResources();
    }

    //清理资源
    protected void releaseResources() {
        // Every cached cursor is dropped here, newest first, whatever its open count, unlike
        // closeIdleCursors. Release errors are ignored so the remaining cursors are still
        // processed.
        if (cursors.size() > 0) {
            for (int i = cursors.size() - 1; i >= 0; i--) {
                TableBase ts = (TableBase) cursors.removeAt(i);
                ts.reloadData();
                try {
                    ts.release(0);
                } catch (SQLException sq) {
                }
            }
        }
        cursors.clear();

        pendingOps.clear();
        savepoints.clear();
        stmPool.clear();
    }

    //添加一个更新请求，当commit/rollback时需要处理。
    public void addPendingOp(PendingOp op) throws SQLException {
    	pendingOps.add(op);
    }

    //处理cursor缓存
    private ObjectArrayList cursors = new ObjectArrayList();

    //缓存
    protected void registerCursor(TableBase ts) {
        synchronized (cursors) {
            cursors.add(ts);
        }
    }

    //查找缓存的cursor
    protected TableBase findCursor(ObjectName spec, VirtualFile file) {
        TableBase item = null;
        synchronized (cursors) {
            // The probe is an array holding the current commitPolicy together with spec and file.
            // Whether an entry matches depends on ObjectArrayList.indexOf comparing entries with
            // that array.
            int ss = cursors.indexOf(new Object[] {
                                           new Integer(commitPolicy), spec,
                                           file});
            if (ss < 0)
                return null;
            item = (TableBase) cursors.getElement(ss);
            return item;
        }
    }

    //关闭当前没有使用的cursor
    private void closeIdleCursors() {
        synchronized (cursors) {
            // Walks backwards so deleteAt does not shift entries not yet visited. A cursor is
            // refreshed and then removed and released only when its open count is 1 or less;
            // busier cursors stay cached.
            for (int i = cursors.size() - 1; i >= 0; i--) {
                TableBase item = (TableBase) cursors.getElement(i);
                item.refreshData();
                if (item.getOpenCount() <= 1) {
                    this.cursors.deleteAt(i);
                    try {
                        item.release(0);
                    } catch (SQLException ex) {

                    }
                }
            }
        }
    }

    /**
     * Only entries at index stp and above are touched, which after a savepoint are the cursors
     * registered since it. Each one is reloaded rather than refreshed before the open-count check.
     */
    private void closeCursorsFrom(int stp) {
        synchronized (cursors) {
            for (int i = cursors.size() - 1; i >= stp; i--) {
                TableBase item = (TableBase) cursors.getElement(i);
                item.reloadData();
                if (item.getOpenCount() <= 1) {
                    cursors.deleteAt(i);
                    try {
                        item.release(0);
                    } catch (SQLException ex) {
                    }
                }
            }
        }
    }

    protected void commitTransaction() throws SQLException {
        transactionState = 1;
        try {
        	PendingOp xa;
        	
            switch (commitPolicy) {
            case 8:
            case 4:
            case 2:
                // Before a kind-61 operation is applied, its current sequenceNo, data or index is
                // saved as the bookmark. After apply, later requests of the same type and owner
                // that still carry the old bookmark are given the request's new value. For
                // example, if request A carried 5 before apply and 12 after, a later request B of
                // the same owner carrying 5 is set to 12.
                int bookmark = 0;
                byte[] bookmarkBuf = null;
                for (int i = 0; i < pendingOps.size(); i++) {
                    xa = (PendingOp) pendingOps.getElement(i);
                    if (xa.kind == 61) {
                        if (xa instanceof CursorRequest) {
                            bookmark = ( (CursorRequest) xa).sequenceNo;
                        }
                        else if(xa instanceof BinaryRequest) {
                            bookmarkBuf = ((BinaryRequest)xa).data;
                        }
                        else {
                            // A kind-61 operation that is neither a CursorRequest nor a
                            // BinaryRequest must be a PageRequest, because the cast is
                            // unconditional.
                            bookmark = ( (PageRequest) xa).index;
                        }
                    }
                    try {
                        xa.apply();
                        if (xa.kind == 61) {
                            if (xa instanceof CursorRequest) {
                                CursorRequest request = (CursorRequest) xa;
                                request.owner.addRequest(bookmark,
                                    request);
                                for (int j = i + 1; j < this.pendingOps.size();
                                    j++) {
                                    Object xo = this.pendingOps.getElement(j);
                                    if (!(xo instanceof CursorRequest)) {
                                        continue;
                                    }
                                    CursorRequest other = (CursorRequest) xo;
                                    if (other.sequenceNo == bookmark &&
                                        other.owner == request.owner) {
                                        other.sequenceNo = request.sequenceNo;
                                    }
                                }
                            }
                            else if(xa instanceof BinaryRequest) {
                                BinaryRequest request = (BinaryRequest) xa;
                                request.owner.addBinaryRequest(bookmarkBuf,
                                    request);
                                for (int j = i + 1; j < this.pendingOps.size();
                                    j++) {
                                    Object xo = this.pendingOps.getElement(j);
                                    if (!(xo instanceof BinaryRequest)) {
                                        continue;
                                    }
                                    BinaryRequest other = (BinaryRequest) xo;
                                    if (ArrayUtil.arraysEqual(other.data ,bookmarkBuf ) &&
                                        other.owner == request.owner) {
                                        other.data = request.data;
                                    }
                                }
                            }
                            else {
                                PageRequest request = (PageRequest) xa,
                                    other;
                                ( (PageRowSet) request.owner).addPageRequest(
                                    bookmark, request);
                                for (int j = i + 1; j < this.pendingOps.size();
                                    j++) {
                                    Object xo = this.pendingOps.getElement(j);
                                    if (!(xo instanceof PageRequest)) {
                                        continue;
                                    }
                                    other = (PageRequest) xo;
                                    if (other.index == bookmark &&
                                        other.owner == request.owner) {
                                        other.index = request.index;
                                    }
                                }
                            }
                        }
                    }
                    catch (SQLException se2) {
                        // The failed operation itself is not undone. Operations 0 to i-1 are
                        // undone newest first with undo(true), and every undo error is chained
                        // ahead of the original. The result is wrapped as "commit failed" with
                        // 0x40000. Because the throw skips the clears below, pendingOps and
                        // savepoints keep their entries, while the finally block still resets the
                        // state and flushes deferred writes.
                        SQLException se = se2;
                        for (int k = i - 1; k >= 0; k--) {
                            xa = (PendingOp) pendingOps.getElement(k);
                            try {
                                xa.undo(true);
                            }
                            catch (SQLException ie) {
                                ie.setNextException(se);
                                se = ie;
                            }
                        }

                        SQLException nel = ErrorFactory.newSQLException(
                                "commit failed:" + se.getMessage(), 0x40000);
                        nel.setNextException(se);
                        throw nel;
                    }
                }
            // Policies 2, 4 and 8 fall through into this case after the apply loop. Finishing runs
            // newest first, only for operations with a target, and its errors are ignored.
            case 1:
                for (int i = pendingOps.size() - 1; i >= 0; i--) {
                    PendingOp pe = (PendingOp) pendingOps.getElement(i);
                    if (pe.target != null) {
                        try {
                            pe.finish();
                        }
                        catch (SQLException se) {

                        }
                    }
                }
                break;
            case 0:
            default:

            }
            // Reached after any policy that does not throw; cursors still open elsewhere survive
            // it.
            closeIdleCursors();

            pendingOps.clear();
            savepoints.clear();

        }
        finally {
            transactionState = 0;
            // Deferred writes run after every commit attempt, whether it succeeded or failed.
            flushDeferredWrites();
        }
    }

    protected SessionSavepoint createSavepoint(String name) throws SQLException {
        // Removing an existing entry that matches the name first means a reused name refers only
        // to the newest savepoint. The new point records the current pendingOps size and cursor
        // count.
        if (name != null) {
            this.savepoints.remove(name);
        }
        SessionSavepoint point = new SessionSavepoint(name, pendingOps.size(),
                                          cursors.size());
        savepoints.add(point);
        return point;
    }

    protected void checkSavepoint(String name) throws SQLException {
        // Releasing a savepoint removes it from the list; an unknown name fails with 0x40000.
        if (!savepoints.remove(name)) {
            throw ErrorFactory.newSQLException("savepoint " + name +
                                               " not found", 0x40000);
        }
    }

    //all
    protected void rollbackAll() throws SQLException {
        // Undoes every pending operation, clears every savepoint and closes cursors from index 0.
        // With no pending operations, end is -1: nothing is undone, but the clearing and closing
        // still happen.
        rollbackRange(0, pendingOps.size() - 1, 0, 0);
    }

    protected void rollbackToSavepoint(String name) throws SQLException {
        int ss = savepoints.indexOf(name);
        if (ss < 0)
            throw ErrorFactory.newSQLException("savepoint " + name +
                                               " not found", 0x40000);
        SessionSavepoint xp = (SessionSavepoint) savepoints.getElement(ss);
        // xp.kind is the first operation index to undo and xp.mode the first cursor index to
        // close. The savepoint itself is removed along with later ones; for example, savepoints
        // [A, B, C] rolled back to B (ss = 1) leave [A].
        rollbackRange(xp.kind, pendingOps.size() - 1, ss, xp.mode);
    }

    private void rollbackRange(int start, int end, int ss, int xm) throws
        SQLException {
        transactionState = 2;
        SQLException se = null;
        try {
            // Operations are removed as they are undone, newest first. undo(false) here contrasts
            // with the undo(true) used when a commit fails.
            for (int i = end; i >= start; i--) {
                PendingOp xa = (PendingOp) pendingOps.removeAt(i);
                try {
                    xa.undo(false);
                }
                catch (SQLException ie) {
                    // Each failure is chained and the loop goes on, so every operation in the
                    // range gets its undo. The chain is thrown only after savepoints are trimmed
                    // and cursors closed.
                    ie.setNextException(se);
                    se = ie;
                }
            }
            if (ss == 0) {
                savepoints.clear();
            }
            else {
                while (savepoints.size() > ss) {
                    savepoints.deleteAt(savepoints.size() - 1);
                }
            }

            closeCursorsFrom(xm);

            if (se != null) {
                SQLException nel = ErrorFactory.newSQLException(
                        "rollback failed:" + se.getMessage(), 0x40000);
                nel.setNextException(se);
                throw nel;
            }
        }
        finally {
            transactionState = 0;
        }

    }

    public void addDeferredWrite(TableBase t, Object pos, byte[] data) throws SQLException {
        DeferredWrite e = new DeferredWrite(t, pos, data);
        synchronized (deferredWrites) {
            deferredWrites.add(e);
        }
    }

    private void flushDeferredWrites() {
        if (deferredWrites.size() > 0) {
            synchronized (deferredWrites) {
                // Writes are applied newest first and removed as they go. Errors are dropped so
                // one failing write does not block the rest.
                for (int i = deferredWrites.size() - 1; i >= 0; i--) {
                    DeferredWrite e = (DeferredWrite) deferredWrites.removeAt(i);
                    try {
                        e.apply();
                    }
                    catch (SQLException ex) {
                    }
                }
            }
        }
    }

    private ObjectHashtable stmPool = new ObjectHashtable(50, true);

    public void cacheStatement(BoundValue bv) throws SQLException {
        // Keyed by the value the BoundValue holds, so a later entry with an equal key replaces the
        // earlier one. getCachedStatement finds an entry only with a DottedName equal to that key.
        stmPool.put(bv.getValue(), bv);

    }

    protected BoundValue getCachedStatement(DottedName key) {
        return (BoundValue) stmPool.get(key);
    }

}
