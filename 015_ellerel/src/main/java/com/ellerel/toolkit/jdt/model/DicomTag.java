/*
 * Serializable holder of a tag code, a display name and a raw value list. Its typed getters read
 * the first value by cast, giving null, or an empty string for getString, when the list is empty.
 */
package com.ellerel.toolkit.jdt.model;

import java.beans.Transient;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class DicomTag implements Serializable {
    /*
    Basic DicomTag properties
    */
    public static final String TAG_CODE_CALCULATED = "TAG-CODE-CALCULATED";
    public static final String TAG_CODE_SUV_BW_SCALE_FACTOR = "TAG-CODE-SUV-BW-SCALE-FACTOR";
    public static final String TAG_CODE_MIN_MAX_VALUES = "TAG_CODE_MIN_MAX_VALUES";

    public static final String TAG_CODE_PIXEL_DATA_OFFSET = "TAG-CODE-PIXEL-DATA-OFFSET";
    public static final String TAG_CODE_PIXEL_DATA_LENGTH = "TAG-CODE-PIXEL-DATA-LENGTH";

    private String tagCode;
    private String tagName;
    /**
     * Raw list whose first element the typed getters cast to their own type; the no-argument
     * constructor leaves it null until setValues is called.
     */
    private List values;

    /*
    Constructors
    */

    public DicomTag() {
    }

    public DicomTag(String tagCode) {
        this(tagCode, "", new ArrayList());
    }

    public DicomTag(String tagCode, List values) {
        this(tagCode, "", values);
    }

    public DicomTag(String tagCode, String tagName) {
        this(tagCode, tagName, new ArrayList());
    }

    public DicomTag(String tagCode, String tagName, List values) {
        this.tagCode = tagCode;
        this.tagName = tagName;
        this.values = values;
    }

    /*
    Transient functions
    */

    @Transient
    public String getString() {
        // A non-String first value throws ClassCastException.
        return values.size() > 0 ? (String) values.get(0) : "";
    }

    /**
     * java.beans.Transient marks these value getters so bean introspection, as used by XMLEncoder,
     * treats them as transient rather than persisted properties.
     */
    @Transient
    public Double getDouble() {
        return values.size() > 0 ? (Double) values.get(0) : null;
    }

    @Transient
    public Integer getInteger() {
        return values.size() > 0 ? (Integer) values.get(0) : null;
    }
    @Transient
    public Float getFloat() {
        return values.size() > 0 ? (Float) values.get(0) : null;
    }

    @Transient
    public Object getObject() {
        return values.size() > 0 ? values.get(0) : null;
    }


    @Transient
    public Long getLong() {
        // Accepts any Number, so a stored Integer 7 comes back as 7L.
        return values.size() > 0 ? ((Number) values.get(0)).longValue() : null;
    }


    @Transient
    public List<Integer> getIntegers() {
        // Returns the stored list itself, unchecked: elements are cast only when a caller reads
        // them as Integer, so a wrong type fails there, and changes made through the list alter
        // this tag.
        return values;
    }

    @Transient
    public List<Double> getDoubles() {
        return values;
    }

    @Transient
    public short[] getShorts() {
        return values.size() > 0 ? (short[]) values.get(0) : null;
    }

    @Transient
    public byte[] getBytes() {
        return values.size() > 0 ? (byte[]) values.get(0) : null;
    }

    /*
    Getters and setters
    */

    public String getTagCode() {
        return tagCode;
    }

    public void setTagCode(String tagCode) {
        this.tagCode = tagCode;
    }

    public String getTagName() {
        return tagName;
    }

    public void setTagName(String tagName) {
        this.tagName = tagName;
    }

    public List getValues() {
        return values;
    }

    public void setValues(List values) {
        this.values = values;
    }
}
