/*
 * Builds a tree over the location steps listed in a match set, placing each step under its parent
 * step. It then collapses placeholder nodes and records, in every inner node, the depths found
 * beneath it. buildTree drives this: findOrAddNode and addChild grow a forest, collapse prunes it,
 * and linkChildren fills each inner node's matchSet.
 */
package com.valsalia.xml.xpath;

import com.dorlafen.global.ArrayUtil;
import com.dorlafen.global.IntList;
import com.dorlafen.global.IntRowList;
import com.dorlafen.global.ObjectList;

public class PathNode {
	public LocationStep step;
	public int position; //<0 means root
	/**
	 * Index of this node's step within the match set, or -1 for the synthetic root and for parent
	 * steps created only to hold a child.
	 */
	public int depth;
	public PathNode[] children;
	public IntList matchSet;
	public IntRowList matchKeys;

	/**
	 * The depth given to each step is its index i in matchSet. With no entries, the result is a
	 * childless root whose matchSet is empty.
	 */
	public static PathNode buildTree(LocationStep[] steps, IntList matchSet) {
		final ObjectList trees = new ObjectList();

		// 将这些相关 positions 组建为树
		if (matchSet.getSize() > 0) {
			for (int i = 0, len = matchSet.getSize(); i < len; i++) {
				final int position = matchSet.get(i);
				findOrAddNode(trees, steps, matchSet, steps[position], position, i);
			}
		}

		PathNode top = null;
		// A single tree is returned as it is. Otherwise the roots are gathered under a new
		// step-less root, and a step-less tree gives up its children instead of being nested.
		ObjectList roots = (trees.size() == 1 ? null : new ObjectList());
		for (int i = 0, len = trees.size(); i < len; i++) {
			final PathNode tree = (PathNode) trees.get(i);
			tree.collapse();

			if (roots == null) {
				top = tree;
				break;
			}
			else if (tree.step == null) {
				roots.addAllArray(tree.children);
			}
			else {
				roots.add(tree);
			}
		}

		if (roots != null) {
			top = new PathNode(null, -1, -1);
			top.children = new PathNode[roots.size()];
			roots.setElements(top.children);
		}

		linkChildren(top);
		return top;
	}

	private static void linkChildren(PathNode root) {
		if (root.children != null) {
			root.matchSet = new IntList(2);
			root.matchKeys = new IntRowList(2);
			for (int i = 0; i < root.children.length; i++) {
				// A node's matchSet lists each child's depth followed by that child's own list.
				// For example, a root with child A (depth 0, holding B at depth 1) and child C
				// (depth 2) gets 0, 1, 2. Leaves keep a null matchSet.
				root.matchSet.add(root.children[i].depth);
				linkChildren(root.children[i]);
				if (root.children[i].matchSet != null) {
					root.matchSet.addAll(root.children[i].matchSet);
				}
			}
		}
	}

	private static PathNode findOrAddNode(ObjectList trees, LocationStep[] steps, IntList matchSet, LocationStep step,
	                                      int position, int depth) {
		PathNode parent = null;
		// Only top-level trees are searched for the parent. When none matches, the parent is
		// created first, with depth -1 if its position is not in matchSet.
		if (step.getParent() != null) {
			for (int i = 0, len = trees.size(); i < len; i++) {
				final PathNode tree = (PathNode) trees.get(i);
				if (tree.step == step.getParent()) {
					parent = tree;
					break;
				}
			}

			if (parent == null) {
				final LocationStep parentStep = step.getParent();
				parent = findOrAddNode(trees, steps, matchSet, parentStep, ArrayUtil.indexOf(steps, parentStep),
				    matchSet.indexOf(parentStep.getPosition()));
			}
		}

		PathNode top;
		// When a parent exists, the parent node is returned, not the new child.
		if (parent == null) {
			top = new PathNode(step, position, depth);
			trees.add(top);
		}
		else {
			top = parent;
			parent.addChild(steps, step, position, depth);
		}

		return top;
	}

	private void collapse() {
		if (this.children != null) {
			for (int i = 0; i < this.children.length; i++) {
				this.children[i].collapse();
			}

			// A node with depth below zero and exactly one child takes on that child's fields,
			// after the child has itself been collapsed.
			if (this.depth < 0) {
				if (this.children.length == 1) {
					copyFrom(this.children[0]);
				}
			}
		}
	}

	private void copyFrom(PathNode pn) {
		this.step = pn.step;
		this.position = pn.position;
		this.depth = pn.depth;
		this.matchSet = pn.matchSet;
		this.matchKeys = pn.matchKeys;
		this.children = pn.children;
	}

	private PathNode addChild(LocationStep[] positions, LocationStep step, int i, int depth) {
		// Adding a step that is already present returns its existing node, so duplicates add no
		// children.
		if (this.step == step) {
			return this;
		}

		if (this.children != null) {
			for (int j = 0; j < this.children.length; j++) {
				final PathNode pn = this.children[j];
				if (this.children[j].step == step) {
					return this.children[j].addChild(positions, step, i, depth);
				}
			}
		}

		final PathNode pn = new PathNode(step, i, depth);
		if (this.children == null) {
			this.children = new PathNode[] {
			    pn
			};
		}
		else {
			this.children = (PathNode[]) ArrayUtil.append(this.children, pn);
		}
		return pn;
	}

	private PathNode(LocationStep step, int i, int depth) {
		this.step = step;
		this.position = i;
		this.depth = depth;
	}
}
