/*
 * Scrollable, optionally updatable JDBC result set that serves rows either held in full in a row
 * store or fetched in blocks from a cursor source. fetchCount picks the mode: -1 means every row
 * sits in rowStore, while zero or more means rowStore holds only the current block, which moveBy
 * refills when the cursor leaves it. rowIndex counts rows from the start of the whole result,
 * cursorRow is the position inside rowStore, and Integer.MIN_VALUE in cursorRow marks the insert
 * row. Navigation methods first call loadCurrentRow, which drops pending updates, and then move
 * through moveBy, resetCursor or positionAfterEnd. Changes queued by updateObject are written
 * through the first table handle, and a RowRecord in a row's last element carries that row's key
 * and status flags.
 */
package com.valsalia.sql;

import com.valsalia.global.SQLState;
import com.valsalia.global.ArrayUtil;
import com.valsalia.global.IntSet;
import com.valsalia.global.RecordList;
import com.valsalia.global.RowStore;
import com.valsalia.global.ValueConverter;
import com.valsalia.concurrent.FileConfig;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;


public final class ScrollResultSet extends com.valsalia.sql.common.AbstractResultSet{
	private static final long SERIAL_VERSION = 2L;

    /**
     * Table field indexes of the writable columns, built once by getKeyIndexes; null until an
     * insert or update first needs them, and again after close.
     */
    private transient int[]indexMap = null;   
    
    /**
     * Result column position of each entry of indexMap; set only when some columns are not
     * writable.
     */
    private transient int[]keyPositions = null;    
    
    /**
     * Buffer reused by projectRow, so its contents change on every call.
     */
    private transient Object[]projectedRow = null;
   
    /**
     * Set by updateObject and cleared once the pending values are written or discarded.
     */
    private transient boolean updatePending;
    /**
     * Row buffers that close shuts together unless closedFlag is set.
     */
    protected RowBuffer[]rowSources;
    /**
     * Per-column marks and values of pending changes, allocated only for CONCUR_UPDATABLE (1008);
     * updatedValues has one slot more than there are columns. Methods that touch them turn the
     * NullPointerException of a read-only set into an SQLException.
     */
    private transient boolean[]updatedFlags = null;
    private transient Object[]updatedValues = null;
    /**
     * 1007 is ResultSet.CONCUR_READ_ONLY, kept unless the constructor takes the statement's
     * setting.
     */
    private transient int concurrency = 1007;
    /**
     * Table handles of the query; insert, update, delete and refresh use only the first one. Null
     * after close or release.
     */
    private transient TableBase[]statements = null;
    private transient boolean updatable;
    /**
     * Either all rows or the current block in block mode; close clears it and drops it.
     */
    private RowStore rowStore = null;
    /**
     * Supplies the charset name and flags passed to every row read; readObject builds a new one
     * from the stream.
     */
    private FileConfig resultContext;
    /**
     * When set, close drops the table handles and row buffers without closing them.
     */
    protected boolean closedFlag = false;

    /**
     * -1 when every row is in rowStore; otherwise the number of rows in the current fetched block,
     * with 0 for an empty block.
     */
    private transient int fetchCount = -1;
    /**
     * Whether the end of the source has been met: STATE_NONE not yet, STATE_LAST when a fetch
     * asked for no rows, STATE_PARTIAL when a fetch returned fewer rows than asked or the cursor
     * was put after the end.
     */
    private transient int afterLastState = 0;
    private static final int STATE_NONE = 0;
    private static final int STATE_LAST = 1;

    private static final int STATE_PARTIAL = 2;
    /**
     * Total row count once known, -1 while unknown; in block mode moveRows returns it instead of
     * counting again.
     */
    private transient int cachedCount = -1;
    /**
     * Index into rowStore of the current row: -1 before the first, Integer.MIN_VALUE on the insert
     * row.
     */
    private transient int cursorRow = -1;
    /**
     * cursorRow to return to when leaving the insert row.
     */
    private transient int savedRow = -1;
    /**
     * Block source in block mode; code treats it as a CachedSource when it is one and otherwise
     * casts it to TableSource.
     */
    private transient CursorSource cursorSource = null;

    /**
     * Builds the column metadata and the name-to-index map from the raw column descriptors,
     * decoding names with the result context charset; used by both the constructor and readObject.
     */
    private void bindRows(Object[] rawValues) {    
       this.rowValues = rawValues;
       this.columns = ColumnFactory.createColumns(rowValues, getNameCharset());
	   this.columnIndexMap = com.valsalia.sql.common.Column.buildIndexMap(columns);
    }

    // Collects the table field indexes of the writable columns.
    private int[] getKeyIndexes() throws SQLException {
        // Computed once and cached. A column counts as writable when it is not virtual and has a
        // field index of zero or more; e.g. four columns with column 1 virtual give three entries
        // in indexMap and keyPositions {0,2,3}.
        if (indexMap == null) {
            int count = rowValues.length;
            IntSet keys = new IntSet(count);
            IntSet positions = new IntSet(count);
            for (int i=0; i<rowValues.length; i++)
            	
                if (!columns[i].isVirtual()) {
                    if(columns[i].getFieldIndex() >= 0){
                        keys.add(columns[i].getFieldIndex());
                        positions.add(i);
                    }
                }
            this.indexMap = keys.toArray();
            // The projection is set up only when some column is skipped; otherwise rows already
            // line up with indexMap.
            if (this.indexMap.length < count) {
                this.keyPositions = positions.toArray();
                this.projectedRow = new Object[this.indexMap.length];
            }
        }
        return this.indexMap;
    }
    private Object[] projectRow(Object[] rawRow) {
        // With no projection every column is writable and the row is passed on unchanged;
        // otherwise the writable values are copied in indexMap order into the shared buffer, which
        // the caller must use before the next call.
        if (projectedRow == null) return rawRow;

        for (int i=0; i<this.keyPositions.length; i++)
            this.projectedRow[i] = rawRow[this.keyPositions[i]];
        return this.projectedRow;
    }

