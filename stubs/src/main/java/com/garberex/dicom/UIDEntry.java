package com.garberex.dicom;

/**
 * Stand-in for the garberex DICOM toolkit's UID registry entry (that toolkit is served nowhere):
 * a UID with its numeric constant and name.
 */
public class UIDEntry {
    private final int constant;
    private final String value;
    private final String name;

    public UIDEntry(int constant, String value, String name) {
        this.constant = constant;
        this.value = value;
        this.name = name;
    }

    public int getConstant() {
        return constant;
    }

    public String getValue() {
        return value;
    }

    public String getName() {
        return name;
    }

    public String toLongString() {
        return value + " (" + name + ")";
    }

    @Override
    public String toString() {
        return value;
    }
}
