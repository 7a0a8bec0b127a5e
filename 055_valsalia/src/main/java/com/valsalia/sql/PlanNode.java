package com.valsalia.sql;

/**
 * Node that either carries its own data or groups a set of child nodes
 */
class PlanNode extends ResourceHolder {
    /**
     * Matcher associated with this node
     */
    protected transient ConditionMatcher meta = null;

    /**
     * Keys of this node
     */
    protected transient int keys[] = null;

    /**
     * Two dimensional key data of this node
     */
    protected transient int matrix[][] = null;

    /**
     * Slot table associated with this node
     */
    protected transient SlotTable bounds = null;

    /**
     * Flag telling whether this node is a leaf
     */
    transient boolean leaf;

    /**
     * Expected count of hits of this node
     */
    transient int hits;

    /**
     * Depth of this node
     */
    transient short depth;

    /**
     * Flag used in processing
     */
    transient boolean flagged;

    /**
     * Child nodes, released together with this node
     */
    protected PlanNode children[];

    /**
     * Identifiers belonging to the child nodes
     */
    protected int ids[];

    /**
     * To construct a node grouping a couple of child nodes
     * 
     * @param h
     *            Result buffer of this node
     * @param nodes
     *            Array of child nodes
     * @param baseIDs
     *            Identifiers belonging to the child nodes
     */
    protected PlanNode(ResultBuffer h, PlanNode nodes[], int baseIDs[]) {
        // A grouping node has no matcher, keys, matrix or slot table; hits starts at
        // Integer.MAX_VALUE and depth at 100.
        handle = h;
        leaf = true;
        flagged = false;
        // The caller's array is stored, not copied, so release() nulls the entries of that same
        // array.
        children = nodes;
        ids = baseIDs;
        hits = Integer.MAX_VALUE;
        depth = 100;
    }

    /**
     * To construct a node without child nodes
     * 
     * @param h
     *            Result buffer of this node
     * @param m
     *            Matcher associated with this node
     * @param k
     *            Array of keys
     * @param p
     *            Two dimensional key data
     * @param v
     *            Slot table associated with this node
     * @param l
     *            Flag indicating whether this should be a leaf node
     * @param ht
     *            Expected count of hits
     * @param d
     *            Depth of node
     * @param f
     *            Flag to be used in processing
     */
    protected PlanNode(ResultBuffer h, ConditionMatcher m, int k[],
            int p[][], SlotTable v, boolean l, int ht, short d,
            boolean f) {
        handle = h;
        meta = m;
        keys = k;
        matrix = p;
        bounds = v;
        leaf = l;
        hits = ht;
        depth = d;
        flagged = f;
    }

    /**
     * To release resources held by this node and its child nodes
     */
    protected void release( int baseID ) {
        // The superclass resources are released first, then this node's references, then each
        // child recursively with the same baseID.
        super.release(baseID);
        meta = null;
        keys = null;
        matrix = null;
        bounds = null;
        if (children != null) {// Release sub nodes
            for (int i = 0; i < children.length; i++) {// To clean up each
                // reference
                if (children[i] != null) {// Not null element
                    children[i].release(baseID);
                    // Each slot is nulled after release, so a child is never released twice
                    // through this array.
                    children[i] = null;
                }
            }
            children = null;
        }
        ids = null;
    }
}