    /**
     * Any move after close fails here.
     */
    private TableBase[] checkOpen2() throws SQLException {
        // closed is set only in the finally block of close, so even a close that failed partway
        // makes later moves fail.
        if (closed)
            throw SQLState.SQLException("This current ResultSet is also closed when its refered Statement is closed.", 393216);
        return statements;
    }
    public String getNameCharset() {
        // Charset name from the result context, used to decode column names and passed to every
        // row read.
        return resultContext.name;
    }
    protected ScrollResultSet(JdbcStatement statement, TableBase[]handles, 
            RowBuffer[]buffers, Object[] rawValues, RowStore rawRows,
            boolean updatable, FileConfig resultContext) throws SQLException {
    	
    	this.rowStore = rawRows;       
        this.updatable = updatable;
        this.resultContext = resultContext;
        rowIndex = -1;
        this.cursorRow = -1;
        this.savedRow = -1;
        bindRows(rawValues);
        cachedCount = rowStore.size();
        this.resultSetId = nextId();
        this.statement = statement;
        this.statements = handles;
        this.rowSources = buffers;       
        if (statement != null) {
            setFetchDirection(statement.getFetchDirection());
            setResultSetType(statement.getResultSetType());
            // Only a result over a single table can take the statement's concurrency; joins stay
            // CONCUR_READ_ONLY (1007).
            if (handles != null && handles.length == 1) {
                this.concurrency = statement.getResultSetConcurrency();
            } else {
                this.concurrency = 1007;
            }
        }
        // Update buffers exist only for an updatable set; the update methods detect their absence
        // through a NullPointerException.
        if (this.getConcurrency() == 1008) {
            updatedFlags= new boolean[rawValues.length];
            updatedValues = new Object[rawValues.length + 1];
        }
        // The row count starts unknown; moveBy sets it once a fetch reaches the end of the source.
        cachedCount = -1;
        this.resultSetId = nextId();                
    }
    public com.valsalia.sql.common.ArrayResultSet buildCachedResult() throws SQLException {
    	com.valsalia.sql.common.ArrayResultSet copy = null;
        // Only read-only sets are copied: under 50 rows always, and from 50 to 199 rows only over
        // a TableSource. In every other case null is returned and this set stays in use.
        if (getConcurrency() == 1007) {
            int count = moveRows(false);
            if (count < 50) {
                copy = buildFullCache();
            } else if (count < 200 && cursorSource instanceof TableSource) {
                copy =buildFullCache();
            }
        }
        return copy;
    }
    public com.valsalia.sql.common.ArrayResultSet buildFullCache() throws SQLException {
        com.valsalia.sql.common.Column[] infos = getColumnInfos();
        RowStore holder = null;
        // Fewer than 10000 rows go into an in-memory RecordList; larger results go into a
        // LargeRowCache built from the result context.
        if(moveRows(false) < 10000) {
            holder = new RecordList(200);
        }else {
        	holder = new LargeRowCache(resultContext);
        }
        // Rewinds and walks the whole set, so the cursor ends after the last row. beforeFirst
        // throws on a TYPE_FORWARD_ONLY set that has already moved.
        this.beforeFirst();
        while (this.next()){
            holder.add((Object) this.rows);
        }
        com.valsalia.sql.common.ArrayResultSet copy = new com.valsalia.sql.common.ArrayResultSet(infos, holder, resultContext.name);
        copy.setStatement(statement);
        if (warnings != null) {
            copy.addWarning(warnings);
        }
        return copy;
    }    
    public void close() throws SQLException {
        try {            
            if (statements != null) {
                if (!closedFlag) {
                    // The timeout comes from the connection config only when the statement is a
                    // JdbcStatement over a BaseConnection; otherwise 0 is passed.
                    int timeout = 0;
                    if (getStatement() instanceof JdbcStatement) {
                        Connection conn =  ((JdbcStatement)getStatement()).getConnection();
                        if (conn instanceof BaseConnection) {
                            timeout = ((BaseConnection)conn).getConfig().timeout;
                        }
                    }
                    StatementBinder.closeTableArray(statements, timeout);
                }
                statements = null;
            }
            if (rowSources != null) {
	            // With closedFlag set, the buffers are only dropped, as the handles are above.
	            if (!closedFlag)RowBuffer.close(rowSources);
	            rowSources = null;
            }
            if(cursorSource != null) {
            	cursorSource.close();
            	cursorSource = null;
            }
            this.statement = null;           
            indexMap = null;
            columns = null;
            columnIndexMap = null;
        } finally {
            // Runs even when closing a handle throws, so the set always ends closed and its rows
            // are released.
            closed = true;
            rowValues = null;
            if (rowStore != null) {
            	rowStore.clear();
            	rowStore = null;
            }
            warnings = null;
        }
    }
    public String getCursorName() throws SQLException {
        // The name is the single table's alias, or its table name when it has no alias; joins and
        // sets without handles have no name.
        if (statements == null || statements.length != 1)
            throw SQLState.SQLException("That CONCUR_READ_ONLY resultSet hasn't cursorName.", 393216);
        return (statements[0].getAlias() == null) ? statements[0].getTable() : statements[0].getAlias();        
    }
    public String getCursorNameOrNull() {
        // Same choice as getCursorName, but returns null instead of throwing.
        if (statements == null || statements.length != 1) return null;
        return (statements[0].getAlias() == null) ? statements[0].getTable() : statements[0].getAlias();
    }
    public void insertRow() throws SQLException {
        if (getConcurrency() != 1008)
            throw SQLState.SQLException("Can't call ResultSet.insertRow() because it is not updatable.", 139264);
        // Legal only after moveToInsertRow, which puts Integer.MIN_VALUE in cursorRow. The pending
        // values, reduced to the writable columns by projectRow, go to the first table handle, and
        // the returned key is passed to the cursor source with the context flags and charset. The
        // pending values are not cleared afterwards.
        if (cursorRow != Integer.MIN_VALUE)
            throw SQLState.SQLException("ResultSet.insertRow() called when not on the insert row.", 139264);
        
        byte[] pk = ((RowWriter)statements[0]).insertRecord(getKeyIndexes(), projectRow(updatedValues), null);
        if(cursorSource != null) {
        	StatementBinder.setParamText(cursorSource, pk, resultContext.flags, resultContext.name);
        }
    }
    public void deleteRow() throws SQLException {
        if (getConcurrency() != 1008)
            throw SQLState.SQLException("Can't call ResultSet.deleteRow() because it is not updatable.", 139264);

        // Deletes by the key in the current row's RowRecord, read by getRowBytes; on the insert
        // row or with no current row it throws instead.
        boolean ok = ((RowWriter)statements[0]).deleteRecord(getRowBytes(), true);
        // An updatable set keeps the row and sets flag bit 1, the bit rowDeleted reads, on its
        // RowRecord. Otherwise the row is removed from rowStore, so the rows after it shift down
        // by one.
        if (updatable) {
           ((RowRecord)rows[rows.length - 1]).flags |= 1;
        } else {
           rowStore.remove(cursorRow);
        }        
        if(cursorSource != null) {
        	StatementBinder.setParamBytes(cursorSource,rowIndex);
        }
        clearWarnings();
        // The block count drops by one, and moveBy(0) reloads whatever row now sits at cursorRow.
        // A failed delete is reported only after this bookkeeping has run.
        fetchCount--;
        moveBy(0); 
        if (!ok) throw SQLState.SQLException("Failed to delete a row because it has modified by other transactions.", 139264);
    }    
    public void refreshRow() throws SQLException {
        // Rereads only while updates are pending; with nothing pending the call does nothing. A
        // row without a RowRecord key is not reread, but its pending values are still dropped.
        if (updatePending) {
            byte[] pk = getRowBytes();
            if (pk != null) {
                // A NullPointerException from prepareRow is reported as missing table information.
                try{        
                    rows = statements[0].prepareRow(true, rowValues, pk, resultContext.flags, resultContext.name); 
                }catch(NullPointerException npe){
                    throw SQLState.SQLException("ResultSet.refreshRow() called but can't find table message.", 139264);    
                }       
                rowStore.set(cursorRow , rows);  
            } 
            discardPendingUpdates();
        }
    }
    public void updateRow() throws SQLException {
        if (updatePending) {
            // Key of the row before the change; the final reread uses the current key.
            byte[] ok = getRowBytes();
            int lobnum = -1;
            int num = 0;
            
            try {
                // Copies each flagged value into the current row and clears its flag. num counts
                // changed columns backed by a table field; a changed column with field index -2 is
                // remembered in lobnum, and the last such column wins. A read-only set has null
                // flags and ends in the NullPointerException branch.
                for (int i = 0; i < updatedFlags.length; i++) {
                    if (updatedFlags[i]) {
                        rows[i] = updatedValues[i];
                        updatedFlags[i] = false;
                        updatedValues[i] = null;
                        if (columns[i].getFieldIndex() == -2) {
                        	lobnum = i;
                       }else if (!columns[i].isVirtual() && columns[i].getFieldIndex() >= 0) {
                            num++;
                        }
                    }
                }
            } catch(NullPointerException npe) {
                throw SQLState.SQLException("Can't call ResultSet.updateRow() because it is not updatable.", 139264);
            }
            updatePending = false;
            // The table is written only when a field-backed column changed; a null result means
            // another transaction changed the row. When the returned key differs from the old one,
            // the new key goes into the row's RowRecord and to the cursor source.
            if (num > 0) {
                byte[] b = ((RowWriter)statements[0]).updateRecord(ok,getKeyIndexes(), projectRow(rows), null,null, false);            	
                if(b == null) {
                    throw SQLState.SQLException("Failed to update a row because it has modified by other transactions.", 139264);
                }else if(!ArrayUtil.bytesEqual(ok, b)) {
                	 ((RowRecord)rows[rows.length - 1]).key = b;
                	 if (cursorSource != null) {
                		 StatementBinder.setParamBytes(cursorSource, rowIndex, b);
                	 }
                } 
            }
            // The large-object column is written or deleted separately by the old key, depending
            // on whether its new value is null.
            if(lobnum >= 0) {
                ColumnResolver resolver = ((ColumnResolver)statements[0]);
                if(ValueConverter.isNull(rows[lobnum])){
                    resolver.deleteLob(((BaseConnection)statement.getConnection()).connectionState,ok);
                }else{
                     resolver.writeLob(((BaseConnection)statement.getConnection()).connectionState, ok);
                }
            }
            // The row is reread by its current key and put back into rowStore, so the cursor shows
            // the stored values.
            rows = statements[0].prepareRow(true,rowValues, getRowBytes(), resultContext.flags, resultContext.name);
            rowStore.set(cursorRow,rows);
        }
    }   
    public void cancelRowUpdates() throws SQLException {
        // Pending values on the insert row can't be cancelled here; moveToCurrentRow drops them
        // when leaving it.
        if (cursorRow == Integer.MIN_VALUE)
            throw SQLState.SQLException("ResultSet.cancelRowUpdates() called when on the insert row.", 139264);
        discardPendingUpdates();
    }
    private void discardPendingUpdates() throws SQLException {
        if (!updatePending) return;

        updatePending = false;
        try {
            // Clears every flagged slot. Each navigation method reaches this through
            // loadCurrentRow, so moving the cursor drops changes not yet written.
            for (int i=0; i<this.updatedFlags.length; i++) {
                if (this.updatedFlags[i]) {
                    this.updatedFlags[i] = false;
                    this.updatedValues[i] = null;
                }
            }
        } catch(NullPointerException npe) {
            throw SQLState.SQLException("ResultSet is not updatable.", 139264);
        }
    }    
    public void moveToInsertRow() throws SQLException {
        if (getConcurrency() != 1008)
            throw SQLState.SQLException("Can't use ResultSet.moveToInsertRow() when it is not updatable.", 139264);

        // A second call while already on the insert row changes nothing, so savedRow keeps the row
        // that was first left. Pending changes of that row are dropped on the way.
        if (cursorRow != Integer.MIN_VALUE) {
            clearWarnings();
            cancelRowUpdates();
            savedRow = cursorRow;
            cursorRow = Integer.MIN_VALUE;
        }
    }
    public void moveToCurrentRow() throws SQLException {
        // Does nothing for a read-only set.
        if (getConcurrency() == 1008)
            loadCurrentRow();
    }
    private void loadCurrentRow() throws SQLException {
        // Only leaving the insert row changes the position: cursorRow goes back to savedRow, and
        // rows is reloaded when that index still lies within the current block or store; otherwise
        // there is no current row. Pending updates are dropped in every case.
        if (cursorRow == Integer.MIN_VALUE) {
            cursorRow = savedRow;
if (cursorRow >= 0 && cursorRow < currentCount()) {
                rows = (Object[])rowStore.get(cursorRow);
            } else {
                rows = null;
            }
        }
        discardPendingUpdates();
    }

