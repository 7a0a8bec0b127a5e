package com.ellerel.pacs.gateway.plugin.dcm4chee5.types;

/**
 * Column positions of the 15 parts of a person name in a result row: alphabetic, ideographic (I)
 * and phonetic (P) groups of family name, given name, middle name, prefix and suffix.
 */
public class PersonNameIndex {

    private int familyName;
    private int givenName;
    private int middleName;
    private int namePrefix;
    private int nameSuffix;
    private int familyNameI;
    private int givenNameI;
    private int middleNameI;
    private int namePrefixI;
    private int nameSuffixI;
    private int familyNameP;
    private int givenNameP;
    private int middleNameP;
    private int namePrefixP;
    private int nameSuffixP;

    public int getFamilyName() {
        return familyName;
    }

    public void setFamilyName(int familyName) {
        this.familyName = familyName;
    }

    public int getGivenName() {
        return givenName;
    }

    public void setGivenName(int givenName) {
        this.givenName = givenName;
    }

    public int getMiddleName() {
        return middleName;
    }

    public void setMiddleName(int middleName) {
        this.middleName = middleName;
    }

    public int getNamePrefix() {
        return namePrefix;
    }

    public void setNamePrefix(int namePrefix) {
        this.namePrefix = namePrefix;
    }

    public int getNameSuffix() {
        return nameSuffix;
    }

    public void setNameSuffix(int nameSuffix) {
        this.nameSuffix = nameSuffix;
    }

    public int getFamilyNameI() {
        return familyNameI;
    }

    public void setFamilyNameI(int familyNameI) {
        this.familyNameI = familyNameI;
    }

    public int getGivenNameI() {
        return givenNameI;
    }

    public void setGivenNameI(int givenNameI) {
        this.givenNameI = givenNameI;
    }

    public int getMiddleNameI() {
        return middleNameI;
    }

    public void setMiddleNameI(int middleNameI) {
        this.middleNameI = middleNameI;
    }

    public int getNamePrefixI() {
        return namePrefixI;
    }

    public void setNamePrefixI(int namePrefixI) {
        this.namePrefixI = namePrefixI;
    }

    public int getNameSuffixI() {
        return nameSuffixI;
    }

    public void setNameSuffixI(int nameSuffixI) {
        this.nameSuffixI = nameSuffixI;
    }

    public int getFamilyNameP() {
        return familyNameP;
    }

    public void setFamilyNameP(int familyNameP) {
        this.familyNameP = familyNameP;
    }

    public int getGivenNameP() {
        return givenNameP;
    }

    public void setGivenNameP(int givenNameP) {
        this.givenNameP = givenNameP;
    }

    public int getMiddleNameP() {
        return middleNameP;
    }

    public void setMiddleNameP(int middleNameP) {
        this.middleNameP = middleNameP;
    }

    public int getNamePrefixP() {
        return namePrefixP;
    }

    public void setNamePrefixP(int namePrefixP) {
        this.namePrefixP = namePrefixP;
    }

    public int getNameSuffixP() {
        return nameSuffixP;
    }

    public void setNameSuffixP(int nameSuffixP) {
        this.nameSuffixP = nameSuffixP;
    }
}
