package com.valsalia.data.export.metadata;

import com.valsalia.data.export.meta.QualifiedName;
import com.valsalia.data.export.meta.Table;

import java.sql.SQLException;
import java.util.List;

/**
 * Db2ColumnReader and SybaseMetaReader fill their lists from one column query in loadOwners.
 * Db2MetaReader instead queries the catalog on every call. Methods a reader does not support throw
 * UnsupportedOperationException, as addSchema and listForeignKeys do in Db2MetaReader. getSchema
 * and findTable return null when nothing is found.
 */
public interface MetaReader
{

    /**
     * Returns all the qualified name space namely the partition of the TABLEs in current
     * namespace. This method can return catalogs or schemas both if the database
     * supports catalogs.
     * 返回所有的表空间。
     *
     * @return 数据库数据字典。
     * @throws java.sql.SQLException 数据处理时异常。
     */
    public List listSchemas()
            throws SQLException;

    /**
     * 获得Schema
     *
     * @param schema schema name
     * @return the schema, or null if not found
     * @throws SQLException 数据处理时异常。
     */
    public QualifiedName getSchema(String schema)
            throws SQLException;

    /**
     * 加入一个schema
     *
     * @param schema schema to add
     * @return whether the schema was added
     */
    public boolean addSchema(QualifiedName schema);

    /**
     * Returns the table brief description information in the specified schema.
     * 返回指定名字空间下的所有表。
     *
     * @param schema is the given partition of the TABLES
     * @return all tables in current namespace
     * @throws java.sql.SQLException 数据处理时异常。
     */
    public List listTables(QualifiedName schema)
            throws SQLException;

    /**
     * Returns description information of the specified table.
     * 返回制定表的描述信息。
     *
     * @param table 指定的表。
     * @return 描述信息，如果数据库不支持按照指定的方式返回。
     * @throws java.sql.SQLException 数据处理时异常。
     */
    public List listColumns(Table table)
            throws SQLException;

    /**
     * Returns the foreign keys of the specified table.
     *
     * @param table the table
     * @return foreign keys of the table
     * @throws SQLException 数据处理时异常。
     */
    public List listForeignKeys(Table table)
            throws SQLException;

    /**
     * 判断指定的schema名字空间下，是否包含指定的表或试图。
     *
     * @param schema 指定的表所属的名字空间。
     * @param table  指定的表。
     * @return 是否包含该表或试图。
     * @throws java.sql.SQLException 数据处理时异常。
     */

    public boolean hasTable(QualifiedName schema, String table)
            throws SQLException;

    /**
     * 返回指定的schema名字空间下，指定的表或试图。
     *
     * @param schema 指定的表所属的名字空间。
     * @param table  指定的表。
     * @return 指定的表或试图。没有找到则返回null。
     * @throws java.sql.SQLException 数据处理时异常。
     */

    public Table findTable(QualifiedName schema, String table)
            throws SQLException;


}

;
