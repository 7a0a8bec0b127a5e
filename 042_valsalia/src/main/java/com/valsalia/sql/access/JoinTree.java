package com.valsalia.sql.access;

import com.valsalia.concurrent.ExecutionContext;
import com.valsalia.global.IntList;
import com.valsalia.global.ObjectList;
import com.valsalia.global.SQLState;
import com.valsalia.global.NameHashtable;

import java.sql.SQLException;

/**
 * Tree of the JOIN specifications of a view. Every node stands for one table;
 * its children are the tables joined to it, grouped by the kind of join.
 * <p>
 * A join specification is a String[] of the left table, the JOIN keyword, the
 * right table and the ON condition.
 */
class JoinTree {
	private static final int LEFT_JOIN = 0;
	private static final int INNER_JOIN = 1;
	private static final int OTHER_JOIN = 2;
	private static final int JOIN_KIND_COUNT = 3;

	private static final int joinKindOf(final String str) {
		if ("LEFT JOIN".equals(str))
			return LEFT_JOIN;
		else if ("INNER JOIN".equals(str))
			return INNER_JOIN;
		else
			return OTHER_JOIN;
	}

	String tableName;
	ObjectList[] joinSpecs;
	ObjectList[] children;

	private JoinTree(final String tableName0) {
		tableName = tableName0;
		joinSpecs = ObjectList.newArray(JOIN_KIND_COUNT,
				5);
		children = ObjectList.newArray(JOIN_KIND_COUNT,
				5);
	}

	/**
	 * Adds spec t under the first node, searched depth-first, whose table is t[0], or for an INNER
	 * JOIN also t[2]. Returns false when no node matches. The new child is always a fresh leaf, so
	 * a table already in the tree is not reused here.
	 */
	private boolean addToTree(final int kind, final String[] t) {
		if (tableName.equalsIgnoreCase(t[0])) {
			joinSpecs[kind].add((Object) t);
			children[kind].add(new JoinTree(t[2]));
			return true;
		} else if (kind == INNER_JOIN && tableName.equalsIgnoreCase(t[2])) {
			joinSpecs[kind].add((Object) t);
			children[kind].add(new JoinTree(t[0]));
			// The INNER JOIN matched on its right table, so the caller's array is flipped in
			// place. Afterwards t[0] is always the table of the node holding the spec.
			t[2] = t[0];
			t[0] = tableName;
			return true;
		} else {
			for (int i = 0; i < children[kind].size(); i++)
				if (((JoinTree) children[kind].get(i))
						.addToTree(kind, t))
					return true;
			return false;
		}
	}

	/**
	 * Merges branch into the first node with the same table name by appending its specs and
	 * children. Failing that, it tries to re-root branch's INNER JOIN chain at this table.
	 */
	private boolean mergeInto(final JoinTree branch) {
		if (this.tableName.equalsIgnoreCase(branch.tableName)) {
			for (int i = 0; i < JOIN_KIND_COUNT; i++) {
				joinSpecs[i].addAll(branch.joinSpecs[i]);
				children[i].addAll(branch.children[i]);
			}
			return true;
		} else {
			IntList t = new IntList();
			if (attachChain(branch, t, branch))
				return true;
			for (int i = 0; i < JOIN_KIND_COUNT; i++)
				for (int j = 0; j < children[i].size(); j++)
					if (((JoinTree) children[i].get(j))
							.mergeInto(branch))
						return true;
			return false;
		}
	}

	/**
	 * Searches the INNER JOIN chain of a branch for this table; when found,
	 * the path to it is reversed so that the branch can be merged here.
	 */
	private boolean attachChain(final JoinTree branch, final IntList t,
			JoinTree node) {
		// Only a node with INNER JOINs alone can be part of a reversible chain. A LEFT or other
		// join, or a leaf, ends the search.
		if (node.joinSpecs[LEFT_JOIN].size() != 0
				|| node.joinSpecs[OTHER_JOIN].size() != 0
				|| node.joinSpecs[INNER_JOIN].size() <= 0)
			return false;
		for (int i = 0; i < node.joinSpecs[INNER_JOIN].size(); i++) {
			// t records the child indexes of the path from branch down to node. The index is
			// removed again when backtracking.
			t.add(i);
			if (this.tableName.equalsIgnoreCase(((String[]) (String[]) node.joinSpecs[INNER_JOIN].get(i))[2])) {
				JoinTree last = branch;
				// Walks the recorded path from the branch root, detaching each child and hanging
				// the former parent under it with the spec flipped. Example: path [1,0] takes
				// child 1 of branch, then child 0 of that child. Reattached parents go to the end
				// of the list, so later indexes stay valid.
				for (int j = 0; j < t.size(); j++) {
					int k = t.get(j);
					String[] spec = (String[]) (String[]) last.joinSpecs[INNER_JOIN]
							.remove(k);
					JoinTree nextChild = (JoinTree) last.children[INNER_JOIN]
							.remove(k);
					nextChild.joinSpecs[INNER_JOIN].add((Object) spec);
					nextChild.children[INNER_JOIN].add(last);
					spec[2] = spec[0];
					spec[0] = nextChild.tableName;
					last = nextChild;
				}
				// last now has this table's name, so mergeInto takes its first branch.
				mergeInto(last);
				return true;
			} else if (attachChain(branch, t,
					(JoinTree) node.children[INNER_JOIN].get(i)))
				return true;
			else
				t.remove(t.size() - 1);
		}
		return false;
	}

