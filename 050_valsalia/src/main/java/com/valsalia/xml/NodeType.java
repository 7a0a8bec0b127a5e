/*
 * Declares sixty-eight public int constants, TYPE_0 through TYPE_67, each equal to the number in
 * its name. The class has no fields besides these, no methods and no instance state, so it serves
 * only as a holder for named integer codes.
 */
package com.valsalia.xml;

public class NodeType {
    /**
     * The values run 0 to 67 with no gaps or repeats, so each value in that range matches exactly
     * one constant. There is no reverse lookup from a value to its name.
     */
    public final static int TYPE_0 = 0;

    public final static int TYPE_1 = 1;

    public final static int TYPE_2 = 2;

    public final static int TYPE_3 = 3;

    public final static int TYPE_4 = 4;

    public final static int TYPE_5 = 5;

    public final static int TYPE_6 = 6;

    public final static int TYPE_7 = 7;

    public final static int TYPE_8 = 8;

    public final static int TYPE_9 = 9;

    public final static int TYPE_10 = 10;

    public final static int TYPE_11 = 11;

    public final static int TYPE_12 = 12;

    public final static int TYPE_13 = 13;

    public final static int TYPE_14 = 14;

    public final static int TYPE_15 = 15;

    public final static int TYPE_16 = 16;

    public final static int TYPE_17 = 17;

    public final static int TYPE_18 = 18;

    public final static int TYPE_19 = 19;

    public final static int TYPE_20 = 20;

    public final static int TYPE_21 = 21;

    public final static int TYPE_22 = 22;

    public final static int TYPE_23 = 23;

    public final static int TYPE_24 = 24;

    public final static int TYPE_25 = 25;

    public final static int TYPE_26 = 26;

    public final static int TYPE_27 = 27;

    public final static int TYPE_28 = 28;

    public final static int TYPE_29 = 29;

    public final static int TYPE_30 = 30;

    public final static int TYPE_31 = 31;

    public final static int TYPE_32 = 32;

    public final static int TYPE_33 = 33;

    public final static int TYPE_34 = 34;

    public final static int TYPE_35 = 35;

    public final static int TYPE_36 = 36;

    public final static int TYPE_37 = 37;

    public final static int TYPE_38 = 38;

    public final static int TYPE_39 = 39;

    public final static int TYPE_40 = 40;

    public final static int TYPE_41 = 41;

    public final static int TYPE_42 = 42;

    public final static int TYPE_43 = 43;

    public final static int TYPE_44 = 44;

    public final static int TYPE_45 = 45;

    public final static int TYPE_46 = 46;

    public final static int TYPE_47 = 47;

    public final static int TYPE_48 = 48;

    public final static int TYPE_49 = 49;

    public final static int TYPE_50 = 50;

    public final static int TYPE_51 = 51;

    public final static int TYPE_52 = 52;

    public final static int TYPE_53 = 53;

    public final static int TYPE_54 = 54;

    public final static int TYPE_55 = 55;

    public final static int TYPE_56 = 56;

    public final static int TYPE_57 = 57;

    public final static int TYPE_58 = 58;

    public final static int TYPE_59 = 59;

    public final static int TYPE_60 = 60;

    public final static int TYPE_61 = 61;

    public final static int TYPE_62 = 62;

    public final static int TYPE_63 = 63;

    public final static int TYPE_64 = 64;

    public final static int TYPE_65 = 65;

    public final static int TYPE_66 = 66;

    public final static int TYPE_67 = 67;

}
