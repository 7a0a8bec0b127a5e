/*
 * Builds join trees from parsed join conditions and renders them back into nested SQL join text.
 * Each condition is a String array of left table, join keyword, right table and ON text, at
 * indexes 0 to 3. Each node keeps three pairs of parallel lists, one pair per join kind from
 * joinType: 0 left, 1 inner, 2 any other. addJoin files each condition into a tree,
 * removeDuplicates merges trees that share a table, collectNodes cuts repeated inner-join nodes,
 * and buildJoinSql then renders a tree's text.
 */
package com.valsalia.sql.access;

import com.dorlafen.concurrent.StoreConfig;
import com.dorlafen.global.IntList;
import com.dorlafen.global.ObjectArrayList;
import com.dorlafen.global.ObjectMap;

import java.sql.SQLException;

class JoinNode {
	private static final int LEFT_JOIN = 0;
	private static final int INNER_JOIN = 1;
	private static final int OTHER_JOIN = 2;
	private static final int RESERVED = 3;
	String name;
	/**
	 * conditions[k] and children[k] run in parallel: entry i of each describes the same edge, so
	 * every add or remove must touch both lists.
	 */
	ObjectArrayList[] conditions;
	ObjectArrayList[] children;

	private static final int joinType(String keyword) {
		if ("LEFT JOIN".equals(keyword))
			return LEFT_JOIN;
		if ("INNER JOIN".equals(keyword))
			return INNER_JOIN;
		return OTHER_JOIN;
	}

	private JoinNode(String tableName) {
		name = tableName;
		conditions = ObjectArrayList.createArrays(3, 5);
		children = ObjectArrayList.createArrays(3, 5);
	}

	/**
	 * The condition attaches when this node is its left table. For an inner join it also attaches
	 * when this node is the right table; the array is then rewritten in place so that this node is
	 * on the left. For example, ["B","INNER JOIN","A",on] attached at A becomes ["A","INNER
	 * JOIN","B",on]. Otherwise the search goes depth-first, but only through children of the same
	 * kind.
	 */
	private boolean attach(int kind, String[] condition) {
		JoinNode child;
		if (name.equalsIgnoreCase(condition[0])) {
			conditions[kind].add(condition);
			child = new JoinNode(condition[2]);
			children[kind].add(child);
			return true;
		}
		if ((kind == INNER_JOIN) && (name.equalsIgnoreCase(condition[2]))) {
			conditions[kind].add(condition);
			child = new JoinNode(condition[0]);
			children[kind].add(child);
			condition[2] = condition[0];
			condition[0] = name;
			return true;
		}
		for (int i = 0; i < children[kind].size(); i++) {
			JoinNode node = (JoinNode) children[kind].getChecked(i);
			if (node.attach(kind, condition))
				return true;
		}
		return false;
	}

	/**
	 * Names are compared ignoring case. On a match, other's edges of all three kinds are appended
	 * here; otherwise the code tries rerooting other, and then recurses into every child.
	 */
	private boolean merge(JoinNode other) {
		if (name.equalsIgnoreCase(other.name)) {
			for (int i = 0; i < 3; i++) {
				conditions[i].addAll(other.conditions[i]);
				children[i].addAll(other.children[i]);
			}
			return true;
		}
		if (mergeWithPath(other, new IntList(), other))
			return true;
		for (int i = 0; i < 3; i++)
			for (int k = 0; k < children[i].size(); k++) {
				JoinNode child = (JoinNode) children[i].getChecked(k);
				if (child.merge(other))
					return true;
			}
		return false;
	}

