package com.valsalia.sql.access;

import java.sql.SQLException;

/**
 * Represents a node of join tree.
 */
class JoinNode {

    /**
     * Translate join type text to integer.
     *
     * @param joinType Join type
     * @return Join type in integer
     */
    private static final int parseJoinType(String joinType) {
        // Matching is exact and case-sensitive, so any other text, including lowercase or RIGHT
        // JOIN, maps to JOIN_OTHER.
        if (JOIN_LEFT_STRING.equals(joinType))
            return JOIN_LEFT;
        else if (JOIN_INNER_STRING.equals(joinType))
            return JOIN_INNER;
        else
            return JOIN_OTHER;
    }

    /**
     * These values index the joinSpecs and children arrays, whose length is JOIN_LEVELS. buildSql
     * loops from JOIN_INNER to JOIN_OTHER, so those two must stay adjacent.
     */
    private static final int JOIN_LEFT = 0;
    private static final int JOIN_INNER = 1;
    private static final int JOIN_OTHER = 2;
    private static final int JOIN_LEVELS = 3;
    private static final String JOIN_LEFT_STRING = "LEFT JOIN";
    private static final String JOIN_INNER_STRING = "INNER JOIN";

    /** Table name. */
    String tableName;
    /** Join specifiers list. */
    com.valsalia.global.ObjectArrayList[] joinSpecs;
    /** Children node list. */
    com.valsalia.global.ObjectArrayList[] children;

    /**
     * Constructor.
     *
     * @param tableName Table name
     */
    private JoinNode(String tableName) {
        this.tableName = tableName;
        // joinSpecs and children are parallel per join type: entry j of joinSpecs[t] is the edge
        // leading to entry j of children[t].
        joinSpecs = com.valsalia.global.ObjectArrayList.newArrays(JOIN_LEVELS, 5);
        children = com.valsalia.global.ObjectArrayList.newArrays(JOIN_LEVELS, 5);
    }

    /**
     * Attach a join specifier on current node.
     *
     * @param joinType Join type
     * @param spec Join specifier
     * @return success
     */
    private boolean attach(int joinType, String[] spec) {
        // A spec is {left table, join text, right table, ON condition}. It attaches where the left
        // table matches this node, ignoring case, and the right table becomes a new child.
        if (this.tableName.equalsIgnoreCase(spec[0])) {
            this.joinSpecs[joinType].add(spec);
            this.children[joinType].add(new JoinNode(spec[2]));
            return true;
        }
        // Only inner joins are symmetric, so only they may attach by their right table. The
        // caller's array is swapped in place so that spec[0] names this node's table.
        if (joinType == JOIN_INNER && this.tableName.equalsIgnoreCase(spec[2])) {
            this.joinSpecs[joinType].add(spec);
            this.children[joinType].add(new JoinNode(spec[0]));
            spec[2] = spec[0];
            spec[0] = this.tableName;
            return true;
        }
        // The search is depth-first and only through children of the same join type. The first
        // node that accepts the spec wins.
        for (int i = 0; i < children[joinType].size(); i++) {
            if (((JoinNode)children[joinType].get(i)).attach(joinType, spec))
                return true;
        }
        return false;
    }

    /**
     * Merge following node to current one if possible.
	 * @param from Node to merge
	 * @return true for success, false for failure.
     */
    private boolean mergeFrom(JoinNode from) {
        // On the same table, every edge of from is absorbed here. The caller must then drop from,
        // because its children are now shared.
        if (this.tableName.equalsIgnoreCase(from.tableName)) {
            for (int type = 0; type < JOIN_LEVELS; type++) {
                joinSpecs[type].addAll(from.joinSpecs[type]);
                children[type].addAll(from.children[type]);
            }
            return true;
        }
        // Next, try to reach this table along a chain of inner joins inside from, then retry in
        // each child below.
        if (mergeAlongPath(from, new com.valsalia.global.IntList(), from))
            return true;
        for (int i = 0; i < JOIN_LEVELS; i++) {
            for (int j = 0; j < children[i].size(); j++) {
                if (((JoinNode)children[i].get(j)).mergeFrom(from))
                    return true;
            }
        }
        return false;
    }

