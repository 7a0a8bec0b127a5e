/*
 * Collects join clauses into a forest of join trees and turns a tree back into nested join SQL.
 * Each clause is a four-string spec: left table, join keyword, right table and ON condition. A
 * node keeps two parallel lists per join kind, so joinSpecs[k].get(i) is the edge to
 * children[k].get(i). addJoinClause files a spec under the first tree holding its table, and
 * removeDuplicateTrees and collectTree merge nodes for the same table. buildSql then walks a tree
 * into left-deep SQL, resolving each name through TableInfo and recording its position in depth.
 */
package com.valsalia.sql.access;

import com.valsalia.concurrent.ConnectionConfig;

import java.sql.SQLException;

/**
* JoinNode是一个联接查询的树,一个联接查询可能涉及多个表的查询.
*/
class JoinNode { 

    /**
     * These values index the three per-kind lists in each node; joinKind yields only the first
     * three.
     */
    private final static int JOIN_LEFT = 0;
    private final static int JOIN_INNER = 1;
    private final static int JOIN_OTHER = 2;
    private final static int JOIN_RIGHT = 3; // never used

    private final static int joinKind(String string)
    {
        // Matching is exact and case-sensitive, so a lower-case "left join" is treated as
        // JOIN_OTHER.
        if ("LEFT JOIN".equals ( string ))
            return JOIN_LEFT;
        else if ("INNER JOIN".equals ( string ))
            return JOIN_INNER;
        else
            return JOIN_OTHER;
    }

    String tableName;
    com.dorlafen.global.ObjectList[] joinSpecs; //join关系, different join spec for different role
    com.dorlafen.global.ObjectList[] children; // child JoinNodes, parallel to joinSpecs
    private JoinNode( String join ) {
        // Table names are compared case-insensitively throughout; a new node starts with no edges
        // of any kind.
        this.tableName = join;
        this.joinSpecs = com.dorlafen.global.ObjectList.newArray(3, 5);
        this.children = com.dorlafen.global.ObjectList.newArray(3, 5);
    }

    /** 
    * add leaf node to tree.
    * @param type
    * @param spec spec.length==4.
    */
    private boolean insertJoin( int type, String[] spec)
    {
        // Searches depth-first within one join kind. A node named like spec[0] gains spec[2] as a
        // child; an INNER join also matches on spec[2], and then the spec is reversed in place so
        // this node is on the left: node B with {A, INNER JOIN, B, c} gains child A and the spec
        // becomes {B, INNER JOIN, A, c}. The caller's array changes but the ON text does not.
        // Returns false when no node matches.
        if (this.tableName.equalsIgnoreCase ( spec[0]  )) {
            joinSpecs[type].add ( spec );
            children[type].add ( new JoinNode( spec[2] ) );
            return true;
        }
        else if (type == JOIN_INNER && this.tableName.equalsIgnoreCase ( spec[2]  )) {
            //交换顺序.
            joinSpecs[type].add ( spec );
            children[type].add ( new JoinNode( spec[0] ) );

            //表名和字段名交换
            spec[2] = spec[0]; // one is left table
            spec[0] = this.tableName; //this isn't left table
            return true;
        }
        else{
         for(int i=0; i<this.children[type].size(); i++)
         {
         if (((JoinNode) this.children[type].get(i)).insertJoin (type, spec ))
                 return true;
         }
        }
        return false;
    }

    private boolean mergeTree(JoinNode node)
    {
        int i;
        // Same root table: node's edges of every kind are appended to this node's lists, so node's
        // children become this node's children.
        if (tableName.equalsIgnoreCase(node.tableName)) {
            for (i=0; i < 3; i++)
            {
                joinSpecs[i].addAll ( node.joinSpecs[i] );
                children[i].addAll ( node.children[i] );
            }
            return true;
        }

        // Otherwise node may be re-rooted at this table along an inner-join path. Failing that,
        // every child of every kind is tried in turn, and the first merge ends the search.
        if (findJoinPath (node, new com.dorlafen.global.IntList (), node ))
            return true;
        else
        {
            for (i=0; i < 3; i++)
            {
                for(int j=0; j<this.children[i].size(); j++)
                {
                    if (((JoinNode) this.children[i].get(j)).mergeTree (node ))
                            return true;
                }
            }
            return false;
        }
    }

