/*
 * Serves one workbook file as a database: connections come from a static cache keyed by file and
 * mode, each loads an XlsFile engine while being constructed, and table operations act on that
 * engine's BiffWorkbook sheets. Changes made by createTable, dropTable and alterTable only mark
 * the engine dirty through commit; the file is written by save or by close, which also closes and
 * drops the engine. initState makes a caller that finds a load under way wait rather than load
 * again. release, commit, save, initialize and setAccessMode are synchronized on the connection,
 * while the table methods are not.
 */
package com.valsalia.sql.excel;

import com.valsalia.data.AbstractDatabase;
import com.valsalia.data.ConnectionUrl;
import com.valsalia.data.InstanceCache;
import com.valsalia.global.Condition;
import com.valsalia.global.ObjectList;
import com.valsalia.global.SQLState;
import com.valsalia.io.FileFactory;
import com.valsalia.io.FileOptions;
import com.valsalia.io.RandomFile;
import com.valsalia.io.VirtualFile;
import com.valsalia.sql.common.TableName;

import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Map;

class ExcelConnection extends AbstractDatabase {

    /**
     * Passed to FileOptions when the file is opened and to ExcelTable.openTable when a table is
     * renamed.
     */
    private int flags;
    /**
     * Static, so one cache serves every instance and builds entries through ExcelTableFactory;
     * clearCache empties it.
     */
    private static transient InstanceCache sharedCache = new InstanceCache(new ExcelTableFactory());
    protected VirtualFile source = null;
    /**
     * Null until loadEngine runs and again after close; the table methods dereference it without a
     * check, so they need a loaded connection.
     */
    protected XlsFile engine;
    // 1 = not loaded, 2 = loading, 3 = loaded, 4 = closing
    private int initState = 1;

    protected String getTypeName() {
        return "database";
    }

    /**
     * The engine is loaded before the constructor returns, and modified is cleared afterwards, so
     * a freshly loaded workbook starts unmodified.
     */
    protected ExcelConnection(String url, VirtualFile source, int accessMode, int flags, ConnectionUrl option) throws SQLException {
        super(url, source.getPath(), accessMode, option.timeout, option.properties);
        this.flags = flags;
        this.source = source;
        this.initialize(option);
        this.modified = false;
    }

    protected InstanceCache getCache() {
        return sharedCache;
    }


    protected static final void clearCache(){
        sharedCache.clear();
    }

    /**
     * The key appends the mode as a char to the source key, so the same file opened with modes 1
     * and 4 gets two entries. A null from the cache is reported as a timeout with vendor code
     * 721152, the same code that initialize uses.
     */
    protected static final ExcelConnection open(int mode, VirtualFile source, int access, ConnectionUrl option) throws SQLException {
        String key = source.getKey() + (char) mode;
        Object cached = sharedCache.get(key, mode, source, access, option);
        if (cached == null) {
            throw SQLState.SQLException("Timeout Interrupted Exception: beyond " + option.timeout + " msecs to open a database of " + source.getPath() + ".", 721152);
        } else {
            return (ExcelConnection) cached;
        }
    }

    public void close() throws SQLException {
        this.release();
    }

    /**
     * Save runs before close, and close runs even if save throws; an SQLException from either is
     * only printed to the DriverManager log, not rethrown. Nulling source and engine makes a
     * second close do nothing, and initState ends at 1 whatever happened.
     */
    private synchronized void release() throws SQLException {
        try {
            this.initState = 4;
            if (this.engine != null) {
                try {
                    try {
                        this.engine.save(this.source);
                    } finally {
                        this.engine.close();
                    }
                } catch (SQLException e) {
                    DriverManager.println(e.getMessage());
                } finally {
                    this.source = null;
                    this.engine = null;
                }
            }
        } finally {
            this.initState = 1;
        }
    }

    /**
     * Marks the engine dirty without writing; the bytes reach the file only through save or close.
     */
    protected synchronized void commit() throws SQLException {
        if (this.engine != null) {
            this.engine.markDirty();
        }
    }

    protected synchronized void save() throws SQLException {
        if (this.engine != null) {
            this.engine.save(this.source);
        }
    }

