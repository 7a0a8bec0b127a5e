/*
 * Holds one table constraint and turns a table's column and constraint lists into per-kind lists
 * and then into a single CREATE INDEX statement. splitConstraints sorts column-level keys and
 * explicit constraints into an array indexed by the KIND constants, rejecting a second primary key
 * or an unknown column. buildCreateIndexSql reads the primary, unique and index slots of that
 * array. indexOfColumn resolves a name against column entries given as ColumnDefinition or
 * DataValue.
 */
package com.valsalia.sql;

import com.valsalia.global.ObjectList;
import com.valsalia.global.SQLState;
import com.valsalia.sql.common.ColumnName;
import com.valsalia.sql.common.DataValue;

import java.sql.SQLException;

/**
 * 表的约束定义：主键、唯一键、索引等。
 */
public class ConstraintDefinition
{
    /**
     * splitConstraints routes code 139 to primary, 140 to index, 195 to foreign, 136 to check and
     * 114 to unique. It ignores any other code.
     */
    public int constraintType; // 约束类型的语法标记
    public final static int FLAG_UNIQUE = 1;
    public final static int FLAG_DESC = 2;

    public ObjectList columns; // 约束所在的字段，多个字段表示复合约束
    public String constraintName; // 约束名称，如果为空则由字段名产生
    public String expression;

    public ObjectList refColumns;
    public int referenceAction;

    // 索引约束时指向 IndexDefinition 对象
    public Object constraintSource = null;

    // 约束分类，同时是 splitConstraints 返回数组的下标
    public final static int KIND_PRIMARY = 0;
    public final static int KIND_UNIQUE = 1;
    public final static int KIND_INDEX = 2;
    public final static int KIND_FOREIGN = 3;
    public final static int KIND_CHECK = 4;
    public final static int KIND_DEFAULT = 5;

    public ConstraintDefinition(int type, String name, ObjectList def)
    {
        constraintType = type;
        constraintName = name;
        columns = def;
    }

