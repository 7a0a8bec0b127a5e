/*
 * Keeps a list of positioned points and a list of edges between them, and leaves linking and
 * routing to subclasses. Edges refer to their end points by position in the points list and store
 * the straight-line distance between them, so points must be added before the edges that join
 * them. The object-based lookups resolve positions through points.indexOf. When an end point is
 * absent they do nothing or return null; otherwise buildLink or buildRoute receives the two
 * indexes.
 */
package com.valsalia.core;

import com.valsalia.global.IntArrayList;
import com.valsalia.global.ObjectArrayList;

/**
 * 图基类
 */
public abstract class Graph
{
    /**
     * 点列表
     */
    protected ObjectArrayList points;
    /**
     * 边列表
     */
    protected ObjectArrayList edges;

    public Graph()
    {
        points = new ObjectArrayList();
        edges = new ObjectArrayList();
    }

    public void addPoint(Object obj, float x, float y)
    {
        points.add(new GraphPoint(obj, x, y));
    }

    protected GraphPoint getPoint(int index)
    {
        return (GraphPoint)points.getElement(index);
    }

    public GraphPoint findPoint(float x, float y)
    {
        for(int i = 0; i < points.size(); i++)
        {
            GraphPoint point = (GraphPoint)points.getElement(i);
            // Coordinates are compared for exact float equality; the first match in insertion
            // order is returned.
            if(point.x == x && point.y == y)
                return point;
        }

        return null;
    }

    public void addEdge(Object obj, Object from, Object to, boolean directed)
    {
        // If either end is not found in the point list, no edge is added and nothing signals the
        // failure.
        int fromIndex = points.indexOf(from);
        if(fromIndex < 0)
            return;
        int toIndex = points.indexOf(to);
        if(toIndex < 0)
        {
            return;
        } else
        {
            addEdgeByIndex(obj, fromIndex, toIndex, directed);
            return;
        }
    }

    public void addEdgeByIndex(Object obj, int from, int to, boolean directed)
    {
        GraphPoint fromPoint = getPoint(from);
        GraphPoint toPoint = getPoint(to);
        // Squared Euclidean distance; points (0,0) and (3,4) give 25 and a stored length of 5.
        float l = (fromPoint.x - toPoint.x) * (fromPoint.x - toPoint.x) + (fromPoint.y - toPoint.y) * (fromPoint.y - toPoint.y);
        edges.add(new GraphEdge(obj, from, to, (float)Math.sqrt(l), directed));
    }

    protected GraphEdge getEdge(int index)
    {
        return (GraphEdge)edges.getElement(index);
    }

    public GraphEdge findEdge(int from, int to)
    {
        for(int i = 0; i < edges.size(); i++)
        {
            GraphEdge e = (GraphEdge)edges.getElement(i);
            // Edges are checked in insertion order. A forward match always counts; a reversed
            // match counts only when the edge's bidirectional flag is set.
            if(e.from == from && e.to == to)
                return e;
            if(e.bidirectional && e.to == from && e.from == to)
                return e;
        }

        return null;
    }

    /**
     * 获得两个点之间的连接
     *
     * @param start
     * @param end
     * @return
     */
    public IntArrayList getLinkBetween(Object start, Object end)
    {
        // Null is returned when either point is missing, before buildLink is ever called.
        int startIndex = points.indexOf(start);
        if(startIndex < 0)
            return null;
        int endIndex = points.indexOf(end);
        if(endIndex < 0)
        {
            return null;
        } else
        {
            return buildLink(startIndex, endIndex);
        }
    }

    /**
     * Implementations receive indexes that were resolved against the point list.
     */
    public abstract IntArrayList buildLink(int startIndex, int endIndex);

    /**
     * 获得两个点之间的路径
     *
     * @param start
     * @param end
     * @return
     */
    public GraphPath getRouteBetween(Object start, Object end)
    {
        int startIndex = points.indexOf(start);
        if(startIndex < 0)
            return null;
        int endIndex = points.indexOf(end);
        if(endIndex < 0)
        {
            return null;
        } else
        {
            return buildRoute(startIndex, endIndex);
        }
    }

    public abstract GraphPath buildRoute(int startIndex, int endIndex);
}
