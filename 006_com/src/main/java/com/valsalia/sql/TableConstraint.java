/*
 * Describes one table constraint or index through a numeric type code, an optional name and a list
 * of column names, and turns collections of them into grouped arrays and CREATE INDEX text.
 * buildConstraints merges column-level primary and unique flags with declared constraints into a
 * five-slot array indexed by the KIND_ constants; it checks column names and rejects a second
 * primary key. buildIndexSql reads the primary, unique and index slots of such an array and emits
 * a single CREATE INDEX statement that lists every index name with its key expression.
 * createIndexSql feeds it from a constraint array, and createIndexSqlFromFields feeds it from
 * IndexFields.
 */
package com.valsalia.sql;

import com.dorlafen.global.ErrorFactory;
import com.dorlafen.global.ObjectArrayList;
import com.valsalia.concurrent.ConnectionConfig;
import com.valsalia.concurrent.DatabaseFile;
import java.sql.SQLException;

/**
 *
 * <p> 内部数据结构。</p>
 */
public class TableConstraint {

    /**
     * buildConstraints groups by this code: 113 primary, 90 unique, TYPE_INDEX index, 161 check,
     * 110 foreign; any other value is dropped there.
     */
    public int type;
    public static final int INDEX_PRIMARY = 1;
    public static final int INDEX_UNIQUE = 2;

    /**
     * Slot numbers in the array returned by buildConstraints; buildIndexSql reads only the first
     * three.
     */
    public static final int KIND_PRIMARY = 0;
    public static final int KIND_UNIQUE = 1;
    public static final int KIND_INDEX = 2;
    public static final int KIND_FOREIGN = 3;
    public static final int KIND_CHECK = 4;
    public static final int KIND_OTHER = 5;

    /**
     * When columns is null, buildIndexSql reads an IndexField from here.
     */
    public Object value;

    public static final int TYPE_INDEX = 1972082910;

    public int flags;

    public String name;

    public ObjectArrayList columns;
    public String comment;
    public ObjectArrayList referenceColumns;

    public TableConstraint(int type0, String name0, ObjectArrayList cols) {
        this.type = type0;
        this.name = name0;
        this.columns = cols;
    }

    /**
     * 按类型把列定义和约束分组，没有任何约束时返回 null。
     */
    public static ObjectArrayList[] buildConstraints(ObjectArrayList cols, ObjectArrayList cons) throws SQLException {

        TableConstraint primary = null;
        ObjectArrayList unique = new ObjectArrayList();//<TableConstraint>
        ObjectArrayList index = new ObjectArrayList();
        ObjectArrayList check = new ObjectArrayList();
        ObjectArrayList foreign = new ObjectArrayList();
        // A column flagged primary becomes a type-113 constraint holding its name, and each unique
        // column becomes its own type-90 constraint; a second primary column throws with code
        // 270337.
        if (cols != null) {
            for (int i = 0; i < cols.size(); i++) {
                Column col = (Column) cols.get(i);
                if (col.isPrimaryKey()) {
                    if (primary != null)
                        throw ErrorFactory.create("More than one primary key definition: " + col.getStringValue(), 270337);
                    primary = new TableConstraint(113, null, new ObjectArrayList());
                    primary.columns.add(col.getStringValue());

                }
                if (col.isUnique()) {
                    TableConstraint tc = new TableConstraint(90, null, new ObjectArrayList());
                    tc.columns.add(col.getStringValue());
                    unique.add(tc);

                }
            }
        }
        // Declared constraint columns are checked case-insensitively against cols only when cols
        // is given; an unknown name throws with code 213249.
        if (cons != null) {
            for (int i = 0; i < cons.size(); i++) {
                TableConstraint cot = (TableConstraint) cons.get(i);
                if (cot.columns != null) {
                    for (int j = 0; j < cot.columns.size(); j++) {
                        String col = (String) cot.columns.get(j);
                        if (cols != null)
                            if (indexOfColumn(cols, col) < 0)
                                throw ErrorFactory.create("Invalid column name: " + col, 213249);
                    }
                }
                // A declared primary key also clashes with a column-level one: a column id marked
                // primary plus a declared PRIMARY KEY(id) throws.
                switch (cot.type) {
                    case 113:
                        if (primary == null) {
                            primary = cot;
                        } else {
                            throw ErrorFactory.create("More than one primary key definition", 270337);
                        }
                        break;
                    case 90:
                        unique.add(cot);
                        break;
                    case TYPE_INDEX:
                        index.add(cot);
                        break;
                    case 161:
                        check.add(cot);
                        break;
                    case 110:
                        foreign.add(cot);
                        break;
                }
            }
        }
        // A table with just one unique column gets a five-slot array in which only
        // result[KIND_UNIQUE] is set; with no constraints at all the result is null rather than an
        // empty array.
        ObjectArrayList result[] = null;
        if (primary != null || unique.size() != 0 || index.size() != 0 || check.size() != 0 || foreign.size() != 0) {
            result = new ObjectArrayList[5];

            if (primary != null) {
                result[KIND_PRIMARY] = new ObjectArrayList();
                result[KIND_PRIMARY].add(primary);
            }
            if (unique.size() != 0) result[KIND_UNIQUE] = unique;
            if (index.size() != 0) result[KIND_INDEX] = index;

            if (check.size() != 0) result[KIND_CHECK] = check;
            if (foreign.size() != 0) result[KIND_FOREIGN] = foreign;

        }
        return result;
    }

