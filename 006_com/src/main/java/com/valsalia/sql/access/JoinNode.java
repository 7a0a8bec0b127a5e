package com.valsalia.sql.access;

import com.dorlafen.global.ErrorFactory;
import com.dorlafen.global.IntList;
import com.dorlafen.global.ObjectArrayList;
import com.dorlafen.global.ObjectHashtable;
import com.valsalia.concurrent.ConnectionConfig;
import com.valsalia.sql.ColumnIndexMap;

import java.sql.SQLException;

/**
 * This class collects a table and its joined tables into a tree structure that
 * represents the corresponding SQL string of a View definition.
 * 
 */
class JoinNode {
	/** Indexes of the join kinds in the arrays */
	private static final int LEFT_JOIN_KIND = 0;
	/**
	 * joinSpecs[k] and childJoins[k] are parallel lists per join kind: entry j of one belongs to
	 * entry j of the other. Each spec holds [0] left table, [1] join keyword, [2] right table, [3]
	 * ON condition.
	 */
	private static final int INNER_JOIN_KIND = 1;
	private static final int CROSS_JOIN_KIND = 2;
	private static final int JOIN_KIND_COUNT = 3;
	
	String tableName;
	ObjectArrayList[] joinSpecs;
	ObjectArrayList[] childJoins;
	
	/**
	 * @param joinKind
	 * @return
	 */
	private static final int toJoinKind(String joinKind) {
		// Exact, case-sensitive match. Every other keyword, including null, is treated as the
		// cross kind.
		if ("LEFT JOIN".equals(joinKind))
			return LEFT_JOIN_KIND;
		else if ("INNER JOIN".equals(joinKind))
			return INNER_JOIN_KIND;
		return CROSS_JOIN_KIND;
	}

	private JoinNode(String tableName) {
		this.tableName = tableName;
		this.joinSpecs = ObjectArrayList.createArray(JOIN_KIND_COUNT, 5);
		this.childJoins = ObjectArrayList.createArray(JOIN_KIND_COUNT, 5);
	}
	
	/**
	 * Attaches a join to this node or to one of its descendants.
	 * @param joinKind
	 * @param spec
	 * @return true if attached.
	 */
	private boolean addJoin(int joinKind, String[] spec) {
		// Table names are compared without regard to case.
		if (tableName.equalsIgnoreCase(spec[0])) {
			joinSpecs[joinKind].add(spec);
			childJoins[joinKind].add(new JoinNode(spec[2]));
			return true;
		}
		
		// For an INNER JOIN matching on the right side, swap the left and
		// right tables
		if (joinKind == INNER_JOIN_KIND && tableName.equalsIgnoreCase(spec[2])) {
			joinSpecs[joinKind].add(spec);
			childJoins[joinKind].add(new JoinNode(spec[0]));
			// The caller's spec array is rewritten in place, so toSqlString always renders this
			// node's table on the left.
			spec[2] = spec[0];
			spec[0] = tableName;
			return true;
		}
		
		// The depth-first search only looks among children of the same join kind.
		for (int i = 0; i < childJoins[joinKind].size(); i++) {
			if (((JoinNode)childJoins[joinKind].get(i)).addJoin(joinKind, spec))
				return true;
		}
		
		return false;
	}
	
	/**
	 * This method merges two JoinNode together.
	 *
	 * @param node	A JoinNode to be merged.
	 * @return true if merged.
	 */
	private boolean mergeFrom(JoinNode node) {
		if (tableName.equalsIgnoreCase(node.tableName)) {
			for (int i = 0; i < JOIN_KIND_COUNT; i++) {
				joinSpecs[i].addAll(node.joinSpecs[i]);
				childJoins[i].addAll(node.childJoins[i]);
			}
			return true;
		}
		
		// The node passes itself as the path's starting point. On success its tree has been
		// rearranged and merged into this tree.
		if (tryMergePath(node, new IntList(), node))
			return true;
		
		for (int i = 0; i < JOIN_KIND_COUNT; i++) {
			for (int j = 0; j < childJoins[i].size(); j++) {
				if (((JoinNode)childJoins[i].get(j)).mergeFrom(node))
					return true;
			}
		}
		return false;
	}
	
