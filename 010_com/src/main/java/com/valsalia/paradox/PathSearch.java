/*
 * Finds simple paths between two node indices in the inherited graph by depth-first recursion.
 * expand lists the next nodes reachable from a path's last node that are not yet on the path,
 * which keeps paths free of cycles and bounds the recursion. Edges are followed from "from" to
 * "to", and also backwards when marked bidirectional. findFirstPath stops at the first path found,
 * trying neighbours in ascending node order, while findAllPaths gathers every simple path as an
 * int array.
 */
package com.valsalia.paradox;

import com.dorlafen.global.IntList;
import com.dorlafen.global.ObjectArrayList;

/**
 * Depth-first path search over the inherited nodes and edges. A path is a IntList of node
 * indices that begins at the start node.
 */
public class PathSearch extends Graph
{
    @Override
    public IntList findFirstPath(int i, int j) {
        // The path starts as just the start node, so i equal to j returns the one-node path.
        IntList someColumnstats = new IntList();
        someColumnstats.add(i);
        return findPath(someColumnstats, j);
    }

    // Depth-first search for the first path that ends at node j
    private IntList findPath(IntList someColumnstats, int j) 
    {
        // The path is complete once its last node is the destination.
        if (j == someColumnstats.get(someColumnstats.size() - 1)) 
        {
            return someColumnstats;
        }
        else 
        {
            // A null here means a dead end, with no unvisited neighbour, and the branch returns
            // null.
            IntList someColumnstats1 = expand(someColumnstats);
            if (someColumnstats1 != null) 
            {
                int i = 0;
                do 
                {
                    if (i >= someColumnstats1.size())
                    {
                        break;
                    }
                    // Each branch gets its own copy of the path so sibling branches do not share
                    // or undo each other's nodes.
                    IntList someColumnstats2 = new IntList();
                    someColumnstats2.addAll(someColumnstats);
                    someColumnstats2.add(someColumnstats1.get(i));
                    someColumnstats2 = findPath(someColumnstats2, j);
                    // The first successful branch wins, so the result favours lower-numbered
                    // neighbours, not the shortest path.
                    if (someColumnstats2 != null && someColumnstats2.get(someColumnstats2.size() - 1) == j)
                    {
                        return someColumnstats2;
                    }
                    i++;
                } 
                while (true);
            }
            return null;
        }
    }

    // Nodes not yet on the path that an edge leads to from the path's last node
    protected IntList expand(IntList someColumnstats) {
        IntList someColumnstats1 = new IntList();
        int endPoint = someColumnstats.get(someColumnstats.size() - 1);
        for (int midPoint = 0; midPoint < nodes.size(); midPoint++) 
        {
            boolean flag = true;
            // Nodes already on the path are skipped, which rules out cycles and guarantees the
            // search ends.
            for (int k = 0; k < someColumnstats.size(); k++)
            {
                if (midPoint == someColumnstats.get(k)) {
                    flag = false;
                    break;
                }
            }

            if (!flag)
            {
                continue;
            }
            boolean flag1 = false;
            // Scans every edge for each candidate, so one expansion costs about nodes × (path
            // length + edges) comparisons.
            for (int l = 0; l < edges.size(); l++) {
                Edge edge = getEdge(l);
                if (edge.from == endPoint && edge.to == midPoint) {
                    flag1 = true;
                    break;
                }
                if (edge.bidirectional && edge.to == endPoint && edge.from == midPoint) {
                    flag1 = true;
                    break;
                }
            }

            if (flag1)
            {
                someColumnstats1.add(midPoint);
            }
        }

        // An empty list becomes null, which the callers treat as a dead end.
        if (someColumnstats1.size() == 0) {
            return null;
        }
        else {
            return someColumnstats1;
        }
    }

    @Override
    public ObjectArrayList findAllPaths(int i, int j) 
    {
        // Returns an empty list when no path exists; the number of simple paths, and so the run
        // time, can grow exponentially with graph size.
        ObjectArrayList paths = new ObjectArrayList(5);
        IntList pool = new IntList();
        pool.add(i);
        collectPaths(paths, pool, j);
        return paths;
    }

    private void collectPaths(ObjectArrayList paths, IntList path, int destination) 
    {
        if (destination == path.get(path.size() - 1)) 
        {
            // A path that reaches the destination is recorded and not extended further.
            paths.add(path.toArray());
        }      
        else 
        {
            IntList pool = expand(path);
            if (pool != null) 
            {
                for (int i = 0; i < pool.size(); i++) 
                {
                    IntList pool1 = new IntList();
                    pool1.addAll(path);
                    pool1.add(pool.get(i));
                    collectPaths(paths, pool1, destination);
                }

            }
        }
    }
}
