/*
 * Presents the rows an XPath TableContext selects from an XML document as a SQL table. Each child
 * of the rows node is a record numbered from 1, and each step in table.steps is a column whose
 * type doInitialize infers by scanning cells. With a selection, readRow expands source rows lazily
 * into index paths in table.pending, so one node can yield several records. Inserts, updates and
 * deletes either change the document and save it at once, or, for owners of type 2, 4 or 8 in
 * transaction state 0, are buffered in a CachedRowSet and registered as an IndexChange that
 * applyOption writes and applyFlag undoes.
 */
package com.valsalia.sql;

import com.dorlafen.concurrent.ConnectOptions;
import com.dorlafen.concurrent.FileObject;
import com.dorlafen.concurrent.LockHandle;
import com.dorlafen.concurrent.AccessModes;
import com.dorlafen.global.AlterSpec;
import com.dorlafen.global.ArgumentUtil;
import com.dorlafen.global.DateParser;
import com.dorlafen.global.DateFormatter;
import com.dorlafen.global.ExceptionFactory;
import com.dorlafen.global.ExprList;
import com.dorlafen.global.Expression;
import com.dorlafen.global.FlagHolder;
import com.dorlafen.global.IntHolder;
import com.dorlafen.global.IntList;
import com.dorlafen.global.Sentinels;
import com.dorlafen.global.NameIndex;
import com.dorlafen.global.PathList;
import com.dorlafen.global.ColumnRef;
import com.dorlafen.global.TreeNode;
import com.dorlafen.global.Value;
import com.dorlafen.global.ValueUtil;
import com.dorlafen.sql.TypeUtil;
import com.dorlafen.sql.Column;
import com.valsalia.country.Operators;
import com.valsalia.xml.XmlNode;
import com.valsalia.xml.xpath.XPathOptions;
import com.valsalia.xml.xpath.LocationStep;
import com.valsalia.xml.xpath.StepTree;
import com.valsalia.xml.xpath.TableContext;
import com.valsalia.xml.xpath.XPathUtils;
import java.sql.Date;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;

/**
 * Database source of virtual table.
 * 
 */
public abstract class DbfTable extends ResultSetBase {
    /**
     * Owner of the XML document. It may be null, in which case flushStorage does nothing and
     * getCacheSize falls back to 4096. Both constructors put it in mode 6, which reset undoes with
     * release(6, 0) before setting the field to null.
     */
    AbstractDatabase database = null;
    /** The xpath table executed */
    public TableContext table = null;
    /**
     * Row scan limit copied from XPathOptions.maxScanRows and passed to createColumn. A value of 0
     * scans every row, and a negative value skips type scanning altogether.
     */
    int rowLimit;
    /** Cleared when the table is opened over its database; the constructors set it. */
    boolean readOnly;
    /**
     * Formatting settings shared with copies of this table. They supply the decimal symbols and
     * the date, time and timestamp formatters used when string cells are tested for a type, and
     * they are given to every ResultColumn built here.
     */
    FormatSettings options;            
    /**
     * Holds one column per entry of table.steps, in the same order, so columns[i] describes
     * table.steps[i]. doInitialize builds it and alterTable replaces it.
     */
    private ResultColumn[] columns;
    /**
     * Number of entries in columns whose isHidden() is true; getColumnCount subtracts it.
     */
    private int internalColumnCount=0;
    /** The character set column names and values are read with (the connection's). */
    private String encoding;
    /**
     * Lock file returned by getFile. A table made with the copy constructor uses the same object
     * as its original.
     */
    private FileObject lockManager;
    /**
     * Seven type codes. In this class only the array's length is read, as the bound that candidate
     * lists must stay below in createColumn and inferColumnType.
     */
    protected final static int sqlTypeCodes[] = new int[] {
            Types.INTEGER, Types.BIGINT, Types.DOUBLE, Types.DATE, Types.TIME,
            Types.TIMESTAMP, Types.BIT };

    /**
     * Returns -1 here; subclasses may override it.
     */
    protected int getKeyLength() {
        return -1;
    }

    /**
     * Returns the record number unchanged, so a row count and a record number are the same value
     * here.
     */
    protected final long rowCount(long record) throws SQLException {
        return record;
    }

    /**
     * Adds offset to row and clamps the result below at 0, with no upper bound. For example, row 3
     * with offset 2 gives 5, and row 3 with offset -5 gives -2, which becomes 0.
     */
    protected final long countRows(TableStatementBase p, long row, long offset)
            throws SQLException {
        if ((row = row + offset) < 0)// Negative record numbers are clamped to 0
            row = 0;
        return row;
    }

    /**
     * Writes the document back after each change to the rows, so every insert, update and delete
     * done here reaches storage before its events are fired.
     */
    private void flushStorage() throws SQLException {
    	if (database!=null){
    		database.saveDocument();
    	}
    }
    /**
     * Cache size handed to the superclass by the copy constructor: 4096 without a database,
     * otherwise the database's page count.
     */
    private int getCacheSize(){
    	return database==null?4096:database.getPageCount();
    }
    /**
     * Creates a table sharing the settings of another table over the given
     * TableContext.
     * 
     */
    protected DbfTable(DbfTable orig, TableContext other, ConnectOptions opts)
            throws SQLException {
        // The copy takes its original's name, table name and cache size. Access mode 3 is fixed,
        // and the lock timeout and buffer size come from opts.
        super(orig.name, orig.getTableName(), 3,
                opts.lockTimeout, opts.bufferSize, orig.getCacheSize());
        rowLimit = orig.rowLimit;
        this.options = orig.options;
        this.database = orig.database;
        this.lockManager = orig.lockManager;
        // Same database setup as the other constructor, but without raising the level for write
        // access.
        if (database!=null){
        	database.setMode(6);
        	ChildResultSlot.attach(database);
        }
        // Only the TableContext differs from the original; readOnly, rowLimit, options, database
        // and the lock manager are all carried over.
        this.table = other;
        readOnly = orig.readOnly;
    }

    protected DbfTable(String name, AbstractDatabase openDatabase,
    		FileObject lockManager,
            TableContext table, String doc, XPathOptions context,
            FormatSettings options, int accessMode, int lockTimeout,
            int blockSize, int cacheSize) throws SQLException {
        // Block size and cache size go straight to the superclass, while the row limit comes from
        // the XPath options rather than from a parameter.
        super(name, doc, accessMode, lockTimeout, blockSize, cacheSize);
        rowLimit = context.maxScanRows;
        this.options = options;
        this.database = openDatabase;
        this.lockManager=lockManager;
        if (this.database!=null){
        	// Mode 6 is the one reset later releases with release(6, 0).
        	this.database.setMode(6);
        	ChildResultSlot.attach(this.database);
        	// Write access raises the level to 3, as setTimeout does later.
        	if (AccessModes.isWriteMode(accessMode))
        		this.database.setLevel(3);
        }
        this.table = table;
        // Runs only after table is assigned, because it initializes that same object with the row
        // name, the row limit and the options.
        TableContext.initialize(this.table, context.rowName, rowLimit, context);
        readOnly = false;
    }

    /**
     * Must run after a constructor has set table, because each column is built by scanning that
     * table's rows.
     */
    protected void doInitialize(int accessMode, ConnectOptions opts)
            throws SQLException {
        // Set before the loop because createColumn, through accumulateType, passes encoding on to
        // scanValueType.
        encoding = opts.encoding;
        columns = new ResultColumn[table.steps.length];
        // Reset so that a repeated call does not count hidden columns twice.
        internalColumnCount=0;
        for (int i = 0; i < table.steps.length; i++){
            columns[i] = createColumn(i, rowLimit);
            // Hidden columns are counted so that getColumnCount can leave them out.
            if (columns[i].isHidden()){
            	internalColumnCount++;
            }
        }
        // Publishes the finished columns to the SQL cache under the connection encoding.
        getSqlCache().setColumns(columns, encoding);
    }

    /**
     * Prepares the index of the pseudo columns RECNO() and __rowid__.
     */
    protected synchronized void prepareIndex(boolean preserve, boolean recall,
            int step, ConnectOptions opts) throws SQLException {
        // With preserve false nothing is prepared. If the buffer was never created, executeUpdate
        // then returns 0.
        if (!preserve)
            return;
        // The buffer and the object cache are created together, with the cache sized from
        // opts.cacheSize.
        if (getBuffer() == null) {
            setBuffer(new ValueMap());
            objectCache = new ObjectCache(opts.cacheSize);
        }
        // Registering only into an empty buffer keeps repeated calls from adding the pseudo
        // columns twice; ensureOpen runs before they are added.
        if (preserve && getBuffer().size() == 0) {
            ensureOpen();
            getBuffer().putIndex("RECNO()", -2);
            getBuffer().putIndex("__rowid__", -1);
        }
    }

    /**
     * Hidden columns stay in columns but are not reported. With five steps, one of them hidden,
     * the count is 4.
     */
    public int getColumnCount() {
    	return columns.length-internalColumnCount;
    }
    protected Column findColumn(TableStatementBase c, ColumnRef arg) throws SQLException {
        Column cr = super.findColumn(c, arg);
        // Falls back only when the superclass finds nothing and the reference has exactly one
        // argument and a non-empty name. A name that is neither special nor starting with '@' is
        // looked up once more with '@' put in front, and that result, possibly null, is returned.
        if (cr == null && arg.getArgCount() == 1 && arg.getName().length() > 0) {
            String name = arg.getArg(0);
            // A positive code marks a special name. Such a column gets a LocationStep of its own
            // and is registered in the SQL cache under the connection encoding.
            int kind = TableContext.specialNameCode(name);
            if (kind > 0) {
                LocationStep l = new LocationStep(name);
                cr = new ResultColumn(l, kind, null);
                // The type defaults to the one mapped from the row node's type; kind 100002
                // overrides it with VARCHAR of precision 255.
                int type = TypeUtil.typeCodeOf(table.getRow().getNodeType());
                switch (kind) {
                case 100002:
                	type=Types.VARCHAR;
                    cr.setPrecision(255);
                    break;
                }
                cr.setSqlType(type);
                getSqlCache().registerColumn(cr, encoding);
            } else if (arg.getName().charAt(0) != '@') {
                // Retry the name as an attribute
                cr = super.findColumn(c, new ColumnRef("@" + arg.getName())); //$NON-NLS-1$
            }
        }
        return cr;
    }