    /**
     * Merge following node to current one along an INNER JOIN path
     * if needed.
     *
	 * @param start Start node
	 * @param path Searching path
	 * @param current Current node
	 * @return true for success, false for failure.
     */
    private boolean mergeAlongPath(JoinNode start, com.valsalia.global.IntList path, JoinNode current) {
        // The path may only pass through nodes whose joins are all inner. A node with any left or
        // other join, or with no inner join, ends the search.
        if (current.joinSpecs[JOIN_LEFT].size() != 0
            || current.joinSpecs[JOIN_OTHER].size() != 0
            || current.joinSpecs[JOIN_INNER].size() <= 0) {
            return false;
        }
        for (int i = 0; i < current.joinSpecs[JOIN_INNER].size(); i++) {
            // path holds the child index chosen at each depth, counted from start.
            path.add(i);
            // The edge's right table is this node's table, so the chain can be turned around to
            // end here.
            if (this.tableName.equalsIgnoreCase(((String[])current.joinSpecs[JOIN_INNER].get(i))[2])) {
                JoinNode fromNode = start;
                // Each step removes the edge from its parent and appends it, reversed, to the
                // child, which becomes the new parent. The edge is appended at the end, so the
                // recorded index for the next level is still valid.
                for (int j = 0; j < path.size(); j++) {
                    int pathIndex = path.get(j);
                    String spec[] = (String[])fromNode.joinSpecs[JOIN_INNER].removeAt(pathIndex);
                    JoinNode child = (JoinNode)fromNode.children[JOIN_INNER].removeAt(pathIndex);
                    /* Rotate. */
                    child.joinSpecs[JOIN_INNER].add(spec);
                    child.children[JOIN_INNER].add(fromNode);
                    spec[2] = spec[0];
                    spec[0] = child.tableName;
                    fromNode = child;
                }
                // fromNode now carries this node's table name, so mergeFrom takes its same-table
                // branch.
                mergeFrom(fromNode);
                return true;
            }
            if (mergeAlongPath(start, path, (JoinNode)current.children[JOIN_INNER].get(i)))
                return true;
            // Backtrack before trying the next sibling.
            path.removeAt(path.size() - 1);
        }
        return false;
    }

    /**
     * Merge as many nodes as possible into other nodes of the list.
     *
     * @param source Nodes list
     */
    protected static final void mergeAll(com.valsalia.global.ObjectArrayList source) {
        // size() is re-read on every pass because merged nodes are deleted. j-- re-examines the
        // node shifted into slot j.
        for (int i = 0; i < source.size(); i++) {
            JoinNode from = (JoinNode)source.get(i);
            for (int j = 0; j < source.size(); j++) {
                JoinNode to = (JoinNode)source.get(j);
                if (from != to && from.mergeFrom(to)) {
                    source.deleteAt(j);
                    if (j < i)
                        i--;
                    j--;
                }
            }
        }
    }

    /**
     * Merge an join specifer into nodes.
     *
     * @param source Nodes to merging
     * @param spec Join specifier
     */
    protected static final void insertJoin(com.valsalia.global.ObjectArrayList source, String[] spec) {
        // The spec goes to the first tree that accepts it. Otherwise it starts a new tree rooted
        // at its left table, where attach always succeeds by its first branch.
        JoinNode head = null;
        int type = parseJoinType(spec[1]);
        for (int i = 0; i < source.size(); i++) {
            JoinNode node = (JoinNode)source.get(i);
            if (node.attach(type, spec)) {
                head = node;
                break;
            }
        }
        if (head == null) {
            head = new JoinNode(spec[0]);
            head.attach(type, spec);
            source.add(head);
        }
    }

    /**
     * Extract nodes from a join tree.
     *
     * @param source Head node of the tree
     * @param dest List receiving the detached join specifiers
     */
    protected static final void collectNodes(JoinNode source, com.valsalia.global.ObjectArrayList dest) {
        // Each call starts its own index of table name to node.
        collectNodes(source, dest, new com.valsalia.global.HashBucketBase(100, true));
    }

    /**
     * Extract nodes from a join tree.
     *
     * @param source Head node of the tree
     * @param dest List receiving the detached join specifiers
     * @param index Nodes indexed by table name
     */
    protected static final void collectNodes(JoinNode source, com.valsalia.global.ObjectArrayList dest,
            com.valsalia.global.HashBucketBase index) {
        // Only inner-join children are walked.
        index.put(source.tableName, source);
        for (int i = 0; i < source.children[JOIN_INNER].size(); i++) {
            String spec[] = (String[])source.joinSpecs[JOIN_INNER].get(i);
            JoinNode child = (JoinNode)source.children[JOIN_INNER].get(i);
            JoinNode existed = (JoinNode)index.get(child.tableName);
            // When a table is reached a second time, its subtree is merged into the node seen
            // first. The connecting spec is moved to dest so its condition is kept while the
            // structure stays a tree. i-- compensates for the deletion.
            if (existed != null && existed != child) {
                /* Attach another node into a one. */
                existed.mergeFrom(child);
                source.joinSpecs[JOIN_INNER].deleteAt(i);
                source.children[JOIN_INNER].deleteAt(i);
                dest.add(spec);
                i--;
                child = existed;
            }
            collectNodes(child, dest, index);
        }
    }