    /**
     * In state 1 this caller does the load itself; in any other state except 3 it polls every 20
     * ms. The counter grows only when a sleep completes, so with a timeout of 100 it throws after
     * the sixth sleep, when the counter reaches 120.
     */
    protected synchronized void initialize(ConnectionUrl option) throws SQLException {
        this.checkValid();
        int i = 0;

        // The outer loop runs once: it returns as soon as the inner loop sees state 3.
        while (true) {
            while (this.initState != 3) {
                if (this.initState == 1) {
                    this.initState = 2;
                    this.loadEngine(option);
                    this.initState = 3;
                    break;
                }

                try {
                    Thread.sleep(20L);
                    i += 20;
                } catch (InterruptedException e) {
                }

                if (i > option.timeout) {
                    throw SQLState.SQLException("Timeout Interrupted Exception: beyond " + option.timeout + " msecs to initialize a database of " + this.getName() + ".", 721152);
                }
            }

            return;
        }
    }

    /**
     * Returns true only when the current mode is 4, 5 or 6 and the requested one is 0 to 3;
     * loadEngine opens the file read-write only for modes below 4. Asking for the current mode
     * gives false.
     */
    public boolean canSwitchTo(int mode) throws SQLException {
        if (this.accessMode == mode) {
            return false;
        } else {
            switch (this.accessMode) {
                case 4:
                case 5:
                case 6:
                    switch (mode) {
                        case 0:
                        case 1:
                        case 2:
                        case 3:
                            return true;
                        default:
                            return false;
                    }
                default:
                    return false;
            }
        }
    }

    public synchronized void setAccessMode(int mode) throws SQLException {
        this.checkValid();

        try {
            // The mode changes only if the engine reports it available; an SQLException from that
            // check is wrapped, with the original set as the next exception.
            if (this.accessMode != mode && this.engine.isAvailable(mode)) {
                this.accessMode = mode;
            }
        } catch (SQLException e) {
            SQLException nexti = SQLState.SQLException("Failed to upgrade the access mode of " + this.getName() + " table from \"r\" to \"rw\"", 393216);
            nexti.setNextException(e);
            throw nexti;
        }
    }

    private void loadEngine(ConnectionUrl option) throws SQLException {
        try {
            // Modes below 4 open the file read-write and higher ones read-only; the same charset
            // goes to the file options and to the engine's load.
            RandomFile file = FileFactory.open(this.source, this.accessMode < 4 ? FileFactory.READ_WRITE : FileFactory.READ, 4096, new FileOptions(this.flags, option.charset, null, null));
            this.engine = new XlsFile();
            this.engine.load(file, option.charset);
        } catch (SQLException e) {
            // The cause is chained as the next exception rather than as the Throwable cause, which
            // is where the message tells the user to look.
            SQLException wrapped = SQLState.SQLException("Failed to load database " + this.getName() + "! For more information, please use SQLException.getNextException().", 393216);
            wrapped.setNextException(e);
            throw wrapped;
        }
    }

    protected BiffWorkbook getWorkbook() {
        return this.engine.getBiffWorkbook();
    }

    protected final SheetWriter findTable(String name, String charset) throws SQLException {
        SheetWriter sheet = this.engine.getBiffWorkbook().findSheet(name, charset);
        if (sheet == null) {
            throw SQLState.SQLException("Failed to find table " + name + " in database " + this.getName(), 212992);
        } else {
            return sheet;
        }
    }

    /**
     * Returns 1 when a sheet is removed and 0 when ifExists covers a missing one, as an update
     * count.
     */
    protected int dropTable(boolean ifExists, TableName table, int tableFlags, ConnectionUrl option, ExcelDatabase database) throws SQLException {
        SheetWriter sheet = this.engine.getBiffWorkbook().findSheet(table.getTableName(), option.charset);
        if (sheet == null) {
            if (ifExists) {
                return 0;
            } else {
                throw SQLState.SQLException("Failed to drop table " + table + " because it doesn't exists.", 212992);
            }
        } else {
            // The table is opened with mode 1 and its lock released at once, before the sheet is
            // removed; a result that is not an ExcelTable is left alone.
            Object opened = ExcelTable.openTable(tableFlags, this.source, table.getTableName(), database, 1, option);
            if (opened instanceof ExcelTable) {
                ((ExcelTable) opened).releaseLock(1, -1);
                opened = null;
            }

            this.engine.getBiffWorkbook().removeSheet(sheet);
            this.commit();
            return 1;
        }
    }

