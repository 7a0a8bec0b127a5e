/*
 * Base for metadata sources that build a list of schema entries at construction and serve it
 * lazily afterwards. The constructor takes the DatabaseMetaData from the connection and calls
 * reload, which picks the loadSchemas flags from the subclass's hasColumnMetadata and hasSchemas
 * answers. getTablesIn and getColumns load tables or columns on demand only when the subclass
 * reports that loadSchemas did not fetch them. Subclasses fill the shared tables field.
 */
package com.valsalia.sql.metadata;

import com.valsalia.global.ObjectList;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.SQLException;
import java.util.List;

public abstract class AbstractMetaData implements MetaDataSource {

    String dbName = null;
    protected Connection connection = null;
    protected DatabaseMetaData metaData = null;
    protected List tables = new ObjectList();
    boolean loaded = false;
    public static final int DEPTH = 2;

    public AbstractMetaData(String dbName, Connection conn) {
        this.dbName = dbName;
        this.connection = conn;

        try {
            // If getMetaData fails, the trace is printed and metaData stays null, yet reload still
            // runs.
            this.metaData = conn.getMetaData();
        }
        catch (SQLException ne) {
            ne.printStackTrace();
        }

        // reload calls the abstract loadSchemas from this constructor, so a subclass's version
        // runs before that subclass's own instance field initializers.
        reload(true);
    }

    protected void reload(boolean clearDataOnly) {
        tables.clear();
        // loaded stays false while loading, so if loadSchemas throws, the next getTables call
        // tries the whole load again.
        loaded = false;
        if (hasColumnMetadata())
            loadSchemas(true, true);
        else if (hasSchemas())
            loadSchemas(true, false);
        else
            loadSchemas(false, false);
        loaded = true;
    }

    public List getTables() {
        if (!loaded)
            reload(false);
        return tables;
    }

    public List getTablesIn(SchemaInfo schemaInfo) {
        if (!hasSchemas())
            loadTablesInSchema(schemaInfo);
        return schemaInfo.getTables();
    }

    /**
     * @param tableInfo tableInfo
     * @return List
     */
    public List getColumns(TableInfo tableInfo) {
        List columns = tableInfo.getColumns();
        // load the columns when none are cached yet
        if (columns.size() == 0 && !hasColumnMetadata())
        {
            loadColumnsInTable(tableInfo);
        }
        return columns;
    }

    public List listColumns(TableInfo tableInfo) {
        throw new UnsupportedOperationException();
    }

    public boolean tableExists(TableInfo tableInfo, SchemaInfo schemaInfo) {

        // Each entry from getTables is compared by name ignoring case, returning on the first
        // match; an empty list gives false.
        List tables = getTables();
        String tableName = tableInfo.getName() ;
        for (int i = 0; i < tables.size(); i++) {
            TableInfo table = (TableInfo) tables.get(i);
            String name = table.getName() ;
            if (name.equalsIgnoreCase(tableName))
                return true;
        }
        return false;
    }


    protected void loadTablesInSchema(SchemaInfo schemaInfo) {
        // The base version always throws, with a message that depends on hasSchemas; getTablesIn
        // calls this when hasSchemas is false, so such a subclass has to override it.
        if (!hasSchemas())
            throw new UnsupportedOperationException("You should override this function at this" + getClass());
        else
            throw new UnsupportedOperationException("You should not call innerGetTablesInSchema function of this" + getClass());
    }

    protected abstract boolean hasSchemas();
    protected abstract boolean hasColumnMetadata();
    protected abstract void loadSchemas(boolean loadNothing, boolean loadAll);
    protected void loadColumnsInTable(TableInfo tableInfo) {
        // This also always throws; getColumns calls it when hasColumnMetadata is false and no
        // columns are cached, so such a subclass has to override it.
        if (!hasColumnMetadata())
            throw new UnsupportedOperationException("You should override this function at this" + getClass());
        else
            throw new UnsupportedOperationException("You should not call innerGetColumnsInTable function of this" + getClass());
    }
}
