/*
 * Maps one source table to a named table in a target schema and keeps the column pairings between
 * them. Setting the target name drives refresh. Refresh asks the plan's target reader whether that
 * table exists, records the answer in the shared column state, caches the source columns once, and
 * rebuilds the pairings when the resolved target table changes. A rebuild pairs columns either one
 * per source column or position by position against the existing target table. It then folds the
 * worst column Compatibility and a long-type flag into the mapping's state. The SQL helpers quote
 * names with the source or target dialect's quote string.
 */
package com.valsalia.data.export.mapping;

import com.valsalia.data.export.model.QuoteStyle;
import com.valsalia.data.export.metadata.MetaReader;
import com.valsalia.data.export.meta.ColumnMeta;
import com.valsalia.data.export.meta.QualifiedName;
import com.valsalia.data.export.meta.Table;
import com.valsalia.data.export.model2.DataType;
import com.valsalia.data.export.plan.DbModel;
import com.valsalia.data.export.resultset.ResultSetSource;
import com.valsalia.data.export.util.Preconditions;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

class DefaultTableMapping implements TableMapping {

    /**
     * Set by updateColumnState when any paired source column has a long data type; getExtraRecords
     * returns it.
     */
    private boolean extraRecords = false;

    private QualifiedName sourceSchema;

    private Table sourceTable;

    private QualifiedName targetSchema;

    private Table targetTable = null; // 目标数据库中已存在的表

    /**
     * Seeded from the source table name in the constructor; getDescription returns this value.
     */
    private String targetTableName = null;

    /**
     * Human-readable label rebuilt in refresh and returned by toString, not by getDescription.
     */
    private String description = null;

    /**
     * Shared with callers through getColumnState; refresh and rebuildColumns write target
     * existence, surplus-column flags and the overall compatibility into it.
     */
    MutableSessionStatus columnState = new ColumnState();

    private TableCopyPlan mapper; // 所属的复制类

    /**
     * Loaded on the first refresh and not reloaded afterwards, even when the target name changes.
     */
    private List sourceColumns = null; // 缓存源表的列

    /**
     * Column pairings; the same list instance is cleared and refilled on every rebuild.
     */
    private List columns = null;

    com.valsalia.data.export.dbtype.DbMapping dialect = null;

    /**
     * Requires a non-null source table and target schema. The closing setTargetTableName call runs
     * refresh, which reads the plan's readers and calls markConflicts on it. So the plan must not
     * be null whenever the source table has a name.
     */
    public DefaultTableMapping(com.valsalia.data.export.dbtype.DbMapping dmodel, TableCopyPlan plan, Table st, QualifiedName tschema) throws SQLException {
        Preconditions.check(st != null, "Error ");
        Preconditions.check(tschema != null, "Error ");
        dialect = dmodel;
        mapper = plan;
        mapper = plan;
        sourceTable = st;
        this.sourceSchema = sourceTable.getSchema();
        targetSchema = tschema;
        setTargetTableName(this.sourceTable.getName()); // 预设的值: 目标表名默认取源表名
    }

    public QualifiedName getSourceSchema() {
        return sourceSchema;
    }

    public Table getSourceTable() {
        return sourceTable;
    }

    public QualifiedName getTargetSchema() {
        return targetSchema;
    }

    public String getDescription() {
        return targetTableName;
    }

    /**
     * Ignores null and an unchanged name; otherwise it stores the name, re-resolves the target
     * through refresh, then calls markConflicts on the plan. If refresh throws SQLException, the
     * new name stays stored but markConflicts is skipped.
     */
    public void setTargetTableName(String target) throws SQLException {
        if (target == null)
            return;
        if (target.equals(targetTableName))
            return;
        targetTableName = target; // 更新目标表名称
        refresh();
        mapper.markConflicts(this); // 通知所属的复制类
    }

    /**
     * Two mappings are equal when they hold the same source Table and target QualifiedName
     * objects, compared by reference, and equal target table names.
     */
    public boolean equals(Object object) {
        if (!(object instanceof TableMapping))
            return false;
        DefaultTableMapping node = (DefaultTableMapping) object;
        return node.getSourceTable() == sourceTable && node.getTargetSchema() == targetSchema && node.getDescription().equals(targetTableName);
    }

    public String toString() {
        return description;
    }

    /**
     * Because rebuildColumns clears and refills this same list, a view obtained earlier reflects
     * later rebuilds.
     */
    public List getColumns() {
        /*** 只读列表 ***/
        return Collections.unmodifiableList(columns);
    }

    public SessionStatus getColumnState() {
        return columnState;
    }

