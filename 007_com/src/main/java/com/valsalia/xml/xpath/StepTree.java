/*
 * Arranges location steps into a tree that mirrors their parent links, visiting them in the order
 * given by an index list. build places each ordered step under its parent's node, creating missing
 * ancestors on the way. It then collapses pass-through nodes, gathers several roots under an empty
 * node, and fills each node's childIndexes with the positions of all its descendants. Nodes are
 * mutated in place while building, and collapse copies a child's fields, arrays included, into its
 * parent.
 */
package com.valsalia.xml.xpath;

import com.dorlafen.global.ArgumentUtil;
import com.dorlafen.global.ExprList;
import com.dorlafen.global.IntList;
import com.dorlafen.global.PathList;

public class StepTree
{
  /**
   * Null only for the empty node that gathers several roots.
   */
  public LocationStep step;
  /**
   * Position of step in the steps array; -1 for the gathering node.
   */
  public int stepIndex;
  /**
   * Position of the step in the order list; collapse removes a node whose value is negative and
   * that has exactly one child.
   */
  public int childIndex;
  public StepTree[] children;
  /**
   * Every descendant's childIndex in depth-first order, filled by linkChildren.
   */
  public IntList childIndexes;
  public PathList childLabels;
  
  public static StepTree build(LocationStep[] steps, IntList order)
  {
    ExprList roots = new ExprList();
    if (order.size() > 0) {
      for (int i = 0; i < order.size(); i++)
      {
        int stepIndex = order.get(i);
        // Steps are attached in order, so a step whose parent was already placed lands under the
        // existing node.
        resolveNode(roots, steps, order, steps[stepIndex], stepIndex, i);
      }
    }
    // A single root is used as is; several roots are gathered under an empty node
    StepTree result = null;
    // With an empty order there are no roots, so the result is an empty node with a zero-length
    // children array.
    ExprList merged = roots.size() == 1 ? null : new ExprList();
    for (int j = 0; j < roots.size(); j++)
    {
      StepTree root = (StepTree)roots.get(j);
      root.collapse();
      if (merged == null)
      {
        result = root;
        break;
      }
      // A root without a step contributes its children directly rather than nesting another empty
      // level.
      if (root.step == null) {
        merged.addAll(root.children);
      } else {
        merged.add(root);
      }
    }
    if (merged != null)
    {
      result = new StepTree(null, -1, -1);
      result.children = new StepTree[merged.size()];
      merged.copyInto(result.children);
    }
    linkChildren(result);
    return result;
  }
  
  /**
   * Example: a root whose children are A (childIndex 0, with child B at 2) and C (1) gets
   * childIndexes [0, 2, 1], and A gets [2].
   */
  private static void linkChildren(StepTree tree)
  {
    if (tree.children != null)
    {
      tree.childIndexes = new IntList(2);
      tree.childLabels = new PathList(2);
      for (int i = 0; i < tree.children.length; i++)
      {
        tree.childIndexes.add(tree.children[i].childIndex);
        linkChildren(tree.children[i]);
        if (tree.children[i].childIndexes != null) {
          tree.childIndexes.addAll(tree.children[i].childIndexes);
        }
      }
    }
  }
  
  private static StepTree resolveNode(ExprList nodes, LocationStep[] steps, IntList order, LocationStep step, int stepIndex, int childIndex)
  {
    StepTree node = null;
    if (step.getParent() != null)
    {
      // Only the top-level nodes are searched; a parent placed deeper is reached through the
      // recursive call below instead.
      for (int i = 0; i < nodes.size(); i++)
      {
        StepTree candidate = (StepTree)nodes.get(i);
        if (candidate.step == step.getParent())
        {
          node = candidate;
          break;
        }
      }
      if (node == null)
      {
        LocationStep parent = step.getParent();
        // The missing parent is placed first, using its position in steps and, through its
        // ordinal, in order. The recursion climbs until an ancestor is found among the roots, or
        // until a step with no parent becomes a new root.
        node = resolveNode(nodes, steps, order, parent, ArgumentUtil.indexOf(steps, parent, true), order.indexOf(parent.getOrdinal()));
      }
    }
    if (node == null)
    {
      node = new StepTree(step, stepIndex, childIndex);
      nodes.add(node);
    }
    else
    {
      // If the step already has a node, addChild returns it and the indexes passed here are
      // dropped, so the node keeps the ones it got when first created.
      node = node.addChild(steps, step, stepIndex, childIndex);
    }
    return node;
  }
  
  private void copyFrom(StepTree other)
  {
    this.step = other.step;
    this.stepIndex = other.stepIndex;
    this.childIndex = other.childIndex;
    this.childIndexes = other.childIndexes;
    this.childLabels = other.childLabels;
    this.children = other.children;
  }
  
  /**
   * Works bottom-up, so a chain of single-child nodes with negative childIndex shrinks to the
   * child below the chain; the parent then shares that child's arrays and lists.
   */
  private void collapse()
  {
    if (this.children != null)
    {
      for (int i = 0; i < this.children.length; i++) {
        this.children[i].collapse();
      }
      if ((this.childIndex < 0) && (this.children.length == 1)) {
        copyFrom(this.children[0]);
      }
    }
  }
  
  private StepTree addChild(LocationStep[] steps, LocationStep step, int stepIndex, int childIndex)
  {
    // Asking a node to add its own step returns the node itself, which is how a matching child is
    // returned from the loop below.
    if (this.step == step) {
      return this;
    }
    if (this.children != null) {
      for (int i = 0; i < this.children.length; i++)
      {
        StepTree child = this.children[i];
        if (this.children[i].step == step) {
          return this.children[i].addChild(steps, step, stepIndex, childIndex);
        }
      }
    }
    StepTree added = new StepTree(step, stepIndex, childIndex);
    if (this.children == null) {
      this.children = new StepTree[] { added };
    } else {
      this.children = ((StepTree[])ArgumentUtil.append(this.children, added));
    }
    return added;
  }
  
  private StepTree(LocationStep step, int stepIndex, int childIndex)
  {
    this.step = step;
    this.stepIndex = stepIndex;
    this.childIndex = childIndex;
  }
}