	/**
	 * Follows a path of INNER JOINs in a tree that has only INNER JOINs at
	 * its root. When a join on the right side names this table, the path is
	 * reversed and the resulting tree is merged into this node.
	 */
	private boolean tryMergePath(JoinNode outer, IntList positions, JoinNode node) {
		// only a node with nothing but INNER JOINs is followed
		if (node.joinSpecs[LEFT_JOIN_KIND].size() != 0
				|| node.joinSpecs[CROSS_JOIN_KIND].size() != 0
				|| node.joinSpecs[INNER_JOIN_KIND].size() <= 0)
			return false;

		for (int i = 0; i < node.joinSpecs[INNER_JOIN_KIND].size(); i++) {
			// positions holds the child index taken at each level from outer down to node; a
			// failed branch is popped again below.
			positions.add(i);
			String[] spec = (String[])node.joinSpecs[INNER_JOIN_KIND].get(i);
			// Check this node looking for a match
			if (tableName.equalsIgnoreCase(spec[2])) {
				// Found a matching node, reverse the path
				JoinNode src = outer;
				for (int j = 0; j < positions.size(); j++) {
					int position = positions.get(j);
					// Each step detaches the link from src and re-adds it reversed on dst, so dst
					// becomes src's parent. When the loop ends, src is the node whose table equals
					// this one's, and it is now the root.
					String[] fieldSpec = (String[])src.joinSpecs[INNER_JOIN_KIND].removeAt(position);
					JoinNode dst = (JoinNode)src.childJoins[INNER_JOIN_KIND].removeAt(position);
					dst.joinSpecs[INNER_JOIN_KIND].add(fieldSpec);
					dst.childJoins[INNER_JOIN_KIND].add(src);
					fieldSpec[2] = fieldSpec[0];
					fieldSpec[0] = dst.tableName;
					src = dst;
				}
				// Merge the reversed tree into this node
				mergeFrom(src);
				return true;
			}
			
			if (tryMergePath(outer, positions, (JoinNode)node.childJoins[INNER_JOIN_KIND].get(i)))
				return true;
			
			// Haven't found a path, step back
			positions.removeAt(positions.size() - 1);
		}
		
		return false;
	}
	
	/**
	 * Converts this JoinNode to SQL string.
	 */
	protected final String toSqlString(String query, String[] joinSpec, IntList tables, 
			ColumnIndexMap aliasTable, CatalogEntry object, ConnectionConfig config) throws SQLException {
		// The result is built left-deep. For A INNER JOIN B ON c1 then INNER JOIN C ON c2, it
		// gives "(A INNER JOIN B ON c1) INNER JOIN C ON c2".
		String currSql = null;
		// Build the INNER JOINs and the other non-LEFT JOINs first
		for (int i = INNER_JOIN_KIND; i <= CROSS_JOIN_KIND; i++) {
			for (int j = 0; j < childJoins[i].size(); j++) {
				String[] spec = (String[])joinSpecs[i].get(j);
				JoinNode childNode = (JoinNode)childJoins[i].get(j);
				String left = resolveTableAlias(spec[0], tables, aliasTable, object, config);
				if (currSql != null)
		            left = "(" + currSql + ")";
				
				String right = resolveTableAlias(spec[2], tables, aliasTable, object, config);
				// An identity test: only the very array passed in from the parent is replaced by
				// its SQL, not an equal copy.
				if (joinSpec == spec)
					right = "(" + query + ")";
		        else if (childNode.childJoins[LEFT_JOIN_KIND].size() != 0
		        		|| childNode.childJoins[INNER_JOIN_KIND].size() != 0
		        		|| childNode.childJoins[CROSS_JOIN_KIND].size() != 0)// descendant, recursive to this child
		            right = "(" + childNode.toSqlString(query, joinSpec, tables,
		            		aliasTable, object, config) + ")";
				
				// concatenate the SQL element
				StringBuffer clause = new StringBuffer(100);
				clause.append(left);
				clause.append(' ');
				clause.append(spec[1]);
				clause.append(' ');
				clause.append(right);
				clause.append(" ON ");
				clause.append(spec[3]);
				currSql = clause.toString();
			}
		}
 
		// Then the LEFT JOINs; a child with joins of its own is built as the right side
        for (int i = 0; i < childJoins[LEFT_JOIN_KIND].size(); i++) {
        	String[] spec = (String[])joinSpecs[LEFT_JOIN_KIND].get(i);
        	JoinNode childNode = (JoinNode)childJoins[LEFT_JOIN_KIND].get(i);
            
    		String left = resolveTableAlias(spec[0], tables, aliasTable, object, config);
			if (currSql != null)
	            left = "(" + currSql + ")";
    		
    		String right = resolveTableAlias(spec[2], tables, aliasTable, object, config);
    		if (joinSpec == spec)
    			right = "(" + query + ")";
        	else if (childNode.childJoins[LEFT_JOIN_KIND].size() != 0
        			|| childNode.childJoins[INNER_JOIN_KIND].size() != 0
        			|| childNode.childJoins[CROSS_JOIN_KIND].size() != 0)
        	    right = "(" + childNode.toSqlString(query, joinSpec, tables, 
    	    			aliasTable, object, config) + ")";
    		
        	// concatenate the SQL element
    		StringBuffer clause = new StringBuffer(100);
    		clause.append(left);
    		clause.append(' ');
    		clause.append(spec[1]);
    		clause.append(' ');
    		clause.append(right);
    		clause.append(" ON ");
    		clause.append(spec[3]);
    		currSql = clause.toString();
        }
 
        return currSql;
	}