    public boolean isAfterLast() throws SQLException {
        // With all rows held, a position past the last index is enough. In block mode the end of
        // the source must also have been met, because an index past the block may only mean the
        // next block has not been fetched yet.
        if(fetchCount < 0) {
            return cursorRow >= rowStore.size();
        } else {
            return (cursorRow >= rowStore.size()) && (afterLastState != 0);
        }
    }
    private void resetCursor() throws SQLException {
        // In block mode the source is rewound: a CachedSource restarts each table's cursor from
        // its diagonal entry cursors[i][i], a TableSource reopens its handle, and the buffered
        // block is emptied. In both modes the cursor ends before the first row.
        if(fetchCount >= 0) {
        	if(cursorSource instanceof CachedSource) {
        		CachedSource cs = (CachedSource)cursorSource;
        		cs.tableIndex = 0;
                for (int i = 0; i<statements.length;i++) {
                    StatementBinder.startCursor(statements[i], cs.cursors[i][i]);
                }
        	}else {
        		StatementBinder.openHandle(((TableSource)cursorSource).handle);
        	}
            rowStore.clear();
            fetchCount = 0;
        }        
        afterLastState = STATE_NONE;
        cursorRow = -1;
        rowIndex = -1;
        rows = null;
    }    
    private void positionAfterEnd() throws SQLException {
        // In block mode with a CachedSource whose end has not been met, the source is first run to
        // its end. A known row count is walked again from the start; a single unfiltered table
        // that allows direct access or is updatable seeks to its end; an unordered plan steps
        // 10000 rows at a time; an ordered plan steps one row at a time.
        if (fetchCount >= 0) {
            if(cursorSource instanceof CachedSource) {
            	CachedSource cs = (CachedSource)cursorSource;
            	cs.tableIndex = 0;        	
	            if (afterLastState == STATE_NONE) {
	                if (cachedCount >= 0) {
	                    resetCursor();
	                    moveBy(cachedCount);
	                } else if (statements.length == 1 && cs.plan.conditions[0][0] == null && (statements[0].directAccess || updatable)) {
	                    statements[0].seekEnd();
	                } else if (cs.plan.orderBy == null) {
	                    while (moveBy(10000))
	                        ;
	                } else {
	                    while (moveBy(1))
	                        ;
	                }
	            }
            }else {
            	// A TableSource just closes its handle instead.
            	StatementBinder.closeHandle(((TableSource)cursorSource).handle);
            }
            // The block is emptied, so in block mode cursorRow becomes 0 and rowIndex the total
            // count from moveRows. With all rows held, cursorRow becomes the store size.
            rowStore.clear();
            fetchCount = 0;
        }
        afterLastState = STATE_PARTIAL;
        cursorRow = currentCount();
        rowIndex = moveRows(true);
        rows = null;
    }   
    public boolean isLast() throws SQLException {
        // No row before the first is last. In block mode the row must also be the last of a block
        // that met the end of the source.
        if (cursorRow < 0)
            return false;
        else if(fetchCount < 0) {
            return cursorRow ==(rowStore.size()-1);
        } else{
            return (cursorRow ==(rowStore.size()-1)) && (afterLastState != 0);
        }
    }
    public void beforeFirst() throws SQLException {
        // When already before the first row it returns without checking the type, so a
        // forward-only set may call it until it has moved.
        if (cursorRow != -1) {
            if (resultSetType == 1003)
                throw SQLState.SQLException("Called ResultSet.beforeFirst() but this resultset is TYPE_FORWARD_ONLY.", 139264);

            clearWarnings();
            loadCurrentRow();
            resetCursor();
            rows = null;
        }
    }

