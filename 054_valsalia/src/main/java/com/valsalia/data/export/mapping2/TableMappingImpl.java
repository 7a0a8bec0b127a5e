/*
 * Links one source table to a target table name in a target schema and builds its list of column
 * mappings. Setting the target name runs refresh, which asks the target metadata whether that
 * table exists, records the answer in status (read through isView), loads the source columns once,
 * and rebuilds the column mappings when the resolved target table changes; the task manager is
 * then told through markConflicts. With no target table each source column gets a fresh mapping;
 * with one, source and target columns are paired by position. updateCompatibility folds the column
 * states into the worst level, and the SQL builders quote names with each dialect's quote string.
 */
package com.valsalia.data.export.mapping2;

import com.valsalia.data.export.column.Column;
import com.valsalia.data.export.column.QualifiedName;
import com.valsalia.data.export.column.Table;
import com.valsalia.data.export.dialect2.Dialect;
import com.valsalia.data.export.mapping3.DataType;
import com.valsalia.data.export.meta.MetadataSource;
import com.valsalia.data.export.dialect.LinkInfo;
import com.valsalia.data.export.mapping.TableData;
import com.valsalia.data.export.query.DynamicQuery;
import com.valsalia.data.export.util.Preconditions;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * This class represent the hierary for source <---> target tables, include
 * defination between the columns.
 */
class TableMappingImpl implements TableMapping {
    /**
     * the source schema.
     */
    private QualifiedName sourceSchema;
    /**
     * the source table.
     */
    private Table sourceTable;
    /**
     * the target schema.
     */
    private QualifiedName targetSchema;
    /**
     * the target table.
     */
    private Table targetTable = null;
    /**
     * the target table name.
     */
    private String targetTableName = null;

    /**
     * Returned by toString and rebuilt on every refresh.
     */
    private String description = null;

    /**
     * the TaskStatus for this target table.
     */
    MutableTask status = new ColumnStatus();
    /**
     * Supplies sourceDb, targetDb and owner to refresh, and is notified through markConflicts
     * after each name change.
     */
    private TaskManager mapper;
    LinkInfo exportType = null;

    /**
     * Source columns, loaded on the first refresh and kept afterwards.
     */
    private List columns = null;
    /**
     * Rebuilt in place by buildColumns, so the unmodifiable view from getColumns shows later
     * rebuilds.
     */
    private List mappedColumns = null;
    /**
     * Recomputed by updateCompatibility.
     */
    private boolean lobPresent = false;

    /**
     * Creates a mapping of the source table into the target schema.
     *
     * @throws SQLException
     */
    public TableMappingImpl(
            final LinkInfo exportType,
            final TaskManager mapper,
            final Table source,
            final QualifiedName targetSchema) throws SQLException {
        super();

        // Source and target schema must be non-null; mapper and exportType are not checked.
        Preconditions.check(source != null, "Error ");
        Preconditions.check(targetSchema != null, "Error ");

        this.exportType = exportType;
        this.mapper = mapper;
        this.mapper = mapper;

        this.sourceTable = source;
        // The source schema is taken from the table's owner.
        this.sourceSchema = this.sourceTable.getOwner();

        this.targetSchema = targetSchema;

        // The target name starts as the source table's name; since targetTableName is still null,
        // this runs the first refresh and markConflicts unless the source name is null.
        setTargetTableName(this.sourceTable.getName());
    }