    // 根据字段定义和约束定义信息，形成多种约束的列表,各项的规则是
    // 数组[0]-主键项，只有一项
    // 数组[1]-唯一键
    // 数组[2]-索引项
    // 数组[3]-外键项
    // 数组[4]-检查项
    // 如果有为null的项目，则表示不存在这种项目
    // 如果没有任何约束，则返回null
    public static ObjectList[] splitConstraints(ObjectList cqcds, ObjectList cqcs) throws SQLException
    {

        // The primary key may come from a column definition or from an explicit constraint, but
        // only one of them. The other kinds collect in their lists.
        ConstraintDefinition primary = null;
        ObjectList index = new ObjectList();
        ObjectList foreign = new ObjectList();
        ObjectList check = new ObjectList();
        ObjectList unique = new ObjectList();
        // 先处理字段的定义信息
        if (cqcds != null)
            for (int i = 0; i < cqcds.size(); i++)
            {
                DataValue cqcd = (DataValue) cqcds.get(i);
                // A column whose isWasNull flag is set becomes a single-column primary key named
                // by its rendered value. A second such column throws.
                if (cqcd.isWasNull())
                {
                    // 如果多个字段都是主键则就会出错
                    if (primary != null)
                    {
                        throw SQLState.SQLException(
                                "More than one primary key definition: "
                                + cqcd.renderValue(),
                                270337);
                    }
                    // 产生一个主键项
                    primary = new ConstraintDefinition(
                            139, null,
                            new ObjectList());
                    primary.columns.add((Object) (cqcd.renderValue()));
                }
                // 为该字段产生一个唯一键项
                if (cqcd.isSearchable())
                {
                    // A column whose isSearchable flag is set gets its own single-column unique
                    // entry with type 114. The two tests are independent, so one column can yield
                    // both a primary and a unique entry.
                    ConstraintDefinition idxDef = new ConstraintDefinition(
                            114, null,
                            new ObjectList());
                    idxDef.columns.add((Object) (cqcd.renderValue()));
                    unique.add(idxDef);
                }
            }
        // 再处理约束的定义信息
        if (cqcs != null)
            for (int i = 0; i < cqcs.size(); i++)
            {
                ConstraintDefinition cqc = (ConstraintDefinition) cqcs.get(i);
                if (cqc.columns != null)
                    for (int k = 0; k < cqc.columns.size(); k++)
                    {
                        // Column names are checked only when column definitions were supplied.
                        // Without them, any name is accepted.
                        String cn = (String) cqc.columns.get(k);
                        // 如果字段列表已知则必须验证该字段是否定义了
                        if (cqcds != null)
                            if (ConstraintDefinition.indexOfColumn(cqcds, cn) < 0)
                                throw SQLState.SQLException(
                                        "Invalid column name: " + cn,
                                        213249);
                    }
                // An explicit primary key after a column-level one also throws. For example, a
                // column flagged as primary plus a separate primary key constraint fails with the
                // same message.
                switch(cqc.constraintType)
                {
                    case 139:
                        if (primary == null)
                            primary = cqc;
                        else
                            throw SQLState.SQLException(
                                    "More than one primary key definition",
                                    270337);
                        break;
                    case 140:
                        index.add(cqc);
                        break;
                    case 195:
                        foreign.add(cqc);
                        break;
                    case 136:
                        check.add(cqc);
                        break;
                    case 114:
                        unique.add(cqc);
                        break;
                }
            }
        // Stays null when no constraint of any kind was found.
        ObjectList[] result = null; // 要返回的约束数组

        if (primary != null || index.size() != 0 || foreign.size() != 0
                || check.size() != 0 || unique.size() != 0)
        {
            // Five slots, indexed KIND_PRIMARY through KIND_CHECK. A kind with no entries stays
            // null rather than holding an empty list.
            result = new ObjectList[5];
            if (primary != null)
            {
                result[ConstraintDefinition.KIND_PRIMARY] = new ObjectList();
                result[ConstraintDefinition.KIND_PRIMARY].add(primary);
            }
            if (index.size() != 0)
                result[ConstraintDefinition.KIND_INDEX] = index;
            if (foreign.size() != 0)
                result[ConstraintDefinition.KIND_FOREIGN] = foreign;
            if (check.size() != 0)
                result[ConstraintDefinition.KIND_CHECK] = check;
            if (unique.size() != 0)
                result[ConstraintDefinition.KIND_UNIQUE] = unique;
        }
        return result;
    }

    /**
     * Entries that are neither ColumnDefinition nor DataValue are skipped. Names compare ignoring
     * case, and the position of the first match is returned, or -1 if none matches.
     */
    public static int indexOfColumn(ObjectList cqcs, String columnName)
    {
        for (int i = 0; i < cqcs.size(); i++)
        {
            Object obj = cqcs.get(i);
            String columnName2;
            if (obj instanceof ColumnDefinition)
                columnName2 = ((ColumnDefinition) obj).getName();
            else if (obj instanceof DataValue)
                columnName2 = ((DataValue) obj).renderValue();
            else
                continue;
            if (columnName.equalsIgnoreCase(columnName2))
                return i;
        }
        return -1;
    }