	// Searches the inner-join tree for a join onto this node; if found, the path to it is reversed so the matching node becomes the root, then merged.
	private boolean mergeWithPath(JoinNode root, IntList path, JoinNode node) {
		// The search only descends through nodes whose edges are all inner joins.
		if ((node.conditions[0].size() == 0) && (node.conditions[2].size() == 0) && (node.conditions[1].size() > 0)) {
			for (int i = 0; i < node.conditions[1].size(); i++) {
				// path holds the child positions from root down to the current
				// node; the last one is popped on backtrack.
				path.add(i);
				if (name.equalsIgnoreCase(((String[]) node.conditions[1].getChecked(i))[2])) {
					// Each edge on the path is removed from its parent and added, reversed, to its
					// child, so the node named like this one becomes the root with the old root
					// below it. For example, other A-inner->B merged at B gives B-inner->A with
					// condition ["B","INNER JOIN","A",on]; merge(current) then absorbs it by name.
					JoinNode current = root;
					for (int j = 0; j < path.size(); j++) {
						int k = path.get(j);
						String[] condition = (String[]) current.conditions[1].removeAt(k);
						JoinNode next = (JoinNode) current.children[1].removeAt(k);
						next.conditions[1].add(condition);
						next.children[1].add(current);
						condition[2] = condition[0];
						condition[0] = next.name;
						current = next;
					}
					merge(current);
					return true;
				}
				if (mergeWithPath(root, path, (JoinNode) node.children[1].getChecked(i)))
					return true;
				// Backtrack: drop this child's index before trying the next child.
				path.removeAt(path.size() - 1);
			}
		}
		return false;
	}

	/**
	 * The first tree that accepts the condition takes it. Otherwise a new root named after the
	 * left table is made, and attach always succeeds on it because its name equals condition[0].
	 */
	protected static final void addJoin(ObjectArrayList trees, String[] condition) {
		JoinNode tree = null;
		int i = joinType(condition[1]);
		for (int j = 0; j < trees.size(); j++) {
			JoinNode candidate = (JoinNode) trees.getChecked(j);
			if (candidate.attach(i, condition)) {
				tree = candidate;
				break;
			}
		}
		if (tree == null) {
			tree = new JoinNode(condition[0]);
			tree.attach(i, condition);
			trees.add(tree);
		}
	}

	protected static final void removeDuplicates(ObjectArrayList trees) {
		for (int i = 0; i < trees.size(); i++) {
			JoinNode first = (JoinNode) trees.getChecked(i);
			for (int j = 0; j < trees.size(); j++) {
				JoinNode second = (JoinNode) trees.getChecked(j);
				// When a tree is absorbed and deleted, j-- revisits the slot that shifted down
				// into j. i-- keeps i on first when the deleted tree came before it.
				if ((first != second) && (first.merge(second))) {
					trees.deleteAt(j);
					if (j < i)
						i--;
					j--;
				}
			}
		}
	}

	protected static final void collectNodes(JoinNode root, ObjectArrayList cutConditions) {
		collectNodesInto(root, cutConditions, new ObjectMap(100, true));
	}

	/**
	 * Walks inner edges, recording each name. A name seen twice with a different node is merged
	 * into the first node, its edge is cut, and its condition is appended to cutConditions.
	 * i steps back after the removal.
	 */
	protected static final void collectNodesInto(JoinNode node, ObjectArrayList cutConditions, ObjectMap seen) {
		seen.put(node.name, node);
		String[] condition;
		JoinNode known;
		for (int i = 0; i < node.children[1].size(); i++) {
			condition = (String[]) node.conditions[1].getChecked(i);
			JoinNode child = (JoinNode) node.children[1].getChecked(i);
			known = (JoinNode) seen.get(child.name);
			// Meeting the same node object again is not treated as a repeat; only a different node
			// with an already-seen name is cut.
			if ((known != null) && (known != child)) {
				known.merge(child);
				node.conditions[1].deleteAt(i);
				node.children[1].deleteAt(i);
				cutConditions.add(condition);
				i--;
				child = known;
			}
			collectNodesInto(child, cutConditions, seen);
		}
	}