	/** Adds a join specification to the first tree that contains one of its tables, or to a new tree. */
	protected static final void addJoin(final ObjectList trees, final String[] spec) {
		JoinTree found = null;
		int kind = joinKindOf(spec[1]);
		for (int i = 0; i < trees.size(); i++) {
			JoinTree tree = (JoinTree) trees.get(i);
			if (tree.addToTree(kind, spec)) {
				found = tree;
				break;
			}
		}
		if (found == null) {
			JoinTree tree = new JoinTree(spec[0]);
			tree.addToTree(kind, spec);
			trees.add(tree);
		}
	}

	/** Merges trees that share a table and removes the merged ones from the list. */
	protected static final void mergeTrees(final ObjectList trees) {
		for (int i = 0; i < trees.size(); i++) {
			JoinTree tree = (JoinTree) trees.get(i);
			for (int j = 0; j < trees.size(); j++) {
				JoinTree other = (JoinTree) trees.get(j);
				// A true result means other was merged into tree, so other is removed. j-- keeps
				// the next element from being skipped.
				if (tree != other && tree.mergeInto(other)) {
					trees.remove(j);
					j--;
				}
			}
		}
	}

	protected static final void removeDuplicateTables(final JoinTree root,
			final ObjectList removedSpecs) {
		removeDuplicateTables(root, removedSpecs, new NameHashtable(100, true));
	}

	/**
	 * Merges INNER JOIN children whose table already occurs in the tree and
	 * collects the join specifications that were taken out.
	 */
	protected static final void removeDuplicateTables(final JoinTree node,
			final ObjectList removedSpecs, final NameHashtable visited) {
		visited.put(node.tableName, node);
		for (int i = 0; i < node.children[INNER_JOIN].size(); i++) {
			String[] spec = (String[]) (String[]) node.joinSpecs[INNER_JOIN].get(i);
			JoinTree child = (JoinTree) node.children[INNER_JOIN].get(i);
			JoinTree existing = (JoinTree) visited.get(child.tableName);
			// The table already occurs elsewhere, so the child's subtree is merged into that node.
			// Its spec leaves the tree and is reported through removedSpecs, and i-- compensates
			// for the removal.
			if (existing != null && existing != child) {
				existing.mergeInto(child);
				node.joinSpecs[INNER_JOIN].remove(i);
				node.children[INNER_JOIN].remove(i);
				removedSpecs.add((Object) spec);
				i--;
				child = existing;
			}
			removeDuplicateTables(child, removedSpecs, visited);
		}
	}

	/**
	 * Generate SQL statement according by JOIN tree
	 */
	protected final String buildJoinSql(final String startTable,
			final String[] t, final IntList fields, final TableSet tables,
			final ViewCatalog sqls, final ExecutionContext views)
			throws SQLException {
		StringBuffer top = new StringBuffer(100);
		String temp = null; // store joined SQL that combined child joins and
							// finished many times joins
		for (int i = INNER_JOIN; i <= OTHER_JOIN; i++) {
			for (int j = 0; j < children[i].size(); j++) {
				String[] t2 = (String[]) (String[]) joinSpecs[i]
						.get(j);
				JoinTree child = (JoinTree) children[i]
						.get(j);
				int found1 = tables.indexOf(t2[0]);
				if (found1 < 0)
					throw SQLState.SQLException("Failed to find table "
							+ t2[0] + " in View "
							+ sqls.nameOf(views.viewIndex),
							270336);
				int found2 = tables.indexOf(t2[2]);
				if (found2 < 0)
					throw SQLState.SQLException("Failed to find table "
							+ t2[2] + " in View "
							+ sqls.nameOf(views.viewIndex),
							270336);
				String cl;
				if (temp == null)
					cl = (String) tables.expressions.get(found1);
				else
					cl = "(" + temp + ")";
				String cr;
				// For the spec the caller passed in as t, the right operand is the caller's SQL
				// instead of the table expression.
				if (t == t2)
					cr = "(" + startTable + ")";
				else {
					// A child with joins of its own is built recursively and parenthesised.
					if (child.children[LEFT_JOIN].size() + child.children[INNER_JOIN].size()
							+ child.children[OTHER_JOIN].size() > 0)
						cr = "("
								+ child.buildJoinSql(
										startTable,
										t,
										fields, tables,
										sqls, views) + ")";
					else
						cr = (String) tables.expressions.get(found2);
				}
				// fields collects the indexes of the tables used, each only once.
				if (!fields.contains(found2))
					fields.add(found2);
				if (!fields.contains(found1))
					fields.add(found1);
				top.setLength(0);
				top.append(cl).append(' ').append(t2[1]).append(
						' ').append(cr).append(" ON ").append(
						t2[3]);
				temp = top.toString();
			}
		}
		// LEFT joins go last. Each child is joined onto the SQL so far, and the result replaces
		// temp.
		for (int i = 0; i < children[0].size(); i++) {
			String[] t2 = (String[]) (String[]) joinSpecs[0]
					.get(i);
			JoinTree child = (JoinTree) children[0]
					.get(i);
			int found1 = tables.indexOf(t2[0]);
			int found2 = tables.indexOf(t2[2]);
			String cr = child.buildJoinSql(startTable, t, fields, tables, sqls,
					views);
			cr = cr == null ? (String) tables.expressions.get(found2) : "(" + cr + ")";
			if (!fields.contains(found2))
				fields.add(found2);
			if (!fields.contains(found1))
				fields.add(found1);
			temp = (temp == null ? (String) tables.expressions.get(found1) : "(" + temp + ")")
					+ ' ' + t2[1] + ' ' + cr + " ON " + t2[3];
		}
		// null when this node has no children at all.
		return temp;
	}
}
