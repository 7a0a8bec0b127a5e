package com.valsalia.data.export.mapping2;

import com.valsalia.data.export.column.QualifiedName;
import com.valsalia.data.export.column.Table;
import com.valsalia.data.export.mapping3.DataType;
import java.sql.SQLException;
import java.util.List;

/**
 * Maps one source table to a named table in a target schema, including its column mappings, the
 * SQL built from them and its status.
 */
public interface TableMapping {

    /**
     * Returns the selection sql for source table.
     *
     * @return the selection sql
     */
    public String getSelectSql();

    /**
     * Returns the first validation error among the column mappings, or null.
     */
    public String getValidationError();

    /**
     * Returns the status for target table.
     *
     * @return the table status object
     */
    public TaskStatus getTableStatus();

    public QualifiedName getSourceSchema();

    public Table getSourceTable();

    public QualifiedName getTargetSchema();

    public String getSelectAllSql();

    public String getTargetTableName();

    public String getQualifiedTargetName();

    public List getColumns();

    public String getCreateTableSql() throws UnsupportedOperationException;

    /**
     * Returns an error message, or null when the type may be used for the column.
     */
    public String checkColumnType(TaskMapping columnMapping, DataType columnType);

    public boolean isLobPresent();

    public void setTargetTableName(String targetTableName) throws SQLException;

}
