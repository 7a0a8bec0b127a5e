package com.valsalia.core;

/**
 * An edge of a Graph between two points, by their indexes, with its length; an edge that is not
 * directed runs both ways.
 */
public class GraphEdge {
    public final Object obj;
    public final int from;
    public final int to;
    public final float length;
    public final boolean bidirectional;

    public GraphEdge(Object obj, int from, int to, float length, boolean directed) {
        this.obj = obj;
        this.from = from;
        this.to = to;
        this.length = length;
        this.bidirectional = !directed;
    }
}
