/*
 * Holds one entry of a singly linked chain: a fixed kind, a key, a value and the next node; both
 * copy methods rebuild the chain from this node to its end.
 */
package com.dorlafen.global;

public class Node implements DeepCloneable {
    public final int kind;

    public Object key;
    public Object value;
    public Node next;
    public transient int cachedHash;

    public Node(int kind, Object key, Object value, Node next) {
        this.kind = kind;
        this.key = key;
        this.value = value;
        this.next = next;
    }

    /**
     * @see java.lang.Object#clone()
     */
    public Object clone() {
        // The key reference is shared, the rest of the chain is copied recursively, and the copy's
        // cachedHash starts at zero.
        return new Node(this.kind, this.key,
                        ObjectUtil.copyValue(this.value),
                        (this.next == null) ? null : (Node) this.next.clone());
    }

    /**
     * @see com.dorlafen.global.DeepCloneable#deepClone()
     */
    public Object deepClone() {
        return new Node(this.kind, this.key,
                        ObjectUtil.deepCopy(this.value),
                        (this.next == null) ? null : (Node) this.next.deepClone());
    }
}
