/*
 * Describes one table constraint by a kind code, an optional name and column names, and turns
 * lists of constraints into grouped form and into a CREATE INDEX statement. groupConstraints
 * merges column-level flags from column definitions with separate constraint objects into five
 * slots. toCreateIndexSql reads the first three of those slots. indexOfColumn does the
 * case-insensitive name lookup used for validation.
 */
package com.valsalia.sql;

import com.valsalia.global.ErrorFactory;
import com.valsalia.global.ObjectArrayList;
import com.valsalia.sql.common.ColumnMeta;
import com.valsalia.sql.common.ObjectName;

import java.sql.SQLException;

/**
 * A definition of key constraint.
 */
public class TableConstraint {

    /**
     * groupConstraints puts constraints of this kind in slot 2, and toCreateIndexSql reads them
     * through their extra IndexDefinition.
     */
    public static final int TYPE_KEY = 1972082910;

    public int kind;
    public String name;
    public ObjectArrayList columns; // array with column names

    public String indexColumns;
    public ObjectArrayList referenceColumns;

    public int flags;

    public static final int RULE_DELETE = 1;
    public static final int RULE_UPDATE = 2;

    /**
     * toCreateIndexSql casts this to an IndexDefinition for constraints without column names and
     * for every slot 2 constraint.
     */
    public Object extra;

    public static final int ACTION_NONE = 0;
    public static final int ACTION_RESTRICT = 1;
    public static final int ACTION_CASCADE = 2;
    public static final int ACTION_SET_NULL = 3;
    public static final int ACTION_SET_DEFAULT = 4;
    public static final int ACTION_NO_CHECK = 5;

    public TableConstraint(int kind0, String name0, ObjectArrayList cols0) {
        kind = kind0;
        name = name0;
        columns = cols0;
    }

    /**
     * @param defs an array of column definitions.
     * @param ext an array of key constraints
     */
    public static ObjectArrayList[] groupConstraints(ObjectArrayList defs,
                                                     ObjectArrayList ext) throws SQLException {
        // The returned slots are: 0 holds the single kind-109 constraint, 1 kind 87, 2 TYPE_KEY, 3
        // kind 157 and 4 kind 106. Empty slots stay null.
        TableConstraint primary = null;
        ObjectArrayList unique = new ObjectArrayList();
        ObjectArrayList key = new ObjectArrayList();
        ObjectArrayList foriegn = new ObjectArrayList();
        ObjectArrayList check = new ObjectArrayList();

        if (defs != null) {
            for (int i = 0; i < defs.size(); i++) {
                ColumnMeta cm = (ColumnMeta) defs.get(i);
                // A column whose isReadOnly is true yields an unnamed one-column kind-109
                // constraint. A second such column, or a later kind-109 entry in ext, throws with
                // code 270337.
                if (cm.isReadOnly()) {
                    if (primary != null) {
                        throw ErrorFactory.throwSQLException("More than one primary key definition: " + cm.describe(),270337);
                    }
                    primary = new TableConstraint(109, null,
                                                  new ObjectArrayList());
                    primary.columns.add(cm.describe());
                }
                // This test is independent of the one above, so a single column can produce both a
                // kind-109 and a kind-87 entry.
                if (cm.isSigned()) {
                    TableConstraint tm = new TableConstraint(87, null,
                        new ObjectArrayList());
                    tm.columns.add(cm.describe());
                    unique.add(tm);
                }
            }
        }

        if(ext!=null) {
             for(int i=0; i<ext.size(); i++) {
                TableConstraint tm = (TableConstraint)ext.get(i);
                if(tm.columns!=null) {
                    for( int j = 0; j < tm.columns.size(); j++) {
                        String df = (String)tm.columns.get(j);
                        // Names are validated case-insensitively and only when defs is given. A
                        // constraint with null columns skips this check.
                        if(defs!=null && indexOfColumn(defs,df)<0) {
                           throw ErrorFactory.throwSQLException("Invalid column name: "+df,213249);
                        }
                    }
                }
                // Kinds other than the five handled here are dropped without error.
                switch(tm.kind) {
                    case 109:
                        if (primary == null) {
                            primary = tm;
                        }else {
                            throw ErrorFactory.throwSQLException(
                                "More than one primary key definition",
                                270337);
                        }
                        break;
                    case 87:
                        unique.add(tm);
                        break;
                    case TYPE_KEY:
                        key.add(tm);
                        break;
                    case 157:
                        foriegn.add(tm);
                        break;
                    case 106:
                        check.add(tm);
                        break;
                }
            }
        }
        // Returns null when no slot would be filled, so callers must handle a null array as well
        // as null slots.
        if(primary!=null ||unique.size()!=0||key.size()!=0||foriegn.size()!=0||check.size()!=0) {
            ObjectArrayList[] ret = new ObjectArrayList[5];
            if(primary!=null) {
                ret[0] = new ObjectArrayList();
                ret[0].add(primary);
            }
            if(unique.size()!=0) {
                ret[1] = unique;
            }
            if(key.size()!=0) {
                ret[2] = key;
            }
            if(foriegn.size()!=0) {
                ret[3] = foriegn;
            }
            if(check.size()!=0) {
                ret[4] = check;
            }
            return ret;
        }
        return null;
    }

