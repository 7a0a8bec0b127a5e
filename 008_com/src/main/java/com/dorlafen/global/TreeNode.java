package com.dorlafen.global;

/**
 * A node in a linked chain, holding a value and a payload.
 */
public class TreeNode implements Cursor {

    public final int kind;

    public Object value;

    public Object payload;

    public TreeNode next;

    /**
     * Not carried over by clone or tryNext; a copy starts at 0.
     */
    public transient int scratch;

    public TreeNode(int kind, Object v, Object o, TreeNode l) {

        this.kind = kind;
        value     = v;
        payload   = o;
        next      = l;
    }

    /**
     * Copies this node and the rest of the chain, duplicating each payload.
     */
    @Override
    public Object clone() {
        // Copies the whole chain recursively. value is shared and each payload goes through
        // ValueConverter.deepCopy.
        return new TreeNode(kind, value, ValueConverter.deepCopy(payload), next==null? null:(TreeNode) next.clone() );
    }

    @Override
    public Object tryNext() {
        // The same recursive chain copy as clone, but payloads go through
        // ValueConverter.deepCopyObject.
        return new TreeNode(kind, value, ValueConverter.deepCopyObject(payload), next==null? null:(TreeNode) next.tryNext());
    }
}
