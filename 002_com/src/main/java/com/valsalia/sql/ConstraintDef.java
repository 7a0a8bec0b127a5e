/*
 * Describes one table constraint and turns column and constraint definitions into grouped lists
 * and a CREATE INDEX statement. splitConstraints gathers primary-key and unique flags from column
 * definitions and sorts explicit constraints by type code into five slots. buildCreateIndexSql
 * reads the first three slots of such an array and writes one statement naming each index and its
 * expression. indexOfColumn supports both by finding a column by name, ignoring case.
 */
package com.valsalia.sql;

import com.valsalia.collect.ErrorFactory;
import com.valsalia.collect.ObjectList;
import com.valsalia.sql.common.ColumnBase;
import com.valsalia.sql.common.ColumnDef;

import java.sql.SQLException;

public class ConstraintDef {

    public ConstraintDef(int type, String name, ObjectList columns) {
        this.type = type;
        this.name = name;
        this.columns = columns;
    }

    public int type;
    public String name;
    public ObjectList columns;
    public String label;
    public ObjectList options;
    public int flags;
    public Object payload;

    /**
     * KIND_INDEX and KIND_UNIQUE_INDEX share the values 1 and 2 with KIND_PRIMARY and KIND_UNIQUE;
     * the methods here test raw type codes, not these constants.
     */
    public static final int KIND_NORMAL = 0;
    public static final int KIND_PRIMARY = 1;
    public static final int KIND_UNIQUE = 2;
    public static final int KIND_FOREIGN = 3;
    public static final int KIND_CHECK = 4;
    public static final int KIND_DEFAULT = 5;
    public static final int KIND_INDEX = 1;
    public static final int KIND_UNIQUE_INDEX = 2;

    /**
     * Returns null when nothing of a kept kind is found. Otherwise it returns a five-slot array:
     * slot 0 holds the single primary entry, slot 1 the uniques, slot 2 the indexes, slot 3 the
     * checks and slot 4 the result list. Any slot with nothing in it stays null.
     */
    public static ObjectList[] splitConstraints(ObjectList columns,
                                                        ObjectList constraints) throws
        SQLException {
        ConstraintDef primary = null;
        ObjectList indexes,
            uniques = new ObjectList();
        ObjectList checks = new ObjectList();
        ObjectList result = new ObjectList();
        indexes = new ObjectList();
        ObjectList[] out = null;
        // Column-level flags become constraints with no name and a one-column list. A second
        // primary-key column fails with 270337, so a key spanning several columns can only come
        // from a table constraint.
        if (columns != null) {
            for (int i = 0; i < columns.size(); ++i) {
                ColumnBase fd = (ColumnBase) columns.
                    get(i);
                if (fd.isPrimaryKey()) {
                    if (primary != null) {
                        throw ErrorFactory.create(
                            "More than one primary key definition: " +
                            fd.getName(), 270337);
                    }
                    primary = new ConstraintDef(142,
                        null, new ObjectList());
                    primary.columns.add(fd.getName());
                }
                if (fd.isUnique()) {
                    ConstraintDef cd = new ConstraintDef(116,
                        null, new ObjectList());
                    cd.columns.add(fd.getName());
                    uniques.add(cd);
                }
            }
        }
        // Each named column must exist in columns, ignoring case, or the call fails with 213249.
        // When columns is null the names go unchecked.
        if (constraints != null) {
            for (int i = 0; i < constraints.size(); ++i) {
                ConstraintDef cd = (ConstraintDef) constraints.get(i);
                if (cd.columns != null) {
                    for (int j = 0; j < cd.columns.size(); ++j) {
                        String n = (String) cd.columns.get(j);
                        if (columns != null &&
                            indexOfColumn(columns, n) < 0) {
                            throw ErrorFactory.create(
                                "Invalid column name: " + n,
                                213249);
                        }
                    }
                }
                // Any other type code is dropped silently. A primary key from a column flag plus
                // one from a constraint fails in the same way as two column flags.
                switch (cd.type) {
                    case 143:
                        indexes.add(cd);
                        break;
                    case 116:
                        uniques.add(cd);
                        break;
                    case 139:
                        result.add(cd);
                        break;
                    case 142:
                        if (primary == null) {
                            primary = cd;
                        }
                        else {
                            throw ErrorFactory.create(
                                "More than one primary key definition",
                                270337);
                        }
                        break;
                    case 198:
                        checks.add(cd);
                        break;
                    default:
                        break;
                }
            }
        }
        if (primary != null || uniques.size() != 0 || indexes.size() != 0
            || checks.size() != 0
            || result.size() != 0) {
            out = new ObjectList[5];
            if (primary != null) {
                out[0] = new ObjectList();
                out[0].add(primary);
            }
            if (uniques.size() != 0) {
                out[1] = uniques;
            }
            if (indexes.size() != 0) {
                out[2] = indexes;
            }
            if (checks.size() != 0) {
                out[3] = checks;
            }
            if (result.size() != 0) {
                out[4] = result;
            }
        }
        return out;
    }

