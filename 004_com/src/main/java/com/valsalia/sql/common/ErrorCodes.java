/*
 * Defines integer message codes as hexadecimal literals in the ranges 0x20xx, 0x30xx, 0x40xx,
 * 0x50xx and 0x70xx. The digits in each name equal the hex digits of its value, not its decimal
 * value.
 */
package com.valsalia.sql.common;

/**
 * 这个类包含了错误代码的定义常量
 */

public class ErrorCodes extends com.dorlafen.msg.MessageCodes {

    /**
     * 0x2001 is 8193 in decimal, so code lookups by decimal number must convert from hex first.
     */
    public static final int CODE_2001 = 0x2001;

    public static final int CODE_2002 = 0x2002;

    public static final int CODE_2003 = 0x2003;

    public static final int CODE_2004 = 0x2004;

    public static final int CODE_2005 = 0x2005;

    public static final int CODE_2006 = 0x2006;

    public static final int CODE_2007 = 0x2007;

    public static final int CODE_2008 = 0x2008;

    public static final int CODE_2009 = 0x2009;

    /**
     * After CODE_2009 the next value is 0x2010 (8208), not 8202, because the names follow hex
     * digits and skip 0x200A to 0x200F.
     */
    public static final int CODE_2010 = 0x2010;

    public static final int CODE_2011 = 0x2011;

    public static final int CODE_2012 = 0x2012;

    public static final int CODE_2013 = 0x2013;

    public static final int CODE_2014 = 0x2014;

    public static final int CODE_2015 = 0x2015;

    public static final int CODE_2016 = 0x2016;

    public static final int CODE_2017 = 0x2017;

    public static final int CODE_2018 = 0x2018;

    public static final int CODE_2019 = 0x2019;

    public static final int CODE_2020 = 0x2020;

    public static final int CODE_2021 = 0x2021;

    public static final int CODE_2022 = 0x2022;

    public static final int CODE_2023 = 0x2023;

    public static final int CODE_2024 = 0x2024;

    public static final int CODE_2025 = 0x2025;

    public static final int CODE_2026 = 0x2026;

    public static final int CODE_2027 = 0x2027;

    public static final int CODE_2028 = 0x2028;

    public static final int CODE_2029 = 0x2029;

    /**
     * No names are defined between 0x2029 and 0x2040, so this group continues from 0x2040 (8256).
     */
    public static final int CODE_2040 = 0x2040;

    public static final int CODE_2041 = 0x2041;

    public static final int CODE_2042 = 0x2042;

    public static final int CODE_2043 = 0x2043;

    public static final int CODE_2044 = 0x2044;

    public static final int CODE_2045 = 0x2045;

    /**
     * Each group here holds a single value: 0x2050 is 8272 and 0x2060 is 8288.
     */
    public static final int CODE_2050 = 0x2050;

    public static final int CODE_2060 = 0x2060;

    public static final int CODE_2061 = 0x2061;

    public static final int CODE_2062 = 0x2062;

    public static final int CODE_2063 = 0x2063;

    /**
     * This range has one value, 0x3001 (12289).
     */
    public static final int CODE_3001 = 0x3001;

    /**
     * This range starts at 0x4001 (16385), and its names jump from 0x4010 to 0x4020.
     */
    public static final int CODE_4001 = 0x4001;

    public static final int CODE_4002 = 0x4002;

    public static final int CODE_4003 = 0x4003;

    public static final int CODE_4004 = 0x4004;

    public static final int CODE_4005 = 0x4005;

    public static final int CODE_4006 = 0x4006;

    public static final int CODE_4007 = 0x4007;

    public static final int CODE_4008 = 0x4008;

    public static final int CODE_4009 = 0x4009;

    public static final int CODE_4010 = 0x4010;

    public static final int CODE_4020 = 0x4020;

    public static final int CODE_4021 = 0x4021;

    public static final int CODE_4022 = 0x4022;

    public static final int CODE_4023 = 0x4023;

    /**
     * This range runs without gaps from 0x5001 (20481) to 0x5016 (20502), again in hex steps.
     */
    public static final int CODE_5001 = 0x5001;

    public static final int CODE_5002 = 0x5002;

    public static final int CODE_5003 = 0x5003;

    public static final int CODE_5004 = 0x5004;

    public static final int CODE_5005 = 0x5005;
    public static final int CODE_5006 = 0x5006;

    public static final int CODE_5007 = 0x5007;

    public static final int CODE_5008 = 0x5008;

    public static final int CODE_5009 = 0x5009;

    public static final int CODE_5010 = 0x5010;

    public static final int CODE_5011 = 0x5011;

    public static final int CODE_5012 = 0x5012;

    public static final int CODE_5013 = 0x5013;

    public static final int CODE_5014 = 0x5014;

    public static final int CODE_5015 = 0x5015;

    public static final int CODE_5016 = 0x5016;

    /**
     * Last range, 0x7001 (28673) and 0x7002.
     */
    public static final int CODE_7001 = 0x7001;

    public static final int CODE_7002 = 0x7002;
}
