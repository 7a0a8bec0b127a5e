/*
 * Declares the integer constants KIND_0 to KIND_67, each equal to the number in its name, and an
 * empty public constructor; it has no other members and no behaviour.
 */
package com.valsalia.xml;

public class ComponentKind
{

    /**
     * The values run without gaps from 0 to 67, so each one could also index an array of 68 slots.
     */
    public static final int KIND_0 = 0;
    public static final int KIND_1 = 1;
    public static final int KIND_2 = 2;
    public static final int KIND_3 = 3;
    public static final int KIND_4 = 4;
    public static final int KIND_5 = 5;
    public static final int KIND_6 = 6;
    public static final int KIND_7 = 7;
    public static final int KIND_8 = 8;
    public static final int KIND_9 = 9;
    public static final int KIND_10 = 10;
    public static final int KIND_11 = 11;
    public static final int KIND_12 = 12;
    public static final int KIND_13 = 13;
    public static final int KIND_14 = 14;
    public static final int KIND_15 = 15;
    public static final int KIND_16 = 16;
    public static final int KIND_17 = 17;
    public static final int KIND_18 = 18;
    public static final int KIND_19 = 19;
    public static final int KIND_20 = 20;
    public static final int KIND_21 = 21;
    public static final int KIND_22 = 22;
    public static final int KIND_23 = 23;
    public static final int KIND_24 = 24;
    public static final int KIND_25 = 25;
    public static final int KIND_26 = 26;
    public static final int KIND_27 = 27;
    public static final int KIND_28 = 28;
    public static final int KIND_29 = 29;
    public static final int KIND_30 = 30;
    public static final int KIND_31 = 31;
    public static final int KIND_32 = 32;
    public static final int KIND_33 = 33;
    public static final int KIND_34 = 34;
    public static final int KIND_35 = 35;
    public static final int KIND_36 = 36;
    public static final int KIND_37 = 37;
    public static final int KIND_38 = 38;
    public static final int KIND_39 = 39;
    public static final int KIND_40 = 40;
    public static final int KIND_41 = 41;
    public static final int KIND_42 = 42;
    public static final int KIND_43 = 43;
    public static final int KIND_44 = 44;
    public static final int KIND_45 = 45;
    public static final int KIND_46 = 46;
    public static final int KIND_47 = 47;
    public static final int KIND_48 = 48;
    public static final int KIND_49 = 49;
    public static final int KIND_50 = 50;
    public static final int KIND_51 = 51;
    public static final int KIND_52 = 52;
    public static final int KIND_53 = 53;
    public static final int KIND_54 = 54;
    public static final int KIND_55 = 55;
    public static final int KIND_56 = 56;
    public static final int KIND_57 = 57;
    public static final int KIND_58 = 58;
    public static final int KIND_59 = 59;
    public static final int KIND_60 = 60;
    public static final int KIND_61 = 61;
    public static final int KIND_62 = 62;
    public static final int KIND_63 = 63;
    public static final int KIND_64 = 64;
    public static final int KIND_65 = 65;
    public static final int KIND_66 = 66;
    public static final int KIND_67 = 67;

    /**
     * Instances carry no state; the constants are reached statically.
     */
    public ComponentKind()
    {
    }
}
