/*
 * Represents one access to a table, numbered with its own id and bound to an
 * AbstractTableStatement session while open. Most operations go through requireSession, which
 * throws once the session is detached, and pass rowIndex and tableName along to the session.
 * openCount tracks nested opens under sessionLock. releaseOpen detaches the session only when the
 * count falls to zero or below, then releases the owner's row locks and listener, resets the range
 * and sends event 301 to the owner's connection.
 */
package com.valsalia.sql;

import com.valsalia.storage.DriverConfig;
import com.valsalia.storage.FilePath;
import com.valsalia.global.SQLState;
import com.valsalia.global.SystemClock;
import com.valsalia.sql.common.AbstractConnection;
import com.valsalia.sql.common.ConnectionPool;
import com.valsalia.sql.common.QualifiedName;
import com.valsalia.sql.common.StatementHandle;

import java.sql.SQLException;

/*
 *  Handle of one table access, bound to an AbstractTableStatement while it is open.
 */
public abstract class TableHandle extends QualifiedName
        implements StatementHandle {

    private static final transient Object lockObject = new Object();
    /**
     * Seeded from the clock and masked with 0x7fffffff, so the counter starts at a non-negative
     * value.
     */
    private static transient int idCounter = (int) SystemClock.currentTime() & 0x7fffffff;

    private int tableId = 0;


    protected int flags = 0;

    protected String tableName = null;

    protected TransactionManager owner = null;


    protected int rowIndex = 0;


    private AbstractTableStatement session = null;
    private Object sessionLock = new Object();

    private int openCount = 0;


    private static int nextTableId() {
        synchronized (lockObject) {
            // At Integer.MAX_VALUE the counter restarts at 0 and is then incremented, so ids stay
            // between 1 and Integer.MAX_VALUE without overflowing.
            if (idCounter == Integer.MAX_VALUE) {
                idCounter = 0;
            }
            return ++idCounter;
        }
    }


    public int getTableId() {
        return this.tableId;
    }


    public AbstractConnection getPropertyStore() {
        return this.owner == null ? null : this.owner.owner;
    }

    public ConnectionPool getOwnerMeta() {
        return this.owner == null ? null : this.owner.owner.getPool();
    }


    /**
     * Forcing openCount to 0 makes releaseOpen take it to -1, so the session is released whatever
     * the open count was.
     */
    public void resetAndClose() throws SQLException {
        this.openCount = 0;
        this.releaseOpen(-1);
    }

    public boolean isClosed() {
        synchronized (sessionLock) {
            return session == null
                    || session.isOpen();
        }
    }

    public String getState() {
        // A null session makes the call throw NullPointerException, which is caught so the state
        // reads "CLOSED".
        try {
            return session.getLockMode();
        } catch (NullPointerException e) {
            //ignore
        }

        return "CLOSED";
    }


    protected TableHandle(TransactionManager owner,
                          String prompt, QualifiedName des, int flock,
                          DriverConfig conf) {
        super(prompt);
        // Each handle gets its own id; alias, catalog and schema are taken from des, and the
        // encoding its evaluations take (tableName) from conf.encoding.
        this.tableId = nextTableId();

        this.setAlias(des.getAlias());
        this.setCatalog(des.getCatalog());
        this.setSchema(des.getSchema());


        this.rowIndex = flock;
        this.flags = conf.bufferSize;
        this.tableName = conf.encoding;

        this.owner = owner;
    }

    public void setTableName(String t) {
        this.tableName = t;
    }

    public String getTableName() {
        return this.tableName;
    }

    public TransactionManager getOwner() {
        return owner;
    }


    public AbstractTableStatement requireSession() throws SQLException {
        synchronized (sessionLock) {
            if (session != null) {
                return session;
            }
        }

        throw SQLState.SQLException("Failed to access table "
                + getName()
                + " for it has been closed."
                , 393216);
    }

    public void setSession(AbstractTableStatement session) {
        this.session = session;
    }


    /**
     * Two handles are equal when they share the same session object. A pair of QualifiedName and
     * FilePath matches when the names agree ignoring case and the session's key factory equals the
     * path.
     */
    public boolean equals(Object o) {
        if (o instanceof TableHandle) {
            return session == ((TableHandle) o).session;
        }
        if (o instanceof Object[]) {
            Object[] pavec = (Object[]) o;
            if (session != null && pavec.length == 2
                    && pavec[0] instanceof QualifiedName
                    && pavec[1] instanceof FilePath) {
                try {
                    return getName().equalsIgnoreCase(((QualifiedName) pavec[0]).getName())
                            && session.getKeyFactory().equals(pavec[1]);
                } catch (NullPointerException ex) {
                    return false;
                }
            }
        }

        return false;
    }


    protected int executeUpdate(int unit, String dbroot, Object[] dbName)
            throws SQLException {
        return requireSession().executeCommand(unit, dbroot,
                dbName);
    }


    protected boolean executeCheck(String dbroot) throws SQLException {
        return requireSession().checkTable(dbroot);
    }



    protected CacheEntry prepareStatement(BaseBuffer state,
                                        ColumnRef e,
                                        int pa,
                                        boolean aac)
            throws SQLException {
        return requireSession().loadRecord(state, e,
                pa, this.rowIndex, this.tableName,
                aac);
    }

    protected ResultSetHandle prepareRow(
            BaseBuffer state, Object[] occu,
            int[] index, int keyDes) throws SQLException {
        return requireSession().resolveChain(state, occu,
                index, keyDes, rowIndex, tableName);
    }

    public int countRows(boolean syn) throws SQLException {
        return requireSession().fetchRows(syn,
                rowIndex);
    }

    protected int countAll() throws SQLException {
        return requireSession().getRowLimit();
    }


    protected int getOpenCount() {
        synchronized (sessionLock) {
            return this.openCount;
        }
    }

    protected void incrementOpenCount() {
        synchronized (sessionLock) {
            ++this.openCount;
        }
    }


    protected void notifyChanged(Object syn) {
        if (session != null) {
            session.releaseEntry(syn);
        }
    }


    protected void finalize()
            throws SQLException {
        this.resetAndClose();
        this.owner = null;
    }


    protected void releaseOpen(int unit) throws SQLException {
        AbstractTableStatement s = null;
        synchronized (sessionLock) {
            // Returns early while other opens still hold the handle; the session is cleared inside
            // the lock so only one caller goes on to release it.
            --openCount;
            if (openCount > 0) {
                return;
            }

            if (session != null) {
                s = session;
                session = null;
            }
        }

        if (s != null) {
            try {
                // setParameters releases this handle's row locks and listener from the session
                // before setRange; the finally sends the event to the owner's connection even if
                // either call throws.
                s.setParameters(this);
                s.setRange(rowIndex, unit);
            } finally {
                if (owner != null) {
                    owner.owner.handleEvent(301, this);
                }
            }
        }
    }


    protected void setMode(int unit) throws SQLException {
        requireSession().setMode(unit);
    }

    protected void lockHeader() throws SQLException {
        // The header is locked and unlocked by calling changeLevel with rowIndex and 1 in opposite
        // order.
        requireSession().changeLevel(rowIndex,
                1);
    }

    protected void unlockHeader() throws SQLException {
        requireSession().changeLevel(1,
                rowIndex);
    }


    protected int countIndexed() throws SQLException {
        // The header lock is taken before setMode and the lookup, and the finally releases it even
        // when either of them throws.
        this.lockHeader();
        try {
            this.setMode(1);
            return requireSession().getTableId(this.getName(), this.tableName);
        } finally {
            this.unlockHeader();
        }
    }


    public void onOpen() {
    }

    public void onClose() {
    }


    protected int findIndex(BaseRow keyDef, String prompt)
            throws SQLException {
        return requireSession().countRows(keyDef, prompt);
    }

    protected ColumnMeta2 getColumn(BaseRow key, int titleDef)
            throws SQLException {
        return requireSession().openCursor(key, titleDef,
                this.tableName);
    }


    protected abstract void execute(BaseBuffer buff);
}