    /**
     * Refresh current status.
     *
     * @throws SQLException
     */
    private void refresh() throws SQLException {
        // Kept so the code below can tell whether the resolved target table changed.
        Table oldTargetTable = this.targetTable;
        MetadataSource targetMetadataSource = this.mapper.targetDb;
        MetadataSource sourceMetadataSource = this.mapper.sourceDb;

        // The flag read by isView becomes true when the target table exists; the checks below
        // require getTable to agree with hasTable.
        this.status.setFlagE(targetMetadataSource.hasTable(this.targetSchema, this.targetTableName));
        this.targetTable = targetMetadataSource.getTable(this.targetSchema, this.targetTableName);
        if (this.status.isView()) {
            Preconditions.check(this.targetTable != null, "Error state");
            // An existing target is accepted only when its isEnabled is true; otherwise
            // UnsupportedOperationException is thrown.
            if (!targetTable.isEnabled()) {
                throw new UnsupportedOperationException("Cannot export data to a view");
            }
        } else {
            Preconditions.check(this.targetTable == null, "Error state");
        }

        // Plain tables give e.g. SALES.ORDERS --> DW, and appending the target name below yields
        // SALES.ORDERS --> DW.ORDERS_COPY.
        if (sourceTable instanceof DynamicQuery) {
            this.description = new StringBuffer()
                    .append("dynamic query --> ")
                    .append(targetSchema.getName()).toString();
        } else {
            this.description = new StringBuffer()
                    .append(sourceSchema.getName()).append(".")
                    .append(sourceTable.getName()).append(" --> ")
                    .append(targetSchema.getName()).toString();
        }
        if (targetTableName != null) {
            this.description = new StringBuffer()
                    .append(this.description).append(".").append(this.targetTableName).toString();
        }

        // Loaded only once; temporary tables supply their own columns, others are read from the
        // source metadata.
        if (this.columns == null) {
            if (this.sourceTable.isTemporary()) {
                this.columns = sourceTable.getColumns();
            } else {
                this.columns = sourceMetadataSource.getColumns(this.sourceTable);
            }
        }
        // Rebuilds on the first refresh or when the target table object differs by identity;
        // renaming to another table that also does not exist keeps the current mappings.
        if (this.mappedColumns == null || oldTargetTable != this.targetTable) {
            this.buildColumns(targetMetadataSource, mapper.owner);
        }

    }

    /**
     * Rebuilds the mapped columns.
     */
    private void buildColumns(final MetadataSource targetMetadataSource, final TableData tableData)
            throws SQLException {


        // Cleared in place so the list that getColumns wraps stays the same object.
        if (this.mappedColumns != null) {
            this.mappedColumns.clear();
        } else {
            this.mappedColumns = new ArrayList();
        }

        if (this.targetTable == null) {
            this.buildNewColumns(tableData);
        } else {
            this.mapExistingColumns(targetMetadataSource, tableData);
        }

        // Compatibility is recomputed after every rebuild.
        this.updateCompatibility();
    }


    /**
     * Maps each source column to a new target column.
     */
    private void buildNewColumns(final TableData tableData) {
        // One mapping per source column, in source order.
        int sourceColumnSize = this.columns.size();
        for (int i = 0; i < sourceColumnSize; i++) {
            Column sourceColumn = (Column) this.columns.get(i);

            DataType sourceDataType = sourceColumn.getType();

            TaskMapping columnMapping = MappingTask.create(this, sourceColumn, tableData);

            this.mappedColumns.add(columnMapping);
        }
    }

    /**
     * Returns a quoted name with the 'exportType'.
     *
     * @param rawName the name to quote
     * @param identifierType 0 for a source name, 1 for a target name
     * @return the quoted name.
     */
    private String quoteName(final String rawName, final int identifierType) {
        // identifierType 0 takes the source dialect's quote and 1 the target's.
        String quote = null;
        String name = rawName;
        if (identifierType == 0) {
            quote = exportType.getSourceInfo().getKind().getQuote();
        } else if (identifierType == 1) {
            quote = exportType.getTargetInfo().getKind().getQuote();
        }

        // A null name returns null, which getQualifiedTargetName treats as no schema.
        if (name == null) {
            return null;
        }

        // Wraps unless the name already starts and ends with the quote, e.g. quote " and name
        // ORDERS give "ORDERS", while "ORDERS" is left as it is.
        if (!name.startsWith(quote) || !name.endsWith(quote)) {
            name = new StringBuffer()
                    .append(quote).append(name).append(quote).toString();
        }

        return name;
    }

    /**
     * Recomputes the lob flag and the worst compatibility level of the columns.
     */
    void updateCompatibility() {

        // Reset first, because the loop below only ever sets the flag.
        this.lobPresent = false;

        CompatibilityLevel ul = CompatibilityLevel.FULL_COMPATIBLE;
        Iterator iterator = this.mappedColumns.iterator();
        do {
            if (!iterator.hasNext()) {
                break;
            }
            TaskMapping cm = (TaskMapping) iterator.next();
            Column column = null;
            // The flag latches at the first column whose source type reports isCaseSensitive;
            // mappings with no source column are passed over for it.
            if (!this.lobPresent && (column = cm.source()) != null) {
                this.lobPresent = column.getType().isCaseSensitive();
            }
            CompatibilityLevel ulv = cm.state();
            // Keeps the highest rank, e.g. levels of rank 1 and 2 give COLUMNTYPE_INCOMPATIBLE;
            // COLUMN_LOST_SOURCE_OR_TARGET has rank -1, so it never replaces FULL_COMPATIBLE. An
            // empty list leaves FULL_COMPATIBLE.
            if (ulv.compareTo(ul) > 0) {
                ul = ulv;
            }
        } while (true);
        this.status.setState(ul);
    }