    /**
     * Compares names ignoring case and skips entries that are neither ColumnInfo nor ColumnBase,
     * though the returned position still counts them. Returns -1 when nothing matches; columnName
     * must not be null once an entry is compared.
     */
    public static int indexOfColumn(ObjectList columns, String columnName) {
        for (int i = 0; i < columns.size(); ++i) {
            Object e = columns.get(i);
            String name;
            if (e instanceof ColumnInfo) {
                name = ( (ColumnInfo) e).getName();
            }
            else if (e instanceof ColumnBase) {
                name = ( (ColumnBase) e).getName();
            }
            else {
                continue;
            }
            if (columnName.equalsIgnoreCase(name)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Reads slots 0 to 2 of an array shaped like the result of splitConstraints (primary, uniques,
     * indexes) and ignores slots 3 and 4. Returns null when the array is null, when those three
     * slots are all null, or when they yield no expression.
     */
    public static final String buildCreateIndexSql(ColumnDef tn,
        ObjectList[] columns
        ) {
        String sql;
        if (columns != null && (columns[0] != null || columns[1] != null || columns[2] != null)) {
            ObjectList names = new ObjectList();
            ObjectList exprs = new ObjectList();
            for (int i = 0; i <= 2; ++i) {
                if (columns[i] != null) {
                    for (int j = 0; j < columns[i].size(); ++j) {
                        ConstraintDef cd = (ConstraintDef) columns[i].get(j);
                        // The default name joins the column names with underscores, and the
                        // expression quotes each name and joins them with plus signs, so columns A
                        // and B give the name A_B and the expression "A"+"B". A constraint's own
                        // name replaces the joined name.
                        String name = "";
                        String expr = "";
                        if (cd.columns != null) {
                            for (int k = 0; k < cd.columns.size(); ++k) {
                                if (k > 0) {
                                    name += "_";
                                    expr += "+";
                                }
                                name += cd.columns.get(k);
                                expr += "\"" + cd.columns.get(k) + "\"";
                            }
                        }
                        else {
                            // Without a column list, the expression comes from the payload, which
                            // must then be an IndexColumn.
                            expr = ( (IndexColumn) cd.payload).sqlText;
                        }
                        // Slot 0 always appends PRIMARY KEY and slot 1 always appends UNIQUE,
                        // whatever the constraint's own type.
                        switch (i) {
                            case 0:
                                expr += " PRIMARY KEY";
                                break;
                            case 1:
                                expr += " UNIQUE";
                                break;
                            case 2: {
                                IndexColumn in = (IndexColumn) cd.payload;
                                // Bit 4 of the payload type adds PRIMARY KEY. Otherwise bit 2 adds
                                // UNIQUE. A true nullable[0] adds DESC. A constraint with a column
                                // list has no payload and adds nothing.
                                if (cd.columns != null) {
                                    break;
                                }
                                if ( (in.type & 4) != 0) {
                                    expr += " PRIMARY KEY";
                                }
                                else if ( (in.type & 2) != 0) {
                                    expr += " UNIQUE";
                                }
                                if (in.nullable[0]) {
                                    expr += " DESC";
                                }
                                break;
                            }
                        }
                        if (cd.name != null) {
                            name = cd.name;
                        }

                        names.add('"' + name + '"');
                        exprs.add(expr);
                    }
                }
            }
            // For table T with no catalog and one primary constraint on ID, this builds CREATE
            // INDEX "ID" of "T" ON "T" ("ID" PRIMARY KEY );
            if (exprs.size() > 0) {
                StringBuffer sb = new StringBuffer();
                sb.append("CREATE INDEX ");
                for (int i = 0; i < names.size(); i++) {
                    if (i > 0) {
                        sb.append(',');
                    }
                    sb.append( (String) names.get(i));
                }
                sb.append(" of " + "\"" + tn.getName() + "\"");
                sb.append(" ON ");
                String fn = '"' +
                    tn.getName() +
                    '"';
                // The catalog root and catalog name combine as root/name, or as whichever one is
                // set. The quoted result prefixes the table name, so root R and catalog C give
                // "R/C"."T".
                String catalog = tn.getCatalogName();
                if (tn.getCatalogRoot() != null) {
                    if (catalog == null) {
                        catalog = tn.getCatalogRoot();
                    }
                    else {
                        catalog = tn.getCatalogRoot() + "/" + catalog;
                    }
                }
                if (catalog != null) {
                    fn = '"' + catalog + '"' + '.' + fn;
                }
                sb.append(fn);
                sb.append(" (");
                for (int i = 0; i < exprs.size(); i++) {
                    if (i > 0) {
                        sb.append(',');
                    }
                    sb.append( (String) exprs.get(i));
                }
                sb.append(" );");
                sql = sb.toString();
            }
            else {
                sql = null;
            }
        }
        else {
            sql = null;
        }
        return sql;
    }
}
