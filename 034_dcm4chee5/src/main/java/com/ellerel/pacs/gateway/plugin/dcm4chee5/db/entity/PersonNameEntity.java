package com.ellerel.pacs.gateway.plugin.dcm4chee5.db.entity;

import java.util.Arrays;
import java.util.stream.Collectors;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * Mapping of the person_name table, which holds the parts of a patient's or a physician's name.
 * The search also fills one from a result row to compose the name.
 */
@Entity
@Table(name = "person_name")
public class PersonNameEntity {

    @Id
    @Column(name = "pk", insertable = false, updatable = false)
    private Integer pk;

    @Column(name = "family_name", insertable = false, updatable = false)
    private String familyName;
    @Column(name = "given_name", insertable = false, updatable = false)
    private String givenName;
    @Column(name = "middle_name", insertable = false, updatable = false)
    private String middleName;
    @Column(name = "name_prefix", insertable = false, updatable = false)
    private String namePrefix;
    @Column(name = "name_suffix", insertable = false, updatable = false)
    private String nameSuffix;
    @Column(name = "i_family_name", insertable = false, updatable = false)
    private String familyNameI;
    @Column(name = "i_given_name", insertable = false, updatable = false)
    private String givenNameI;
    @Column(name = "i_middle_name", insertable = false, updatable = false)
    private String middleNameI;
    @Column(name = "i_name_prefix", insertable = false, updatable = false)
    private String namePrefixI;
    @Column(name = "i_name_suffix", insertable = false, updatable = false)
    private String nameSuffixI;
    @Column(name = "p_family_name", insertable = false, updatable = false)
    private String familyNameP;
    @Column(name = "p_given_name", insertable = false, updatable = false)
    private String givenNameP;
    @Column(name = "p_middle_name", insertable = false, updatable = false)
    private String middleNameP;
    @Column(name = "p_name_prefix", insertable = false, updatable = false)
    private String namePrefixP;
    @Column(name = "p_name_suffix", insertable = false, updatable = false)
    private String nameSuffixP;

    public void setFamilyName(String familyName) {
        this.familyName = familyName;
    }

    public void setGivenName(String givenName) {
        this.givenName = givenName;
    }

    public void setMiddleName(String middleName) {
        this.middleName = middleName;
    }

    public void setNamePrefix(String namePrefix) {
        this.namePrefix = namePrefix;
    }

    public void setNameSuffix(String nameSuffix) {
        this.nameSuffix = nameSuffix;
    }

    public void setFamilyNameI(String familyNameI) {
        this.familyNameI = familyNameI;
    }

    public void setGivenNameI(String givenNameI) {
        this.givenNameI = givenNameI;
    }

    public void setMiddleNameI(String middleNameI) {
        this.middleNameI = middleNameI;
    }

    public void setNamePrefixI(String namePrefixI) {
        this.namePrefixI = namePrefixI;
    }

    public void setNameSuffixI(String nameSuffixI) {
        this.nameSuffixI = nameSuffixI;
    }

    public void setFamilyNameP(String familyNameP) {
        this.familyNameP = familyNameP;
    }

    public void setGivenNameP(String givenNameP) {
        this.givenNameP = givenNameP;
    }

    public void setMiddleNameP(String middleNameP) {
        this.middleNameP = middleNameP;
    }

    public void setNamePrefixP(String namePrefixP) {
        this.namePrefixP = namePrefixP;
    }

    public void setNameSuffixP(String nameSuffixP) {
        this.nameSuffixP = nameSuffixP;
    }

    /**
     * The name for display: each group's parts in DICOM order joined by spaces, and the
     * ideographic and phonetic groups, where present, after '='. For example "Doe John", or
     * "Yamada Tarou=山田 太郎".
     */
    public String getName() {
        String name = group(familyName, givenName, middleName, namePrefix, nameSuffix)
                + "=" + group(familyNameI, givenNameI, middleNameI, namePrefixI, nameSuffixI)
                + "=" + group(familyNameP, givenNameP, middleNameP, namePrefixP, nameSuffixP);
        return name.replaceAll("=+$", "");
    }

    private static String group(String... parts) {
        return Arrays.stream(parts)
                .filter(part -> part != null && !part.trim().isEmpty())
                .map(String::trim)
                .collect(Collectors.joining(" "));
    }
}
