package com.valsalia.data.export.exporter;

import com.valsalia.data.export.jdbc.types.ColumnType;
import com.valsalia.data.export.l.model.Qualifier;
import com.valsalia.data.export.l.model.Table;

import java.sql.SQLException;
import java.util.List;

/**
 * Describes one table to export: source and target qualifiers and names, the source query or its
 * SQL text, the DDL run before loading, creation flags and an enabled flag. TableExporter reads
 * the target name, DDL, creation flags, source query and source SQL from it. setStatus may throw
 * SQLException.
 */
public interface TableDescriptor
{
    String buildSql(ExportSource columnMap, ColumnType columnType);
    
    List getTables();
    
    MappingFlags getCreateOptions();
    
    Qualifier getTargetTable();
    
    Table getSourceQuery();
    
    String getSourceSql();
    
    Qualifier getSourceTable();
    
    String getDdl();
    
    String getTargetTableName();
    
    String getDescription();
    
    String getSourceTableName();
    
    boolean isEnabled();
    
    void setStatus(String tableName) throws SQLException;
}
