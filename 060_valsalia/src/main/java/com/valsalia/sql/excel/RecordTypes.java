/*
 * Integer record type constants, each equal to the number in its name. They cover 0 to 47, 50 to
 * 70, 75 to 83, 88 and 89, with no constant for the values in between. A private duplicate of 89
 * sits at the end. The names carry no meaning beyond their numbers. Record types written as
 * literals in this package, such as 49, 92 and 253, have no constant here.
 */
package com.valsalia.sql.excel;

class RecordTypes
{
    /**
     * The first run, 0 through 47, has one constant for each value.
     */
    protected static final int RECORD_TYPE_0 = 0;
    protected static final int RECORD_TYPE_1 = 1;
    protected static final int RECORD_TYPE_2 = 2;
    protected static final int RECORD_TYPE_3 = 3;
    protected static final int RECORD_TYPE_4 = 4;
    protected static final int RECORD_TYPE_5 = 5;
    protected static final int RECORD_TYPE_6 = 6;
    protected static final int RECORD_TYPE_7 = 7;
    protected static final int RECORD_TYPE_8 = 8;
    protected static final int RECORD_TYPE_9 = 9;
    protected static final int RECORD_TYPE_10 = 10;
    protected static final int RECORD_TYPE_11 = 11;
    protected static final int RECORD_TYPE_12 = 12;
    protected static final int RECORD_TYPE_13 = 13;
    protected static final int RECORD_TYPE_14 = 14;
    protected static final int RECORD_TYPE_15 = 15;
    protected static final int RECORD_TYPE_16 = 16;
    protected static final int RECORD_TYPE_17 = 17;
    protected static final int RECORD_TYPE_18 = 18;
    protected static final int RECORD_TYPE_19 = 19;
    protected static final int RECORD_TYPE_20 = 20;
    protected static final int RECORD_TYPE_21 = 21;
    protected static final int RECORD_TYPE_22 = 22;
    protected static final int RECORD_TYPE_23 = 23;
    protected static final int RECORD_TYPE_24 = 24;
    protected static final int RECORD_TYPE_25 = 25;
    protected static final int RECORD_TYPE_26 = 26;
    protected static final int RECORD_TYPE_27 = 27;
    protected static final int RECORD_TYPE_28 = 28;
    protected static final int RECORD_TYPE_29 = 29;
    protected static final int RECORD_TYPE_30 = 30;
    protected static final int RECORD_TYPE_31 = 31;
    protected static final int RECORD_TYPE_32 = 32;
    protected static final int RECORD_TYPE_33 = 33;
    protected static final int RECORD_TYPE_34 = 34;
    protected static final int RECORD_TYPE_35 = 35;
    protected static final int RECORD_TYPE_36 = 36;
    protected static final int RECORD_TYPE_37 = 37;
    protected static final int RECORD_TYPE_38 = 38;
    protected static final int RECORD_TYPE_39 = 39;
    protected static final int RECORD_TYPE_40 = 40;
    protected static final int RECORD_TYPE_41 = 41;
    protected static final int RECORD_TYPE_42 = 42;
    protected static final int RECORD_TYPE_43 = 43;
    protected static final int RECORD_TYPE_44 = 44;
    protected static final int RECORD_TYPE_45 = 45;
    protected static final int RECORD_TYPE_46 = 46;
    protected static final int RECORD_TYPE_47 = 47;
    /**
     * No constant for 48 or 49; the sequence resumes at 50 and runs through 70.
     */
    protected static final int RECORD_TYPE_50 = 50;
    protected static final int RECORD_TYPE_51 = 51;
    protected static final int RECORD_TYPE_52 = 52;
    protected static final int RECORD_TYPE_53 = 53;
    protected static final int RECORD_TYPE_54 = 54;
    protected static final int RECORD_TYPE_55 = 55;
    protected static final int RECORD_TYPE_56 = 56;
    protected static final int RECORD_TYPE_57 = 57;
    protected static final int RECORD_TYPE_58 = 58;
    protected static final int RECORD_TYPE_59 = 59;
    protected static final int RECORD_TYPE_60 = 60;
    protected static final int RECORD_TYPE_61 = 61;
    protected static final int RECORD_TYPE_62 = 62;
    protected static final int RECORD_TYPE_63 = 63;
    protected static final int RECORD_TYPE_64 = 64;
    protected static final int RECORD_TYPE_65 = 65;
    protected static final int RECORD_TYPE_66 = 66;
    protected static final int RECORD_TYPE_67 = 67;
    protected static final int RECORD_TYPE_68 = 68;
    protected static final int RECORD_TYPE_69 = 69;
    protected static final int RECORD_TYPE_70 = 70;
    /**
     * Values 71 to 74 have no constant; this run covers 75 through 83.
     */
    protected static final int RECORD_TYPE_75 = 75;
    protected static final int RECORD_TYPE_76 = 76;
    protected static final int RECORD_TYPE_77 = 77;
    protected static final int RECORD_TYPE_78 = 78;
    protected static final int RECORD_TYPE_79 = 79;
    protected static final int RECORD_TYPE_80 = 80;
    protected static final int RECORD_TYPE_81 = 81;
    protected static final int RECORD_TYPE_82 = 82;
    protected static final int RECORD_TYPE_83 = 83;
    /**
     * Values 84 to 87 have no constant; only 88 and 89 follow.
     */
    protected static final int RECORD_TYPE_88 = 88;
    protected static final int RECORD_TYPE_89 = 89;
    /**
     * Same value as RECORD_TYPE_89 but private, so it is visible only inside this class.
     */
    private static final int RECORD_TYPE_89_ALT = 89;
}