    /**
     * ensureOpen is checked before the cursor is built. The wrapper gets this table together with
     * the source, order, block size, hint and parent type name.
     */
    protected ResultValue createCursor(ResultSource c, Expression order,
    		int blockSize, Column hint, String parentTypeName, ConnectOptions opts) throws SQLException {
        ensureOpen();
        return new DbfWrappedColumn(this, c, order, blockSize, hint, parentTypeName);
    }

    /**
     * Closes the table and releases the document and the table context.
     */
    public void reset() throws SQLException {
    	// Each step runs even if an earlier one throws. The superclass reset comes first, then the
    	// database release under the lock, and the finally blocks set database and then table to
    	// null whatever happens.
    	try{
	        super.reset();
	        synchronized (this) {
	        	try{
		            if (database!=null)
		            	database.release(6, 0);
	        	}finally{
	                database=null;
	        	}
	        }
    	}finally{
	        table =null;
    	}
    }

    /**
     * Locks a range of length 1 at the record's lock offset, shared or exclusive as asked.
     */
    protected LockHandle openCursorByHandle(Object attachment, long pos, boolean shared, int len)
            throws SQLException {
        return new ContentRange(attachment, toRowOffset(pos), 1L, shared);
    }
    /**
     * Record 5, for example, maps to 72057594037927936 + 5 = 72057594037927941.
     */
    protected long toRowOffset(long rowPos) throws SQLException {
        // Record locks start at offset 2^56
        return 72057594037927936L + rowPos;
    }

    public FileObject getFile() {
        return lockManager;
    }

    /**
     * Returns the number of readable records. Without a selection, it is the count columnTypeOf
     * gives for the rows node. With a selection, once every source row has been expanded (rowCount
     * equals that count), it is the number of paths in table.pending; before that it is
     * Integer.MAX_VALUE, so readers keep calling readRow, which expands more rows. For example, 10
     * source rows, all read, that yield 23 paths give 23.
     */
    public long computeOffset(boolean withAttribute, int timeout)
            throws SQLException {
        long count = columnTypeOf(table.getRowsTable());
        if (table.selectedIndexes != null) {
            if (table.rowCount == count)
                count = table.pending.size();
            else
                count = Integer.MAX_VALUE; // Something bigger than possibly
            // needed
        }
        return count;
    }

    /**
     * For a list value, returns the ExprList size, or 1 when child 1 is END. An XmlNode with
     * neither schema nor children gives 0, and anything else gives 1.
     */
    private int columnTypeOf(TreeNode value) {
        if (TypeUtil.isListValue(value)) {
            if (value.getChild(1) != Sentinels.END)
                return ((ExprList) value.getValue()).size();
            else
                return 1;
        } else if (value instanceof XmlNode) {
            XmlNode node = (XmlNode) value;
            if (node.getSchema() == null && node.getChildren() == null)
                return 0;
        }
        return 1;
    }    

    /**
     * Resolves one cell of a row array. A column known to table.findIndex is evaluated from its
     * step. Otherwise, a non-null first element lets the value come from the column's slot when
     * the array is long enough, or, for special names, from resolveSpecial on that first element.
     * A null row gives null.
     */
    protected Object readColumnValue(Object current, Column tag, int flags, String parentTypeName) throws SQLException {
        Object[] rowValues = (Object[]) current;
        ResultColumn col = (ResultColumn) ((WrappedColumn) tag).getWrapped();
        Object tmp = null;
        if (rowValues != null) {
            int idx = table.findIndex(col.hashCode(), col.getName());
            if (idx >= 0) {
                tmp = readColumnValue(rowValues, idx >= 0 ? table.steps[idx]
                        : null);
            } else if (rowValues[0] != null) {
                if (rowValues.length > col.getIndex()) {
                    tmp = rowValues[col.getIndex()];
                } else {
                    int kind = TableContext.specialNameCode(col.getName());
                    if (kind > 0) {
                        tmp = TableContext.resolveSpecial(rowValues[0], kind,
                                table.context.ignoreCase);
                    } else if (rowValues.length > col.getIndex()) {
                        tmp = rowValues[col.getIndex()];
                    }
                }
            }
        }
        // Date and time columns that still hold text are parsed with the column's own format when
        // the column is a FormattedValue; any other value is returned as found.
        switch (tag.getSqlType()) {
        case Types.DATE:
        case Types.TIME:
        case Types.TIMESTAMP:
            if (tmp instanceof String && col instanceof FormattedValue)
                return FormattedValue
                        .parseFormatted((String) tmp, col, parentTypeName);
            break;
        }
        return tmp;
    }        

    /**
     * True only when pos lies past both counts computeOffset returns, that is, beyond the last
     * readable record.
     */
    public boolean advanceTo(long pos, ConnectOptions opts) throws SQLException {
        return pos > computeOffset(false, opts.lockTimeout) && pos > computeOffset(true, opts.lockTimeout);
    }
    
    /**
     * Reads rows starting at the given record into the result store.
     * 
     * @param row
     *            record ID (starts with 1)
     * @param context
     *            the store receiving the rows
     * @param rowCount
     *            The number of rows to read
     * @throws SQLException
     *             if a record is locked by another process or can't be read
     */
    protected void fetchRows(TableStatementBase e, long row, ResultStore context, int rowCount,
            ConnectOptions opts) throws SQLException {
        ensureOpen();
        // e may be null, in which case no lock checks are made.
        TransactionManager trans = e == null ? null : e
                .getOwner();
        if (trans != null) {
            // For transaction modes 2, 4 and 8, every record of the requested range is checked
            // with waitForLock before anything is read, unless the store already has pending rows.
            // A single locked record fails the whole call with code 270338.
            switch (trans.mode) {
            case 2:
            case 4:
            case 8:
                if (!context.hasPending()){
	                for (int i=0;i<rowCount;i++){
	                	if (waitForLock(trans, row+i, opts.lockTimeout)){
		                    throw ExceptionFactory.create("Failed to read Record of " + (row + i) + " in " + getTableName() + " since it has been locked by another process", //    //$NON-NLS-1$ //$NON-NLS-2$
		                            270338);
	
	                	}
	                }
                }
                break;
            default:
                break;
            }
        }
    	// The store is put in mode 0 before reading, and the mode read back from it selects the
    	// slot each value and row id go to.
    	context.setMode(0);
        try {
            // Only records 1 to 2047 are readable
            if (row <= 0 || row > 2047L)
                    return;
            long rowPos = row;
			// computeOffset is evaluated again on each pass because readRow can grow
			// table.pending. With row 5, rowCount 3 and computeOffset giving 6, records 5 and 6
			// are stored and the loop stops. Each record stores its values, then its number, and
			// is then flushed.
			while (rowCount>0 && rowPos <= computeOffset(false, 0)) {
    			context.setValue(context.getMode(),readRow(rowPos));
    			context.setLong(context.getMode(),rowPos);
    			context.flush();
				rowCount--;
				rowPos++;
            }
        } catch (SQLException w) {
            throw ExceptionFactory.create("Failed to go Rowid " + row + " of table "  //$NON-NLS-2$ //$NON-NLS-3$
                    + getTableName() + ":" + w.getMessage(), //$NON-NLS-1$
                    w);
        }
    }
    protected boolean deleteRow(RowCacheTable parent, long target, boolean delete, ConnectOptions opts, String typeName)
            throws SQLException {
        // With delete false, nothing is read or locked and false is returned.
        if (!delete)
            return false;
        ensureOpen();
        TransactionManager trans = parent
                .getOwner();
        boolean persist = true;
        // Owners of type 2, 4 or 8 whose transaction state is 0 keep the change in their
        // CachedRowSet (persist false) and leave other cursors open. For those types in any other
        // state, the case falls through to default, which closes every cursor but the parent's.
        switch (parent.getType()) {
        case 2:
        case 4:
        case 8:
            if (trans.state == 0) {
                persist = false;
                break;
            }
        default:
            closeCursorsExcept(parent);
            break;
        }
        LockHandle lock = null;
        // A record number below 1 is an error only when writing to the document. For a buffered
        // change it is accepted without a lock and looked up in the CachedRowSet alone.
        if (target < 1) {
            if (persist)
                throw ExceptionFactory.create(
                        "Failed to delete because of an invalid record number: "
                                + target + "!", 393216); //$NON-NLS-1$ //$NON-NLS-2$

        } else
            lock = acquireLock(trans, target, false, opts.lockTimeout);
        try {
        Object[] oldFields = null;
    
            // null means no stored or buffered row exists, so nothing is deleted and false is
            // returned; the finally block still releases the lock.
            oldFields = readRowValues(parent, target, persist, typeName);
            if (oldFields == null) {
                return false;
            }
            if (table.selectedIndexes != null) {
            }
            // updateValues takes a 0 based index, hence target-1. The document is saved before
            // listeners see the old fields.
            if (persist) {
                table.updateValues(target-1, false);
                flushStorage();

                if (getCursor() != null)
                    getCursor().fireAfter(target, oldFields, typeName);
            }
            // Types 2, 4 and 8 fall through to case 1: they add a RowRef to their CachedRowSet and
            // also register an IndexChange, while type 1 only registers it. The IndexChange takes
            // over the lock, so the local is cleared and the finally block releases nothing.
            if (trans.state == 0) {
                switch (parent.getType()) {
                case 2:
                case 4:
                case 8:
                    ((CachedRowSet)parent).addRow(
                            72,
                            new RowRef(target, oldFields, null));
                case 1:
                    trans.addOperation(new IndexChange(parent, lock,
                            72, target, oldFields, null,
                            opts.lockTimeout, typeName));
                    // The lock is released by the transaction
                    lock = null;
                    break;
                default:
                    break;
                }

                // incrementOpenCount runs only for changes already written to the document.
                if (persist)
                    incrementOpenCount(parent);
            }
            return true;
        } catch (SQLException w) {
            throw ExceptionFactory.create("Failed to "  //$NON-NLS-2$
                    + (delete ? "delete" : "recall") + " Record " + target //$NON-NLS-1$ //$NON-NLS-2$
                    + " of table " + getTableName() + ":" + w.getMessage(), //$NON-NLS-1$
                    w);
        } finally {
            releaseLock(target, lock);
        }
    }

