/*
 * Holds a cursor's position on top of a resource holder for a cache node: plan, key, current
 * value, value arrays, offsets, lengths and direction. Construction also hands the plan to the
 * node's lock when the node has one, and release lets go of the references once the base class has
 * released the node.
 */
package com.valsalia.sql;

class CursorState extends ResourceHolder {
  protected transient ConstraintState plan = null;
  protected transient Object key = null;
  protected transient Object value;
  protected transient Object[] values = null;
  protected transient int[] offsets = null;
  protected transient int[] lengths = null;
  protected boolean ascending = false;

  protected CursorState(CacheHolder node, ConstraintState plan, Object key, Object value, Object[] values, int[] offsets, int[] lengths,
      boolean ascending) {
    super(node);
    this.plan = plan;
    if (node.lock != null) {
      node.lock.indexData = plan;
    }
    this.key = key;
    this.value = value;
    this.values = values;
    this.offsets = offsets;
    this.lengths = lengths;
    this.ascending = ascending;
  }

  protected void release(int pnum) {
    // The base release runs first; key and ascending keep their values afterwards.
    super.release(pnum);
    this.plan = null;
    this.value = null;
    this.values = null;
    this.offsets = null;
    this.lengths = null;
  }
}
