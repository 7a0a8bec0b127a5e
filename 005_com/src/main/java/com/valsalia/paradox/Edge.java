/*
 * Graph edge holding a payload, the indices of its endpoint vertices, a precomputed length and a
 * directed flag. The fields are protected so that code in the same package reads them directly.
 */
package com.valsalia.paradox;

public class Edge
{
    protected Object data;
    protected int from;
    protected int to;
    protected float length;
    protected boolean directed;
    
    public Object getData() {
        return this.data;
    }
    
    protected Edge(final Object data, final int from, final int to, final float length, final boolean directed) {
        this.data = data;
        this.from = from;
        this.to = to;
        this.length = length;
        this.directed = directed;
    }
}
