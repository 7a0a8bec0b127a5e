package com.valsalia.data.export.metadata;

import com.valsalia.data.export.meta.QualifiedName;
import com.valsalia.data.export.meta.Table;
import com.valsalia.data.export.model.JdbcUtil;
import com.valsalia.data.export.model2.TypeRegistry;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * Meta reader that loads all DB2 table and view columns
 * with a single query.
 */
class Db2ColumnReader extends AbstractMetaLoader
{

    /**
     * Including view flag
     */
    private boolean includeViews = false;

    /**
     * The query string for the column meta data of all
     * tables and views.
     */
    private String columnQuery =
    "select tb.creator username,   tb.name table_name,   col.name column_name,               case when col.codepage=0 AND col.typename IN ('CHAR','VARCHAR','LONGVAR') THEN col.typename||'FORBITDATA'                     ELSE col.typename END datatype,                 col.longlength alength,   col.longlength data_precision,                col.scale data_scale,  col.nulls NULLABLE,   colno+1 column_id,               col.default data_default,  col.codepage  character_set_name,                col.length char_col_decl_length,  col.length char_length,               'C' char_used,    CASE WHEN tb.TYPE='T' then 'TABLE' ELSE 'VIEW' end object_type        from  sysibm.syscolumns col,sysibm.systables tb        where col.tbname=tb.name and col.tbcreator=tb.creator and         tb.creator not in ('SYSIBM','SYSCAT','SYSSTAT','SYSIBMADM','SYSTOOLS')        and tb.type in ('T','V')        order by tb.creator, tb.name,col.colno";

    /**
     * Constructor Db2ColumnReader
     *
     * @param connection   connection to the database
     * @param dialect      type registry of the database
     * @param includeViews including view flag
     */
    public Db2ColumnReader(Connection connection, TypeRegistry dialect,
                           boolean includeViews)
    {
        super(connection, dialect);

        this.includeViews = includeViews;
    }

    /**
     * Load all tables and view's metadata to
     * internal use in this class
     */
    protected void loadOwners() throws SQLException
    {

        // pull all column directly in the schema
        JdbcUtil.forEachRow(this.connection, columnQuery,
                             new ColumnRowHandler(null, this,
                                                  this.typeMap));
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