	/**
	 * Inner and other edges are rendered first, then left edges. Each new join wraps the text
	 * built so far in parentheses as its left side, so A with inner edges to B and C gives "(A
	 * INNER JOIN B ON x) INNER JOIN C ON y". The left table is still resolved even when it is
	 * replaced, so its index is recorded. A node with no edges returns null.
	 */
	protected final String buildJoinSql(String innerSql, String[] innerCondition, IntList tableIndexes, ParseState state,
			TableInfo view, StoreConfig config) throws SQLException {
		String sql = null;
		for (int i = 1; i <= 2; i++)
			for (int j = 0; j < children[i].size(); j++) {
				String[] condition = (String[]) conditions[i].getChecked(j);
				JoinNode child = (JoinNode) children[i].getChecked(j);
				String left = resolveTable(condition[0], tableIndexes, state, view, config);
				if (sql != null)
					left = "(" + sql + ")";
				String right = resolveTable(condition[2], tableIndexes, state, view, config);
				// The condition is compared by reference: only the edge holding that very array
				// gets the parenthesized innerSql as its right side, in place of its child
				// subtree.
				if (innerCondition == condition)
					right = "(" + innerSql + ")";
				else if ((child.children[0].size() > 0) || (child.children[1].size() > 0)
						|| (child.children[2].size() > 0))
					right = "(" + child.buildJoinSql(innerSql, innerCondition, tableIndexes, state,
							view, config) + ")";
				StringBuffer buffer = new StringBuffer(100);
				buffer.append(left);
				buffer.append(' ');
				buffer.append(condition[1]);
				buffer.append(' ');
				buffer.append(right);
				buffer.append(' ').append("ON").append(' ');
				buffer.append(condition[3]);
				sql = buffer.toString();
			}
		for (int i = 0; i < children[0].size(); i++) {
			String[] condition = (String[]) conditions[0].getChecked(i);
			JoinNode child = (JoinNode) children[0].getChecked(i);
			String left;
			String right;
			StringBuffer buffer;
			// A leaf child is written as its table text; a child that has edges of its own is
			// rendered recursively and parenthesized.
			if ((child.children[0].size() == 0) && (child.children[1].size() == 0)
					&& (child.children[2].size() == 0)) {
				left = resolveTable(condition[0], tableIndexes, state, view, config);
				if (sql != null)
					left = "(" + sql + ")";
				right = resolveTable(condition[2], tableIndexes, state, view, config);
				if (innerCondition == condition)
					right = "(" + innerSql + ")";
				buffer = new StringBuffer(100);
				buffer.append(left);
				buffer.append(' ');
				buffer.append(condition[1]);
				buffer.append(' ');
				buffer.append(right);
				buffer.append(' ').append("ON").append(' ');
				buffer.append(condition[3]);
				sql = buffer.toString();
			} else {
				left = resolveTable(condition[0], tableIndexes, state, view, config);
				if (sql != null)
					left = "(" + sql + ")";
				right = "(" + child.buildJoinSql(innerSql, innerCondition, tableIndexes, state,
						view, config) + ")";
				buffer = new StringBuffer(100);
				buffer.append(left).append(' ').append(condition[1]).append(' ').append(right);
				buffer.append(' ').append("ON").append(' ').append(condition[3]);
				sql = buffer.toString();
			}
		}
		return sql;
	}

	/**
	 * Maps a name to its table text and records its index in tableIndexes only once. An unknown
	 * name throws.
	 */
	private static final String resolveTable(String name, IntList tableIndexes, ParseState state,
			TableInfo view, StoreConfig config) throws SQLException {
		int i = state.indexOfName(name);
		if (i < 0)
			throw com.dorlafen.global.ErrorUtil.create(
					"Failed to find table " + name + " in View " + view.decodeName(config.charset), 270336);
		if (!tableIndexes.contains(i))
			tableIndexes.add(i);
		// The returned text is the state.tableNames entry at the same index that indexOfName
		// found.
		return (String) state.tableNames.getChecked(i);
	}
}