    /**
     * Deletes the sheet's rows that meet where. The condition is evaluated by the SQL engine, which
     * this release lacks, so past a missing sheet the call is refused.
     */
    protected int deleteRows(TableName table, Condition where, ConnectionUrl option, ExcelDatabase database)
            throws SQLException {
        if (this.engine.getBiffWorkbook().findSheet(table.getTableName(), option.charset) == null) {
            throw SQLState.SQLException("Table " + table + " doesn't exist.", 212992);
        }
        throw SQLState.SQLException("Deleting rows by a condition needs the SQL engine, which this driver release lacks.", 40960);
    }

    /**
     * Returns 0 when the table exists and ignoreTableExists is set; otherwise it returns 1 for the
     * new sheet plus whatever count the CREATE INDEX statement reports. primaryKeyArrays[0] holds
     * primary-key column positions and [1] unique column positions, each indexing columnsList.
     */
    protected int createTable(boolean ignoreTableExists, TableName table, ObjectList columnsList, int[][] primaryKeyArrays, ConnectionUrl option, ExcelDatabase database)
            throws SQLException {
        SheetWriter sheet = this.engine.getBiffWorkbook().findSheet(table.getTableName(), option.charset);
        if (sheet != null) {
            if (ignoreTableExists) {
                return 0;
            } else {
                throw SQLState.SQLException("Failed to create table " + table + " because it exists.", 786710);
            }
        } else {
            sheet = this.engine.getBiffWorkbook().createSheet(65536, table.getTableName());
            // Each column becomes a copied CellValue whose const_error holds its position, so
            // cells lines up with columnsList.
            CellValue[] cells = new CellValue[columnsList.size()];

            for (int i = 0; i < columnsList.size(); ++i) {
                Object column = columnsList.get(i);
                CellValue cell = null;
                if (column instanceof CellValue) {
                    cell = new CellValue((CellValue) column);
                } else {
                    cell = new CellValue((com.valsalia.sql.ColumnDefinition) column);
                }

                cell.const_error = i;
                cells[i] = cell;
                // text and date/time columns get a width of at most 64, then fall through to the header cell
                switch (cell.getSqlType()) {
                    case -1:
                    case 12:
                    case 91:
                    case 92:
                    case 93:
                        // A size of 200 is set as 64, while a size of 0 or less leaves the column
                        // width unset.
                        int width = cell.getSize();
                        if (width > 64) {
                            width = 64;
                        }

                        if (width > 0) {
                            sheet.setColumnWidth(i, width);
                        }
                    default:
                        // Every column, of any type, reaches this branch, so when firstRowHasNames
                        // is set row 0 holds each column's name.
                        if (database.firstRowHasNames) {
                            sheet.setCell(0, i, cell.decodeString(option.charset));
                        }
                }
            }

            // The sheet is marked dirty before any index is built, so if the index statement fails
            // the new sheet still waits to be saved.
            this.commit();
            int result = 1;
            ObjectList primaryKeyColumns = null;
            if (primaryKeyArrays != null && primaryKeyArrays[0] != null) {
                primaryKeyColumns = new ObjectList(primaryKeyArrays[0].length);

                for (int j = 0; j < primaryKeyArrays[0].length; ++j) {
                    primaryKeyColumns.add(cells[primaryKeyArrays[0][j]].decodeString(option.charset));
                }
            }

            ObjectList uniqueColumns = null;
            if (primaryKeyArrays != null && primaryKeyArrays[1] != null) {
                uniqueColumns = new ObjectList(primaryKeyArrays[1].length);

                for (int j = 0; j < primaryKeyArrays[1].length; ++j) {
                    uniqueColumns.add(cells[primaryKeyArrays[1][j]].decodeString(option.charset));
                }
            }

            // For primary-key columns id and code, a unique column email and table t with no
            // catalog or schema, this builds: CREATE INDEX "id_code","email" of "t" ON "t"
            // ("id"+"code" PRIMARY KEY,"email" UNIQUE );
            if (primaryKeyColumns != null || uniqueColumns != null) {
                ObjectList indexNames = new ObjectList();
                ObjectList indexKeys = new ObjectList();
                String indexName;
                int k;
                if (primaryKeyColumns != null) {
                    indexName = "";
                    String keyExpression = "";

                    for (k = 0; k < primaryKeyColumns.size(); ++k) {
                        if (k > 0) {
                            indexName = indexName + "_";
                            keyExpression = keyExpression + "+";
                        }

                        indexName = indexName + primaryKeyColumns.get(k);
                        keyExpression = keyExpression + "\"" + primaryKeyColumns.get(k) + "\"";
                    }

                    indexNames.add("\"" + indexName + "\"");
                    indexKeys.add(keyExpression + " PRIMARY KEY");
                }

                if (uniqueColumns != null) {
                    for (k = 0; k < uniqueColumns.size(); ++k) {
                        indexNames.add("\"" + uniqueColumns.get(k) + "\"");
                        indexKeys.add("\"" + uniqueColumns.get(k) + "\"" + " UNIQUE");
                    }
                }

                if (indexKeys.size() > 0) {
                    StringBuffer sql = new StringBuffer();
                    sql.append("CREATE INDEX ");

                    for (k = 0; k < indexNames.size(); ++k) {
                        if (k > 0) {
                            sql.append(',');
                        }

                        sql.append((String) indexNames.get(k));
                    }

                    sql.append(" of \"" + table.getTableName() + "\"");
                    sql.append(" ON ");
                    String tableRef = "\"" + table.getTableName() + "\"";
                    String schema = table.getSchemaName();
                    // A catalog c with schema s gives the prefix "c/s", and a catalog with no
                    // schema stands in the schema's place.
                    if (table.getCatalogName() != null) {
                        if (schema == null) {
                            schema = table.getCatalogName();
                        } else {
                            schema = table.getCatalogName() + '/' + schema;
                        }
                    }

                    if (schema != null) {
                        tableRef = "\"" + schema + "\"" + "." + tableRef;
                    }

                    sql.append(tableRef);
                    sql.append(" (");

                    for (k = 0; k < indexKeys.size(); ++k) {
                        if (k > 0) {
                            sql.append(',');
                        }

                        sql.append((String) indexKeys.get(k));
                    }

                    sql.append(" );");
                    Statement statement = database.createStatement();
                    try {
                        result += statement.executeUpdate(sql.toString());
                    } finally {
                        statement.close();
                    }
                }
            }

            return result;
        }
    }

