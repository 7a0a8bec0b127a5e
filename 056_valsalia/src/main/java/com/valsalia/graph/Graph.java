package com.valsalia.graph;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * A graph of named nodes placed at (x, y), joined by edges that carry an object. An index lays
 * its key's byte ranges out on one: a node per offset, an edge per column or sub-field range, so
 * that each path from the first offset to the last is one way to cover the key.
 */
public class Graph {

    private final List<String> names = new ArrayList<String>();
    private final List<float[]> places = new ArrayList<float[]>();
    /** Per edge: from node, to node. */
    private final List<int[]> edges = new ArrayList<int[]>();
    private final List<Object> edgeData = new ArrayList<Object>();

    /** The name of the node at (x, y), or null. */
    public String findNode(int x, float y) {
        for (int i = 0; i < places.size(); i++)
            if (places.get(i)[0] == x && places.get(i)[1] == y)
                return names.get(i);
        return null;
    }

    public void addNode(String name, int x, float y) {
        names.add(name);
        places.add(new float[] {x, y});
    }

    /** Joins two nodes by their names; an undirected edge is walked both ways. */
    public void addEdge(Object data, String from, String to, boolean directed) {
        int a = names.indexOf(from), b = names.indexOf(to);
        if (a < 0 || b < 0)
            throw new IllegalArgumentException("No node " + (a < 0 ? from : to));
        edges.add(new int[] {a, b});
        edgeData.add(data);
        if (!directed) {
            edges.add(new int[] {b, a});
            edgeData.add(data);
        }
    }

    /**
     * Every path from one node to another that passes no node twice, each as its nodes' numbers
     * from the first to the last (in the order they were added); edges are tried in the order they
     * were added, so the first path takes the first edges.
     */
    public PathSet findPaths(String from, String to) {
        PathSet paths = new PathSet();
        int a = names.indexOf(from), b = names.indexOf(to);
        if (a >= 0 && b >= 0)
            walk(a, b, new ArrayList<Integer>(Collections.singletonList(a)), new boolean[names.size()], paths);
        return paths;
    }

    private void walk(int node, int end, List<Integer> path, boolean[] seen, PathSet paths) {
        if (node == end) {
            int[] p = new int[path.size()];
            for (int i = 0; i < p.length; i++)
                p[i] = path.get(i);
            paths.add(p);
            return;
        }
        seen[node] = true;
        for (int e = 0; e < edges.size(); e++) {
            int[] edge = edges.get(e);
            if (edge[0] == node && !seen[edge[1]]) {
                path.add(edge[1]);
                walk(edge[1], end, path, seen, paths);
                path.remove(path.size() - 1);
            }
        }
        seen[node] = false;
    }

    /** The first edge from one node to another, by the nodes' numbers, with its object as value; null if none. */
    public Map.Entry<int[], Object> getRange(int from, int to) {
        for (int e = 0; e < edges.size(); e++)
            if (edges.get(e)[0] == from && edges.get(e)[1] == to)
                return new AbstractMap.SimpleImmutableEntry<int[], Object>(edges.get(e), edgeData.get(e));
        return null;
    }
}