    //-1 表示未找到。
    public static int indexOfColumn(ObjectArrayList columns, String col) {
        for (int i0 = 0; i0 < columns.size(); i0++) {
            String name = null;
            Object dCol = columns.get(i0);
            if (dCol instanceof SqlType)
                name = ((SqlType) dCol).getName();
            else if (dCol instanceof Column)
                name = ((Column) dCol).getStringValue();
            else
                continue;
            if (col.equalsIgnoreCase(name)) {
                return i0;
            }
        }
        return -1;
    }

    /**
     * Passes no reference file and no identifier, so an IndexField without a column list gets its
     * index name from getIndexName(null).
     */
    public static final String createIndexSql(ConnectionProperties link, ObjectArrayList constraints[]) {
        return buildIndexSql(link, link.getTableName(), null, constraints, null);
    }

    /**
     *
     * @param link ConnectionProperties
     * @param tableName String
     * @param file DatabaseFile
     * @param indexFields ObjectArrayList
     * @param config ConnectionConfig
     * @return String
     */
    public static final String createIndexSqlFromFields(ConnectionProperties link, String tableName, DatabaseFile file, ObjectArrayList indexFields, ConnectionConfig config) {
        // Three slots, KIND_PRIMARY through KIND_INDEX, cover everything buildIndexSql reads;
        // every field goes into the index slot. An empty field list leaves all slots null, so the
        // result is null.
        ObjectArrayList indexes[] = new ObjectArrayList[KIND_FOREIGN];
        for (int i = 0; i < indexFields.size(); i++) {
            IndexField field = (IndexField) indexFields.get(i);
            if (indexes[KIND_INDEX] == null) {
                indexes[KIND_INDEX] = new ObjectArrayList();
            }
            // buildIndexSql reads only the text forms of the expression and condition, so they are
            // filled in here before the call.
            field.expressionText = field.expression.toString();
            if (field.condition != null) {
                field.conditionText = field.condition.toString();
            }
            indexes[KIND_INDEX].add(field);
        }
        return buildIndexSql(link, tableName, file, indexes, config.identifier);
    }