    // try to build a inner path: find an inner join chain from start that reaches this table,
    // reverse it and merge it into this tree.
    // 例如 联查的表为: A inner B, B Inner C, C Inner A. => A<->B<->C<->A
    private boolean findJoinPath(JoinNode start, com.dorlafen.global.IntList depth, JoinNode node)
    {
        int i,j;
        // Stops at any node that has a LEFT or OTHER join or no inner join, so only pure
        // inner-join chains are re-rooted. depth holds the child index taken at each level below
        // start.
        if (node.joinSpecs[JOIN_LEFT].size()>0 || node.joinSpecs[JOIN_OTHER].size()>0 || node.joinSpecs[JOIN_INNER].size()<=0)
            return false;
        for (i=0; i < node.joinSpecs[JOIN_INNER].size(); i++)
        {
            depth.add (i);
            // When an inner edge leads to this table, the recorded path is replayed from start,
            // detaching each edge and reattaching it reversed on the child with the spec's table
            // names swapped. For example, this table C with start A and chain A to B to C, depth
            // [0,0], turns into C to B to A, and the re-rooted C then merges here by name.
            if (tableName.equalsIgnoreCase(((String[])node.joinSpecs[JOIN_INNER].get(i))[2]))
            {
                JoinNode backNode = start;
                for (j=0; j < depth.size(); j++)
                {
                        int childIndex = (depth.get(j));
                    String[] nn = ((String[])backNode.joinSpecs[JOIN_INNER].take(childIndex));
                    JoinNode child = (JoinNode)backNode.children[JOIN_INNER].take(childIndex);
                    child.children[JOIN_INNER].add (backNode);
                    child.joinSpecs[JOIN_INNER].add (nn);
                    // reverse alias and table.
                    nn[2]=nn[0]; // one is left table
                    nn[0]=child.tableName; // this isn't left table.
                    backNode = child;
                }
                mergeTree(backNode);
                return true;
            }
            else if (findJoinPath(start, depth, (JoinNode)node.children[JOIN_INNER].get(i)))
                return true;
            // Backtracks by dropping this level's index before the next edge is tried.
            depth.removeAt ( depth.size()-1 );
        }
        return false;
    }

    /**
    * remove duplicate join trees.
    */
    protected final static void removeDuplicateTrees(com.dorlafen.global.ObjectList joinTrees)
    {
        int i, j;
        JoinNode node1, node2;
        // Every ordered pair is tried, and when node1 absorbs node2 the latter leaves the list.
        // Removing slot j shifts later entries down, so i drops when j is before i and j steps
        // back to revisit the slot; with i = 2 and a merge at j = 0, node1 now sits at slot 1.
        for(i=0; i<joinTrees.size(); i++)
        {
            node1 = (JoinNode) joinTrees.get(i);
            for (j=0; j<joinTrees.size(); j++)
            {
                node2 = ((JoinNode) joinTrees.get(j));
                if (node1 == node2)
                    continue;
                if (node1.mergeTree(node2))
                {
                    joinTrees.remove(j);
                    if (j < i)
                        i--; // node1 moved down one slot too.
                    j--; // move back.
                }
            }
        }
    }

    protected final static void addJoinClause(com.dorlafen.global.ObjectList joinTrees, String[] spec)
    {
        JoinNode existedNode = null;
        int i, joinType = joinKind ( spec[1] );
        // The spec goes to the first tree that accepts it. If none does, it starts a new tree
        // rooted at spec[0], where insertJoin matches at the root. Separate trees that share a
        // table are joined later by removeDuplicateTrees.
        for(i=0; i<joinTrees.size(); i++)
        {
            if (((JoinNode) joinTrees.get(i)).insertJoin ( joinType, spec ))
            {
                existedNode = ((JoinNode) joinTrees.get(i));
                break;
            }
        }
        if (existedNode == null)
        {
            existedNode = new JoinNode(spec[0]);
            existedNode.insertJoin ( joinType, spec);
            joinTrees.add ( existedNode );
        }
    }


    //translate Join Tree to List
    protected final static void collectTreeInto(JoinNode node, com.dorlafen.global.ObjectList joinList)
    {
        JoinNode.collectTree(node, joinList, new com.dorlafen.global.HashTableBase(100, true));
    }

    protected final static void collectTree(JoinNode node, com.dorlafen.global.ObjectList joinList, com.dorlafen.global.HashTableBase allTables)
    {
        // Pre-order walk over INNER edges only; each node is recorded under its table name before
        // its children are visited.
        allTables.put(node.tableName, node);
        int i;
        for(i=0; i<node.children[JOIN_INNER].size(); i++)
        {
            String[] spec = (String[]) node.joinSpecs[JOIN_INNER].get(i);
            JoinNode current = (JoinNode)node.children[JOIN_INNER].get(i);

            JoinNode existed = (JoinNode)allTables.get(current.tableName);
            // A table already met on another node absorbs this child: the edge is cut from this
            // node, its spec goes to joinList, i steps back over the removed slot, and the walk
            // continues into the existing node. joinList therefore receives only the specs of
            // edges cut this way.
            if (existed != null && existed!=current) { // 在列表中已经存在.(此时肯定会存在重复的分支执行)
                //this situation - duplicate branches joined in.
                existed.mergeTree(current);
                node.joinSpecs[JOIN_INNER].remove(i);
                node.children[JOIN_INNER].remove(i);
                joinList.add(spec);
                i--;
                current = existed;
            }
            collectTree(current, joinList, allTables);
        }
    }

