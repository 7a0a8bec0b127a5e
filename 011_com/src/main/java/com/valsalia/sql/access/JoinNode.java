package com.valsalia.sql.access;

import com.dorlafen.concurrent.StoreConfig;
import com.dorlafen.global.IntList;
import com.dorlafen.global.ObjectArrayList;
import com.dorlafen.global.ObjectMap;

import java.sql.SQLException;

/**
 * Tree of join conditions rooted at a table name. Each condition is a String[] of left table, join
 * keyword, right table and ON expression. conditions[k] and children[k] run in parallel, with k
 * being 0, 1 or 2 as returned by joinType.
 */
class JoinNode {
	private static final int LEFT_JOIN = 0;
	private static final int INNER_JOIN = 1;
	private static final int OTHER_JOIN = 2;
	private static final int RESERVED = 3;
	String name;
	ObjectArrayList[] conditions;
	ObjectArrayList[] children;

	/**
	 * Exact, case-sensitive match; any other keyword, such as "RIGHT JOIN", falls into kind 2.
	 */
	private static final int joinType(String paramString) {
		if ("LEFT JOIN".equals(paramString))
			return 0;
		if ("INNER JOIN".equals(paramString))
			return 1;
		return 2;
	}

	private JoinNode(String paramString) {
		name = paramString;
		conditions = ObjectArrayList.createArrays(3, 5);
		children = ObjectArrayList.createArrays(3, 5);
	}

	/**
	 * Attaches the condition under the node named by its left table, searching only edges of the
	 * same kind. Names compare case-insensitively.
	 */
	private boolean attach(int paramInt, String[] paramArrayOfString) {
		JoinNode localJoinNode;
		if (name.equalsIgnoreCase(paramArrayOfString[0])) {
			conditions[paramInt].add(paramArrayOfString);
			localJoinNode = new JoinNode(paramArrayOfString[2]);
			children[paramInt].add(localJoinNode);
			return true;
		}
		// Inner joins are symmetric, so a match on the right table also works. The array is then
		// swapped in place so that [0] names this node, and the caller sees the change.
		if ((paramInt == 1) && (name.equalsIgnoreCase(paramArrayOfString[2]))) {
			conditions[paramInt].add(paramArrayOfString);
			localJoinNode = new JoinNode(paramArrayOfString[0]);
			children[paramInt].add(localJoinNode);
			paramArrayOfString[2] = paramArrayOfString[0];
			paramArrayOfString[0] = name;
			return true;
		}
		for (int i = 0; i < children[paramInt].size(); i++) {
			JoinNode localJoinNode2 = (JoinNode) children[paramInt].getChecked(i);
			if (localJoinNode2.attach(paramInt, paramArrayOfString))
				return true;
		}
		return false;
	}

	/**
	 * Folds a tree whose root has this node's name into this node. Otherwise it tries re-rooting
	 * that tree, then recurses into children of every kind.
	 */
	private boolean merge(JoinNode paramJoinNode) {
		if (name.equalsIgnoreCase(paramJoinNode.name)) {
			for (int i = 0; i < 3; i++) {
				conditions[i].addAll(paramJoinNode.conditions[i]);
				children[i].addAll(paramJoinNode.children[i]);
			}
			return true;
		}
		if (mergeWithPath(paramJoinNode, new IntList(), paramJoinNode))
			return true;
		for (int i = 0; i < 3; i++)
			for (int k = 0; k < children[i].size(); k++) {
				JoinNode localJoinNode = (JoinNode) children[i].getChecked(k);
				if (localJoinNode.merge(paramJoinNode))
					return true;
			}
		return false;
	}

	// Searches the inner-join tree for a join onto this node; if found, the path to it is reversed so the matching node becomes the root, then merged.
	private boolean mergeWithPath(JoinNode paramJoinNode1, IntList paramIndexList, JoinNode paramJoinNode2) {
		// Only nodes with inner joins alone are walked, since only inner edges can be reversed.
		if ((paramJoinNode2.conditions[0].size() == 0) && (paramJoinNode2.conditions[2].size() == 0) && (paramJoinNode2.conditions[1].size() > 0)) {
			for (int i = 0; i < paramJoinNode2.conditions[1].size(); i++) {
				// paramIndexList holds the child positions from paramJoinNode1 down to the current
				// node; the last one is popped on backtrack.
				paramIndexList.add(i);
				if (name.equalsIgnoreCase(((String[]) paramJoinNode2.conditions[1].getChecked(i))[2])) {
					JoinNode localJoinNode = paramJoinNode1;
					for (int j = 0; j < paramIndexList.size(); j++) {
						int k = paramIndexList.get(j);
						String[] arrayOfString = (String[]) localJoinNode.conditions[1].removeAt(k);
						JoinNode localJoinNode2 = (JoinNode) localJoinNode.children[1].removeAt(k);
						// Appending at the end keeps the remaining path indices valid in the next
						// node.
						localJoinNode2.conditions[1].add(arrayOfString);
						localJoinNode2.children[1].add(localJoinNode);
						arrayOfString[2] = arrayOfString[0];
						arrayOfString[0] = localJoinNode2.name;
						localJoinNode = localJoinNode2;
					}
					merge(localJoinNode);
					return true;
				}
				if (mergeWithPath(paramJoinNode1, paramIndexList, (JoinNode) paramJoinNode2.children[1].getChecked(i)))
					return true;
				paramIndexList.removeAt(paramIndexList.size() - 1);
			}
		}
		return false;
	}