	/**
	 * Resolves table alias into table sql.
     * @throws SQLException 
	 */
    private static final String resolveTableAlias(String tableName, IntList usedTables, ColumnIndexMap aliasTable,
    		CatalogEntry object, ConnectionConfig config) throws SQLException {
		// A name missing from the alias table throws SQLException. Each table position is recorded
		// once.
		int position = aliasTable.indexOf(tableName);
		if (position < 0)
            throw ErrorFactory.create("Failed to find table " + tableName + " in View " +
            		object.getName(config.viewName), 0x42000);
		
		// Record the table as used
		if (!usedTables.contains(position))
			usedTables.add(position);
		
		return (String) aliasTable.get(position);
	}

	/**
	 * This method collects the join information into tree structure.
     * @param joinSpecs
     * @param joinSpec
	 */
    protected final static void insertJoin(ObjectArrayList joinSpecs, String[] joinSpec) {
    	// The list holds the root JoinNode of each tree. The first tree that accepts the spec
    	// wins.
    	JoinNode attached = null;
		int joinKind = toJoinKind(joinSpec[1]);
    	
    	for (int i = 0; i < joinSpecs.size(); i++) {
    		JoinNode join = (JoinNode)joinSpecs.get(i);
    		if (join.addJoin(joinKind, joinSpec)) {
    			attached = join;
    			break;
    		}
    	}
    	
    	if (attached == null) {
    		// This is the start of a new join tree
			JoinNode newTree = new JoinNode(joinSpec[0]);
			newTree.addJoin(joinKind, joinSpec);
			joinSpecs.add(newTree);
    	}
    }
	
	/**
	 * Merges the join trees into each other where possible, removing the
	 * merged ones from the list.
     * @param joinSpecs
	 */
    protected final static void mergeDuplicates(ObjectArrayList joinSpecs) {
		for (int i = 0; i < joinSpecs.size(); i++) {
			JoinNode node1 = (JoinNode)joinSpecs.get(i);
			for (int j = 0; j < joinSpecs.size(); j++) {
				JoinNode node2 = (JoinNode)joinSpecs.get(j);
				if (node1 != node2 && node1.mergeFrom(node2)) {
					joinSpecs.removeAt(j);
					if (j < i)
						i--;
					// Stepping back keeps the entry that slid into position j from being skipped.
					j--;
				}
			}
		}
    }

    /**
	 * Merges duplicate tables along the INNER JOIN paths, collecting the
	 * removed join specs.
     * @param join
     * @param joinSpecs
	 */
	protected final static void collectJoinNodes(JoinNode join, ObjectArrayList joinSpecs) {
		collectJoinNodesInto(join, joinSpecs, new ObjectHashtable(100, true));
	}
    
    protected final static void collectJoinNodesInto(JoinNode join, ObjectArrayList joinSpecs, 
			ObjectHashtable nodesByName) {
    	nodesByName.put(join.tableName, join);
    	
    	// Only INNER JOINs are followed
    	for (int i = 0; i < join.childJoins[INNER_JOIN_KIND].size(); i++) {
    		String[] joinSpec = (String[])join.joinSpecs[INNER_JOIN_KIND].get(i);
    		JoinNode child = (JoinNode)join.childJoins[INNER_JOIN_KIND].get(i);
    		
    		// merge the potentially duplicate tables
    		JoinNode duplicate = (JoinNode)nodesByName.get(child.tableName);
    		// A table met earlier in this walk absorbs the later node of the same name. The
    		// linking INNER JOIN is removed here and handed to the caller through joinSpecs, and
    		// i-- keeps the index on the next entry.
    		if (duplicate != null && duplicate != child) {
    			duplicate.mergeFrom(child);
    			join.joinSpecs[INNER_JOIN_KIND].removeAt(i);
    			join.childJoins[INNER_JOIN_KIND].removeAt(i);
    			joinSpecs.add(joinSpec);
    			i--;
    			child = duplicate;
    		}
    		
    		// follow the path of the junction
    		collectJoinNodesInto(child, joinSpecs, nodesByName);
    	}
	}
}
