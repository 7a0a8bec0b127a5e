package com.valsalia.data.export.exporter;

/**
 * Four fixed compatibility levels, each holding a label and an integer rank. compareTo orders them
 * by rank difference, so COLUMN_LOST_SOURCE_OR_TARGET at rank -1 sorts before FULL_COMPATIBLE at
 * 0, which sorts before the size level at 1 and then the type level at 2. compareTo throws
 * ClassCastException for a non-level argument. toString returns the label string given in the
 * static block, not the field name.
 */
public class CompatibilityLevel implements Comparable
{
    public static final CompatibilityLevel FULL_COMPATIBLE;
    public static final CompatibilityLevel COLUMNSIZE_INCOMPATIBLE;
    public static final CompatibilityLevel COLUMNTYPE_INCOMPATIBLE;
    public static final CompatibilityLevel COLUMN_LOST_SOURCE_OR_TARGET;
    private final String label;
    private final int rank;
    
    static {
        FULL_COMPATIBLE = new CompatibilityLevel("FULL_COMPATIABLE", 0);
        COLUMNSIZE_INCOMPATIBLE = new CompatibilityLevel("COLUMNSIZE_UNCOMPATIABLE", 1);
        COLUMNTYPE_INCOMPATIBLE = new CompatibilityLevel("COLUMNTYPE_UNCOMPATIABLE", 2);
        COLUMN_LOST_SOURCE_OR_TARGET = new CompatibilityLevel("COLUMN_LOSTSOURCEORTARGET", -1);
    }
    
    private CompatibilityLevel(final String label, final int rank) {
        this.label = label;
        this.rank = rank;
    }
    
    @Override
    public int compareTo(final Object obj) {
        final CompatibilityLevel level = (CompatibilityLevel)obj;
        return this.rank - level.rank;
    }
    
    @Override
    public String toString() {
        return this.label;
    }
}
