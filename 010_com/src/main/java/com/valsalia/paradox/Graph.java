package com.valsalia.paradox;

import com.dorlafen.global.IntList;
import com.dorlafen.global.ObjectArrayList;

/**
 * A graph of nodes, numbered in the order they were added, and the edges between them, for
 * subclasses that search paths in it.
 */
public abstract class Graph {
    protected final ObjectArrayList nodes = new ObjectArrayList();
    protected final ObjectArrayList edges = new ObjectArrayList();

    /** Adds NODE and returns its number. */
    public int addNode(Object node) {
        nodes.add(node);
        return nodes.size() - 1;
    }

    public void addEdge(int from, int to, boolean bidirectional) {
        edges.add(new Edge(from, to, bidirectional));
    }

    public Object getNode(int i) {
        return nodes.get(i);
    }

    public Edge getEdge(int i) {
        return (Edge) edges.get(i);
    }

    /** The first path of node numbers from node I to node J, or null when there is none. */
    public abstract IntList findFirstPath(int i, int j);

    /** Every path from node I to node J, each as an array of node numbers. */
    public abstract ObjectArrayList findAllPaths(int i, int j);
}
