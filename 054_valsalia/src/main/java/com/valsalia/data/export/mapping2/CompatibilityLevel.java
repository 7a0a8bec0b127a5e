package com.valsalia.data.export.mapping2;

/**
 * An enumeration of compatibility level
 */
public class CompatibilityLevel implements Comparable {

    /**
     * Full compatible
     */
    public static final CompatibilityLevel FULL_COMPATIBLE
            = new CompatibilityLevel("FULL_COMPATIABLE", 0);
    /**
     * The target column size is incompatible.
     */
    public static final CompatibilityLevel COLUMNSIZE_INCOMPATIBLE
            = new CompatibilityLevel("COLUMNSIZE_UNCOMPATIABLE", 1);
    /**
     * The target column type is incompatible.
     */
    public static final CompatibilityLevel COLUMNTYPE_INCOMPATIBLE
            = new CompatibilityLevel("COLUMNTYPE_UNCOMPATIABLE", 2);
    /**
     * The source or target column is missing.
     */
    public static final CompatibilityLevel COLUMN_LOST_SOURCE_OR_TARGET
            = new CompatibilityLevel("COLUMN_LOSTSOURCEORTARGET", -1);

    /**
     * label is what toString returns; it is spelled differently from the constant names.
     */
    private final String label;
    private final int rank;

    private CompatibilityLevel(String s, int i) {
        this.label = s;
        this.rank = i;
    }

    /**
     * Ordered by rank: COLUMN_LOST_SOURCE_OR_TARGET (-1) sorts below FULL_COMPATIBLE (0), and
     * COLUMNTYPE_INCOMPATIBLE (2) is the highest. With ranks from -1 to 2 the subtraction cannot
     * overflow.
     */
    public int compareTo(Object o) {
        CompatibilityLevel ul = (CompatibilityLevel) o;
        return rank - ul.rank;
    }

    public String toString() {
        return label;
    }

}
