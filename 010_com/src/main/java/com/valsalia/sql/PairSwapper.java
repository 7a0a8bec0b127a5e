/*
 * Holds parallel arrays describing entries. When values holds exactly two, it swaps entries 0 and
 * 1 in values, columnSets, names and flags together; orders is not swapped.
 */
package com.valsalia.sql;

public class PairSwapper {
    public int[] orders;
    public Object[] values;
    public int[][] columnSets;
    public String[] names;
    public int[] flags;

    public void swapFirstTwo() {
        if (values.length != 2) return;
        Object t = values[0];
        values[0] = values[1];
        values[1] = t;

        int[] it = columnSets[0];
        columnSets[0] = columnSets[1];
        columnSets[1] = it;

        String st = names[0];
        names[0] = names[1];
        names[1] = st;

        int ti = flags[0];
        flags[0] = flags[1];
        flags[1] = ti;
    }
}
