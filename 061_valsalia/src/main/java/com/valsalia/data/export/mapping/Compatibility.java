/*
 * Fixed set of four compatibility levels, each with a label returned by toString and an integer
 * rank used for ordering. compareTo returns the rank difference, so columnTypeIncompatible against
 * fullCompatible gives 2 - 0 = 2, and columnLostSourceOrTarget at -1 orders below fullCompatible.
 * Passing any object that is not a Compatibility throws ClassCastException.
 */
package com.valsalia.data.export.mapping;

public class Compatibility implements Comparable {

    public final static Compatibility fullCompatible = new Compatibility("FULL_COMPATIABLE", 0);

    public final static Compatibility columnSizeIncompatible = new Compatibility("COLUMNSIZE_UNCOMPATIABLE", 1);

    public final static Compatibility columnTypeIncompatible = new Compatibility("COLUMNTYPE_UNCOMPATIABLE", 2);

    public final static Compatibility columnLostSourceOrTarget = new Compatibility("COLUMN_LOSTSOURCEORTARGET", -1);

    private final String label;

    private final int rank;

    private Compatibility(String labelstring, int rservedint) {
        label = labelstring;
        rank = rservedint;
    }

    public String toString() {
        return label;
    }

    public int compareTo(Object object) {
        Compatibility compat = (Compatibility) object;
        return rank - compat.rank;
    }
}
