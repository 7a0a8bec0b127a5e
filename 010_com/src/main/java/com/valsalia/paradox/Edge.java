package com.valsalia.paradox;

/**
 * An edge of a graph from node FROM to node TO; a bidirectional edge also leads back.
 */
public class Edge {
    public final int from;
    public final int to;
    public final boolean bidirectional;

    public Edge(int from, int to, boolean bidirectional) {
        this.from = from;
        this.to = to;
        this.bidirectional = bidirectional;
    }
}
