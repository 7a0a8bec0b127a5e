/*
 * A closed set of four name-conversion modes. The private constructor allows no other instances,
 * so convert picks a mode with ==, and toString gives the label.
 */
package com.valsalia.data.export.nameconvert;

public class NameConvertType {
    public static final NameConvertType WITH_DEFAULT = new NameConvertType(
            "NAMECONVERT_WITHDEFAULT");
    public static final NameConvertType WITH_ORIGINAL = new NameConvertType(
            "NAMECONVERT_WITHORIGINAL");
    public static final NameConvertType WITH_UPPER = new NameConvertType(
            "NAMECONVERT_WITHUPPER");
    public static final NameConvertType WITH_LOWER = new NameConvertType(
            "NAMECONVERT_WITHLOWER");

    private final String label;

    private NameConvertType(String label) {
        this.label = label;
    }

    public String toString() {
        return label;
    }
}
