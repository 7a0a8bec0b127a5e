/*
 * Holds one DICOM attribute as a numeric tag, value representation, optional name and value.
 * Equality checks tag, name and VR first, then compares the value according to its VR, using
 * element-wise array comparison so separately built arrays with equal contents match. toString
 * renders the value through the attribute dictionary, keyed by tag.
 */
package com.ellerel.meddream.api.resource;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.ellerel.medcad.DicomAttributeResource;
import com.ellerel.meddream.dicom.AttributeDictionary;

import java.util.Arrays;
import java.util.Objects;

public class AttributeResource implements DicomAttributeResource {

    private final int tag;
    private final String vr;
    private final String name;
    private final Object value;

    public AttributeResource(int tag, String vr, Object value) {
        this(tag, vr, null, value);
    }

    public AttributeResource(int tag, String vr, String name, Object value) {
        this.tag = tag;
        this.vr = vr;
        this.name = name;
        this.value = value;
    }

    /**
     * Copies tag, VR and name from an existing resource and puts the new value in place of the old
     * one.
     */
    public AttributeResource(AttributeResource resource, Object newValue) {
        this.tag = resource.tag;
        this.vr = resource.vr;
        this.name = resource.name;
        this.value = newValue;
    }

    public String getVr() {
        return vr;
    }

    /**
     * Jackson leaves the name out of JSON when it is null, as it is after the three-argument
     * constructor.
     */
    @JsonInclude(JsonInclude.Include.NON_NULL)
    public String getName() {
        return name;
    }

    public Object getValue() {
        return value;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        AttributeResource that = (AttributeResource) o;
        if (tag != that.tag) return false;
       if (!(Objects.equals(name, that.name) && Objects.equals(vr, that.vr)))
           return false;

        // For the listed VRs and for the default case, a value that is an Object[] is compared
        // element-wise, so two distinct String[]{"A","B"} arrays are equal; OB values are compared
        // as byte arrays.
        switch (vr) {
            //array values
            case "CS":
            case "SQ":
            case "FL":
            case "IS":
            case "SL":
                return this.isEqual(value, that.value);
            case "OB":
                return Arrays.equals((byte[])value, (byte[])that.value);
            default:
                if (value instanceof Object[]) {
                    return Arrays.equals((Object[]) value, (Object[]) that.value);
                }
                return Objects.equals(value, that.value);
        }
    }

    private boolean isEqual(Object value1, Object value2) {
        if (value1 instanceof Object[]) {
            return Arrays.equals((Object[]) value1, (Object[]) value2);
        }

        return Objects.equals(value1, value2);
    }

    @Override
    public int hashCode() {
        return Objects.hash(tag, vr, name, value);
    }

    @Override
    public String toString() {
        String generatedString = "MetadataResource{" +
                "vr='" + vr + '\'';
        if (null != name) {
            generatedString += ", name='" + name + '\'';
        }

        // The tag itself is not appended; it is passed with the value to
        // AttributeDictionary.convertToString for formatting.
        generatedString += ", value=" + AttributeDictionary.convertToString(tag, value) + '}';

        return generatedString;
    }
}