    // 由主键、唯一键和索引项生成 CREATE INDEX 语句，没有这些项时返回null
    public final static String buildCreateIndexSql(ColumnName tableRef,
            ObjectList[] defs)
    {
        String SQL = null;
        // && binds tighter than ||. The result is null when defs is null or when the primary,
        // unique and index slots are all null.
        if (defs == null || defs[ConstraintDefinition.KIND_PRIMARY] == null
                && defs[ConstraintDefinition.KIND_UNIQUE] == null
                && defs[ConstraintDefinition.KIND_INDEX] == null)
            return SQL;

        ObjectList indexNameList = new ObjectList();
        ObjectList indexDefineList = new ObjectList();

        // Walks the primary, unique and index slots in that order, so primary keys come first in
        // the output.
        for (int i = ConstraintDefinition.KIND_PRIMARY;
             i <= ConstraintDefinition.KIND_INDEX; i++)
        {
            if (defs[i] == null)
                continue;
            for (int j = 0; j < defs[i].size(); j++)
            {
                ConstraintDefinition cqc = (ConstraintDefinition) defs[i].
                        get(j);
                String indexDefine = "";
                String indexName = "";
                // A column list produces a generated name joined with underscores and a key of
                // quoted names joined with plus. For example, columns a and b give name a_b and
                // key "a"+"b". A constraint without columns takes its key text from its
                // IndexDefinition.
                if (cqc.columns != null)
                    for (int k = 0; k < cqc.columns.size(); k++)
                    {
                        if (k > 0)
                        {
                            indexName += '_';
                            indexDefine += '+';
                        }
                        indexName += cqc.columns.get(k);
                        indexDefine += "\"" + cqc.columns.get(k) + '\"';
                    }
                else
                    indexDefine = ((IndexDefinition) cqc.constraintSource).definition;
                switch(i)
                {
                    case ConstraintDefinition.KIND_PRIMARY:
                        indexDefine += " PRIMARY KEY";
                        break;
                    case ConstraintDefinition.KIND_UNIQUE:
                        indexDefine += " UNIQUE";
                        break;
                    case ConstraintDefinition.KIND_INDEX:
                        // Index-kind entries must carry an IndexDefinition in constraintSource.
                        // Key type 2 adds UNIQUE, 3 adds PRIMARY KEY, and a descending first key
                        // column adds DESC.
                        IndexDefinition cqip = (IndexDefinition) cqc.constraintSource;
                        switch(cqip.keyType)
                        {
                            case 2:
                                indexDefine += " UNIQUE";
                                break;
                            case 3:
                                indexDefine += " PRIMARY KEY";
                        }
                        if (cqip.descending[0])
                            indexDefine += " DESC";
                        break;
                }
                // An explicit constraint name replaces the generated one.
                if (cqc.constraintName != null)
                    indexName = cqc.constraintName;
                indexNameList.add((Object) ("\"" + indexName + '\"'));
                indexDefineList.add((Object) indexDefine);
            }
        }
        // All index names go into one comma-separated list, and all key definitions into a second
        // list in the same order.
        if (indexDefineList.size() > 0)
        {
            StringBuffer sql = new StringBuffer();
            sql.append("CREATE INDEX ");
            for (int i = 0; i < indexNameList.size(); i++)
            {
                if (i > 0)
                    sql.append(',');
                sql.append((String) indexNameList.get(i));
            }
            // For table T with catalog C, schema S and one primary key on a and b, the text
            // becomes CREATE INDEX "a_b" of "T" ON "C/S"."T" ("a"+"b" PRIMARY KEY );
            sql.append(" of \"" + tableRef.getTableName() + '\"');
            sql.append(" ON ");
            String tableName = '\"' + tableRef.getTableName() + '\"';
            String schemaName = tableRef.getSchemaName();
            // Catalog and schema are joined with a slash. If only one is set, it is used alone. If
            // neither is set, the table name stands unqualified.
            if (tableRef.getCatalogName() != null)
            {
                if (schemaName == null)
                    schemaName = tableRef.getCatalogName();
                else
                    schemaName = tableRef.getCatalogName() + '/' + schemaName;
            }
            if (schemaName != null)
                tableName = '\"' + schemaName + "\"." + tableName;
            sql.append(tableName);
            sql.append(" (");
            for (int i = 0; i < indexDefineList.size(); i++)
            {
                if (i > 0)
                    sql.append(',');
                sql.append((String) indexDefineList.get(i));
            }
            sql.append(" );");
            SQL = sql.toString();
        }
        return SQL;
    }

}
