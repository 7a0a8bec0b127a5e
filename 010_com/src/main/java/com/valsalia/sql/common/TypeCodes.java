/*
 * Holds named byte constants: three MODE values and a series of CODE values, each equal to the
 * number in its name, with gaps after 16 and between 22 and 27.
 */
package com.valsalia.sql.common;

public class TypeCodes {
    /**
     * MODE_0, MODE_2 and MODE_3 have the same values as CODE_0, CODE_2 and CODE_3, so a bare byte
     * cannot tell which group it came from.
     */
    public static final byte MODE_0 = 0;
    public static final byte MODE_2 = 2;
    public static final byte MODE_3 = 3;
    public static final byte CODE_0 = 0;
    public static final byte CODE_1 = 1;
    public static final byte CODE_2 = 2;
    public static final byte CODE_3 = 3;
    public static final byte CODE_4 = 4;
    public static final byte CODE_5 = 5;
    public static final byte CODE_6 = 6;
    public static final byte CODE_7 = 7;
    public static final byte CODE_8 = 8;
    public static final byte CODE_9 = 9;
    public static final byte CODE_10 = 10;
    public static final byte CODE_11 = 11;
    public static final byte CODE_12 = 12;
    public static final byte CODE_13 = 13;
    public static final byte CODE_14 = 14;
    public static final byte CODE_15 = 15;
    public static final byte CODE_16 = 16;
    public static final byte CODE_19 = 19;
    public static final byte CODE_20 = 20;
    public static final byte CODE_21 = 21;
    public static final byte CODE_22 = 22;
    public static final byte CODE_27 = 27;
    public static final byte CODE_28 = 28;
    public static final byte CODE_29 = 29;
    public static final byte CODE_30 = 30;
    public static final byte CODE_31 = 31;
    public static final byte CODE_32 = 32;
    public static final byte CODE_33 = 33;
}