    protected long insertRow(RowCacheTable parent, long rowId, Column[] columns,
            Object[] row, ResultHolder context, ConnectOptions opts, String typeName) throws SQLException {
        ensureOpen();
        TransactionManager trans = parent
                .getOwner();
        boolean persist = true;
        long pos = 0;
        // Buffered owners get a temporary id from nextTempId in place of a record number. Other
        // owners close every cursor but the parent's, as in deleteRow.
        switch (parent.getType()) {
        case 2:
        case 4:
        case 8:
            if (trans.state == 0) {
                persist = false;
                pos = ((CachedRowSet)parent).nextTempId();
                break;
            }
        default:
            closeCursorsExcept(parent);
            break;
        }
        LockHandle lock = null;
        try {
           
                // The row is rebuilt in step order. Each value goes to the slot of its column's
                // index, wrapped columns being unwrapped first, and indexes past the last step are
                // dropped. Columns B (index 1) and A (index 0) with values "b" and "a" give ["a",
                // "b", null, ...].
                Object[] oldFields = new Object[table.steps.length];
                for (int i = 0; i < columns.length; i++) {
                    Column col = columns[i];
                    if (col instanceof WrappedColumn) {
                        col = ((WrappedColumn) col).getWrapped();
                    }
                    int colIndex = col.getIndex();
                    if (colIndex >= oldFields.length)
                        continue;
                    Object expr = row[i];
                    oldFields[colIndex] = expr;
                }
                // The lock can only be taken after the insert, since insertRowValues is what
                // returns the new record number.
                if (persist) {
                	pos =insertRowValues(oldFields, typeName);
                	flushStorage();
                    lock = acquireLock(trans, pos, false, opts.lockTimeout);
                    if (getCursor() != null)
                    	getCursor().fireBefore(pos, oldFields, typeName);
                }
                // Same transaction bookkeeping as in deleteRow, with code 68 and the new fields as
                // the after image.
                if (trans.state == 0) {
                    switch (parent.getType()) {
                    case 2:
                    case 4:
                    case 8:
                        ((CachedRowSet)parent).addRow(
                        		68, new RowRef(pos, null,
                                oldFields));
                    case 1:
                        trans.addOperation(new IndexChange(parent, lock,
                        		68, pos, null, oldFields, opts.lockTimeout, typeName));
                        lock = null;
                        break;
                    default:
                        break;
                    }
                    if (persist)
                        incrementOpenCount(parent);
                }
                // When the caller wants generated keys, each new record number is appended as a
                // one-element row. The first insert creates the __rowid__ BIGINT metadata column
                // and the row list.
                if (ResultHolder.hasData(context)) {
                    if (context.rowSource == null) {
                        context.metaTable = new Column(null, 0, "__rowid__",
                                Types.BIGINT, 0, 11, 0, 0, null);
                        context.rowSource = new ExprList(1);
                    }
                    context.rowSource.add(new Object[] { ValueUtil
                            .valueOf(pos) });
                }
            return pos;            
        } catch (SQLException w) {
            throw ExceptionFactory.create(
                    "Failed to insert a new record into table  " //$NON-NLS-1$
                            + getTableName() + ":" + w.getMessage(), w); //$NON-NLS-1$                            
        } finally {
            // The lock is released here unless an IndexChange took it. For a buffered insert no
            // lock was acquired, so null is passed with the temporary id.
            releaseLock(pos, lock);
        }
    }

    public void applyOption(IndexChange entry) throws SQLException {
        // Applies a buffered change to the document at commit time, only for owners of type 2, 4
        // or 8; other types leave at once.
        switch (entry.connection.getType()) {
        case 2:
        case 4:
        case 8: {
        	ensureOpen();
            closeCursorsExcept(entry.connection);
            // The temporary id is kept, since an insert replaces entry.keyValue with the real
            // record number.
            long oldRowId = entry.getKeyAsLong();
            try {
            long recno = 0;
                // Codes 68 and -72 insert the new row, save, and store the real record number and
                // its lock on the entry. Code 71 writes the new row over the record in keyValue,
                // and 72 removes that record using its 0 based index.
                switch (entry.operation) {
                case -72:
                case 68: {
                    recno = insertRowValues(entry.getNewRow(), entry.description);
                    flushStorage();
                    entry.keyValue = ValueUtil.valueOf(recno);
                    entry.lockHandle= acquireLock(entry.connection.getOwner(), entry.keyValue, false, entry.sequence);
                }
                    break;
                case 71: {
                    recno = entry.getKeyAsLong();
                    writeRowValues(recno, entry.getNewRow(), entry.description);
                    flushStorage();
                }
                    break;
                case 72: {
                    recno = entry.getKeyAsLong();
                    table.updateValues(recno-1, false);
                    flushStorage();
                }
                    break;
                default:
                    break;
            }
            // As in the immediate paths, the document is saved and incrementOpenCount runs before
            // listeners get the new row on insert, both rows on update, or the old row on delete.
            incrementOpenCount(entry.connection);
            if (getCursor() != null) {
                switch (entry.operation) {
                    case -72:
                    case 68:
                        getCursor().fireBefore(recno, entry.newRow, entry.description);
                        break;
                    case 71:
                        getCursor().fireAll(recno, entry.oldRow, entry.newRow, entry.description);
                        break;
                    case 72:
                    	getCursor().fireAfter(recno, entry.oldRow, entry.description);
                        break;
                    default:
                        break;
                }
            }
            } catch (SQLException w) {
                // A failed 68 entry gives back its lock and takes its temporary id again, so the
                // entry looks as it did before the attempt. The error carries code 262144 with the
                // cause chained.
                if (entry.operation == 68){
                    releaseLock(entry.keyValue, entry.lockHandle);
                    entry.lockHandle=null;
                    entry.keyValue=ValueUtil.valueOf(oldRowId);
                }
                SQLException w1 = ExceptionFactory.create(
                        "Failed to commit Record " + entry.keyValue + " of table " //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                                + getTableName() + ":" + w.getMessage(), //$NON-NLS-1$
                        262144);
                w1.setNextException(w);
                throw w1;
            }
        }
            break;
        default:
            break;
        }
    }

    /**
     * Undoes a change already written. Inserts are removed again, and updates and deletes are
     * restored by writing the old row back at the same record. The events mirror applyOption with
     * old and new rows swapped. The finally block always releases the entry's lock.
     */
    public void applyFlag(IndexChange entry, boolean comitted) throws SQLException {
        switch (entry.connection.getType()) {
        case 2:
        case 4:
        case 8:
            if (!comitted) {
                // Nothing was written yet: drop the entry from the buffer
                ((CachedRowSet)entry.connection).updateRow(entry);
                releaseLock(entry.keyValue, entry.lockHandle);
                entry.lockHandle = null;
                return;
            }
            break;
        default:
            break;
        }
        // Reached for committed buffered entries and for all other owner types; here the change is
        // reversed in the document.
        ensureOpen();
        closeCursorsExcept(entry.connection);        
        try {
        long recno1=entry.getKeyAsLong();
            switch (entry.operation) {
            case -72:
            case 68: {
                // An inserted record is removed again at its 0 based index.
                table.updateValues(recno1-1, false);
                flushStorage();
            }
                break;
            case 71:
            case 72:
                writeRowValues(recno1, entry.getOldRow(), entry.description);
                flushStorage();
                break;
            default:
                break;
            }
            incrementOpenCount(entry.connection);
            if (getCursor() != null) {
                switch (entry.operation) {
                    case -72:
                    case 68:
                    	getCursor().fireAfter(recno1, entry.newRow, entry.description);
                        break;
                    case 71:
                    	getCursor().fireAll(recno1, entry.newRow, entry.oldRow, entry.description);
                        break;
                    case 72:
                    	getCursor().fireBefore(recno1,entry.oldRow,entry.description);
                        break;
                    default:
                        break;
                }
            }
        } catch (SQLException w) {
            // Uses the same code as commit failures, but the message names a rollback, with the
            // cause chained.
            SQLException w1 = ExceptionFactory.create(
                    "Failed to rollback Record " + entry.keyValue //$NON-NLS-1$
                            + " of table " //$NON-NLS-1$
                            + getTableName() + ":" + w.getMessage(), //$NON-NLS-1$
                    262144);
            w1.setNextException(w);
            throw w1;
        } finally {
            releaseLock(entry.keyValue, entry.lockHandle);
            entry.lockHandle= null;
        }
    }
    
