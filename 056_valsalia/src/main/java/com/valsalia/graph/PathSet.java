package com.valsalia.graph;

import java.util.ArrayList;
import java.util.List;

/** The paths Graph.findPaths found, each as its nodes' numbers. */
public class PathSet {

    private final List<int[]> paths = new ArrayList<int[]>();

    void add(int[] path) {
        paths.add(path);
    }

    public int size() {
        return paths.size();
    }

    public int[] getPath(int i) {
        return paths.get(i);
    }
}
