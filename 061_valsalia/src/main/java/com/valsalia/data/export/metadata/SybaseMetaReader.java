package com.valsalia.data.export.metadata;

import com.valsalia.data.export.meta.QualifiedName;
import com.valsalia.data.export.meta.Table;
import com.valsalia.data.export.model.JdbcUtil;
import com.valsalia.data.export.model2.TypeRegistry;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Meta reader for Sybase, loads the column metadata of every catalog.
 */
class SybaseMetaReader extends AbstractMetaLoader
{

    /**
     * If true the single-line query is used,
     * otherwise the formatted query with left joins.
     */
    private boolean useCompactQuery;

    /**
     * The query string for checking all column
     * metadata of all tables and views.
     */
    private String compactQuery =
    " select a.name username,b.name table_name, c.name column_name, d.name datatype, "
    + " c.length alength, c.prec data_precision, c.scale data_scale,  "
    + " case when c.status & 8 = 8 then 'Y' else 'N' end NULLABLE,"
    + " c.colid column_id, c.cdefault data_default, null character_set_name, c.length char_col_decl_length, "
    + "    c.length char_length,    'C' char_used,   "
    + " CASE WHEN b.type in ('S','U') then 'TABLE' ELSE 'VIEW' end object_type    "
    + " from dbo.sysusers a, dbo.sysobjects b,dbo.syscolumns c,dbo.systypes d"
    + "  where a.uid=b.uid and b.id=c.id and c.usertype=d.usertype  " +
    "  and b.type in ('S','U','V')       order by a.uid,b.id,c.colid";

    /**
     * The query string for checking all column
     * metadata, including users without tables
     * and tables without columns.
     */
    private String formattedQuery =
    " select a.name username,b.name table_name, c.name column_name, d.name datatype, \n "
    + "c.length alength, c.prec data_precision, c.scale data_scale,  \n "
    + "case when c.status & 8 = 8 then 'Y' else 'N' end NULLABLE,\n"
    + " c.colid column_id, c.cdefault data_default, null character_set_name, c.length char_col_decl_length,   \n"
    + "c.length char_length,  \n"
    + " 'C' char_used,    CASE WHEN b.type in ('S','U') then 'TABLE' ELSE 'VIEW' end object_type  \n"
    + " from dbo.sysusers a\n"
    + "left join dbo.sysobjects b on (a.uid=b.uid and b.type in ('S','U','V'))\n"
    + "left join dbo.syscolumns c on (b.id=c.id )\n"
    + "left join dbo.systypes d    on  (c.usertype=d.usertype)\n" +
    "order by a.uid,b.id,c.colid";

    /**
     * Constructor SybaseMetaReader
     *
     * @param connection      connection to the database
     * @param dialect         type registry of the database
     * @param useCompactQuery selects the single-line query
     */
    public SybaseMetaReader(Connection connection, TypeRegistry dialect,
                     boolean useCompactQuery)
    {
        super(connection, dialect);

        this.useCompactQuery = useCompactQuery;
    }

    /**
     * Load all tables and view's metadata to
     * internal use in this class
     */
    protected void loadOwners() throws SQLException
    {

        // pull all column directly in the schema
        ResultSet dbList =
            this.connection.getMetaData().getCatalogs();

        try
        {
        while (dbList.next())
        {
            String dbName = dbList.getString(1);

            // The system tables are queried without a database prefix, so the connection must
            // point at the catalog being read. After the loop, the connection is left on the last
            // catalog.
            this.connection.setCatalog(dbName);

            String sql = this.useCompactQuery ? this.compactQuery
                                               : this.formattedQuery;

            JdbcUtil.forEachRow(
                this.connection, sql,
                new ColumnRowHandler(dbName, this,
                                     this.typeMap));
        }
        }
        finally
        {
            dbList.close();
        }
    }

    /**
     * Loads all tables from data source with identical schema namespace
     *
     * @param schema is the specified schema table's name space
     */
    protected void loadTables(QualifiedName schema)
    {

        // Do nothing
    }

    /**
     * Loads all table column'sname, data type and size from current
     * database
     *
     * @param table is the specified table.
     */
    protected void loadColumns(Table table, TypeRegistry dialect)
    {

        // Do nothing
    }

    /**
     * Names match check due to catalog and schema are both case sensitive
     *
     * @param name1 first name
     * @param name2 second name
     * @return true if the names are equal
     */
    protected boolean namesMatch(String name1, String name2)
    {
        return name1.equals(name2);
    }
}

;