    protected long updateRow(RowCacheTable parent, long target, Object columns,
            Object[] row, Object[] old, int[] ordinals, boolean deleteOld,
            ConnectOptions opts, String typeName) throws SQLException {
        if (deleteOld) {
            if (!deleteRow(parent, target, false, opts, typeName) || row.length == 0)
            return 0;
        }
        ensureOpen();
        TransactionManager trans = parent
                .getOwner();
        boolean persist = true;
        // Same choice of persist and cursor closing as in deleteRow.
        switch (parent.getType()) {
        case 2:
        case 4:
        case 8:
            if (trans.state == 0) {
                persist = false;
                break;
            }
        default:
            closeCursorsExcept(parent);
            break;
        }

        LockHandle lock = null;
        if (target < 1) {
            if (persist) {
                throw ExceptionFactory.create(
                        "Failed to update data because of an invalid record number: "
                                + target + "!", 393216); //$NON-NLS-1$ //$NON-NLS-2$
            }
        } else
            lock = acquireLock(trans, target, false, opts.lockTimeout);
        try {
        // newFields receives the current stored or buffered values. Below, it serves as the before
        // image, and oldFields as the after image.
        Object[] newFields = readRowValues(parent, target, persist, typeName);
            Column[] cols;
            // columns is either a flat Column[] paired one to one with row, or a Column[][] in
            // which each entry is a column list set from one row value.
            if (columns instanceof Column[]) {
                cols = (Column[]) columns;
                // Entries listed in ordinals are taken from old and resolved with
                // Operators.resolve in opts.mode. In the list form, a SubqueryValue is instead
                // expanded into as many values as its column list has.
                if (ordinals != null) {
                    for (int i = 0; i < ordinals.length; i++) {
                        row[ordinals[i]] = Operators.resolve(old[ordinals[i]],
                                opts.mode, typeName);
                    }
                }
            } else {
                Column[][] colArray = (Column[][]) columns;
                if (ordinals != null) {
                    for (int i = 0; i < ordinals.length; i++) {
                        if (old[ordinals[i]] instanceof SubqueryValue){
                        	SubqueryValue sub=(SubqueryValue)old[ordinals[i]];
                            row[ordinals[i]] = sub.getRowValues(colArray[ordinals[i]].length, opts.mode, typeName);
                            
                        }else{
                            row[ordinals[i]] = Operators.resolve(old[ordinals[i]], opts.mode, typeName);                        	
                        }
                    }
                }
                // Flattens the column lists and their value arrays into parallel lists. Lists
                // [[a], [b, c]] with values [1, [2, 3]] become columns [a, b, c] and values [1, 2,
                // 3]. A multi-column list whose value is not an array, or is an array of another
                // length, fails with code 139299.
                ExprList colList = new ExprList(colArray.length
                        * colArray[0].length);
                ExprList colValues = new ExprList(colArray.length
                        * colArray[0].length);
                for (int i = 0; i < colArray.length; i++) {
                    if (colArray[i].length == 1) {
                        colList.add(colArray[i][0]);
                        colValues.add(row[i]);
                    } else {
                        if (!(row[i] instanceof Object[])) {
                            throw ExceptionFactory.create("Update batch column list need " //$NON-NLS-1$
                                    + colArray[i].length + " values", //$NON-NLS-1$
                                    139299);
                        }
                        Object[] array = (Object[]) row[i];
                        if (array.length != colArray[i].length) {
                            throw ExceptionFactory
                                    .create(
                                            "The value count of update batch column list should be " //$NON-NLS-1$
                                                    + colArray[i].length
                                                    + ", not " + array.length, //$NON-NLS-1$ 
                                            139299);

                        }
                        for (int j = 0; j < colArray[i].length; j++) {
                            colList.add(colArray[i][j]);
                            colValues.add(array[j]);
                        }
                    }
                }
                cols = new Column[colList.size()];
                colList.copyTo(cols);
                row = colValues.toArray();
            }
            // Columns whose value equals the stored one are removed, and j is stepped back so the
            // element shifted into slot j is checked too. When nothing is left, target is returned
            // with nothing written. Without a stored row, no column is skipped.
            if (newFields != null) {
                for (int j = 0; j < cols.length; j++) {
                    if (ValueUtil.valuesEqual(newFields[cols[j].getIndex()],
                            row[j], false, typeName)) {// Skip unchanged columns
                        cols = (Column[]) ArgumentUtil.removeAt(cols, j);
                        row = ArgumentUtil.removeAt(row, j);
                        j--;
                    }
                }
                if (cols.length == 0)
                    return target; // nothing changed
            }
            // The updated row is built over a copy of the stored row, truncated to
            // getFieldCount(parent) slots.
            Object[] oldFields = new Object[getFieldCount(parent)];
            if (newFields != null)
                System
                        .arraycopy(
                                newFields,
                                0,
                                oldFields,
                                0,
                                newFields.length > getFieldCount(parent) ? getFieldCount(parent)
                                        : newFields.length);
            for (int j = 0; j < cols.length; j++)
                oldFields[cols[j].getIndex()] = row[j];
            // If the full rows still compare equal, nothing is written and target is returned.
            if (ValueUtil.valuesEqual(newFields, oldFields, false)) {
                return target; // nothing changed
            }
            if (table.selectedIndexes != null) {
            }

            // Values are converted for typeName before the row node at 0 based index target-1 is
            // updated. The document is then saved, and listeners get the indexes collectIndexes
            // finds for the changed columns, along with both rows.
            if (persist) {
                for (int i = 0; i < cols.length; i++) {
                    row[i] = ValueUtil.convertValue(row[i], typeName);
                }
                updateDerivedRow(table.getRowsTable(), target-1, table, cols,
                        row);
                flushStorage();

                if (getCursor() != null)
                    getCursor().fireAllFor(
                            getCursor().collectIndexes(this, cols, false), target, newFields,
                            oldFields, typeName);
            }
            // Same bookkeeping as in deleteRow, with code 71, the stored row as the before image
            // and the merged row as the after image.
            if (trans.state == 0) {
                switch (parent.getType()) {
                case 2:
                case 4:
                case 8:
                    ((CachedRowSet)parent).addRow(
                            71, new RowRef(target, newFields,
                                    oldFields));
                case 1:
                    trans.addOperation(new IndexChange(parent, lock,
                            71, target, newFields,
                            oldFields, opts.lockTimeout, typeName));
                    lock = null;
                    break;
                default:
                    break;
                }
                if (persist)
                    incrementOpenCount(parent);
            }
            return target;
        } finally {
            releaseLock(target, lock);
        }
    
    }

    protected boolean isLocked(Object col) throws SQLException {
        // The table must be open before the superclass check runs.
        ensureOpen();
        return super.isLocked(col);
    }

    protected int executeUpdate(int accessMode, String col, Object[] buffer)
            throws SQLException {
        ensureOpen();
        // Returns 0 when prepareIndex never created the buffer. A found entry returns its flags.
        // An index of -2 or -1 (the values prepareIndex passes to putIndex for RECNO() and
        // __rowid__) returns 2. Any other miss runs the statement when buffer is not null, and
        // returns 0 otherwise.
        if (getBuffer()== null)
            return 0;
        int result = 0;
        int index = getBuffer().indexOf(col);
        if (index < 0) {
            switch (index) {
            case -2:
                result = 2;
                break;
            case -1:
                result = 2;
                break;
            default:
                if (buffer != null) {
                    result = runStatement(accessMode, col, buffer, 0);
                }
                break;
            }
        } else {
            CacheableEntry entry = (CacheableEntry) getBuffer().getAt(index);
            result = entry.getFlags();
        }
        return result;
    }

    public void setTimeout(int accessMode) throws SQLException {
        try {
            ensureOpen();
            // Raises the database to level 3 for write access modes; read modes change nothing.
            // Any SQL failure is reported as a failed upgrade from "r" to "rw".
            if (AccessModes.isWriteMode(accessMode)) {
                int level=3;
                if (database!=null)database.setLevel(level);
            }
        } catch (SQLException w) {
            throw ExceptionFactory.create(
                    "Failed to upgrade the access mode of " //$NON-NLS-1$
                            + getTableName() + " table from \"r\" to \"rw\"", w); //$NON-NLS-1$
        }
    }

    private Object[] readRowValues(RowCacheTable parent, long pos, boolean persist, String typeName)
            throws SQLException {
        Object[] oldFields = null;
        // Reads the stored row only when pos is positive. For buffered changes, the CachedRowSet
        // receives the stored row (null for pos below 1), and its result replaces it.
        if (pos > 0)
            oldFields = readRow(pos);
        if (!persist)
            oldFields = (Object[]) ((CachedRowSet)parent).getRowValue(pos, oldFields);
        return oldFields;
    }

