/*
 * Defines a flat table of integer codes as static final fields, with no methods and no instance
 * state; callers compare their own int values against these names. Every name states its value,
 * and a name ending in an underscore and a number is a further constant whose value is the number
 * written before that suffix. Several names therefore share one value, such as CODE_44 and
 * CODE_44_2, so a value alone cannot tell which name was meant. The fields up to CODE_276 are
 * protected, and those from CODE_0 on are public.
 */
package com.valsalia.xml;

public class XQueryConstants {

    protected static final int CODE_1 = 1;

    protected static final int CODE_2 = 2;

    protected static final int CODE_3 = 3;

    protected static final int CODE_4 = 4;

    protected static final int CODE_5 = 5;

    protected static final int CODE_6 = 6;

    protected static final int CODE_11 = 11;

    protected static final int CODE_12 = 12;

    protected static final int CODE_21 = 21;

    protected static final int CODE_22 = 22;

    protected static final int CODE_23 = 23;

    protected static final int CODE_31 = 31;

    protected static final int CODE_32 = 32;

    protected static final int CODE_41 = 41;

    protected static final int CODE_42 = 42;

    protected static final int CODE_43 = 43;

    protected static final int CODE_44 = 44;

    /**
     * CODE_44_2 repeats the value of CODE_44, so a single switch cannot use both as case labels.
     */
    protected static final int CODE_44_2 = 44;

    protected static final int CODE_51 = 51;

    protected static final int CODE_52 = 52;

    protected static final int CODE_53 = 53;

    protected static final int CODE_54 = 54;

    protected static final int CODE_55 = 55;

    protected static final int CODE_56 = 56;

    protected static final int CODE_61 = 61;

    protected static final int CODE_62 = 62;

    protected static final int CODE_63 = 63;

    protected static final int CODE_64 = 64;

    protected static final int CODE_65 = 65;

    protected static final int CODE_66 = 66;

    protected static final int CODE_71 = 71;

    protected static final int CODE_72 = 72;

    protected static final int CODE_73 = 73;

    protected static final int CODE_74 = 74;

    protected static final int CODE_75 = 75;

    protected static final int CODE_81 = 81;

    protected static final int CODE_82 = 82;

    protected static final int CODE_83 = 83;

    protected static final int CODE_84 = 84;

    /**
     * These four repeat CODE_81 through CODE_84 value for value.
     */
    protected static final int CODE_81_2 = 81;

    protected static final int CODE_82_2 = 82;

    protected static final int CODE_83_2 = 83;

    protected static final int CODE_84_2 = 84;

    protected static final int CODE_85 = 85;

    protected static final int CODE_86 = 86;

    protected static final int CODE_87 = 87;

    protected static final int CODE_91 = 91;

    protected static final int CODE_92 = 92;

    protected static final int CODE_93 = 93;

    protected static final int CODE_94 = 94;

    protected static final int CODE_95 = 95;

    protected static final int CODE_96 = 96;

    protected static final int CODE_97 = 97;

    protected static final int CODE_101 = 101;

    protected static final int CODE_102 = 102;

    protected static final int CODE_103 = 103;

    /**
     * This block is not in ascending order: 201 and 202 sit among the values in the 220s.
     */
    protected static final int CODE_219 = 219;

    protected static final int CODE_224 = 224;

    protected static final int CODE_225 = 225;

    protected static final int CODE_201 = 201;

    protected static final int CODE_226 = 226;

    protected static final int CODE_227 = 227;

    protected static final int CODE_228 = 228;

    protected static final int CODE_229 = 229;

    protected static final int CODE_202 = 202;

    protected static final int CODE_231 = 231;

    protected static final int CODE_233 = 233;

    protected static final int CODE_234 = 234;

    protected static final int CODE_235 = 235;

    protected static final int CODE_269 = 269;

    protected static final int CODE_276 = 276;

    /**
     * Public constants start here. Unlike the protected ones above, classes outside the package
     * can read them.
     */
    public static final int CODE_0 = 0;

    public static final int CODE_301 = 301;
    public static final int CODE_302 = 302;
    public static final int CODE_303 = 303;

    public static final int CODE_310 = 310;

    public static final int CODE_320 = 320;
    public static final int CODE_321 = 321;
    public static final int CODE_322 = 322;
    public static final int CODE_323 = 323;
    public static final int CODE_324 = 324;
    public static final int CODE_325 = 325;

    public static final int CODE_331 = 331;
    public static final int CODE_332 = 332;

    public static final int CODE_341 = 341;
    public static final int CODE_342 = 342;
    public static final int CODE_343 = 343;

    public static final int CODE_345 = 345;
    public static final int CODE_346 = 346;
    public static final int CODE_347 = 347;

    public static final int CODE_350 = 350;
    public static final int CODE_351 = 351;
    public static final int CODE_352 = 352;
    public static final int CODE_353 = 353;
    public static final int CODE_354 = 354;