    /**
     * The old target reference is captured before the lookup, so the check at the end can tell
     * whether a different table was resolved.
     */
    private void refresh() throws SQLException {
        Table oldTarget = targetTable;
        MetaReader target = mapper.targetReader;
        MetaReader source = mapper.sourceReader;

        // Stores the existence flag that isActive reads back below and in other classes.
        columnState.setExportSchema(target.hasTable(targetSchema, targetTableName));
        this.targetTable = target.findTable(targetSchema, targetTableName);

        // Existence and lookup must agree: an existing target has to be found and must be a table
        // rather than a view, while a missing target must look up as null.
        if (columnState.isActive()) {
            Preconditions.check(targetTable != null, "Error state");
            if (!targetTable.isTable())
                throw new UnsupportedOperationException("Cannot export data to a view");
        } else
            Preconditions.check(targetTable == null, "Error state");

        // 刷新描述信息
        if (sourceTable instanceof ResultSetSource) {
            // ResultSetSource sources are labelled with a fixed prefix instead of their schema and
            // table name.
            description = "dynamic query --> " + targetSchema.getName();
        } else {
            // Example: source S.ORDERS copied into target schema T under the name ORDERS gives
            // "S.ORDERS --> T.ORDERS" once the target name is appended below.
            description = sourceSchema.getName() + "." + sourceTable.getName() + " --> " + targetSchema.getName();
        }
        if (targetTableName != null)
            description = description + "." + targetTableName;
        // 更新源列信息
        if (sourceColumns == null)
            if (sourceTable.isSystem())
                sourceColumns = sourceTable.getColumns();
            else
                sourceColumns = source.listColumns(sourceTable);

        // Rebuilds on the first call or when the resolved target Table is a different object
        // (reference comparison); a rename that resolves to the same object keeps the current
        // pairings.
        if (columns == null || oldTarget != targetTable) { // 重建列
            rebuildColumns(target, mapper.dbModel);
        }
    }

    /**
     * Resets the surplus-target flag (setExportIndexes, read by isDirty) and the surplus-source
     * flag (setDryRun, read by isNew) before repopulating, so both describe only the new pairing.
     */
    private void rebuildColumns(MetaReader ddb, DbModel dmodel) throws SQLException {
        if (columns != null)
            columns.clear();
        else
            columns = new ArrayList();
        columnState.setExportIndexes(false);
        columnState.setDryRun(false);
        if (targetTable == null)
            addColumnsFromSource(dmodel);
        else
            // 源列与目标表的列对应
            addColumnsFromTarget(ddb, dmodel);
        updateColumnState();
    }

    /**
     * Used when the target table does not exist: one Relation per source column, in source order,
     * each built with the plan's DbModel.
     */
    private void addColumnsFromSource(DbModel dmodel) {
        int size = sourceColumns.size();
        ColumnMeta scol = null;
        for (int i = 0; i < size; i++) {
            scol = (ColumnMeta) sourceColumns.get(i);
            DataType newtype = scol.getDataType();
            columns.add(Relation.create(this, scol, dmodel));
        }
    }

    /**
     * Pairs columns by index up to the longer list. With 3 source and 5 target columns, indexes 3
     * and 4 get a null source and set the isDirty flag. With 5 source and 3 target columns, those
     * indexes get a null target and set the isNew flag.
     */
    private void addColumnsFromTarget(MetaReader ddb, DbModel dmodel) throws SQLException {
        /* 按位置将源列与目标列逐一对应 */
        List dcols = null;
        // System tables supply their own column list; other tables are listed through the target
        // reader.
        if (targetTable.isSystem())
            dcols = targetTable.getColumns();
        else
            dcols = ddb.listColumns(targetTable); // 目标表的列

        ColumnMeta scol = null;
        ColumnMeta dcol = null;
        int scout = sourceColumns.size();
        int dcout = dcols.size();
        for (int i = 0, max = dcout > scout ? dcout : scout; i < max; i++) {
            scol = null;
            dcol = null;
            if (i < scout)
                scol = (ColumnMeta) sourceColumns.get(i);
            if (i < dcout)
                dcol = (ColumnMeta) dcols.get(i);

            columns.add(Relation.createLinked(this, scol, dcol, dmodel));

            if (scol == null) { // 目标表的列多于源表
                columnState.setExportIndexes(true);
            } else if (dcol == null) {
                // 目标表的列少于源表
                columnState.setDryRun(true);
            }
        }
    }

    /**
     * Scans every pairing. extraRecords turns true at the first source column with a long type,
     * and result keeps the highest-ranked Compatibility from getFilter. Starting from
     * fullCompatible (rank 0), a columnTypeIncompatible column (rank 2) replaces it, while
     * columnLostSourceOrTarget (rank -1) never does. The final value is stored with setOptions and
     * read through getResult.
     */
    void updateColumnState() {
        extraRecords = false;
        Compatibility result = Compatibility.fullCompatible;
        Compatibility obj = null;
        ExportContext column = null;
        ColumnMeta source = null;
        for (Iterator i = columns.iterator(); i.hasNext(); ) {
            column = (ExportContext) i.next();
            source = column.getSourceTables();
            if (!extraRecords && source != null && source.getDataType().isLongType()) {
                extraRecords = true;
            }
            obj = column.getFilter();
            if (obj.compareTo(result) > 0) {
                result = obj;
            }
        }
        columnState.setOptions(result);
    }