    protected int alterTable(AlterSpec alter, BaseConnection connection) throws SQLException {
        ensureOpen();
        // The document is saved first. Renames (option 100) are applied as a group; then adds
        // (99), modifies (102) and drops (73) are merged into one new column list.
        flushStorage();
        try {
            // Each pair holds the old and the new name, and an unknown old name fails the call.
            // Names are changed in the cache first, then in the document, then in the steps and
            // columns, and the table index is rebuilt last.
            ExprList pair = (ExprList)alter.getOption(100);
            if (pair!=null){
	            int[] ords = new int[pair.size()];
	            String[] newNames = new String[ords.length];
	            for (int i = 0; i < pair.size(); i++) {
	                String[] names = (String[])pair.getAt(i);
	                Column cr = findColumnByName(names[0]);
	                if (cr == null) {
	                    throw ExceptionFactory.create(
	                            "Invalid column: " + names[0], //$NON-NLS-1$
	                            213249);
	                }
	                ords[i] = cr.getIndex();
	                newNames[i] = names[1];
	                cr.setName(names[1]);
	                getSqlCache().updateColumn(names[0], cr);
	            }
	            TableContext.renameColumns(table.getRowsTable(), table, ords,
	                    newNames);
	            for (int i = 0; i < ords.length; i++) {
	                int k = ords[i];
	                String name = table.steps[k].getName();
	                table.steps[k] = new LocationStep(newNames[i]);
	                ResultColumn col2 = columns[k];
	                col2.setName(newNames[i]);
	                getSqlCache().updateColumn(name, col2);
	            }
	            table.rebuildIndex();
            }
        } catch (SQLException w) {
            throw ExceptionFactory.create(
                    "Failed to alter table " + getTableName() + ":" //$NON-NLS-1$ //$NON-NLS-2$
                            + w.getMessage(), w);
        }

        ExprList addOps = (ExprList) alter
                .getOption(99);
        ExprList modOps = (ExprList) alter
                .getOption(102);
        ExprList rmOps = (ExprList) alter.getOption(73);

        if (modOps != null || rmOps != null || addOps != null) {
            // newColumns holds one [spec, existing column] pair per visible column, in column
            // order. ht maps the names of columns added by this call to their position in
            // newColumns.
            ExprList newColumns = new ExprList();

            NameIndex ht = new NameIndex(5, true);
            for (int i = 0; i < getColumnCount(); i++) {
                newColumns.add(new Object[] { null, columns[i] });
            }

            if (addOps != null) {
                for (int i = 0; i < addOps.size(); i++) {
                    ColumnSpec cs = (ColumnSpec) addOps.getAt(i);
                    // Adding a name that already exists fails. Adding the same new name twice
                    // keeps one entry and lets the later spec win.
                    if (findColumnByName(cs.getName()) != null) {
                        throw ExceptionFactory.create(
                                "Refuse to add an existed column " //$NON-NLS-1$
                                        + cs.getName(),
                                213249);
                    }
                    int k = ht.indexOf(cs.getName());
                    if (k < 0) {
                        ht.put(cs.getName(), newColumns.size());
                        newColumns.add(new Object[] { cs, null });
                    } else {
                        Object[] row = (Object[]) newColumns
                                .getAt(k);
                        row[0] = cs;
                    }
                }
            }

            // A modify sets the spec on an existing column's pair, found by its index, or on a
            // column added earlier in this call. Any other name fails with code 213249.
            if (modOps != null) {
                for (int i = 0; i < modOps.size(); i++) {
                    ColumnSpec cs = (ColumnSpec) modOps.getAt(i);
                    Column cr = findColumnByName(cs.getName());
                    Object[] row;
                    if (cr != null) {
                        row = (Object[]) newColumns.getAt(cr
                                .getIndex());
                    } else {
                        int k = ht.indexOf(cs.getName());
                        if (k < 0) {
                            throw ExceptionFactory.create(
                                    "Refuse to modify an inexistent column " //$NON-NLS-1$
                                            + cs.getName(),
                                    213249);
                        } else
                            row = (Object[]) newColumns
                                    .getAt(k);
                    }
                    row[0] = cs;
                }
            }
            // A drop marks the column's index in removed and clears both halves of its pair, so
            // the pruning loop below deletes it. A column added in this call can be dropped again
            // the same way through ht.
            boolean[] removed = new boolean[columns.length];
            if (rmOps != null) {
                for (int i = 0; i < rmOps.size(); i++) {
                    String colName = (String) rmOps.getAt(i);
                    Column cr = findColumnByName(colName);
                    Object[] row;
                    if (cr != null) {
                        row = (Object[]) newColumns.getAt(cr
                                .getIndex());
                        removed[cr.getIndex()] = true;
                    } else {
                        int k = ht.indexOf(colName);
                        if (k < 0) {
                            throw ExceptionFactory.create(
                                    "Refuse to drop an inexistent column " //$NON-NLS-1$
                                            + colName,
                                    213249);
                        } else
                            row = (Object[]) newColumns
                                    .getAt(k);
                    }
                    row[1] = row[0] = null;// Delete Field
                }
            }

            // Runs backwards so removeAt does not shift entries still to be visited.
            for (int i = newColumns.size() - 1; i >= 0; i--) {
                Object[] row = (Object[]) newColumns
                        .getAt(i);
                if (row[0] == null && row[1] == null) {// Delete Field
                    newColumns.removeAt(i);
                }
            }

            // The document is told about each removed column, from the highest index down.
            for (int i = removed.length - 1; i >= 0; i--) {
                if (removed[i]) {
                    TableContext
                            .renameColumn(table.getRowsTable(), table, i);
                }
            }
            ExprList newTables = new ExprList();
            ExprList newCrs = new ExprList();
            // Each kept step keeps its column at the same position, so the rebuilt steps and
            // columns arrays stay parallel.
            for (int i = 0; i < table.steps.length; i++) {
                boolean removeTarget = removed[i];
                if (!removeTarget) {
                    for (int j = 0; j < removed.length && !removeTarget; j++) {
                        if (removed[j]) {// Steps matching a removed column are removed too
                            removeTarget = TableContext.matchesPath(
                                    table.steps[j], table.steps[i],
                                    table.context.ignoreCase);
                        }
                    }
                    if (!removeTarget) {
                        newTables.add(table.steps[i]);
                        newCrs.add(columns[i]);
                    }
                }
            }
            // Steps, index, columns and cache are rebuilt together so that columns[i] still pairs
            // with table.steps[i].
            table.steps = new LocationStep[newTables.size()];
            newTables.copyTo(table.steps);
            table.rebuildIndex();

            columns = new ResultColumn[newCrs.size()];
            newCrs.copyTo(columns);
            getSqlCache().clearColumns();
            getSqlCache().setColumns(columns, encoding);
            // Returns -1 when the resulting list is empty. Otherwise, each pair without an
            // existing column gets a new step at the end and a ResultColumn with the spec's type,
            // its precision defaulting to 20 when the spec gives 0, and the method returns 1.
            if (newColumns.size() == 0)
                return -1;
            for (int j = 0; j < newColumns.size(); j++) {
                Object[] row = (Object[]) newColumns
                        .getAt(j);
                if (row[1] == null) {
                    // new table field
                    ColumnSpec cs = (ColumnSpec) row[0];
                    int index = table.steps.length;
                    LocationStep lastStep = table.addStep(index, cs.getName());
                    ResultColumn cr = new ResultColumn(lastStep, index, options);
                    cr.setSqlType(cs.getSqlType());
                    if (cs.getPrecision()==0)
                    	cr.setPrecision(20);
                    else
                    	cr.setPrecision(cs.getPrecision());
                    
                    columns = (ResultColumn[]) ArgumentUtil.appendElement(columns, cr);
                    getSqlCache().registerColumn(cr, encoding);
                }
            }

        }
        return 1;
    }

    private void writeRowValues(long recno, Object[] row, String name)
            throws SQLException {
        // Converts each value in place, so the caller's array is changed, then writes the row into
        // the record at 0 based index recno-1. A null row writes nothing.
        if (row != null) {
            for (int i = 0; i < row.length; i++) {
                row[i] = ValueUtil.convertValue(row[i], name);
            }
            XPathUtils.fillFromChild(table.getRowsTable(), recno-1, table, row);
        }
    }

    private long insertRowValues(Object[] row, String name)
            throws SQLException {
        // row[i] is set through table.steps[i], so row must not be longer than the steps array;
        // null values leave their step unset. The number table.insertRow returns is what callers
        // use as the new record number and lock key.
        XmlNode node = table.newRowBuffer();
        for (int i = 0; i < row.length; i++) {
            row[i] = ValueUtil.convertValue(row[i], name);
            if (row[i] != null)
                XPathUtils.setNodeValue(node, table.steps[i], row[i],
                        table.context, 0);
        }
        return table.insertRow(node);
    }

    protected int countRows() throws SQLException {
        // Appends a row with every step set to null and returns what table.insertRow returns.
        XmlNode node = table.newRowBuffer();
        for (int i = 0; i < table.steps.length; i++)
            XPathUtils.setNodeValue(node, table.steps[i], null, table.context,
                    0);
        return table.insertRow(node);
    }

    public synchronized int getColumnWidth(int idx) {
        // A negative display size means the column is not yet measured. In that case the longest
        // string among the readable rows is stored on the step and returned from then on; values
        // "ab" and "abcd" give 4. Non-string cells are ignored, a read failure ends the scan with
        // the size reached so far, and a column with no strings keeps its negative size.
        LocationStep step = table.steps[idx];
        if (step.getDisplaySize() < 0) {
            try {
                for (int i = 0; table.getRowsTable().getChild(i) != Sentinels.END
                        && i < computeOffset(false, 0); i++) {
                    Object value = readCell(step, i);
                    if (value instanceof String) {
                        int len = ((String) value).length();
                        if (len > step.getDisplaySize()) {
                            step.setDisplaySize(len);
                        }
                    }
                }
            } catch (SQLException w) {
            }
        }
        return table.steps[idx].getDisplaySize();
    }

    private Object readCell(LocationStep step, int rowIndex) throws SQLException {
        // Converts a 0 based row index to the 1 based record number readRow expects.
        return readColumnValue(readRow(rowIndex + 1), step);
    }

    private Object[] readRow(long pos) throws SQLException {
        // Without a selection, record pos is child pos-1, and END means there is no such record.
        if (table.selectedIndexes == null) {
            Object result = table.getRowsTable().getChild(pos-1);// 1 based row index
            if (result == Sentinels.END)
                return null;
            return XPathUtils.buildArgumentArray(result, table);
        }
        long i = pos;
        // Source rows are read in order, each adding its paths to table.pending through
        // fillNextRow, until pending covers pos or the rows run out.
        while (table.pending.size() < i) {
            table.rowPosition = i;
            Object row = table.getRowsTable().getChild(table.rowCount);
            if (row == Sentinels.END) {
                table.values = null;
                break;
            }
            table.values = XPathUtils.buildArgumentArray(row, table);
            fillNextRow(table.values);
            table.rowCount++;
        }
        if (pos > table.pending.size())
            return null;
        // The last element of a path is the 1 based source row. table.values is reloaded only when
        // it holds a different row from that one.
        int[] indices = table.pending.getPath((int) pos - 1);
        long actialRow = indices[indices.length - 1];
        if (table.rowPosition != actialRow) {
            table.rowPosition = actialRow;
            Object row = table.getRowsTable().getChild(actialRow-1);// 1 based row index
            if (row == Sentinels.END)
                table.values = null;
            else
                table.values = XPathUtils.buildArgumentArray(row, table);
        }
        // The row is copied so that fillDerivedValues can put path-specific items into it without
        // touching table.values.
        Object[] result = ArgumentUtil.copyRow(table.values);
        fillDerivedValues(result, indices, table.predicate);
        return result;
    }

