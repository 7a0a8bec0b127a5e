package com.ellerel.meddream.dicom;

/**
 * Value representations named by the dictionary's vr attribute. Constant names must stay identical
 * to the XML values and to dcm4che's VR names, because both are matched by name through valueOf.
 * Renaming or removing a constant breaks that lookup.
 */
enum VR{

    /**
     * Application Entity
     */
    AE,

    /**
     * Age String
     */
    AS,

    /**
     * Attribute Tag
     */
    AT,

    /**
     * Code String
     */
    CS,

    /**
     * Date
     */
    DA,

    /**
     * Decimal String
     */
    DS,

    /**
     * Date and Time
     */
    DT,

    /**
     * Floating Point Single
     */
    FL,

    /**
     * Floating Point Double
     */
    FD,

    /**
     * Integer String
     */
    IS,

    /**
     * Long String
     */
    LO,

    /**
     * Long Text
     */
    LT,

    /**
     * Other Byte String
     */
    OB,

    /**
     * Other Double String
     */
    OD,

    /**
     * Other Float String
     */
    OF,

    /**
     * Other Long
     */
    OL,

    /**
     * Other Word String
     */
    OW,

    /**
     * Person Name
     */
    PN,

    /**
     * Short String
     */
    SH,

    /**
     * Signed Long
     */
    SL,

    /**
     * Sequence of Items
     */
    SQ,

    /**
     * Signed Short
     */
    SS,

    /**
     * Short Text
     */
    ST,

    /**
     * Time
     */
    TM,

    /**
     * Unlimited Characters
     */
    UC,

    /**
     * Unique Identifier
     */
    UI,

    /**
     * Unsigned Long
     */
    UL,

    /**
     * Unknown
     */
    UN,

    /**
     * Universal Resource Identifier or Universal Resource Locator
     */
    UR,

    /**
     * Unsigned Short
     */
    US,

    /**
     * Unlimited Text
     */
    UT
}
