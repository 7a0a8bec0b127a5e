package com.garberex.dicom;

/**
 * Stand-in for the garberex DICOM toolkit's data dictionary entry (that toolkit is served
 * nowhere): one attribute of the dictionary with its tag, value representation code, value
 * multiplicity, keyword and name.
 */
public class DDictEntry {
    private final int group;
    private final int element;
    private final int typeCode;
    private final String vm;
    private final String keyword;
    private final String description;

    public DDictEntry(int group, int element, int typeCode, String vm, String keyword, String description) {
        this.group = group;
        this.element = element;
        this.typeCode = typeCode;
        this.vm = vm;
        this.keyword = keyword;
        this.description = description;
    }

    public int getGroup() {
        return group;
    }

    public int getElement() {
        return element;
    }

    public int getTag() {
        return (group << 16) | element;
    }

    public int getTypeCode() {
        return typeCode;
    }

    public String getVM() {
        return vm;
    }

    public String getKeyword() {
        return keyword;
    }

    public String getDescription() {
        return description;
    }
}
