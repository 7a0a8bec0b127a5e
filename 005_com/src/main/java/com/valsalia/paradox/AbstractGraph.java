/*
 * Stores vertices as NamespaceAware points with an (x, y) position and edges as Edge objects that
 * refer to their endpoints by vertex index and carry a precomputed Euclidean length. The
 * object-based methods (addEdge, routeBetween, pathBetween) first find each given object in the
 * vertex list with indexOf and then hand the indices to the index-based methods. Route and path
 * computation are left to subclasses. Both endpoints must already have been added as vertices
 * before an edge between them can be created.
 */
package com.valsalia.paradox;

import com.dorlafen.global.IntList;
import com.dorlafen.global.IntRowList;
import com.dorlafen.global.ObjectList;

public abstract class AbstractGraph
{
    protected ObjectList vertices;
    protected ObjectList edges;
    
    public AbstractGraph() {
        this.vertices = new ObjectList();
        this.edges = new ObjectList();
    }
    
    public void addVertex(final Object data, final float x, final float y) {
        this.vertices.add(new NamespaceAware(data, x, y));
    }
    
    protected NamespaceAware getVertex(final int index) {
        return (NamespaceAware)this.vertices.get(index);
    }
    
    /**
     * Linear scan in insertion order using exact float equality, so it returns the first vertex at
     * exactly (x, y), or null when no vertex matches.
     */
    public NamespaceAware findVertex(final float x, final float y) {
        for (int i = 0; i < this.vertices.size(); ++i) {
            final NamespaceAware v = (NamespaceAware)this.vertices.get(i);
            if (v.x == x && v.y == y) {
                return v;
            }
        }
        return null;
    }
    
    /**
     * Does nothing, with no error, when either object is not in the vertex list.
     */
    public void addEdge(final Object data, final Object v1, final Object v2, final boolean directed) {
        int idx1 = this.vertices.indexOf(v1);
        if (idx1 < 0) {
            return;
        }
        final int idx2 = this.vertices.indexOf(v2);
        if (idx2 < 0) {
            return;
        }
        this.connectVertices(data, idx1, idx2, directed);
    }
    
    /**
     * The indices are not checked here; getVertex reads them straight from the list. For vertices
     * at (0,0) and (3,4), d is 25 and the stored length is 5.
     */
    public void connectVertices(final Object data, final int idx1, final int idx2, final boolean directed) {
        final NamespaceAware v1 = this.getVertex(idx1);
        final NamespaceAware v2 = this.getVertex(idx2);
        final float d = (v1.x - v2.x) * (v1.x - v2.x) + (v1.y - v2.y) * (v1.y - v2.y);
        this.edges.add(new Edge(data, idx1, idx2, (float)Math.sqrt(d), directed));
    }
    
    protected Edge getEdge(final int index) {
        return (Edge)this.edges.get(index);
    }
    
    /**
     * Returns the first edge in insertion order that matches. An undirected edge also matches in
     * reverse, so an undirected edge from 2 to 1 satisfies findEdge(1, 2), but a directed one does
     * not.
     */
    public Edge findEdge(final int idx1, final int idx2) {
        for (int i = 0; i < this.edges.size(); ++i) {
            final Edge e = (Edge)this.edges.get(i);
            if (e.from == idx1 && e.to == idx2) {
                return e;
            }
            if (!e.directed) {
                if (e.to == idx1 && e.from == idx2) {
                    return e;
                }
            }
        }
        return null;
    }
    
    /**
     * Returns null when either object is not a vertex; otherwise it returns whatever the
     * subclass's computeRoute produces.
     */
    public IntList routeBetween(final Object v1, final Object v2) {
        int idx1 = this.vertices.indexOf(v1);
        if (idx1 < 0) {
            return null;
        }
        final int idx2 = this.vertices.indexOf(v2);
        if (idx2 < 0) {
            return null;
        }
        return this.computeRoute(idx1, idx2);
    }
    
    public abstract IntList computeRoute(final int fromIndex, final int toIndex);
    
    /**
     * Returns null for an unknown vertex, just as routeBetween does, and otherwise delegates to
     * the subclass's computePath.
     */
    public IntRowList pathBetween(final Object v1, final Object v2) {
        int idx1 = this.vertices.indexOf(v1);
        if (idx1 < 0) {
            return null;
        }
        final int idx2 = this.vertices.indexOf(v2);
        if (idx2 < 0) {
            return null;
        }
        return this.computePath(idx1, idx2);
    }
    
    public abstract IntRowList computePath(final int fromIndex, final int toIndex);
}
