package com.valsalia.global;

/**
 * Nodes by int key, kept in the order of use: get and put make a node the newest, and
 * removeEldest takes out the one used longest ago.
 */
public class IntKeyCache {
    private final java.util.HashMap<Integer, Node> nodes;
    private Node newest;
    private Node eldest;

    public IntKeyCache(int capacity) {
        nodes = new java.util.HashMap<>(capacity);
    }

    public int size() {
        return nodes.size();
    }

    private void unlink(Node n) {
        if (n.newer != null)
            n.newer.older = n.older;
        else
            newest = n.older;
        if (n.older != null)
            n.older.newer = n.newer;
        else
            eldest = n.newer;
        n.newer = n.older = null;
    }

    private void linkNewest(Node n) {
        n.older = newest;
        if (newest != null)
            newest.newer = n;
        newest = n;
        if (eldest == null)
            eldest = n;
    }

    /** The node of the key, now the newest; null if there is none. */
    public Node get(int key) {
        Node n = nodes.get(key);
        if (n != null && n != newest) {
            unlink(n);
            linkNewest(n);
        }
        return n;
    }

    /** Puts the node under the key as the newest, replacing the key's former node. */
    public void put(int key, Node n) {
        Node old = nodes.put(key, n);
        if (old != null)
            unlink(old);
        n.key = key;
        linkNewest(n);
    }

    /** Removes and returns the node used longest ago; null when empty. */
    public Node removeEldest() {
        Node n = eldest;
        if (n != null) {
            unlink(n);
            nodes.remove(n.key);
        }
        return n;
    }

    public void clear() {
        nodes.clear();
        newest = eldest = null;
    }
}