    private void fillDerivedValues(Object[] result, int[] indices, StepTree predicate) {
        // Walks the predicate tree. At each node with a childIndex, the step's value is taken from
        // the row; when it is a TreeNode, it is replaced by its child at the position recorded in
        // indices, then stored at the node's stepIndex. For indices [1, 4] and childIndex 0, the
        // second child is used.
        if (predicate.childIndex >= 0) {
            Object val = extractColumnValue(result, predicate.step, table.context);
            if (val instanceof TreeNode) {
                val = ((TreeNode) val).getChild(indices[predicate.childIndex]);
            }
            result[predicate.stepIndex] = val;
        }
        if (predicate.children != null) {
            for (int i = 0; i < predicate.children.length; i++) {
                fillDerivedValues(result, indices, predicate.children[i]);
            }
        }
    }

    private Object readColumnValue(Object[] current, LocationStep step) {
        Object result = extractColumnValue(current, step, table.context);
        // When focusValue is set, a TreeNode result is unwrapped to its value for steps with a
        // kind below 100001, steps with a parent, or steps of kind 100001 that are not referenced.
        // Other results are returned as evaluated.
        if (table.context.focusValue && result instanceof TreeNode
                && (step.getKind() < 100001 || step.hasParent() || step
                        .getKind() == 100001
                        && !step.isReferenced())) {
            result = ((TreeNode) result).getValue();
        }
        return result;
    }
    private Object readValueFrom(Object value, LocationStep step) {
        Object result = XPathUtils.evaluateExpression(value, step, table.context);
        // Same unwrapping as readColumnValue, but the step is evaluated directly on value instead
        // of on a row array.
        if (table.context.focusValue && result instanceof TreeNode
                && (step.getKind() < 100001 || step.hasParent() || step
                        .getKind() == 100001
                        && !step.isReferenced())) {
            result = ((TreeNode) result).getValue();
        }
        return result;
    }
    private static Object extractColumnValue(Object[] row, LocationStep step,
            XPathOptions knowledge) {
        Object obj;
        // Picks the node the step is evaluated on. A null row gives nothing. A step with an
        // absolute parent uses the row slot at the parent's ordinal, and one with a relative
        // parent uses the parent evaluated the same way, recursively. A step with no parent uses
        // the row's first element.
        if (row == null) {
            obj = null; // No record found in the table
        } else {
            if (step.getParent() != null) {
                if (step.getParent().isAbsolute()) {
                    obj = row[step.getParent().getOrdinal()];
                } else {
                    obj = extractColumnValue(row, step.getParent(), knowledge);
                }
            } else {
                if (step.isAbsolute()) {
                    if (step.getParent() != null) {
                        return row[step.getOrdinal()];
                    } else {
                        obj = row[0];
                    }
                } else {
                    obj = row[0]; // Try using row value
                }
            }
        }
        return XPathUtils.evaluateExpression(obj, step, knowledge);
    }
     
    /**
     * Creates the description of a column for Resultset metadata. The type is
     * determined by scanning the values of the column.
     * 
     * @param pos
     *            The column position index (0 based)
     * @param rowCount
     *            The maximum number of rows to scan, 0 for all
     * @throws SQLException
     */
    private ResultColumn createColumn(int pos, int rowCount)
            throws SQLException {        
        LocationStep step = table.steps[pos];
        FlagHolder singleType = new FlagHolder();
        // Scans only steps that are not referenced and whose columnType still holds -80298029, and
        // only with a non-negative rowLimit. A rowCount of 0 becomes Integer.MAX_VALUE - 1, which
        // covers every row.
        if (!step.isReferenced() && step.columnType == -80298029 && rowCount >= 0) {
            if (rowCount == 0) {
                rowCount = Integer.MAX_VALUE - 1;
            }
            int[] space = new int[2];
            IntList typeCodes = new IntList(6);
            // String cells are parsed for a type only when typeCodeOf the row node's type is 2009.
            // Otherwise they count as VARCHAR, and their length is tracked.
            boolean decimalURI = TypeUtil.typeCodeOf(table.getRow().getNodeType()) == 2009;
            FlagHolder singleTypeType = new FlagHolder();
            IntHolder singleBasicType = new IntHolder();
            singleBasicType.setValue(-1);
            LocationStep uriStep = step.getParent();
            // Scanning stops at rowCount rows, at END, or at computeOffset (the row count). A step with a parent
            // scans each item of the parent's Value list for the row, up to rowCount items.
            for (int i = 0; i < rowCount
                    && table.getRowsTable().getChild(i) != Sentinels.END
                    && i < computeOffset(false, 0); i++) {
                if (uriStep == null) {
                    accumulateType(singleTypeType, singleBasicType, singleType,
                            readCell(step, i), typeCodes, space, decimalURI);
                } else {
                    Object container = readCell(uriStep, i);
                    if (container instanceof TreeNode) {
                        int offset = 0;
                        Object realContainer;
                        TreeNode list = (TreeNode) container;
                        while (offset < rowCount
                                && (realContainer = list.getChild(offset)) != Sentinels.END) {
                            accumulateType(singleTypeType, singleBasicType,
                                    singleType, readValueFrom(realContainer,
                                            step), typeCodes, space, decimalURI);
                            // Inside a list, scanning stops after a typed Value or once every
                            // candidate is ruled out.
                            if (singleTypeType.isSet() || typeCodes.size() == 0)
                                break;
                            offset++;

                        }
                    } else {
                        accumulateType(singleTypeType, singleBasicType,
                                singleType, readCell(step, i),
                                typeCodes, space, decimalURI);
                    }
                }
                if (singleTypeType.isSet())
                    break;// One typed value is enough
                else if (typeCodes.size() == 0) {
                    // With all candidates ruled out, the recorded length is dropped, so the column
                    // falls to the last branch below.
                    space[0] = 0;
                    break;
                }
            }
            // With 1 to 6 candidates, chooseType picks one, preferring VARCHAR. Otherwise, a
            // recorded length keeps the basic type with that size, and failing that the basic type
            // alone is set, which stays -1 unless a Value was seen.
            if (typeCodes.size() > 0 && typeCodes.size() < sqlTypeCodes.length)
                applyColumnType(step, chooseType(typeCodes, true), space == null ? null
                        : space);
            else if (space[0] > 0)
                applyColumnType(step,singleBasicType.getValue(),space);
            else
                step.columnType = singleBasicType.getValue();
        }
        ResultColumn col = new ResultColumn(step, pos, options);
        // A column that ends unresolved and never saw a plain cell becomes VARCHAR with precision
        // 20.
        if (step.columnType == -80298029 && !singleType.isSet()) {
            col.setSqlType(Types.VARCHAR);
            col.setPrecision(20);
        }
        return col;
    }

    private void accumulateType(FlagHolder theOne, IntHolder oneType,
    		FlagHolder singleType, Object theCell, IntList typeCodes, int[] space, boolean decimalURI) {
        // null cells are skipped. A Value settles the column: the candidates are cleared, its
        // mapped type is kept, and theOne is set, which stops the scan. Any other cell sets
        // singleType and is scanned with the table encoding as the type name.
        if (theCell != null) {
            if (theCell instanceof Value) { // Single useful value for the
                // column
                typeCodes.clear();
                oneType.setValue(TypeUtil.typeCodeOf(((Value) theCell)
                        .getTypeCode()));
                theOne.set(true);
            } else {
                singleType.set(true);
                scanValueType(typeCodes, space, theCell, decimalURI,encoding, options);
            }
        }
    }