    /**
     * Maps the source columns onto the columns of the existing target table.
     *
     * @throws SQLException
     */
    private void mapExistingColumns(final MetadataSource targetDb, final TableData tableData) throws SQLException {
        List existedTargetColumns = null;

        // Temporary target tables supply their own columns, like the source side in refresh.
        if (this.targetTable.isTemporary()) {
            existedTargetColumns = this.targetTable.getColumns();
        } else {
            existedTargetColumns = targetDb.getColumns(this.targetTable);
        }

        int sourceColumnSize = this.columns.size();
        int targetColumnSourceSize = existedTargetColumns.size();

        // Pairs by index up to the longer list, e.g. 5 source and 3 target columns give 5
        // mappings, the last 2 with a null target.
        int maxSize = targetColumnSourceSize > sourceColumnSize ? targetColumnSourceSize : sourceColumnSize;

        for (int i = 0; i < maxSize; i++) {
            Column sourceColumn = null;
            Column targetColumn = null;
            if (i < sourceColumnSize) {
                sourceColumn = (Column) this.columns.get(i);
            }
            if (i < targetColumnSourceSize) {
                targetColumn = (Column) existedTargetColumns.get(i);
            }

            TaskMapping columnMapping = MappingTask.create(this, sourceColumn, targetColumn, tableData);
            this.mappedColumns.add(columnMapping);
            // A missing source sets the flag read by isDone and a missing target the flag read by
            // isRunning; buildColumns does not clear either flag.
            if (sourceColumn == null) {
                status.setFlagA(true);
            } else if (targetColumn == null) {
                status.setFlagB(true);
            }
        }
    }


    /**
     * Source table and target schema are compared by identity, the target name with equals.
     */
    public boolean equals(Object object) {
        if (object instanceof TableMapping) {
            TableMappingImpl table = (TableMappingImpl) object;
            return table.getSourceTable() == this.sourceTable
                    && table.getTargetSchema() == this.targetSchema && table.getTargetTableName().equals(this.targetTableName);
        }
        return false;
    }

    public List getColumns() {
        return Collections.unmodifiableList(this.mappedColumns);
    }

    public TaskStatus getTableStatus() {
        return this.status;
    }

    public QualifiedName getSourceSchema() {
        return sourceSchema;
    }

    public Table getSourceTable() {
        return sourceTable;
    }

    /**
     * Uses source quoting, e.g. owner S, table T and quote " give select * from "S"."T"; a null
     * schema name drops the prefix.
     */
    public String getSelectSql() {
        QualifiedName qName = sourceTable.getOwner();
        String name = sourceTable.getName();
        String qualifiedName = qName.getName();
        if (qualifiedName != null) {
            qualifiedName = new StringBuffer().append(quoteName(qualifiedName, 0)).append(".").toString();
        }
        if (qualifiedName == null) {
            qualifiedName = "";
        }
        // the name may already be quoted
        String quotedName = quoteName(name, 0);
        return (new StringBuffer(" select * from ")).append(qualifiedName).append(quotedName).toString();
    }

    public QualifiedName getTargetSchema() {
        return targetSchema;
    }

    public Table getTargetTable() {
        return targetTable;
    }

    public String getCreateTableSql() throws UnsupportedOperationException {

        // Refused when the target table already exists.
        if (this.getTableStatus().isView()) {
            throw new UnsupportedOperationException("Target table has existed, cannot create");
        }

        String columnsStr = "";
        Iterator it = this.mappedColumns.iterator();
        while (it.hasNext()) {
            TaskMapping mapping = (TaskMapping) it.next();
            Column column = mapping.target();
            // Each target column contributes its describe() text followed by a comma; the last
            // comma is cut off below, so at least one mapped column is needed or substring throws.
            String columnName = column.describe();
            columnsStr = new StringBuffer(columnsStr).append(columnName).append(",").toString();
        }
        columnsStr = columnsStr.substring(0, columnsStr.length() - 1);

        return (new StringBuffer("create table ")).append(this.getQualifiedTargetName()).
                append(" (").append(columnsStr).append(" ) ").toString();

    }