    /**
     * @param link ConnectionProperties
     * @param tableName String
     * @param indexRefTable DatabaseFile
     * @param constraints ObjectArrayList[]
     * @param cid String
     * @return String
     */
    public static final String buildIndexSql(ConnectionProperties link, String tableName, DatabaseFile indexRefTable, ObjectArrayList constraints[], String cid) {
        // Returns null when there are no constraints or when the primary, unique and index slots
        // are all empty.
        String sql = null;
        if (constraints != null && (constraints[KIND_PRIMARY] != null || constraints[KIND_UNIQUE] != null || constraints[KIND_INDEX] != null)) {
            ObjectArrayList alias = new ObjectArrayList();
            ObjectArrayList names = new ObjectArrayList();
            // Slots are walked in the order primary, unique, index, so the primary key's entry
            // always comes first in the output.
            for (int i = KIND_PRIMARY; i <= KIND_INDEX; i++) {
                if (constraints[i] == null) continue;

                for (int j = 0; j < constraints[i].size(); j++) {
                    Object dex = constraints[i].get(j);
                    String column = "";
                    String e = "";
                    IndexField field = null;
                    // A constraint with columns builds both parts by joining them: columns a and b
                    // give the index name a_b and the expression "a"+"b". An explicit constraint
                    // name replaces the joined name. Without columns, the IndexField in value
                    // supplies the name.
                    if (dex instanceof TableConstraint) {
                        TableConstraint cot = (TableConstraint) dex;
                        if (cot.columns != null) {
                            for (int k = 0; k < cot.columns.size(); k++) {
                                if (k > 0) {
                                    column += "_";
                                    e += "+";
                                }
                                column += cot.columns.get(k);
                                e += "\"" + cot.columns.get(k) + "\"";
                            }
                        } else {
                            field = (IndexField) cot.value;
                            column = field.getIndexName(cid);
                        }
                        if (cot.name != null) column = cot.name;
                    } else {
                        field = (IndexField) dex;
                        column = field.getIndexName(cid);
                    }
                    // A field's expression text replaces any expression built from joined columns.
                    if (field != null)
                        e = field.expressionText;
                    switch (i) {
                        case KIND_PRIMARY:
                            e += " PRIMARY KEY";
                            break;
                        case KIND_UNIQUE:
                            e += " UNIQUE";
                            break;
                        case KIND_INDEX:
                            // Flag 4 appends PRIMARY KEY and wins over flag 2's UNIQUE; only the
                            // first key part's descending setting is applied. A constraint with a
                            // column list has no field and adds nothing.
                            if (field == null)
                                break;
                            if ((field.flags & 4) != 0) {
                                e += " PRIMARY KEY";
                            } else if ((field.flags & 2) != 0) {
                                e += " UNIQUE";
                            }
                            if (field.descending[0]) {
                                e += " DESC";
                            }
                            break;
                    }
                    // A filtered index appends its condition after " for ".
                    if (field != null && field.conditionText != null) {
                        e += " for " + field.conditionText;
                    }
                    alias.add("\"" + column + "\"");
                    names.add(e);
                }
            }
            // A primary key on id and a unique constraint on email for table T give CREATE INDEX
            // "id","email" of "T" ON, then the quoted table name, then ( "id" PRIMARY KEY,"email"
            // UNIQUE );.
            if (names.size() > 0) {
                StringBuffer sb = new StringBuffer();
                sb.append("CREATE INDEX ");
                for (int a = 0; a < alias.size(); a++) {
                    if (a > 0) {
                        sb.append(',');
                    }
                    sb.append((String)alias.get(a));
                }
                sb.append(" of \"");
                // The of part is the table name when no file is given. When the file's base name
                // matches the link's table name ignoring case, it is the table name plus the
                // file's extension. Otherwise it is the file's full name.
                if (indexRefTable == null) {
                    sb.append(tableName == null ? link.getTableName() : tableName);
                } else {
                    if (indexRefTable.getBaseName().equalsIgnoreCase(link.getTableName())) {
                        sb.append(tableName == null ? link.getTableName() : tableName);
                        if (indexRefTable.getExtension() != null) {
                            sb.append('.');
                            sb.append(indexRefTable.getExtension());
                        }
                    } else {
                        sb.append(indexRefTable.getName());
                    }
                }
                sb.append("\"");
                sb.append(" ON ");
                // A non-null tableName overrides the link's table name in both the of and the ON
                // parts.
                sb.append(ConnectionProperties.quoteTableName(link, tableName == null ? link.getTableName() : tableName));
                sb.append(" (");
                for (int a = 0; a < names.size(); a++) {
                    if (a > 0) {
                        sb.append(',');
                    }
                    sb.append((String) names.get(a));
                }
                sb.append(" );");
                sql = sb.toString();
            }
        }
        return sql;
    }

}