    protected static void inferColumnType(Column parameter, ExprList rows, String docTypeName, FormatSettings options)
            throws SQLException {
        // Infers the type of a parameter column from a list of values, using the same rules as
        // createColumn, then copies the type, precision, scale and flags of a temporary
        // ResultColumn into the parameter. The first Value ends the scan and decides the type, and
        // an emptied candidate list also ends it.
        LocationStep step = new LocationStep(parameter.getName());
        int[] space = new int[2];
        IntList typeCodes = new IntList(6);
        boolean argMode = false;
        int lastType=Types.VARCHAR;
        for (int i = 0; i < rows.size(); i++) {            
            Object theCell = rows.getAt(i);
            if (theCell != null) {
                if (theCell instanceof Value) { // Single useful value for the
                    // column
                    typeCodes.clear();
                    lastType=TypeUtil.typeCodeOf(((Value) theCell)
                            .getTypeCode());
                    break;
                } else {
                    argMode=true;
                    scanValueType(typeCodes, space, theCell, false, docTypeName, options);
                }
            }
            if (typeCodes.size() == 0)
                break;
        }
        if (typeCodes.size() > 0 && typeCodes.size() < sqlTypeCodes.length)
            applyColumnType(step, chooseType(typeCodes, true),
                    space == null ? null : space);
        else if (space[0] > 0)
            applyColumnType(step,lastType,space);
        else
            step.columnType = lastType;
        ResultColumn col = new ResultColumn(step, parameter.getIndex(), options);
        if (step.columnType == -80298029 && !argMode) {//All values in the list are empty
            col.setSqlType(Types.VARCHAR);
            col.setPrecision(20);
        }
        parameter.setSqlType(col.getSqlType());
        parameter.setPrecision(col.getPrecision());
        parameter.setScale(col.getScale());
        parameter.setFlags(col.getFlags());
    }
    protected static void mergeColumnType(Column parameter, ExprList rows, boolean singleTypeType) throws SQLException {
        // Widens parameter, column by column, so it can hold each column in rows. A LOB, or a
        // variable-sized type different from the parameter's, replaces its type, precision, scale
        // and flags wholesale. With the same variable-sized type, the larger precision wins. A
        // fixed-size cell against a variable-sized parameter only raises the precision to the
        // cell's length.
        boolean wideType=singleTypeType;
        for (int i = 0; i < rows.size(); i++) {
            Column theCell = (Column)rows.getAt(i);
            if (!wideType && theCell.isLob()) {
                wideType = true;
            }
            if (!wideType) {
                if (Operators.isVariableSized(parameter.getSqlType())
                        || Operators.isVariableSized(theCell.getSqlType())) {
                	if (parameter.getSqlType() != theCell.getSqlType()) {
	                    if (Operators.isVariableSized(theCell.getSqlType())) {
	                    	wideType = true;
	                    } else if (theCell.getLength() > parameter.getPrecision()) {
	                        parameter.setPrecision(theCell.getLength());
	                    }
                	} else wideType=theCell.getPrecision() > parameter.getPrecision();
                } else  {
                    // When neither type is variable-sized, a type mismatch turns the parameter
                    // into VARCHAR of the cell's length. Equal NUMERIC or DECIMAL types are
                    // replaced only when the cell's precision is larger.
                    switch (theCell.getSqlType()) {
                    case Types.NUMERIC:
                    case Types.DECIMAL:
                    	if (parameter.getSqlType() == theCell.getSqlType()) {
                    		wideType = parameter.getPrecision() < theCell.getPrecision();
                    		break;
                    	}
                    	parameter.setSqlType(Types.VARCHAR);
                    	parameter.setPrecision(theCell.getLength());
                        break;
                    default:
                    	if (parameter.getSqlType()!=theCell.getSqlType()){
                            parameter.setSqlType(Types.VARCHAR);// Dominant
                            parameter.setPrecision(theCell.getLength());
                    	}
                	break;
                    }
                }
            }
            // wideType is cleared after each replacement, so a starting true from singleTypeType
            // forces only the first column to replace the parameter. The loop stops once the
            // parameter is a LOB.
            if (wideType) {
                parameter.setSqlType(theCell.getSqlType());
                parameter.setPrecision(theCell.getPrecision());
                parameter.setScale(theCell.getScale());
                parameter.setFlags(theCell.getFlags());
                
                wideType = false;
            }
            if (parameter.isLob())
                break;
        }
    }
    /**
     * Determines the most suitable type for the column fresh created according
     * to the result of scanning the first values of it.
     * 
     * @param singleTypeType
     *            If true, VARCHAR is preferred when it is among the candidates
     */
    public static int chooseType(IntList list, boolean singleTypeType) {
        // A single candidate is returned as it is. Otherwise VARCHAR wins when singleTypeType is
        // set, and after it the order is BIGINT, INTEGER, DOUBLE, NUMERIC, TIMESTAMP, DATE, TIME,
        // BIT; a list with none of these gives -1. [INTEGER, BIGINT] gives BIGINT, and [DATE,
        // TIMESTAMP] gives TIMESTAMP.
        if (list.size() == 1)
            return list.get(0);
        if (singleTypeType && list.contains(Types.VARCHAR))
            return Types.VARCHAR;
        else if (list.contains(Types.BIGINT))
            return Types.BIGINT;
        else if (list.contains(Types.INTEGER))
            return Types.INTEGER;
        else if (list.contains(Types.DOUBLE))
            return Types.DOUBLE;
        else if (list.contains(Types.NUMERIC))
            return Types.NUMERIC;
        else if (list.contains(Types.TIMESTAMP)) {
            return Types.TIMESTAMP;
        } else if (list.contains(Types.DATE)) {
            return Types.DATE;
        } else if (list.contains(Types.TIME)) {
            return Types.TIME;
        } else if (list.contains(Types.BIT)) {
            return Types.BIT;
        } else
            return -1;
    }    
    /**
     * Scans the type of a table cell value and adds it to the candidate types.
     * 
     * @param typeCodes
     *            The candidate types
     * @param sizeList3
     *            The size info: [0]length,[1]digits after '.'
     * @param theCell
     *            Cell value
     * @param decimalURI
     *            true if string values are parsed to detect their type
     */
    public static void scanValueType(IntList typeCodes, int[] sizeList3,
            Object theCell, boolean decimalURI, String docTypeName, FormatSettings options) {
        // Each recognized Java type adds its SQL type once, so repeated cells do not grow the
        // list. Strings either narrow the candidates through scanDecimalType or add VARCHAR and
        // raise sizeList3[0] to the longest length. A Value replaces every candidate with its own
        // type, and other objects leave the list unchanged.
        if (theCell instanceof Integer) {
            if (typeCodes.indexOf(Types.INTEGER) < 0)
                typeCodes.add(Types.INTEGER);
        } else if (theCell instanceof Long) {
            if (typeCodes.indexOf(Types.BIGINT) < 0)
                typeCodes.add(Types.BIGINT);
        } else if (theCell instanceof Boolean) {
            if (typeCodes.indexOf(Types.BIT) < 0)
                typeCodes.add(Types.BIT);
        } else if (theCell instanceof Double) {
            if (typeCodes.indexOf(Types.DOUBLE) < 0)
                typeCodes.add(Types.DOUBLE);
        } else if (theCell instanceof java.sql.Date) {
            if (typeCodes.indexOf(Types.DATE) < 0)
                typeCodes.add(Types.DATE);
        } else if (theCell instanceof java.sql.Time) {
            if (typeCodes.indexOf(Types.TIME) < 0)
                typeCodes.add(Types.TIME);
        } else if (theCell instanceof java.sql.Timestamp) {
            if (typeCodes.indexOf(Types.TIMESTAMP) < 0)
                typeCodes.add(Types.TIMESTAMP);
        } else if (theCell instanceof java.lang.String) {
            if (decimalURI) {
                scanDecimalType(typeCodes, sizeList3, ((String) theCell)
                        .length(), (String) theCell,
                        docTypeName, options);
            } else {
                if (typeCodes.indexOf(Types.VARCHAR) < 0) {
                    typeCodes.add(Types.VARCHAR);
                }
                if (sizeList3[0] < ((String) theCell).length())
                    sizeList3[0] = ((String) theCell).length();
            }
        } else if (theCell instanceof Value) {
            typeCodes.clear();
            typeCodes.add(TypeUtil.typeCodeOf(((Value) theCell)
                    .getTypeCode()));
        }
    }
    /**
     * Removes the candidate types that the text doesn't match and updates the
     * length and the digits after '.'.
     * 
     * @param list
     *            Candidate types
     * @param sizeList
     *            Length and digits after '.' of the values
     * @param length
     *            The length of the string itself
     * @param text
     *            string regarded to determine the type of column
     */
    public static void scanDecimalType(IntList list, int[] sizeList,
            int length, String text, String docTypeName, FormatSettings options) {
        // The length only ever grows. After pruning, digits after the dot are tracked only while
        // DOUBLE or NUMERIC remains and the text is longer than the digit count already seen,
        // which also keeps charAt in range.
        if (sizeList[0] < length)
            sizeList[0] = length;
        validateTypeCandidates(list, text, docTypeName, options);// Remove
        // non-matched
        // type
        int dotOffset;
        if (text != null
                && (list.indexOf(Types.DOUBLE) >= 0 || list
                        .indexOf(Types.NUMERIC) >= 0) && sizeList[1] < text.length()) {
            // The dot is looked for at the offset equal to the current digit count, and otherwise
            // at its last place. For "12.345" with no digits yet, charAt(0) is '1', lastIndexOf
            // gives 2, and 6-2-1 = 3 digits are recorded. A text with no dot widens the length to
            // digits plus text length: "1234" after 2 digits gives 6.
            if (text.charAt(sizeList[1]) == '.')
                dotOffset = sizeList[1];
            else
                dotOffset = text.lastIndexOf('.');
            if (dotOffset > 0) {
                if (text.length() - dotOffset - 1 > sizeList[1])
                    sizeList[1] = text.length() - dotOffset - 1;
            } else if (sizeList[1] > 0 && sizeList[1] + text.length() > sizeList[0])
                sizeList[0] = sizeList[1] + text.length();
        }
    }
    public static void validateTypeCandidates(IntList candidates, String value, String docTypeName, FormatSettings options){
        // Walks the candidates from the end so removeAt never skips one, and null or blank text
        // removes nothing. Each candidate is tested by parsing, and any SQLException removes it.
        // Candidates with no case here, such as DOUBLE and VARCHAR, are kept.
        if (value == null)
            return;
        value = value.trim();
        if (value.length() == 0)
            return;
        for (int i = candidates.size() - 1; i >= 0; i--) {
            try {
                switch (candidates.get(i)) {
                case Types.BIT:
                    ValueUtil.toBoolean(value, docTypeName);
                    break;
                case Types.BIGINT:
                    // Integer candidates need text with no '.', 'e' or 'E' that passes the integer
                    // text check and can be stored as a long or an int; "4.2" drops both.
                    if (value.indexOf(".") < 0 && value.indexOf("e") < 0
                            && value.indexOf("E") < 0) {
                        if (ValueUtil.isIntegerText(value, options.decimalFormatSymbols)) {
                            ValueUtil.storeLong(value, docTypeName);
                            break;
                        }
                    }
                    candidates.removeAt(i);
                    break;
                case Types.INTEGER:
                    if (value.indexOf(".") < 0 && value.indexOf("e") < 0
                            && value.indexOf("E") < 0) {
                        if (ValueUtil.isIntegerText(value, options.decimalFormatSymbols)) {
                            ValueUtil.storeInt(value, docTypeName);
                            break;
                        }
                    }
                    candidates.removeAt(i);
                    break;
                case Types.NUMERIC:
                    if (!ValueUtil.isDecimalText(value, options.decimalFormatSymbols))
                        candidates.removeAt(i);
                    else
                        ValueUtil.storeDecimal(value, docTypeName, options.decimalFormatSymbols);
                    break;
                case Types.TIMESTAMP:
                    // DateParser.parse is tried first. A result that is not a Timestamp drops the
                    // candidate, a Timestamp keeps it, and a parse error falls through to the
                    // formatters. When the first timestamp formatter is null, the text must
                    // contain both ':' and a space before the formatters are tried.
                    try {
                        java.util.Date date = DateParser.parse(value);
                        if (date != null){
                            if (!(date instanceof java.sql.Timestamp))
                                candidates.removeAt(i);
                            break;
                        }
                    } catch (SQLException e) {
                    }
                    DateFormatter[] formatters = options.getTimestampFormatters();
                    if (formatters[0]==null)
                        if ((value.indexOf(":")<0 || value.indexOf(" ")<0)){
                            candidates.removeAt(i);
                            break;
                        }
                    if (DateParser.parseDate(Types.TIMESTAMP, value, formatters)==null)
                        candidates.removeAt(i);
                        break;
                case Types.DATE:
                    // Same order for DATE, except that when the first date formatter is null, any
                    // ':' or space rules the text out.
                    try {
                        java.util.Date date = DateParser.parse(value);
                        if (date != null){
                            if (!(date instanceof java.sql.Date))
                                candidates.removeAt(i);
                            break;
                        }
                    } catch (SQLException e) {
                    }
                    formatters = options.getDateFormatters();
                    if (formatters[0]==null)
                        if ((value.indexOf(":")>=0 || value.indexOf(" ")>=0)){
                            candidates.removeAt(i);
                            break;
                        }
                    if (DateParser.parseDate(Types.DATE, value, formatters)==null)
                        candidates.removeAt(i);
                    break;
                    
                case Types.TIME:
                	// For TIME, when the first time formatter is null, a '-', '/' or space rules
                	// the text out.
                	try {
                		java.util.Date date=DateParser.parse(value);
                		if (date!=null){
                			if (!(date instanceof java.sql.Time))
                				candidates.removeAt(i);
                			break;
                		}
                	} catch (SQLException e) {                		
                	}
                    formatters = options.getTimeFormatters();
                    if (formatters[0]==null)
                        if ((value.indexOf("-")>=0 || value.indexOf("/")>=0 || value.indexOf(" ")>=0)){
                            candidates.removeAt(i);
                            break;
                        }
                    if (DateParser.parseDate(Types.TIME, value, formatters)==null)
                        candidates.removeAt(i);
                        break;
                    
                }
            } catch (SQLException w) {
                candidates.removeAt(i);// Failed to parse
            }            
        }
        return;
    }