    /**
     * The values 0 to 4 appear again under new suffixes. This group and the later suffixed groups
     * each restart at 0 or 1, so a field's group is known only from its name.
     */
    public static final int CODE_0_2 = 0;
    public static final int CODE_1_2 = 1;
    public static final int CODE_2_2 = 2;
    public static final int CODE_3_2 = 3;
    public static final int CODE_4_2 = 4;

    public static final int CODE_364 = 364;
    public static final int CODE_365 = 365;
    public static final int CODE_367 = 367;
    public static final int CODE_368 = 368;
    public static final int CODE_369 = 369;

    public static final int CODE_374 = 374;
    public static final int CODE_375 = 375;
    public static final int CODE_376 = 376;
    public static final int CODE_377 = 377;
    public static final int CODE_378 = 378;
    public static final int CODE_379 = 379;
    public static final int CODE_380 = 380;

    public static final int CODE_390 = 390;
    public static final int CODE_391 = 391;

    public static final int CODE_403 = 403;
    public static final int CODE_404 = 404;
    public static final int CODE_405 = 405;
    public static final int CODE_406 = 406;
    public static final int CODE_407 = 407;
    public static final int CODE_408 = 408;

    /**
     * The values jump here from 408 to 1041.
     */
    public static final int CODE_1041 = 1041;
    public static final int CODE_1043 = 1043;
    public static final int CODE_1045 = 1045;
    public static final int CODE_1046 = 1046;
    public static final int CODE_1047 = 1047;

    public static final int CODE_1050 = 1050;
    public static final int CODE_1051 = 1051;
    public static final int CODE_1052 = 1052;

    public static final int CODE_1102 = 1102;

    public static final int CODE_1111 = 1111;
    public static final int CODE_1112 = 1112;
    public static final int CODE_1113 = 1113;
    public static final int CODE_1114 = 1114;

    /**
     * Another group restarting at 0; its values collide with CODE_0, CODE_1 and CODE_2.
     */
    public static final int CODE_0_3 = 0;
    public static final int CODE_1_3 = 1;
    public static final int CODE_2_3 = 2;

    public static final int CODE_1120 = 1120;
    public static final int CODE_1121 = 1121;
    public static final int CODE_1122 = 1122;
    public static final int CODE_1130 = 1130;
    public static final int CODE_1131 = 1131;
    public static final int CODE_1132 = 1132;
    public static final int CODE_1141 = 1141;

    public static final int CODE_1151 = 1151;
    public static final int CODE_1152 = 1152;
    public static final int CODE_1153 = 1153;
    public static final int CODE_1154 = 1154;
    public static final int CODE_1155 = 1155;
    public static final int CODE_1166 = 1166;
    public static final int CODE_1167 = 1167;
    public static final int CODE_1168 = 1168;
    public static final int CODE_1169 = 1169;
    public static final int CODE_1170 = 1170;

    public static final int CODE_1_4 = 1;
    public static final int CODE_2_4 = 2;
    public static final int CODE_3_3 = 3;
    public static final int CODE_4_3 = 4;

    public static final int CODE_1_5 = 1;
    public static final int CODE_2_5 = 2;
    public static final int CODE_3_4 = 3;
    public static final int CODE_4_4 = 4;
    public static final int CODE_5_2 = 5;
    public static final int CODE_6_2 = 6;
    public static final int CODE_7 = 7;
    public static final int CODE_8 = 8;
    public static final int CODE_9 = 9;
    public static final int CODE_10 = 10;

    /**
     * Each nonzero value from CODE_1_6 to CODE_32_2 is a distinct single bit (1, 2, 4, 8, 16, 32),
     * so OR-ing any of them together keeps every bit apart; CODE_0_4 adds no bit.
     */
    public static final int CODE_1_6 = 1;
    public static final int CODE_2_6 = 2;
    public static final int CODE_4_5 = 4;

    public static final int CODE_8_2 = 8;
    public static final int CODE_16 = 16;
    public static final int CODE_0_4 = 0;

    public static final int CODE_32_2 = 32;

    /**
     * Each remaining group restarts at 1, so duplicate case labels again rule out mixing two
     * groups in one switch.
     */
    public static final int CODE_1_7 = 1;
    public static final int CODE_2_7 = 2;
    public static final int CODE_3_5 = 3;

    public static final int CODE_1_8 = 1;
    public static final int CODE_2_8 = 2;

    public static final int CODE_1_9 = 1;
    public static final int CODE_2_9 = 2;
    public static final int CODE_3_6 = 3;
    public static final int CODE_4_6 = 4;

    public static final int CODE_1_10 = 1;
    public static final int CODE_2_10 = 2;

    public static final int CODE_1_11 = 1;
    public static final int CODE_2_11 = 2;

    public static final int CODE_1_12 = 1;
    public static final int CODE_2_12 = 2;

}
