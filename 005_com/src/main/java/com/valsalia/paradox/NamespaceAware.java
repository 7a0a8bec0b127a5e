package com.valsalia.paradox;

/**
 * A vertex of an AbstractGraph: its data and its position, which gives the edges their length.
 */
public class NamespaceAware
{
    protected Object data;
    protected float x;
    protected float y;

    public Object getData() {
        return this.data;
    }

    protected NamespaceAware(final Object data, final float x, final float y) {
        this.data = data;
        this.x = x;
        this.y = y;
    }
}