    protected final String buildSql(String subQuery, String[] leftJoinSpec, com.dorlafen.global.IntList depth, TableInfo allTables, CatalogEntry catalog, ConnectionConfig context) throws SQLException
    {
        String sql = null;
        // INNER and OTHER edges are emitted before LEFT edges, each wrapping the text so far in
        // parentheses as its left side: root A with inner children B on c1 and C on c2 gives "(A
        // INNER JOIN B ON c1) INNER JOIN C ON c2". A node with no edges returns null.
        for (int j=1;j<=2; j++) { //INNER & OTHER
            for (int i=0; i<this.children[j].size(); i++)
            {
                String[] spec = (String[]) this.joinSpecs[j].get(i);
                JoinNode child = (JoinNode)this.children[j].get(i);
                String LeftJoinTable = resolveTableName ( spec[0], depth, allTables, catalog, context );
                if(sql != null)
                    LeftJoinTable = new StringBuffer().append("(").append ( sql ).append ( ")" ).toString();
                // The right name is resolved even when it is replaced, so depth still records it
                // and an unknown table still throws. The spec that is the very leftJoinSpec object
                // becomes the parenthesized subQuery; a child with edges of its own becomes its
                // own buildSql in parentheses.
                String RightJoinTable = resolveTableName ( spec[2], depth, allTables, catalog, context );
                if(leftJoinSpec == spec)
                    RightJoinTable = new StringBuffer().append("(").append ( subQuery ).append ( ")" ).toString();
                else if(child.children[JOIN_LEFT].size()>0 || child.children[JOIN_INNER].size()>0 || child.children[JOIN_OTHER].size()>0)
                {
                     //join["Customer" -> ("Order" -> "Item")] => "(Customer Join Order Join Item)" as SubJoin
                     RightJoinTable = new StringBuffer().append("(").append ( child.buildSql ( subQuery, leftJoinSpec, depth, allTables, catalog, context ) ).append ( ")" ).toString();
                }
                StringBuffer buffer = new StringBuffer (100);
                buffer.append(LeftJoinTable);
                buffer.append(' ');
                buffer.append(spec[1]);
                buffer.append(' ');
                buffer.append(RightJoinTable);
                buffer.append(" ON ");
                buffer.append(spec[3]);
                sql = buffer.toString();
            }
        }
     for (int i=0; i<this.children[JOIN_LEFT].size(); i++)
        {
            String[] spec = (String[]) this.joinSpecs[JOIN_LEFT].get(i);
            JoinNode child = (JoinNode)this.children[JOIN_LEFT].get(i);
            // A left-joined child that has joins of its own is built recursively as a sub-join,
            // which becomes the right side of the left join from the text so far.
            if (child.children[JOIN_LEFT].size()>0 || child.children[JOIN_INNER].size()>0 || child.children[JOIN_OTHER].size()>0) // can't make a single left join table, so we must make a sub-join.
            {
                String leftTable = resolveTableName ( spec[0], depth, allTables, catalog, context );
                if(sql != null)
                    leftTable = new StringBuffer().append("(").append ( sql ).append ( ")" ).toString();
                String rightTable = new StringBuffer().append("(").append ( child.buildSql ( subQuery, leftJoinSpec, depth, allTables, catalog, context ) ).append ( ")" ).toString();
                sql = new StringBuffer(100).append(leftTable).append(' ').append(spec[1]).append(' ').append(rightTable).append(" ON ").append(spec[3]).toString();
            }
            else {
                String leftTable = resolveTableName ( spec[0], depth, allTables, catalog, context );
                if(sql != null)
                    leftTable = new StringBuffer().append("(").append ( sql ).append ( ")" ).toString();
                String rightTable = resolveTableName ( spec[2], depth, allTables, catalog, context );
                if(leftJoinSpec == spec)
                    rightTable = new StringBuffer().append("(").append ( subQuery ).append ( ")" ).toString();
                StringBuffer luffer = new StringBuffer(100).append(leftTable).append(' ').append(spec[1]).append(' ').append(rightTable).append(" ON ").append(spec[3]);
                sql = luffer.toString();
            }
        }

        return sql; //新组装好的联接查询.
    }

    private final static String resolveTableName(String tableName, com.dorlafen.global.IntList depth, TableInfo allTables, CatalogEntry catalog, ConnectionConfig context) throws SQLException
    {
        // An unknown name throws, naming the view from catalog in the connection's encoding. Each
        // position is added to depth once, and the entry at that position in primaryKeys is the
        // text placed into the SQL.
        int offset = allTables.indexOfName ( tableName );
        if (offset<0)
            throw com.dorlafen.global.SqlException.create("Failed to find table "+tableName+" in View "+catalog.getName (  context.encoding ), 270336);
        if (!depth.contains ( offset )) // Distinct
            depth.add ( offset );
        return ((String) allTables.primaryKeys.get(offset));
    }
}