    /**
     * Build SQL statement for this node.
     * @param fromClause SQL text of the parent join
     * @param parent Join specifier of the parent join
     * @param searchingPath Indexes of used tables, may be modified
     * @param table Table parsing detail
     * @param metadata View metadata
     * @param share Shared context
     * @return Current SQL text
     */
    protected final String buildSql(String fromClause, String[] parent, com.valsalia.global.IntList searchingPath,
            QueryParseState table, TableMetadata metadata, com.valsalia.concurrent.ConnectionInfo share)
            throws SQLException {
        // node accumulates the SQL text. Each further join wraps the previous text as its left
        // operand, e.g. "a INNER JOIN b ON x" becomes "(a INNER JOIN b ON x) INNER JOIN c ON y".
        String node = null;
        // Inner and other joins are emitted first, and left joins afterwards, so left joins wrap
        // the combined inner text.
        for (int i = JOIN_INNER; i <= JOIN_OTHER; i++) {
            for (int j = 0; j < children[i].size(); j++) {
                String spec[] = (String[])joinSpecs[i].get(j);
                JoinNode child = (JoinNode)children[i].get(j);
                // The left table is resolved even when node replaces it, so the table is still
                // recorded in searchingPath and an unknown name still throws.
                String tableName = resolveTableRef(spec[0], searchingPath, table, metadata, share);
                if (node != null)
                    tableName = "(" + node + ")";
                String nextTableName = resolveTableRef(spec[2], searchingPath, table, metadata, share);
                // This is an identity comparison. When the caller's own spec appears here, the
                // caller's text becomes the right operand.
                if (parent == spec) {
                    /* Rotate. */
                    nextTableName = "(" + fromClause + ")";
                } else if (child.children[JOIN_LEFT].size() != 0 || child.children[JOIN_INNER].size() != 0
                        || child.children[JOIN_OTHER].size() != 0) {
                    /* Join tree. */
                    nextTableName = "(" + child.buildSql(fromClause, parent, searchingPath, table,
                        metadata, share) + ")";
                }
                StringBuffer sql = new StringBuffer(100);
                sql.append(tableName).append(' ');
                // The join keyword and the ON condition are copied verbatim from the spec.
                sql.append(spec[1]).append(' ');
                sql.append(nextTableName).append(" ON ");
                sql.append(spec[3]);
                node = sql.toString();
            }
        }
        for (int i = 0; i < children[JOIN_LEFT].size(); i++) {
            String spec[] = (String[])joinSpecs[JOIN_LEFT].get(i);
            JoinNode child = (JoinNode)children[JOIN_LEFT].get(i);
            String tableName = resolveTableRef(spec[0], searchingPath, table, metadata, share);
            if (node != null)
                tableName = "(" + node + ")";
            String nextTableName = resolveTableRef(spec[2], searchingPath, table, metadata, share);
            // A left-joined child that has any children becomes a sub-join on the right side.
            if (parent == spec)
                nextTableName = "(" + fromClause + ")";
            else if (child.children[JOIN_LEFT].size() != 0 || child.children[JOIN_INNER].size() != 0
                    || child.children[JOIN_OTHER].size() != 0)
                nextTableName = "(" + child.buildSql(fromClause, parent, searchingPath, table,
                    metadata, share) + ")";
            StringBuffer sql = new StringBuffer(100);
            sql.append(tableName).append(' ');
            sql.append(spec[1]).append(' ');
            sql.append(nextTableName).append(" ON ");
            sql.append(spec[3]);
            node = sql.toString();
        }
        // This is null when the node has no children.
        return node;
    }

    /**
     * Resolve a table reference and record its index as used.
	 * @param tableName Table name
	 * @param searchingPath Indexes of used tables
	 * @param table Table parsing detail
	 * @param metadata View metadata
	 * @param share Shared context
	 * @return Table alias.
     * @throws SQLException when can not resolve table reference.
     */
    private static final String resolveTableRef(String tableName, com.valsalia.global.IntList searchingPath,
            QueryParseState table, TableMetadata metadata, com.valsalia.concurrent.ConnectionInfo share)
            throws SQLException {
        int index;
        index = table.findIndex(tableName);
        // A negative index means the view does not define this table.
        if (index < 0) {
            throw com.valsalia.global.ConversionErrors.newException("Failed to find table " + tableName +
                " in View " + metadata.getName(share.encoding),
                270336);
        }
        // searchingPath is kept as an ordered set of table indexes.
        if (!searchingPath.contains(index))
            searchingPath.add(index);
        return (String)table.aliases.get(index);
    }
}
