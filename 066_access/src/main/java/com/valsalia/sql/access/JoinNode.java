package com.valsalia.sql.access;

import com.valsalia.concurrent.UrlInfo;
import com.valsalia.global.IntList;
import com.valsalia.global.ObjectList;
import com.valsalia.global.SQLState;

import java.sql.SQLException;

/**
 * A table of a saved query's joins with the tables joined to it. A join is {left table, join
 * type, right table, condition}; the joins of a query link into one tree whose FROM clause nests
 * them in parentheses. A join between two tables already in the tree becomes an extra condition.
 */
class JoinNode {
    private final String table;
    private final ObjectList specs = new ObjectList();
    private final ObjectList children = new ObjectList();
    private final ObjectList conditions = new ObjectList();

    private JoinNode(String table) {
        this.table = table;
    }

    private boolean contains(String name) {
        if (table.equalsIgnoreCase(name)) {
            return true;
        }
        for (int i = 0; i < children.size(); i++) {
            if (((JoinNode) children.get(i)).contains(name)) {
                return true;
            }
        }
        return false;
    }

    private JoinNode find(String name) {
        if (table.equalsIgnoreCase(name)) {
            return this;
        }
        for (int i = 0; i < children.size(); i++) {
            JoinNode n = ((JoinNode) children.get(i)).find(name);
            if (n != null) {
                return n;
            }
        }
        return null;
    }

    /**
     * Hangs spec below the node of its left table, or of its right one for an inner join, which
     * is the same both ways round.
     */
    private boolean attach(String[] spec) {
        if (contains(spec[0]) && contains(spec[2])) {
            conditions.add(spec);
            return true;
        }
        JoinNode at = find(spec[0]);
        if (at != null) {
            at.specs.add(spec);
            at.children.add(new JoinNode(spec[2]));
            return true;
        }
        at = find(spec[2]);
        if (at != null && spec[1].startsWith("INNER")) {
            at.specs.add(new String[] {spec[2], spec[1], spec[0], spec[3]});
            at.children.add(new JoinNode(spec[0]));
            return true;
        }
        return false;
    }

    /**
     * Adds a join to the trees in joins: to the first it attaches to, else as a new tree.
     */
    protected static void add(ObjectList joins, String[] spec) {
        for (int i = 0; i < joins.size(); i++) {
            if (((JoinNode) joins.get(i)).attach(spec)) {
                return;
            }
        }
        JoinNode root = new JoinNode(spec[0]);
        root.attach(spec);
        joins.add(root);
    }

    /**
     * Merges trees that share a table until no two do: a tree whose root table appears in another
     * is hung in there.
     */
    protected static void link(ObjectList joins) {
        boolean merged = true;
        while (merged && joins.size() > 1) {
            merged = false;
            for (int i = 0; i < joins.size() && !merged; i++) {
                for (int j = 0; j < joins.size() && !merged; j++) {
                    JoinNode a = (JoinNode) joins.get(i);
                    JoinNode b = (JoinNode) joins.get(j);
                    JoinNode at = i == j ? null : a.find(b.table);
                    if (at != null) {
                        for (int k = 0; k < b.children.size(); k++) {
                            at.specs.add(b.specs.get(k));
                            at.children.add(b.children.get(k));
                        }
                        for (int k = 0; k < b.conditions.size(); k++) {
                            a.conditions.add(b.conditions.get(k));
                        }
                        ObjectList rest = new ObjectList();
                        for (int k = 0; k < joins.size(); k++) {
                            if (k != j) {
                                rest.add(joins.get(k));
                            }
                        }
                        joins.clear();
                        for (int k = 0; k < rest.size(); k++) {
                            joins.add(rest.get(k));
                        }
                        merged = true;
                    }
                }
            }
        }
    }

    /**
     * Adds to out the joins of the tree that became extra conditions.
     */
    protected static void collectConditions(JoinNode node, ObjectList out) {
        for (int i = 0; i < node.conditions.size(); i++) {
            out.add(node.conditions.get(i));
        }
        for (int i = 0; i < node.children.size(); i++) {
            collectConditions((JoinNode) node.children.get(i), out);
        }
    }

    /**
     * The FROM clause of the tree. Table names are the query's source names, which r.columnNames
     * lists with the source text in r.indexes; the sources used are added to used. from is the
     * text to start with instead of this node's table, spec the join that led here; both are null
     * at the root.
     */
    protected String toSql(String from, String[] spec, IntList used, TableDef r, CatalogEntry meta, UrlInfo url) throws SQLException {
        String text = from != null ? from : source(table, used, r, meta, url);
        for (int i = 0; i < children.size(); i++) {
            JoinNode child = (JoinNode) children.get(i);
            String[] s = (String[]) specs.get(i);
            String right = child.toSql(null, s, used, r, meta, url);
            if (child.children.size() > 0) {
                right = "(" + right + ")";
            }
            text = (i > 0 ? "(" + text + ")" : text) + " " + s[1] + " " + right + " ON " + s[3];
        }
        return text;
    }

    private static String source(String name, IntList used, TableDef r, CatalogEntry meta, UrlInfo url) throws SQLException {
        for (int i = 0; i < r.columnNames.size(); i++) {
            if (name.equalsIgnoreCase((String) r.columnNames.get(i))) {
                used.add(i);
                return (String) r.indexes.get(i);
            }
        }
        throw SQLState.SQLException("Inner Error for VIEW: the join names an unknown table " + name + " in View "
                                    + meta.decodeName(url.charset), 0x60000);
    }
}
