/*
 * Result set over one XML table whose storage is an XmlTableStore kept as the cursor source's
 * handle. One constructor builds a new select source from the connection and stores the table in
 * it. The other reuses an existing cursor source and reads the store back from its handle. Both
 * run the shared initialize, which prepares the store and takes a row holder from it. If either
 * constructor fails, the item is closed before the exception is rethrown.
 */
package com.valsalia.sql.xml;

import com.valsalia.concurrent.ExecutionContext;
import com.valsalia.global.ObjectList;
import com.valsalia.sql.ArrayWrapper;
import com.valsalia.sql.ConnectionBase;
import com.valsalia.sql.ExpressionBinder2;
import com.valsalia.sql.ResultImpl;
import com.valsalia.sql.common.TableName;

import java.sql.SQLException;

/**
 * Result set over one XML table; its storage is an XmlTableStore held by the cursor source.
 */
public class XmlTable extends ResultImpl {
    protected XmlTable(ConnectionBase db, XmlTableStore table, TableName tableName, int atm,
                    int otm, ExecutionContext ctx, int nCurType,
                    boolean sel) throws SQLException {
        // The select source is built for the table's full name, while the result takes the table's
        // alias.
        super(XmlDatabase.newSelectSource(db, tableName.getFullName(), tableName, atm, ctx), tableName.getAlias());
        try {
            cursorSource.setHandle(table);
            initialize(this, table, nCurType, atm, otm, ctx, sel);
        }
        catch (SQLException ex) {
            // Closing here releases what the partly built result already holds before the error
            // leaves the constructor.
            ExpressionBinder2.closeFromItem(this, -1);
            throw ex;
        }
    }
    protected XmlTable(ArrayWrapper cursorSource, String columnAlases, int atm, int otm,
                    ExecutionContext ctx, int nCurType,
                    boolean columnsSelected) throws SQLException {
        super(cursorSource, columnAlases);
        try {
            // The cursor source's handle must already be an XmlTableStore, or openStorage fails
            // with ClassCastException.
            initialize(this, this.openStorage(), nCurType, atm, otm, ctx,
                       columnsSelected);
        }
        catch (SQLException ex) {
            ExpressionBinder2.closeFromItem(this, -1);
            throw ex;
        }
    }
    protected XmlTableStore openStorage() throws SQLException {
        return (XmlTableStore)this.cursorSource.getHandle();
    }
    @Override
    protected int getResultType() throws SQLException {
        return 4;
    }
    @Override
    protected int getStorageType() {
        return 4;
    }
    /**
     * The order matters: the context options and access mode are applied before the row-id index
     * is ensured, the column cache is sized to the store's column count, and only then is the row
     * holder for this cursor type taken.
     */
    private final static void initialize(XmlTable table, XmlTableStore table2,
                                         int nCurType, int atm, int otm,
                                         ExecutionContext ctx,
                                         boolean sel) throws SQLException {
        table2.applyOptions(ctx);
        table2.setAccessMode(atm);
        table2.ensureRowIdIndex(sel, ctx);
        table.columnCache = new XmlValue[table2.getColumnCount()];
        table.handle = table2.getRowHolder(table.cursorSource,nCurType);
    }
    @Override
    protected ObjectList getIndexList(int ot,boolean b,String tableAlases)
    throws SQLException {
        // Always an empty list, so no index is offered for this result.
        return new ObjectList(0);
    }
}