    /**
     * @param defs 要找的
     * @return 找到，返回索引，否则返回-1。
     */
    public static int indexOfColumn(ObjectArrayList defs,String name) {
        // Only DataType and ColumnMeta entries have names, and other entries are skipped. The
        // first case-insensitive match wins, and name must not be null or equalsIgnoreCase throws.
        for(int i=0; i<defs.size(); i++) {
            Object obj = defs.get(i);
            String nm = obj instanceof DataType?((DataType)obj).describe():(obj instanceof ColumnMeta?((ColumnMeta)obj).describe():null);
            if(nm==null) {
               continue;
            }
            if(name.equalsIgnoreCase(nm)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Builds a CREATE INDEX statement from the primary key, unique and key groups.
     * @return the statement, or null if there is nothing to index.
     */
    public static final String toCreateIndexSql(ObjectName table, ObjectArrayList[] groups) {
        String sql = null;
        // groups needs at least three slots, and slots 3 and 4 are never read.
        if (groups != null && (groups[0] != null || groups[1] != null || groups[2] != null)) {
            ObjectArrayList names = new ObjectArrayList();
            ObjectArrayList exprs = new ObjectArrayList();
            for (int i = 0; i <= 2; i++) {
                if (groups[i] != null) {
                    for (int j = 0; j < groups[i].size(); j++) {
                        TableConstraint tm = (TableConstraint) groups[i].get(j);
                        String indexName = "";
                        String expr = "";
                        // A column list becomes a name joined with underscores and a quoted
                        // expression joined with plus signs, so columns a and b give a_b and
                        // "a"+"b".
                        if (tm.columns != null) {
                            for (int k = 0; k < tm.columns.size(); k++) {
                                if (k > 0) {
                                    indexName = indexName + "_";
                                    expr = expr + "+";
                                }
                                indexName = indexName + tm.columns.get(k);
                                expr = expr + "\"" + tm.columns.get(k) + "\"";
                            }
                        } else {
                            // Without columns the expression comes from the IndexDefinition, and
                            // the index name stays empty unless the constraint is named.
                            expr = ((IndexDefinition) tm.extra).expression;
                        }
                        switch (i) {
                            case 0:
                                expr = expr + " PRIMARY KEY";
                                break;
                            case 1:
                                expr = expr + " UNIQUE";
                                break;
                            case 2: {
                                IndexDefinition index = (IndexDefinition) tm.extra;
                                // Bit 4 of the index flags takes precedence over bit 2, and only
                                // the first entry of descending decides DESC.
                                if ((index.flags & 4) != 0) {
                                    expr = expr + " PRIMARY KEY";
                                } else if ((index.flags & 2) != 0) {
                                    expr = expr + " UNIQUE";
                                }
                                if (index.descending[0]) {
                                    expr = expr + " DESC";
                                }
                                break;
                            }
                            default:
                                break;
                        }
                        // An explicit constraint name replaces the generated one.
                        if (tm.name != null) {
                            indexName = tm.name;
                        }
                        names.add("\"" + indexName + "\"");
                        exprs.add(expr);
                    }
                }
            }
            // Slots that are present but empty leave exprs empty, so the result stays null. For
            // example, a primary key named pk on id plus an unnamed unique constraint on a and b
            // for table T give CREATE INDEX "pk","a_b" of "T" ON, then the quoted table name, then
            // ("id" PRIMARY KEY,"a"+"b" UNIQUE );.
            if (exprs.size() > 0) {
                StringBuffer buffer = new StringBuffer();
                buffer.append("CREATE INDEX ");
                for (int i = 0; i < names.size(); i++) {
                    if (i > 0) {
                        buffer.append(',');
                    }
                    buffer.append((String) names.get(i));
                }
                buffer.append(" of \"" + table.asText() + "\"");
                buffer.append(" ON ");
                buffer.append(ObjectName.quoteQualifiedName(table, table.asText()));
                buffer.append(" (");
                for (int i = 0; i < exprs.size(); i++) {
                    if (i > 0) {
                        buffer.append(',');
                    }
                    buffer.append((String) exprs.get(i));
                }
                buffer.append(" );");
                sql = buffer.toString();
            }
        }
        return sql;
    }
}
