/*
 * Searches a directed graph, inherited from Graph, for simple paths between two node indexes by
 * depth-first recursion. Paths grow one node at a time from nextHops. nextHops offers nodes not
 * yet on the path that the last node reaches by a forward edge, or by a bidirectional edge read
 * backwards. findPath stops at the first path that reaches the end, or gives null, while
 * findAllPaths gathers every such path as an array.
 */
package com.valsalia.graph;

import com.dorlafen.global.IntList;
import com.dorlafen.global.PathList;

public class PathFinder extends Graph
{
  public IntList findPath(int start, int end)
  {
    IntList path = new IntList();
    path.add(start);
    return searchPath(path, end);
  }

  // depth-first search; returns the first path reaching the end node
  private IntList searchPath(IntList path, int end)
  {
    if (end == path.get(path.size() - 1))
      return path;
    // When start equals end, the one-node path is returned above. Hops are tried in ascending
    // index order, so with edges 0->1, 1->2 and a bidirectional 2-0, findPath(0, 2) returns 0,1,2
    // rather than the shorter 0,2.
    IntList hops = nextHops(path);
    if (hops != null)
      for (int i = 0; i < hops.size(); i++)
      {
        // Each branch copies the path so sibling branches never see each other's nodes.
        IntList extended = new IntList();
        extended.addAll(path);
        extended.add(hops.get(i));
        IntList found = searchPath(extended, end);
        if ((found != null) && (found.get(found.size() - 1) == end))
          return found;
      }
    return null;
  }

  // nodes not yet on the path that are reachable by one edge from its last node
  protected IntList nextHops(IntList path)
  {
    IntList hops = new IntList();
    int last = path.get(path.size() - 1);
    for (int node = 0; node < this.nodes.size(); node++)
    {
      int unvisited = 1;
      for (int m = 0; m < path.size(); m++)
        if (node == path.get(m))
        {
          unvisited = 0;
          break;
        }
      if (unvisited != 0)
      {
        int connected = 0;
        for (int n = 0; n < this.edges.size(); n++)
        {
          Edge edge = getEdge(n);
          if ((edge.from == last) && (edge.to == node))
          {
            connected = 1;
            break;
          }
          if ((edge.bidirectional) && (edge.to == last) && (edge.from == node))
          {
            connected = 1;
            break;
          }
        }
        if (connected != 0)
          hops.add(node);
      }
    }
    if (hops.size() == 0)
      return null;
    return hops;
  }

  public PathList findAllPaths(int start, int end)
  {
    PathList paths = new PathList(5);
    IntList path = new IntList();
    path.add(start);
    collectPaths(paths, path, end);
    return paths;
  }

  private void collectPaths(PathList paths, IntList path, int end)
  {
    if (end == path.get(path.size() - 1))
    {
      paths.add(path.toArray());
      return;
    }
    IntList hops = nextHops(path);
    if (hops != null)
    {
      for (int i = 0; i < hops.size(); i++)
      {
        IntList extended = new IntList();
        extended.addAll(path);
        extended.add(hops.get(i));
        collectPaths(paths, extended, end);
      }
    }
  }
}