    /**
     * Only renaming is handled: changes must map key 70 to a list whose last element is the new
     * name, and any other change set is refused. Renaming onto an existing sheet name fails before
     * the table is touched.
     */
    protected int alterTable(TableName table, Map<Integer, ?> changes, ConnectionUrl option, ExcelDatabase database) throws SQLException {
        SheetWriter sheetWriter = this.engine.getBiffWorkbook().findSheet(table.getTableName(), option.charset);
        if (sheetWriter == null) {
            throw SQLState.SQLException("Failed to alter table " + table + " because it doesn't exist.", 212992);
        } else {
            ObjectList renameTo = (ObjectList) changes.get(70);
            if (renameTo != null) {
                String newName = (String) renameTo.get(renameTo.size() - 1);
                if (this.engine.getBiffWorkbook().findSheet(newName, option.charset) != null) {
                    throw SQLState.SQLException("Failed to rename table " + table + " to an existent table " + newName + ".", 245760);
                } else {
                    // As in dropTable, the table is opened and its lock released before the
                    // rename; this call passes the connection's own flags.
                    Object opened = ExcelTable.openTable(this.flags, this.source, table.getTableName(), database, 1, option);
                    if (opened instanceof ExcelTable) {
                        ((ExcelTable) opened).releaseLock(1, -1);
                        opened = null;
                    }

                    sheetWriter.rename(newName);
                    this.commit();
                    return 1;
                }
            } else {
                throw SQLState.SQLException("Now HXTT Excel doesn't support alter table.", 393216);
            }
        }
    }

}
