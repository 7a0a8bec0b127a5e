/*
 * Declares the contract DefaultTableMapping implements: source and target accessors, target
 * renaming, the column pairings with their shared state, SQL text builders, and column type checks
 * that report an error message or null.
 */
package com.valsalia.data.export.mapping;

import com.valsalia.data.export.meta.QualifiedName;
import com.valsalia.data.export.meta.Table;
import com.valsalia.data.export.model2.DataType;

import java.sql.SQLException;
import java.util.List;

/**
 * 表格映射接口
 */
public interface TableMapping {

    QualifiedName getSourceSchema();

    Table getSourceTable();

    QualifiedName getTargetSchema();

    String getDescription();

    void setTargetTableName(String name) throws SQLException;

    List getColumns();

    SessionStatus getColumnState();

    /**
     * 源列中是否含有长数据类型
     */
    boolean getExtraRecords();

    String getSelectSql();

    String getSelectAllSql();

    String getQualifiedTargetName();

    String getCreateTableSql();

    String checkColumnType(ExportContext predicate, DataType type);

    String getFirstError();

}
