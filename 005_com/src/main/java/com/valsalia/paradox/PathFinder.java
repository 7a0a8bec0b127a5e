package com.valsalia.paradox;

import com.dorlafen.global.IntList;
import com.dorlafen.global.IntRowList;

/**
 * Depth-first search over the graph's vertices and edges. A route never revisits a vertex, so
 * every search ends.
 */
public class PathFinder extends AbstractGraph {

	/** Returns the first available path between two vertices, or null if none */
	public IntList computeRoute(int from, int to) {
		IntList start = new IntList();
		start.add(from);
		return extendPath(start, to);
	}

	/**
	 * Tries neighbours in increasing vertex index and returns the first route ending at to, or
	 * null once every extension fails. When the route already ends at to, it is returned
	 * unchanged.
	 */
	private IntList extendPath(IntList currentRoute, int to) {
		if (to == currentRoute.get(currentRoute.getSize() - 1))
			return currentRoute;
		IntList u = nextNodes(currentRoute);
		if (u != null) {
			for (int i = 0; i < u.getSize(); i++) {
				// Each branch gets its own copy, so sibling branches never see each other's
				// additions.
				IntList newRoute = new IntList();
				newRoute.addAll(currentRoute);
				newRoute.add(u.get(i));
				IntList finalRoute = extendPath(newRoute, to);
				if (finalRoute != null
						&& finalRoute.get(finalRoute.getSize() - 1) == to)
					return finalRoute;
			}
		}
		return null;
	}
	/**
	 * Lists, in ascending order, the vertices joined by an edge to the route's last vertex and not
	 * yet on the route. Returns null, not an empty list, when there are none.
	 */
	protected IntList nextNodes(IntList currentRoute) {
		IntList u = new IntList();
		int i = currentRoute.get(currentRoute.getSize() - 1);
		//loop through all our vertices to find connection
		for (int j = 0; j < vertices.size(); j++) {
			boolean discovered = true;
			for (int k = 0; k < currentRoute.getSize(); k++) {
				if (j == currentRoute.get(k)) {
					discovered = false;
					break;
				}
			}
			boolean connected = false;
			if (discovered) { // j hasn't been discovered yet
				for (int x = 0; x < edges.size(); x++) {
					Edge e = getEdge(x);
					if (e.from == i && e.to == j) {
						connected = true;
						break;
					}
					if (!e.directed && e.to == i && e.from == j) {
						connected = true;
						break;
					}
				}
				if (connected) {
					u.add(j);
				}
			}
		}
		if (u.getSize() == 0)
			return null;
		return u;
	}

	/**
	* Look for all available paths between starting Vertex and ensuing targeted
	* destination
	*/

	public IntRowList computePath(int src, int dest) {

		// Collects every path that reaches the destination
		IntRowList allPaths = new IntRowList(5);

		// Temporary path used for looking for all possible paths
		IntList currentPath = new IntList();
		
		// Start current path with starting Vertex
		currentPath.add(src);

		// Start path search
		collectPaths(allPaths, currentPath, dest);
		
		// Empty when dest is unreachable; holds just [src] when src equals dest.
		return allPaths;
	}
	
	/**
	 * Records every simple path to dest, and their number can grow exponentially with graph size.
	 * Reaching dest ends that branch.
	 */
	private void collectPaths(IntRowList allPaths, IntList three, int dest) {

		// ======= Recursive method =======
		// Controls to see if destination is reached
		// if it is, then add it your list and end recursive method for that
		// path
		if (dest == three.get(three.getSize() - 1)) {
			allPaths.add(three.toArray());
			return;
		}

		IntList u = nextNodes(three);
		
		if ( u != null )
		for (int i = 0; i < u.getSize(); i++) {
			IntList newRoute = new IntList();
			newRoute.addAll(three);
			newRoute.add(u.get(i));
			collectPaths(allPaths, newRoute, dest);
		}
		
	}

}