    protected final static void applyColumnType(LocationStep step, int columnType, int[] size) {
        // NUMERIC takes a scale only when digits after the dot were seen and the length exceeds
        // them by more than one: size [6, 3] gives scale 3, while [3, 3] gives none. Every type
        // sets columnType, and the display size is set when size is given.
        switch (columnType) {
            case Types.NUMERIC:
                if (size != null && size[1] > 0 && size[0] > size[1] + 1)
                    step.scale = size[1];
                break;
        }
        step.columnType = columnType;
        if (size != null)
            step.setDisplaySize(size[0]);
    }

    public static void updateDerivedRow(TreeNode source, long index, TableContext target,Column cols[], Object[] row) throws SQLException{
    	// Writes the given cells into the row node at index. Nothing happens when source has no
    	// value or when the child there is not an XmlNode.
    	if (source.getValue()!=null){
	    	Object oldRow =source.getChild((int) index);
	    	if (oldRow instanceof XmlNode)
	    		updateRowFields((XmlNode)oldRow,target,cols,row);
    	}
    }
    private static void updateRowFields(XmlNode node, TableContext target,Column cols[], Object[] row) throws SQLException{
        // Only a node whose name matches the table name under the context's rules is changed. Each
        // value goes to the step at its unwrapped column's index.
        if (node.matchesName(target.tableName, target.context)){
        	for (int i=0;i<cols.length;i++){
        		Column cr=cols[i];
        		if (cr instanceof WrappedColumn)
        			cr=((WrappedColumn)cr).getWrapped();
        		Object value=row[i];
	            XPathUtils.setNodeValue(node, target.steps[cr.getIndex()],value,
	                    target.context, 0);
        	}
        }
    }
    /**
     * Implemented by subclasses to build a table over another TableContext with the given options.
     */
    protected abstract DbfTable createSubTable(final TableContext subTableContext, final ConnectOptions options) throws SQLException;

    /**
     * Fills the pending list of valid index paths for the given row values.
     * 
     * @param result
     *            the values of the row read last
     */
    private void fillNextRow(Object[] result) {
        // The new paths end with the 1 based number of the row being read, rowCount + 1. When the
        // predicate has no childIndex, its children are combined; otherwise the predicate itself
        // is the only level.
        int row = table.rowCount + 1;
        StepTree predicate = table.predicate;
        if (predicate.childIndex < 0) {
            fillCombinations(table.rowCount + 1, result, predicate.childIndexes,
                table.pending, predicate.children, table, 0);
        } else {
            fillCombinations(table.rowCount + 1, result, predicate.childIndexes,
            	table.pending, new StepTree[] { predicate }, table, 0);
        }
    }
    
    private static void fillCombinations(int row, Object[] result,
            IntList index, PathList pending, StepTree[] children,
            TableContext mainTable, int level) {
        // Enumerates every combination of item positions like an odometer. values[i] is the digit
        // for child i and sizeArray[i] is its list size, at least 1, so a scalar or missing value
        // still yields one position. Each time all digits are set, appendLinkPath adds one path
        // built from them. When a digit reaches its size it resets and the previous digit
        // advances, and the call ends when the first digit wraps. Two leaf children with null
        // childLabels and 2 and 3 items give six paths, from [0, 0, row] to [1, 2, row].
        int[] values = new int[children.length];
        int[] sizeArray = new int[children.length];
        for (int i = 0; i < children.length; i++) {
            values[i] = -1;
            // Each child's value is evaluated on the row and stored at its stepIndex before
            // counting, so the list sizes can be read from it.
            result[children[i].stepIndex] = extractColumnValue(result,
                    children[i].step, mainTable.context);
            if (result[children[i].stepIndex] instanceof Value) {
                sizeArray[i] = ((Value) result[children[i].stepIndex]).size();
            }
            if (sizeArray[i] == 0)
                sizeArray[i] = 1;
        }
        Object[] subResult = null;
        int i = 0;
        int startPos = 0;
        for (;;) {
            if (i >= sizeArray.length) {
                int oldSize = pending.size();
                for (int v = 0; v < values.length; v++) {
                    appendLinkPath(oldSize, pending, values[v],
                            children[v].childLabels,
                            level == 0 && v == values.length - 1 ? row : -1);
                }
                i--;
            }
            values[i]++;
            if (values[i] == sizeArray[i]) {
                if (i == 0)
                    return;
                if (children[i].children!=null)
                	children[i].childLabels.removeLast();
                values[i] = -1;
                i--;
            } else {
                // A child with its own children is expanded for the chosen item. The item is
                // evaluated and put into subResult, and a recursive call at level + 1 fills the
                // child's childLabels with the sub-paths that appendLinkPath then joins on.
                if (children[i].children!=null) {
                    if (subResult == null) {
                        subResult = new Object[result.length];
                    }
                    Object nodeValue = extractColumnValue(result, children[i].step, mainTable.context);
                    if (nodeValue instanceof Value)
                        nodeValue = ((Value) nodeValue).getItem(values[i]);
                    subResult[children[i].stepIndex] = nodeValue;
                    children[i].childLabels.removeLast();
                    fillCombinations(row, subResult, children[i].childIndexes,
                            children[i].childLabels, children[i].children,
                            mainTable, level + 1);
                }
                i++;
            }
            startPos++;
        }
    }

    private static void appendLinkPath(int oldSize, PathList table, int rowIndex, PathList linkPath, int row) {
        // Adds one digit to the paths of the current combination. If nothing has been added since
        // oldSize, it starts new paths with rowIndex, one for each link path when there are any.
        // Otherwise it extends every path added since oldSize. A positive row is appended as the
        // last element, which fillCombinations passes only for the last child at level 0.
        if (table.size() == oldSize) {
            if (linkPath == null) {
            	int[] newRow =new int[row>0?2:1];
            	newRow[0]=rowIndex;
            	if (row>0)
            		newRow[newRow.length-1]=row;
                table.addPath(newRow);
            } else {
                for (int p = 0; p < linkPath.size(); p++) {
                    int[] path = linkPath.getPath(p);
                    int[] newRow =new int[(row>0?2:1)+path.length];
                    newRow[0] = rowIndex;
                    System.arraycopy(path, 0, newRow, 1, path.length);
                    if (row>0)
                    	newRow[newRow.length-1]=row;
                    table.addPath(newRow);
                }
            }
        } else {
            // Extend every path added since oldSize, then drop the originals
            int size = table.size();
            // For an added [1], rowIndex 2 and row 7 without link paths, the result is [1, 2, 7],
            // and truncate then drops [1].
            for (int j = oldSize; j < size; j++) {
                int[] orig = table.getPath(j);
                if (linkPath == null) {
                	int[] newRow =new int[orig.length+(row>0?2:1)];
                	System.arraycopy(orig, 0, newRow, 0, orig.length);                	
                	newRow[orig.length] = rowIndex;
                    if (row>0)
                    	newRow[newRow.length-1]=row;
                    table.addPath(newRow);
                } else {
                    for (int p = 0; p < linkPath.size(); p++) {
                        int[] newRow = linkPath.getPath(p);
                        int[] combined =new int[orig.length+(row>0?2:1)+newRow.length];
                        System.arraycopy(orig, 0, combined, 0, orig.length);                        
                        combined[orig.length]=rowIndex;
                        System.arraycopy(newRow, 0, combined, orig.length+1, newRow.length);
                        if (row>0)
                        	combined[combined.length-1]=row;
                        table.addPath(combined);
                    }
                }
            }
            table.truncate(oldSize, size);
        }
    }
}
