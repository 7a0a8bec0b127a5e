package com.valsalia.graph;

import com.dorlafen.global.IntList;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The join planner's cursors grouped by cost: each cursor index is added under its cost; toArray
 * gives each distinct cost once and group the cursors of one cost, in the order they were added.
 */
public class Graph {
    private final Map<Integer, IntList> groups;

    public Graph(int count) {
        groups = new LinkedHashMap<Integer, IntList>(Math.max(count, 1) * 2);
    }

    public void add(int cost, int index) {
        IntList group = groups.get(cost);
        if (group == null) {
            group = new IntList();
            groups.put(cost, group);
        }
        group.add(index);
    }

    /** The number of distinct costs. */
    public int size() {
        return groups.size();
    }

    public int[] toArray() {
        int[] costs = new int[groups.size()];
        int i = 0;
        for (Integer cost : groups.keySet()) {
            costs[i++] = cost;
        }
        return costs;
    }

    /** The cursors added under cost (an empty list when there are none). */
    public IntList group(int cost) {
        IntList group = groups.get(cost);
        return group == null ? new IntList() : group;
    }
}