    public boolean getExtraRecords() {
        return extraRecords;
    }

    /**
     * Builds the source query with the source quote; a null schema name gives no prefix. If the
     * quote is a double quote, schema S and table T give ` select * from "S"."T"`, leading space
     * included.
     */
    public String getSelectSql() {
        String selectSql = null;
        Table dtable = this.sourceTable;
        String dtableName = dtable.getName();
        QualifiedName schema = dtable.getSchema();
        String sname = schema.getName(); // sname这里可空
        if (sname != null)
            sname = qualifyName(sname, 0) + ".";
        if (sname == null)
            sname = "";
        dtableName = qualifyName(dtableName, 0);
        selectSql = " select * from " + sname + dtableName;
        return selectSql;
    }

    public String getSelectAllSql() {
        return " select * from " + getQualifiedTargetName();
    }

    /**
     * Only valid while the target table is absent. Joins each pairing's target column describe()
     * text with commas and drops the last comma; with no columns, substring(0, -1) throws
     * StringIndexOutOfBoundsException.
     */
    public String getCreateTableSql() throws UnsupportedOperationException {
        if (getColumnState().isActive())
            throw new UnsupportedOperationException("Target table has existed, cannot create");
        ExportContext tableNode = null;
        ColumnMeta tableCol = null;
        String dsl = "";
        for (Iterator tableNodeList = columns.iterator(); tableNodeList.hasNext(); ) {
            tableNode = (ExportContext) tableNodeList.next();
            tableCol = tableNode.getTargetTables();
            String define = tableCol.describe();
            dsl = dsl + define + ",";
        }
        dsl = dsl.substring(0, dsl.length() - 1); // 去掉最后的逗号
        dsl = "create table " + getQualifiedTargetName() + " (" + dsl + " ) ";
        return dsl;
    }

    /**
     * Quotes the target schema and the target table name with the target quote; a null schema name
     * yields just the quoted table name.
     */
    public String getQualifiedTargetName() {
        String tableName = qualifyName(targetSchema.getName(), 1);
        String value = tableName == null ? "" : tableName + ".";
        value = value + qualifyName(getDescription(), 1);
        return value;
    }

    /**
     * arg 0 selects the source dialect's quote and 1 the target's. A name that already starts and
     * ends with the quote is returned unchanged, so quoting it again has no effect; null stays
     * null.
     */
    private String qualifyName(String name, int arg) {
        String separate = null;
        if (arg == 0) { // 源
            separate = dialect.getSourceType().getKind().getQuote();
        } else if (arg == 1) { // 目标
            separate = dialect.getTargetType().getKind().getQuote();
        }
        if (name == null)
            return null;
        else if (name.startsWith(separate) && name.endsWith(separate))
            return name;
        else
            return separate + name + separate;
    }

    public Table getTargetTableObject() {
        return targetTable;
    }

    /**
     * Returns the first message from checkColumnType, taken in column order over the pairings that
     * have target metadata, or null when all of them pass.
     */
    public String getFirstError() {
        ExportContext column = null;
        for (int i = 0; i < columns.size(); i++) {
            column = (ExportContext) columns.get(i);
            ColumnMeta tcolumn = column.getTargetTables();
            if (tcolumn != null) {
                String verifyState = checkColumnType(column, tcolumn.getDataType());
                if (verifyState != null)
                    return verifyState;
            }
        }
        return null;
    }

    /**
     * Rejects DataType.UNKNOWN first. For Oracle- or Sybase-style targets, when the candidate type
     * reports isAutoIncrement, it fails if any other pairing (compared by identity) already has a
     * target type reporting isAutoIncrement. Returns null when no rule fails.
     */
    public String checkColumnType(ExportContext column, DataType ct) {
        if (ct == DataType.UNKNOWN)
            return "This data type is not a real data type, can act as a column data type";
        QuoteStyle style = dialect.getTargetType().getKind();

        ExportContext tcolumn = null;
        ColumnMeta ctcolumn = null;

        if (style == QuoteStyle.ORACLE && ct.isAutoIncrement()) {
            for (Iterator i = columns.iterator(); i.hasNext(); ) {
                tcolumn = (ExportContext) i.next();
                if (tcolumn == column)
                    continue;
                ctcolumn = tcolumn.getTargetTables();
                if (ctcolumn != null && ctcolumn.getDataType().isAutoIncrement())
                    return "Cannot assigned two LONG/LONG RAW type columns, which is not allowed in Oracle database";
            }
        }
        if (style == QuoteStyle.SYBASE && ct.isAutoIncrement()) {
            for (Iterator i = columns.iterator(); i.hasNext(); ) {
                tcolumn = (ExportContext) i.next();
                if (tcolumn == column)
                    continue;
                ctcolumn = tcolumn.getTargetTables();
                if (ctcolumn != null && ctcolumn.getDataType().isAutoIncrement())
                    return "Cannot assigned two TIMESTAMP type columns, which is not allowed in Sybase database";
            }
        }
        return null;
    }
}
