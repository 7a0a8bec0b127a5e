/*
 * Reads DB2 metadata by running queries against the SYSIBM catalog tables through JdbcUtil, using
 * the connection and typeMap inherited from the base loader. Each query result is wrapped into
 * schema, table or column objects through the ObjectKind factories. Every method opens its own
 * result set and closes it in a finally block, so the methods share no state beyond the connection
 * and the type map. Adding schemas and listing foreign keys are not supported and throw.
 */
package com.valsalia.data.export.metadata;

import com.valsalia.data.export.meta.ObjectKind;
import com.valsalia.data.export.meta.QualifiedName;
import com.valsalia.data.export.meta.Table;
import com.valsalia.data.export.model.JdbcUtil;
import com.valsalia.data.export.model2.DataType;
import com.valsalia.data.export.model2.TypeRegistry;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Meta reader for DB2, queries the SYSIBM catalog tables.
 */
class Db2MetaReader extends BaseMetaLoader {
    /**
     * Constructor Db2MetaReader
     *
     * @param cnn           connection to the database
     * @param quoteRegistry type registry of the database
     */
    public Db2MetaReader(Connection cnn, TypeRegistry quoteRegistry) {
        // The base loader keeps the connection and the type registry, which every query method
        // below reads as connection and typeMap.
        super(cnn, quoteRegistry);
    }

    /**
     * Lists all schemas current connection can access.
     *
     * @return 本数据源可用的所有表空间。
     * @throws java.sql.SQLException 发生数据异常时抛出。
     */
    public List listSchemas()
            throws SQLException {
        // The NOT IN list leaves out the built-in schemas, so only user schemas are listed.
        final String sql = " select NAME from  SYSIBM.SYSSCHEMATA where NAME not in ('SYSIBM','SYSCAT','SYSSTAT','SYSIBMADM','SYSTOOLS','SYSFUN','SYSPROC','NULLID','SQLJ') ";

        List result = new ArrayList();
        // Initialized to null so the finally block can reference it even when the query call
        // throws.
        ResultSet rs = null;

        try {
            rs = JdbcUtil.executeQuery(this.connection, sql);

            while (rs.next()) {
                // A null catalog means each returned name has hasCatalog false and getName equal
                // to the schema name.
                result.add(ObjectKind.createQualifiedName(null, rs.getString(1)));
            }
        } finally {
            JdbcUtil.close(rs, true);
        }

        return result;
    }


    public QualifiedName getSchema(String schema) throws SQLException {
        // Uses the same exclusion list plus an exact name match, so asking for one of the excluded
        // schemas gives null just like a missing one.
        final String sql = " select NAME from  SYSIBM.SYSSCHEMATA where NAME not in ('SYSIBM','SYSCAT','SYSSTAT','SYSIBMADM','SYSTOOLS','SYSFUN','SYSPROC','NULLID','SQLJ') AND NAME=?";

        ResultSet rs = null;

        try {
            rs = JdbcUtil.executePrepared(
                    this.connection, sql, new String[]{schema});

            // No matching row returns null; the finally block still closes the result set.
            if (rs.next() == false) return null;

            return ObjectKind.createQualifiedName(null, rs.getString(1));
        } finally {
            JdbcUtil.close(rs, true);
        }
    }


    public boolean addSchema(QualifiedName qname) {
        // Always throws, whatever the argument is.
        throw new UnsupportedOperationException(
                "Add schema is not supported by this class");
    }

    /**
     * 返回指定schema名字空间下的所有表。
     *
     * @param schema 指定的schema 名字空间。
     * @return schema 名字空间下的所有表。
     * @throws java.sql.SQLException 发生数据异常时抛出。
     */
    public List listTables(QualifiedName schema)
            throws SQLException {
        // The CASE maps type 'T' to 0 and every other type to 1, and there is no type filter, so
        // every SYSTABLES row whose creator equals the schema name is returned.
        final String sql = "select  CASE WHEN TYPE='T' then 0 ELSE 1 end object_type, name from sysibm.systables where creator=?";
        ResultSet rs = null;

        List result = new ArrayList();

        try {
            rs = JdbcUtil.executePrepared(this.connection,
                    sql,
                    new String[]{schema.getName()});

            while (rs.next()) {
                int objType = rs.getInt(1);
                // An objType of 0 becomes isTable true. For example, a 'V' row gives 1, which
                // becomes false and marks the object as a view.
                result.add(ObjectKind.createTable(schema, rs.getString(2), (objType == 0)));
            }
        } finally {
            JdbcUtil.close(rs, true);
        }

        return result;
    }

