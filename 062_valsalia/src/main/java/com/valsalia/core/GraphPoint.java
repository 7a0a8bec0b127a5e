package com.valsalia.core;

/**
 * A point of a Graph: the caller's object at its coordinates. A point equals its object, so the
 * graph finds a point by the object it was added with.
 */
public class GraphPoint {
    public final Object obj;
    public final float x;
    public final float y;

    public GraphPoint(Object obj, float x, float y) {
        this.obj = obj;
        this.x = x;
        this.y = y;
    }

    public boolean equals(Object o) {
        return o == this || (o != null && o.equals(obj));
    }

    public int hashCode() {
        return obj == null ? 0 : obj.hashCode();
    }
}