    /**
     * Returns the quoted, schema qualified name of the target table.
     */
    public String getQualifiedTargetName() {
        // Quoted with the target dialect's quote; a null schema name yields just the quoted table
        // name.
        String targetSchemaName = quoteName(targetSchema.getName(), 1);
        String qualifiedName = "";
        if (targetSchemaName == null) {
            targetSchemaName = "";
        } else {
            qualifiedName = new StringBuffer(String.valueOf(targetSchemaName)).append(".").toString();
        }
        qualifiedName = new StringBuffer(String.valueOf(qualifiedName)).append(quoteName(getTargetTableName(), 1)).toString();

        return qualifiedName;
    }

    public String getTargetTableName() {
        return targetTableName;
    }

    public String getSelectAllSql() {
        return new StringBuffer(" select * from ")
                .append(getQualifiedTargetName()).toString();
    }

    /**
     * Returns an error message if the target data type cannot be used for the
     * column mapping, else null.
     */
    public String checkColumnType(TaskMapping columnMapping, DataType targetDataType) {
        // UNKNOWN is rejected before any dialect rule.
        if (targetDataType == DataType.UNKNOWN) {
            String message = "This data type is not a real data type, can act as a column data type";
            return message;
        }
        Dialect targetBaseExportType = this.exportType.getTargetInfo().getKind();
        Iterator it;
        // For Oracle and Sybase targets, a timestamp type is refused while any other mapping's
        // target is already a timestamp, allowing one such column per table; the mapping being
        // checked is skipped by identity.
        if (targetBaseExportType == Dialect.ORACLE && targetDataType.isTimestamp()) {

            for (it = this.mappedColumns.iterator(); it.hasNext(); ) {
                TaskMapping cm = (TaskMapping) it.next();
                if (cm == columnMapping) {
                    continue;
                }
                Column column = cm.target();
                if (column.getType().isTimestamp()) {
                    String message = "Cannot assigned two LONG/LONG RAW type columns, which is not allowed in Oracle database";
                    return message;
                }
            }

        }

        if (targetBaseExportType == Dialect.SYBASE && targetDataType.isTimestamp()) {
            for (it = this.mappedColumns.iterator(); it.hasNext(); ) {
                TaskMapping cm = (TaskMapping) it.next();
                if (cm == columnMapping) {
                    continue;
                }
                Column column = cm.target();
                if (column.getType().isTimestamp()) {
                    String message = "Cannot assigned two TIMESTAMP type columns, which is not allowed in Sybase database";
                    return message;
                }
            }
        }

        return null;
    }

    /**
     * check all the column data type in this table
     *
     * @return the source table validation error message.
     */
    public String getValidationError() {
        // Returns the first message in column order; mappings without a target column are skipped.
        for (int i = 0; i < this.mappedColumns.size(); i++) {
            TaskMapping columnMapping = (TaskMapping) this.mappedColumns.get(i);
            Column targetColumn = columnMapping.target();
            String errorMessage = null;
            if (targetColumn != null) {
                if ((errorMessage = this.checkColumnType(columnMapping, targetColumn.getType())) != null) {
                    return errorMessage;
                }
            }

        }
        return null;
    }

    /**
     * Returns the lob flag computed by updateCompatibility.
     */
    public boolean isLobPresent() {
        return lobPresent;
    }

    /**
     * Set target table name.
     *
     * @param name the new target table name
     */
    public void setTargetTableName(String name) throws SQLException {

        // A null or unchanged name returns before refresh, so repeating the current name neither
        // refreshes nor calls markConflicts.
        if (name == null) {
            return;
        }
        if (name.equals(this.targetTableName)) {
            return;
        }

        // Stored before refresh, which reads it; if refresh throws, the new name stays set.
        this.targetTableName = name;
        this.refresh();
        this.mapper.markConflicts(this);
    }

    public String toString() {
        // The text built by the last refresh.
        return this.description;
    }

}