    public void afterLast() throws SQLException {
        if (resultSetType == 1003)
            throw SQLState.SQLException("Called ResultSet.afterLast() but this resultset is TYPE_FORWARD_ONLY.", 139264);

        clearWarnings();
        loadCurrentRow();
        
        positionAfterEnd();
        rows = null;
    }

    public boolean first() throws SQLException {
        if (resultSetType == 1003)
            throw SQLState.SQLException("Called ResultSet.first(), but this resultset is TYPE_FORWARD_ONLY.", 139264);

        loadCurrentRow();
        // In block mode this reopens the source and fetches the first block again before stepping
        // onto row 0.
        resetCursor();
        return moveBy(1);
    }

    public boolean last() throws SQLException {
        if (resultSetType == 1003)
            throw SQLState.SQLException("Called ResultSet.last(), but this resultset is TYPE_FORWARD_ONLY.", 139264);

        loadCurrentRow();
        // Goes after the end, running the source out in block mode, then steps back one row.
        positionAfterEnd();
        return moveBy(-1);
    }
    public boolean absolute(int row) throws SQLException {
        if (resultSetType == 1003)
            throw SQLState.SQLException("Called ResultSet.absolute(int row), but this resultset is TYPE_FORWARD_ONLY.", 139264);
        if (row == 0)
            throw SQLState.SQLException("Row is 0 in ResultSet.absolute(int row).", 139264);
        clearWarnings();
        loadCurrentRow();

        int newIndex;
        // A positive row is 1-based, so absolute(1) targets index 0. A negative row counts from
        // the end: with 10 rows, absolute(-1) targets index 9 and absolute(-10) index 0.
        if (row > 0) {
            newIndex = row-1;
        } else {
            // In block mode with an unknown count this counts the whole source.
            int rowCount = moveRows(true);
            newIndex = rowCount + row;
        }
        // The upper bound is the source's maxRows in block mode and the held row count otherwise.
        if (newIndex >= 0 && newIndex < ((fetchCount >= 0) ? cursorSource.maxRows : rowStore.size())){
            // Restart from the beginning when that is closer than moving back
            if (newIndex < rowIndex && newIndex < (rowIndex - newIndex)) {
                resetCursor();
            }
            // After a restart rowIndex is -1, so the step is newIndex+1. From rowIndex 100, target
            // 30 restarts because 30 < 70 and steps 31; target 60 steps back 40 because 60 < 40
            // fails.
            return moveBy((newIndex - rowIndex));
        } else {
            // Targets before the start leave the cursor before the first row, and targets past the
            // end leave it after the last.
            if(newIndex < 0) {
                resetCursor();
            } else {
                positionAfterEnd();
            }
            return false;
        }
    }
    public boolean next() throws SQLException {
        // Unlike the other moves, next does not check for TYPE_FORWARD_ONLY (1003).
        clearWarnings();
        loadCurrentRow();
        return moveBy(1);
    }
    public boolean previous() throws SQLException {
        if (resultSetType == 1003)
            throw SQLState.SQLException("Called ResultSet.previous(), but this resultset is TYPE_FORWARD_ONLY.", 139264);
        clearWarnings();
        loadCurrentRow();
        return moveBy(-1);
    }