    /**
     * 返回指定表的所有字段及其描述信息。
     *
     * @param table 指定的表。
     * @return 表的所有字段及其描述信息。
     * @throws java.sql.SQLException 发生数据异常时抛出。
     */
    public List listColumns(Table table)
            throws SQLException {

        /* the columns are read by position, so their order matters */
         final String sql = "select tb.creator username,   tb.name table_name,   col.name column_name,               case when col.codepage=0 AND col.typename IN ('CHAR','VARCHAR','LONGVAR') THEN col.typename||'FORBITDATA'                     ELSE col.typename END datatype,                 col.longlength alength,   col.longlength data_precision,                col.scale data_scale,  col.nulls NULLABLE,   colno+1 column_id,               col.default data_default,  col.codepage  character_set_name,                col.length char_col_decl_length,  col.length char_length,               'C' char_used,    CASE WHEN tb.TYPE='T' then 'TABLE' ELSE 'VIEW' end object_type        from  sysibm.syscolumns col,sysibm.systables tb        where col.tbname=tb.name and col.tbcreator=tb.creator and         tb.creator not in ('SYSIBM','SYSCAT','SYSSTAT','SYSIBMADM','SYSTOOLS')        and  tb.creator=? and tb.name=?    and tb.type in ('T','V')        order by tb.creator, tb.name,col.colno";

        ResultSet rs = null;

        List result = new ArrayList();

        try {
            // The schema name fills the creator parameter and the table name fills the name
            // parameter, in that order.
            rs = JdbcUtil.executePrepared(this.connection, sql,
                    new String[]{table.getSchema().getName(), table.getName()});

            while (rs.next()) {
                String colName = rs.getString(3);
                String colType = rs.getString(4);
                // If the type name is not in the registry, the result is passed on as returned,
                // with no substitute type applied here.
                DataType type = this.typeMap.getType(colType);

                // Despite its name, this holds column 5, which is the selected length
                // (longlength), not a position.
                int posInt = rs.getInt(5);
                int precInt = rs.getInt(6);
                int scaleInt = rs.getInt(7);
                // Columns 5 and 6 both select col.longlength, so this substitution only applies
                // when both are 0, and the value then stays 0.
                if (precInt == 0) precInt = posInt;
                // Nullability is true only when the nulls flag reads "Y". The position comes from
                // column 9, computed as colno+1, which makes it one-based.
                result.add(
                        ObjectKind.createColumn(
                                colName,
                                type,
                                "Y".equals(rs.getString(8)),
                                precInt,
                                scaleInt,
                                rs.getInt(9)
                        )
                );
            }
        } finally {
            JdbcUtil.close(rs, true);
        }

        return result;
    }

    public List listForeignKeys(Table table) throws SQLException {
        // Always throws; foreign keys are not read for DB2.
        throw new UnsupportedOperationException();
    }


    public boolean hasTable(QualifiedName schema, String table)
            throws SQLException {
        // This is the same query findTable runs. Any matching row counts as present, whether it is
        // a table or a view.
        final String sql = "select  CASE WHEN TYPE='T' then 0 ELSE 1 end object_type, name from sysibm.systables where creator=? and name=?";

        ResultSet rs = null;

        List result = new ArrayList();

        try {
            rs = JdbcUtil.executePrepared(this.connection, sql,
                    new String[]{schema.getName(), table});

            // A present row means true. The row's content is not inspected.
            if (rs.next() == false) return false;

            return true;
        } finally {
            JdbcUtil.close(rs, true);
        }
    }


    public Table findTable(QualifiedName schema, String table)
            throws SQLException {
        final String sql = "select  CASE WHEN TYPE='T' then 0 ELSE 1 end object_type, name from sysibm.systables where creator=? and name=?";

        ResultSet rs = null;

        List result = new ArrayList();

        try {
            rs = JdbcUtil.executePrepared(this.connection, sql,
                    new String[]{schema.getName(), table});

            // A missing table returns null rather than throwing.
            if (rs.next() == false) return null;

            int objType = rs.getInt(1);
            // The object type is read from the row, so a view comes back with isTable false.
            return ObjectKind.createTable(schema, rs.getString(2), (objType == 0));
        } finally {
            JdbcUtil.close(rs, true);
        }
    }
}

;
