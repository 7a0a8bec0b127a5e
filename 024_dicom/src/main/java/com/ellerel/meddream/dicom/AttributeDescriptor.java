/*
 * Holds one immutable dictionary entry: an attribute's name, its value representation, and whether
 * it carries multiple values.
 */
package com.ellerel.meddream.dicom;

class AttributeDescriptor {

    private final String name;
    private final VR vr;
    /**
     * When true, values are formatted as arrays.
     */
    private final boolean isMultiple;

    AttributeDescriptor(String name, VR vr, boolean isMultiple) {
        this.name = name;
        this.vr = vr;
        this.isMultiple = isMultiple;
    }

    public String getName() {
        return name;
    }

    public VR getVr() {
        return vr;
    }

    public boolean isMultiple() {
        return isMultiple;
    }
}