	/**
	 * Adds the condition to the first tree that accepts it. If none does, a new tree is started at
	 * its left table, where attach always succeeds.
	 */
	protected static final void addJoin(ObjectArrayList paramObjectArrayList, String[] paramArrayOfString) {
		JoinNode localJoinNode1 = null;
		int i = joinType(paramArrayOfString[1]);
		for (int j = 0; j < paramObjectArrayList.size(); j++) {
			JoinNode localJoinNode2 = (JoinNode) paramObjectArrayList.getChecked(j);
			if (localJoinNode2.attach(i, paramArrayOfString)) {
				localJoinNode1 = localJoinNode2;
				break;
			}
		}
		if (localJoinNode1 == null) {
			localJoinNode1 = new JoinNode(paramArrayOfString[0]);
			localJoinNode1.attach(i, paramArrayOfString);
			paramObjectArrayList.add(localJoinNode1);
		}
	}

	/**
	 * Merges every pair of trees that can be joined and removes the absorbed one. j steps back so
	 * the shifted element is still checked.
	 */
	protected static final void removeDuplicates(ObjectArrayList paramObjectArrayList) {
		for (int i = 0; i < paramObjectArrayList.size(); i++) {
			JoinNode localJoinNode1 = (JoinNode) paramObjectArrayList.getChecked(i);
			for (int j = 0; j < paramObjectArrayList.size(); j++) {
				JoinNode localJoinNode2 = (JoinNode) paramObjectArrayList.getChecked(j);
				if ((localJoinNode1 != localJoinNode2) && (localJoinNode1.merge(localJoinNode2))) {
					paramObjectArrayList.deleteAt(j);
					if (j < i)
						i--;
					j--;
				}
			}
		}
	}

	protected static final void collectNodes(JoinNode paramJoinNode, ObjectArrayList paramObjectArrayList) {
		collectNodesInto(paramJoinNode, paramObjectArrayList, new ObjectMap(100, true));
	}

	/**
	 * Walks inner edges, recording each name. A name seen twice with a different node is merged
	 * into the first node, its edge is cut, and its condition is appended to paramObjectArrayList.
	 * i steps back after the removal.
	 */
	protected static final void collectNodesInto(JoinNode paramJoinNode, ObjectArrayList paramObjectArrayList, ObjectMap paramObjectMap) {
		paramObjectMap.put(paramJoinNode.name, paramJoinNode);
		String[] arrayOfString;
		JoinNode localJoinNode3;
		for (int i = 0; i < paramJoinNode.children[1].size(); i++) {
			arrayOfString = (String[]) paramJoinNode.conditions[1].getChecked(i);
			JoinNode localJoinNode2 = (JoinNode) paramJoinNode.children[1].getChecked(i);
			localJoinNode3 = (JoinNode) paramObjectMap.get(localJoinNode2.name);
			if ((localJoinNode3 != null) && (localJoinNode3 != localJoinNode2)) {
				localJoinNode3.merge(localJoinNode2);
				paramJoinNode.conditions[1].deleteAt(i);
				paramJoinNode.children[1].deleteAt(i);
				paramObjectArrayList.add(arrayOfString);
				i--;
				localJoinNode2 = localJoinNode3;
			}
			collectNodesInto(localJoinNode2, paramObjectArrayList, paramObjectMap);
		}
	}

