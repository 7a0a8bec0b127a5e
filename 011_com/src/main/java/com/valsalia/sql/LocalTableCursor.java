package com.valsalia.sql;

import com.dorlafen.concurrent.DataSource;
import com.dorlafen.global.TableRef;
import com.dorlafen.sql.AbstractColumn;

import java.sql.SQLException;

/**
 * A cursor over a table of the database file itself, held at a lock level until released.
 */
public class LocalTableCursor implements UpdatableCursor, ConnectionContext {
    private final AbstractDatabase connection;
    private final BaseTable table;
    private final TableRef ref;
    private final DataSource dataSource;
    private final int level;
    private boolean released;

    public LocalTableCursor(AbstractDatabase connection, BaseTable table, TableRef ref, DataSource dataSource,
            int level) {
        this.connection = connection;
        this.table = table;
        this.ref = ref;
        this.dataSource = dataSource;
        this.level = level;
    }

    public String getName() {
        return table.getTableName();
    }

    public DataSource getDataSource() {
        return dataSource;
    }

    public BaseTable getTable() {
        return table;
    }

    public ConnectionContext getConstraints() {
        return this;
    }

    public AbstractColumn[] getColumns() throws SQLException {
        return table.getColumns();
    }

    /** The columns as statements read them, which know their shown widths. */
    public StatementColumn[] getStatementColumns() throws SQLException {
        AbstractColumn[] columns = getColumns();
        StatementColumn[] r = new StatementColumn[columns.length];
        for (int i = 0; i < columns.length; i++) {
            r[i] = table.createStatement(null, ref, i, columns[i], table.getTableName(), connection.getConfig());
        }
        return r;
    }

    public Object getConnection() {
        return connection;
    }

    public String getCatalog() {
        return ref.getCatalog();
    }

    public String getSchemaName() {
        return ref.getSchema();
    }

    public RowLock getLock() {
        return null;
    }

    public synchronized void release(int delayMillis) throws SQLException {
        if (!released) {
            released = true;
            table.release(level, delayMillis);
        }
    }
}