    public boolean relative(int rows) throws SQLException {
        if (resultSetType == 1003)
            throw SQLState.SQLException("Called ResultSet.relative(int row), but this resultset is TYPE_FORWARD_ONLY.", 139264);
        // The parameter rows shadows the row field and is the step passed to moveBy. The insert
        // row has no position to count from, so the call is refused before loadCurrentRow could
        // restore one.
        if (cursorRow == Integer.MIN_VALUE)
            throw SQLState.SQLException("Called ResultSet.relative(int row), but there is no current row.", 139264);
        
        clearWarnings();
        loadCurrentRow();
        return moveBy(rows);
    }
    public void updateObject(int column, Object value) throws SQLException {
        try {
            // column is 1-based and becomes an index here. A read-only set has null arrays and
            // gets the not-updatable error; an index outside the flags array gets the bad-index
            // error with the caller's number, which ++column restores.
            column--;
            updatedFlags[column] = true;
            updatedValues[column] = value;
            updatePending = true;
        }catch(NullPointerException npe) {
            throw SQLState.SQLException("ResultSet is not updatable.", 139264);            
        }catch(ArrayIndexOutOfBoundsException aibe) {
            throw SQLState.SQLException("An incorrect columnIndex:" + ++column + ".", 217346);
        }
    }
    public int getConcurrency() {
        return concurrency;
    }
    /**
     * The status bits read from the row's RowRecord are 2 for updated, 4 for inserted and 1 for
     * deleted, the bit deleteRow sets.
     */
    public boolean rowUpdated() throws SQLException {
        return checkRowFlag((byte) 2);
    }
    public boolean rowInserted() throws SQLException {
        return checkRowFlag((byte) 4);
    }
    public boolean rowDeleted() throws SQLException {
        return checkRowFlag((byte) 1);
    }
    private boolean checkRowFlag(byte flagVal) {
        // A row whose last element is not a RowRecord reports false.
        try {
        return RowRecord.hasFlag((RowRecord)rows[rows.length - 1], flagVal);
        } catch(ClassCastException cce) {
            return false;
        }
    }
    private void writeObject(ObjectOutputStream stream) throws IOException {
        try {
            // A scroll-sensitive set is written as scroll-insensitive, since readObject rebuilds
            // it from stored rows only. The stream holds the type, charset name, flags, the column
            // count and descriptors, then each row as its length and values, ended by -1.
            switch (getType()) {
                case ResultSet.TYPE_SCROLL_SENSITIVE:
                    stream.writeInt(ResultSet.TYPE_SCROLL_INSENSITIVE);
                    break;
                default:
                    stream.writeInt(getType());
            }
            stream.writeObject(resultContext.name);
            stream.writeInt(resultContext.flags);
            stream.writeInt(rowValues.length);
            int len = rowValues.length;
            for (int i = 0; i < len; i++) {
                stream.writeObject(rowValues[i]);
            }
            // Walks the set with beforeFirst and next, so serialising moves the cursor to the end
            // and fails on a forward-only set that has already moved. SQL errors surface as
            // IOException with the same message.
            beforeFirst();
            while(next()) {
                len = rows.length;
                stream.writeInt(len);
                for (int i = 0; i < len; i++) {
                    stream.writeObject(rows[i]);
                }
            }
            stream.writeInt(-1);
        }catch(SQLException ex) {
            throw new IOException(ex.getMessage());
        }
    }
    private void readObject(ObjectInputStream stream) throws IOException, ClassNotFoundException {
        int rt = stream.readInt();
        
        // The stored type is read and then replaced, so every copy read back is
        // TYPE_SCROLL_INSENSITIVE.
        setResultSetType(rt);
        setResultSetType(ResultSet.TYPE_SCROLL_INSENSITIVE);
        
        try {resultContext = new FileConfig(0,null,null,null);} catch (SQLException e) {}
        resultContext.name = (String)stream.readObject();
        resultContext.flags = stream.readInt();
        int len = stream.readInt();
        Object[] raws = new Object[len];
        for(int i = 0; i < len; i++) {
            raws[i] = stream.readObject();
        }
        bindRows(raws);
        rowStore = new RecordList(500);
        // Rows are read until the negative end marker that writeObject writes, each into a new
        // array.
        while ((len = stream.readInt()) >= 0) {
            raws = new Object[len];
            for(int i = 0; i < len; i++) {
                raws[i] = stream.readObject();
            }
            rowStore.add((Object) raws);
        }
        // The copy is read-only, holds every row (fetchCount -1), has a known count and starts
        // before the first row; it has no statement, handles or cursor source.
        rowIndex = -1;
        concurrency = ResultSet.CONCUR_READ_ONLY;
        fetchDirection = ResultSet.FETCH_FORWARD;
        fetchSize = 0;
        fetchCount = -1;
        cursorRow = -1;
        savedRow = -1;
        cachedCount = rowStore.size();
    }
    protected void applyRowLock(RowWriter excHandles) throws SQLException {
        // Locks only for a CachedSource, passing its plan and the table handles; with any other
        // source nothing is locked.
        if(cursorSource instanceof CachedSource) {
            StatementBinder.lockRows(
                null,((CachedSource)cursorSource).plan,statements,excHandles);
        }
    }
    private int currentCount() {
        // Number of rows that cursorRow may index: the whole store when all rows are held, the
        // fetched block otherwise.
        return (fetchCount < 0) ? rowStore.size() : fetchCount;
    }
    public int moveRows(boolean restore) throws SQLException {
    	
        // Total row count: the store size when all rows are held; in block mode the cached count
        // once known, otherwise a count of combinations from the source capped at maxRows. restore
        // is passed through to that count.
        if (fetchCount < 0) {
            return rowStore.size();        	
        }else {
            if(cachedCount >= 0) return cachedCount;
        }
        int l = StatementBinder.countCombinations(statements,cursorSource,restore);
        if(l > cursorSource.maxRows)l = cursorSource.maxRows;
        return l;
    }
    protected void setSource(CursorSource cursorSource) throws SQLException {
        // The fetch size starts at the source default, capped at maxRows. The set switches to
        // block mode with an empty block and the cursor before the first row, even when
        // cursorSource is null.
        if(cursorSource != null) { 	    	
            this.cursorSource = cursorSource;
            fetchSize = cursorSource.defaultFetchSize;
            if(fetchSize > cursorSource.maxRows) {
                fetchSize  = cursorSource.maxRows;
            }
        }
        cursorRow = -1;
        savedRow = -1;
        fetchCount = 0;
    }
    protected void applyFetchSettings() throws SQLException {  	
    	if(this.cursorSource == null) return;
        // A CachedSource resets its sub-cursors and reruns the join from table 0 before the cap
        // below, so a percentage is taken over the fresh join; the first table's cursor is started
        // last.
        if(this.cursorSource instanceof CachedSource) {
        	CachedSource main = (CachedSource)this.cursorSource;        	
            if(main.subCursors != null) {
                for(int i = 0; i < main.subCursors.length; i++) {
                    main.subCursors[i].reset();
                }
            }
            main.tableIndex = 0;        
            StatementBinder.runJoinFrom(main.cursors, 0,
                main.plan,
                this.statements,43,main.maxRows, this.updatable,  resultContext);
            
            // Cap the row count by a percentage or by a fixed count
            if(cursorSource.topLimit != null) {
                // topLimit[1] below 100 is a percentage of the counted rows that can only lower
                // maxRows, e.g. 250 rows at 40 give 100, and 7 rows at 50 give 3 by integer
                // division. Otherwise topLimit[0] replaces maxRows as a fixed count.
                if(cursorSource.topLimit[1] < 100) {
                    int tmp = StatementBinder.countCombinations(statements, cursorSource, true);
                    tmp = tmp * cursorSource.topLimit[1] / 100;
                    if(tmp < cursorSource.maxRows) {
                        cursorSource.maxRows = tmp;
                    }
                }else {
                    cursorSource.maxRows = cursorSource.topLimit[0];
                }
            }
            StatementBinder.startCursor(statements[main.tableIndex],main.cursors[main.tableIndex][main.tableIndex]);
        }else {
        	TableSource h = (TableSource)cursorSource;      
        	// The full query is rerun only when one is set, and its filter is reset first. The
        	// same cap follows, and then the handle is opened.
        	if(h.query != null) {
                if(h.filter != null)h.filter.reset();
        		
        		StatementBinder.runFullQuery(h, h.query.source,statements,h.query.condition,
        		    h.filter, cursorSource.maxRows, updatable, ((BaseConnection)statement.getConnection()).getConfig(), resultContext.flags, resultContext.name);
        	}
        	if(cursorSource.topLimit != null) {
                if(cursorSource.topLimit[1] < 100) {
                    int tmp = StatementBinder.countCombinations(statements, cursorSource, true);
                    tmp = tmp * cursorSource.topLimit[1] / 100;
                    if(tmp < cursorSource.maxRows) {
                        cursorSource.maxRows = tmp;
                    }
                }else {
                    cursorSource.maxRows = cursorSource.topLimit[0];
                }
            }        
            StatementBinder.openHandle(h.handle);
        }
    }
    private synchronized boolean moveBy(int amount) throws SQLException {
    	// Both positions move by the same amount: rowIndex from the start of the result, cursorRow
    	// within rowStore. The method is synchronized, so two moves on one set don't interleave.
    	checkOpen2();
    	rowIndex = rowIndex + amount;
        cursorRow += amount;
        if (fetchCount < 0) {
            // With all rows held, leaving the range puts the cursor before the first or after the
            // last row and returns false.
            if ((rowIndex < 0) || (rowIndex >= rowStore.size())) {
                if(rowIndex < 0) {
                    resetCursor();
                } else {
                    positionAfterEnd();
                }
                return false;
            }
        } else {
            // In block mode, a position before the start always means a full rewind.
            if (rowIndex < 0) {
                resetCursor();
                return false;
            }
            // The cursor left the buffered rows: skip ahead and fetch the next block
            if ((cursorRow < 0) || (cursorRow >= currentCount())) {
                // aleadyRows is how many rows to skip past the old block before fetching. With a
                // block of 50 rows, cursorRow 50 gives 0 and the next block is fetched at once,
                // while cursorRow 60 skips 10. Coming back from after the end (afterLastState 2),
                // a negative step loses one more row.
                int aleadyRows = 0;     
                
                
                if(cursorRow < 0){
                    if(afterLastState == 2) {
                        aleadyRows = cursorRow - fetchCount - 1;
                    }else {
                        aleadyRows = cursorRow - fetchCount;
                    }
                }else{
                    aleadyRows = cursorRow - fetchCount;
               
                }
                // The old block is dropped before fetching; priorFetchCount keeps its size for the
                // end check below.
                int priorFetchCount = fetchCount;
                rowStore.clear();
                fetchCount = 0;
                // The block is the fetch size capped at the rows left before maxRows; e.g. fetch
                // size 100 with maxRows 120 and rowIndex 50 gives 70. A skip larger than the
                // block, or a backward step beyond it, fetches a single row.
                int size = getFetchSize();
                if(size > cursorSource.maxRows - rowIndex) {
                    size   = cursorSource.maxRows - rowIndex;
                }if(aleadyRows > size || (aleadyRows + size) < 0){
                	size = 1;                	
                }                
                // A single unfiltered table that allows direct access or is updatable advances its
                // cursor directly; other plans skip through a nested fetch. The block is then
                // collected into rowStore.
                if(cursorSource instanceof CachedSource) {
                	CachedSource main = (CachedSource)cursorSource;                	
                	if(aleadyRows != 0) {
                        if(statements.length == 1 && main.plan.conditions[0][0] == null && (statements[0].directAccess || updatable)) {
                            StatementBinder.advanceWithPlan(statements[0],main.cursors[0][0],aleadyRows);
	                    }else {
	                        StatementBinder.runNestedFetch(aleadyRows,statements, rowValues,
	                                main,main.maxRows,updatable,resultContext);
	                    }
	                }
	                StatementBinder.runLoopCollect(statements, rowValues, 
        	           this.rowStore, main, size, updatable, 
        	           ((main.subCursors != null) && (main.sorter == null) && (rowIndex == 0))
, resultContext);
                }else {
                   // A TableSource skips through its plan, handle and sorter, then collects the
                   // block the same way.
                   TableSource hand = (TableSource)cursorSource;
                   if(aleadyRows != 0) {
                       StatementBinder.fetchPlanRows(aleadyRows, statements, 
                           hand.plan, hand.handle, hand.sorter, resultContext);
                       
                   }
                   
                   StatementBinder.runCursorCollect(statements, rowValues, 
                       this.rowStore, hand, size, 
                       ((hand.filter != null) && (hand.sorter == null) && (rowIndex == 0))
, resultContext);
                }
                // A short block means the source ran out. The total becomes rowIndex plus the rows
                // fetched on a single step and is counted again for larger steps, and the end
                // state becomes partial. A request for zero rows marks the last state with the
                // count at rowIndex; a full block clears the end state.
                fetchCount = rowStore.size();
                if(fetchCount < size) {
                    // A forward move from after the end into an empty block takes the step back
                    // off rowIndex.
                    if((afterLastState == 2) && (priorFetchCount == 0)) {
                        if(amount > 0) {
                            rowIndex -= amount;
                        }
                    }
                    cachedCount = (amount <= 1) ? (rowIndex + fetchCount) : moveRows(true);
                    afterLastState = 2;
                } else if(size == 0) {
                    cachedCount = rowIndex;
                    afterLastState = 1;
                }else {
                	afterLastState = 0;
                }                
                // When no rows were fetched, a backward move ends before the first row and a
                // forward move ends after the last, with rowIndex set to the row count; false is
                // returned.
                if (fetchCount < 1) {
                    if(amount < 0) {
                        cursorRow = -1;
                        rowIndex = -1;
                    }else {
                        cursorRow = 0;
                        rowIndex = this.cachedCount;
                    }
                    rows = null;
                    return false;
                }
                // With a single ColumnResolver handle whose row key info names another source, the
                // cursor continues from that source and the info is cleared.
                if((statements.length == 1)&&(statements[0] instanceof ColumnResolver)) {
                	RowKeyInfo rowKeyInfo = ((ColumnResolver)statements[0]).getRowKeyInfo();
                    if(rowKeyInfo.getSource() != null) {
                    	setSource(rowKeyInfo.getSource());
                    	rowKeyInfo.clear();
                    }
                } 
                // The target row is the first row of the new block.
                cursorRow = 0;
            }
        }
       
        rows = (Object[])rowStore.get(cursorRow);
        return true;
    }    
    private byte[] getRowBytes() throws SQLException {
        // The key comes from the RowRecord in the row's last element. With no current row the
        // NullPointerException becomes an insert-row error on the insert row and a no-row error
        // otherwise. A row without a RowRecord has no key, and null is returned.
        try {
            return (((RowRecord)rows[rows.length - 1]).key);
        } catch(NullPointerException npe) {
            if (cursorRow == Integer.MIN_VALUE)
                throw SQLState.SQLException("ResultSet.refreshRow(), ResultSet.deleteRow(), and ResultSet.updateRow() can't be called when on the insert row.", 139264);
            throw SQLState.SQLException("Please move the cursor to a data row first.", 139264);
        } catch(ClassCastException e) {
            return null;
        }
    }    
    public void loadRow(boolean[] flags, Object[] values) throws SQLException {
        // flags must be at least as long as values; only flagged values are queued before
        // updateRow writes them. With null values, updates already pending are still written.
        if(values != null) {
            for(int i = 0; i < values.length; i++) {
                if(flags[i]) {
                    updateObject(i+1, values[i]);
                }
            }
        }
        updateRow();
    }
    public void setRowValues(Object[] values) throws SQLException {
        // Moves to the insert row, fills column i+1 from values[i] for every entry and inserts the
        // row; the queued values stay set afterwards.
        moveToInsertRow();
        if(values != null) {
            for(int i = 0; i < values.length; i++) {
                updateObject(i+1, values[i]);
            }
        }
        insertRow();
    }
    protected void release() {
        // Drops the handles, buffers and cursor source without closing them and returns to
        // held-row mode, so a later close closes none of them.
        this.statements = null;
        this.rowSources = null;
        this.cursorSource = null;
        this.fetchCount = -1;
    }
}