	/**
	 * Builds the join text: inner and other joins first, then left joins, each wrapping the text
	 * so far. A-B on x and A-C on y give "(A INNER JOIN B ON x) INNER JOIN C ON y". A chain A-B,
	 * B-C gives "A INNER JOIN (B INNER JOIN C ON y) ON x". Returns null when the node has no
	 * children.
	 */
	protected final String buildJoinSql(String paramString1, String[] paramArrayOfString, IntList paramIndexList, ParseState paramParseState,
			TableInfo paramTableInfo, StoreConfig config) throws SQLException {
		String localObject = null;
		for (int i = 1; i <= 2; i++)
			for (int j = 0; j < children[i].size(); j++) {
				String[] arrayOfString1 = (String[]) conditions[i].getChecked(j);
				JoinNode localJoinNode = (JoinNode) children[i].getChecked(j);
				// The left table is resolved even when it is replaced by the accumulated text, so
				// its index is still validated and recorded.
				String str1 = resolveTable(arrayOfString1[0], paramIndexList, paramParseState, paramTableInfo, config);
				if (localObject != null)
					str1 = "(" + localObject + ")";
				String str2 = resolveTable(arrayOfString1[2], paramIndexList, paramParseState, paramTableInfo, config);
				// The condition handed down by the caller takes the caller's accumulated text as
				// its right side.
				if (paramArrayOfString == arrayOfString1)
					str2 = "(" + paramString1 + ")";
				else if ((localJoinNode.children[0].size() > 0) || (localJoinNode.children[1].size() > 0)
						|| (localJoinNode.children[2].size() > 0))
					str2 = "(" + localJoinNode.buildJoinSql(paramString1, paramArrayOfString, paramIndexList, paramParseState,
							paramTableInfo, config) + ")";
				StringBuffer localStringBuffer = new StringBuffer(100);
				localStringBuffer.append(str1);
				localStringBuffer.append(' ');
				localStringBuffer.append(arrayOfString1[1]);
				localStringBuffer.append(' ');
				localStringBuffer.append(str2);
				localStringBuffer.append(' ').append("ON").append(' ');
				localStringBuffer.append(arrayOfString1[3]);
				localObject = localStringBuffer.toString();
			}
		for (int i = 0; i < children[0].size(); i++) {
			String[] arrayOfString1 = (String[]) conditions[0].getChecked(i);
			JoinNode localJoinNode = (JoinNode) children[0].getChecked(i);
			String str1;
			String str2;
			StringBuffer localStringBuffer;
			if ((localJoinNode.children[0].size() == 0) && (localJoinNode.children[1].size() == 0)
					&& (localJoinNode.children[2].size() == 0)) {
				str1 = resolveTable(arrayOfString1[0], paramIndexList, paramParseState, paramTableInfo, config);
				if (localObject != null)
					str1 = "(" + localObject + ")";
				str2 = resolveTable(arrayOfString1[2], paramIndexList, paramParseState, paramTableInfo, config);
				if (paramArrayOfString == arrayOfString1)
					str2 = "(" + paramString1 + ")";
				localStringBuffer = new StringBuffer(100);
				localStringBuffer.append(str1);
				localStringBuffer.append(' ');
				localStringBuffer.append(arrayOfString1[1]);
				localStringBuffer.append(' ');
				localStringBuffer.append(str2);
				localStringBuffer.append(' ').append("ON").append(' ');
				localStringBuffer.append(arrayOfString1[3]);
				localObject = localStringBuffer.toString();
			} else {
				str1 = resolveTable(arrayOfString1[0], paramIndexList, paramParseState, paramTableInfo, config);
				if (localObject != null)
					str1 = "(" + localObject + ")";
				str2 = "(" + localJoinNode.buildJoinSql(paramString1, paramArrayOfString, paramIndexList, paramParseState,
						paramTableInfo, config) + ")";
				localStringBuffer = new StringBuffer(100);
				localStringBuffer.append(str1).append(' ').append(arrayOfString1[1]).append(' ').append(str2);
				localStringBuffer.append(' ').append("ON").append(' ').append(arrayOfString1[3]);
				localObject = localStringBuffer.toString();
			}
		}
		return localObject;
	}

	/**
	 * Maps a name to its table text and records its index in paramIndexList only once. An unknown
	 * name throws.
	 */
	private static final String resolveTable(String paramString, IntList paramIndexList, ParseState paramParseState,
			TableInfo paramTableInfo, StoreConfig config) throws SQLException {
		int i = paramParseState.indexOfName(paramString);
		if (i < 0)
			throw com.dorlafen.global.ErrorUtil.create(
					"Failed to find table " + paramString + " in View " + paramTableInfo.decodeName(config.charset), 270336);
		if (!paramIndexList.contains(i))
			paramIndexList.add(i);
		return (String) paramParseState.tableNames.getChecked(i);
	}
}
