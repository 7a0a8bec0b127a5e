/*
 * Defines named int codes used by the expression classes for operators, along with several option
 * groups. Values repeat across groups: 1 is the value of TOKEN_1, CONTINUE, LEVEL_1, BINARY_INT,
 * KIND_1 and several more, so a value alone does not show which group it came from. Some names
 * inside the operator table also share one value.
 */
package com.valsalia.xml.xpath;

/** XPath表达式使用的运算符与选项编码 */
public class XPathTokens
{
    /**
     * BinaryExpr.create merges codes 1 and 3 into a NaryExpr with the same code. UnaryExpr.make
     * returns the operand for code 1 and cancels two stacked code-2 operators.
     */
    public final static int TOKEN_1=1;
    public final static int TOKEN_2=2;
    public final static int TOKEN_3=3;
    public final static int TOKEN_4=4;
    public final static int TOKEN_LESS=5;
    public final static int TOKEN_6=6;
    /**
     * Codes 11, 12, 21 and 22 print with a space on each side of their symbol in BinaryExpr and
     * NaryExpr. Under 11 and 22 a null operand makes the result null; under 12 and 21 NaryExpr
     * skips null operands.
     */
    public final static int TOKEN_11=11;
    public final static int TOKEN_12=12;
    public final static int TOKEN_15=15;
    public final static int TOKEN_16=16;
    public final static int TOKEN_BS=18;
    public final static int TOKEN_19=19;
    public final static int TOKEN_21=21;
    public final static int TOKEN_22=22;
    public final static int TOKEN_23=23;
    /**
     * UnaryExpr treats 31 and 32 like 76 when evaluating a location step. It prints no symbol for
     * them, and counts them as location paths only through a nested UnaryExpr.
     */
    public final static int TOKEN_OR=31;
    public final static int TOKEN_AND=32;
    public final static int TOKEN_41=41;
    public final static int TOKEN_42=42;
    public final static int TOKEN_43=43;
    public final static int TOKEN_CHILD=44;
    /**
     * Shares the value 44 with TOKEN_CHILD, so the two cannot both be case labels in one switch.
     */
    public final static int TOKEN_CLOSE_BRACE=44;
    public final static int TOKEN_EQL=51;
    public final static int TOKEN_GREATER=52;
    public final static int TOKEN_PLUSS=53;
    public final static int TOKEN_LESS_EQUALS=54;
    public final static int TOKEN_MINUS=55;
    public final static int TOKEN_GTE=56;
    public final static int TOKEN_61=61;
    public final static int TOKEN_62=62;
    public final static int TOKEN_63=63;
    public final static int TOKEN_64=64;
    public final static int TOKEN_65=65;
    public final static int TOKEN_66=66;
    public final static int TOKEN_71=71;
    public final static int TOKEN_72=72;
    public final static int TOKEN_73=73;
    public final static int TOKEN_74=74;
    public final static int TOKEN_75=75;
    /**
     * Under 76 the UnaryExpr constructor marks a LocationStep operand truthy, and isLocationPath
     * returns true.
     */
    public final static int TOKEN_76=76;
    /**
     * BinaryExpr.create chains a new 83 node into an existing one by wrapping the right side in
     * 84. Both codes print the right operand as " ( " … ")* ".
     */
    public final static int TOKEN_83=83;
    public final static int TOKEN_84=84;
    public final static int TOKEN_81=81;
    public final static int TOKEN_82=82;
    /**
     * Same values as TOKEN_83 and TOKEN_84.
     */
    public final static int TOKEN_83_ALT=83;
    public final static int TOKEN_84_ALT=84;
    public final static int TOKEN_85=85;
    public final static int TOKEN_86=86;
    public final static int TOKEN_87=87;
    public final static int TOKEN_88=88;
    public final static int TOKEN_91=91;
    public final static int TOKEN_92=92;
    public final static int TOKEN_93=93;
    public final static int TOKEN_94=94;
    public final static int TOKEN_95=95;
    public final static int TOKEN_96=96;
    public final static int TOKEN_97=97;
    /**
     * UnaryExpr returns the context unchanged for 101 and prints only its operand.
     */
    public final static int TOKEN_SELF=101;
    public final static int TOKEN_LUCENE_SELF=102;
    public final static int TOKEN_PATH=103;
    public final static int TOKEN_UNARY_MINUS=111;
    public final static int TOKEN_HASH=219;
    public final static int TOKEN_224=224;
    public final static int TOKEN_225=225;
    public final static int TOKEN_201=201;
    public final static int TOKEN_226=226;
    public final static int TOKEN_227=227;
    public final static int TOKEN_228=228;
    public final static int TOKEN_229=229;
    public final static int TOKEN_202=202;
    public final static int TOKEN_FACTOR=231;
    public final static int TOKEN_LT=233;
    public final static int TOKEN_LTE=234;
    public final static int TOKEN_OPEN_BRACE=235;
    public final static int TOKEN_ADD=269;
    public final static int TOKEN_SHIFT_LEFT=276;
    public final static int TOKEN_0=0;
    public final static int TOKEN_301=301;
    public final static int TOKEN_302=302;
    public final static int TOKEN_303=303;
    public final static int TOKEN_SQRT=310;
    public final static int TOKEN_CONCAT=331;
    public final static int TOKEN_SELF_REF=332;
    public final static int TOKEN_341=341;
    public final static int TOKEN_342=342;
    public final static int TOKEN_343=343;
    public final static int TOKEN_345=345;
    public final static int TOKEN_346=346;
    public final static int TOKEN_347=347;
    public final static int TOKEN_350=350;
    public final static int TOKEN_351=351;
    public final static int TOKEN_352=352;
    public final static int TOKEN_353=353;
    public final static int TOKEN_354=354;
    /**
     * TOKEN_FS_C to TOKEN_FS_4 are consecutive from 0, with the same values as TOKEN_0 to TOKEN_4.
     */
    public final static int TOKEN_FS_C=0;
    public final static int TOKEN_FS_CS=1;
    public final static int TOKEN_FS_S=2;
    public final static int TOKEN_FS_N=3;
    public final static int TOKEN_FS_4=4;
    public final static int TOKEN_364=364;
    public final static int TOKEN_365=365;
    public final static int TOKEN_367=367;
    public final static int TOKEN_368=368;
    public final static int TOKEN_369=369;
    public final static int TOKEN_COMMENT=374;
    public final static int TOKEN_375=375;
    public final static int TOKEN_376=376;
    public final static int TOKEN_377=377;
    public final static int TOKEN_STRING=378;
	public final static int TOKEN_379=379;
	public final static int TOKEN_FIREWALL_SIS=380;
	public final static int TOKEN_DOM=390;
	public final static int TOKEN_391=391;
	public final static int TOKEN_403=403;
	public final static int TOKEN_404=404;
    public final static int TOKEN_C_CHILD=405;
    public final static int TOKEN_PLUSSL=406;
	public final static int TOKEN_EXCLAM=407;
	public final static int TOKEN_NUMBER=408;
	public final static int TOKEN_CLDR=1041;
	public final static int TOKEN_JDBC=1043;
    public final static int TOKEN_OS=1045;
    public final static int TOKEN_IDE=1046;
    public final static int TOKEN_WebAPP=1047;
    public final static int TOKEN_METHOD=1050;
    public final static int TOKEN_CONFIGURER=1051;
    public final static int TOKEN_1052=1052;
    public final static int TOKEN_1102=1102;
    public final static int TOKEN_LUCENE=1111;
    public final static int TOKEN_NAN=1112;
    public final static int TOKEN_INFINITY=1113;
    public final static int TOKEN_1114=1114;
    public final static int SUBTYPE_0=0;
    public final static int SUBTYPE_1=1;
    public final static int SUBTYPE_2=2;
    public final static int TOKEN_PREFIX=1120;
    public final static int TOKEN_SUFFIX=1121;
    public final static int TOKEN_JS=1122;
    public final static int TOKEN_JAVA=1130;
    public final static int TOKEN_1131=1131;
    public final static int TOKEN_1132=1132;
    public final static int TOKEN_PERSON=1141;
    public final static int TOKEN_TEXT=1151;
    public final static int TOKEN_XPATH=1152;
    public final static int TOKEN_1153=1153;
    public final static int TOKEN_LOCATION_STEP_CORE=1154;
    public final static int TOKEN_APP=1155;
    public final static int TOKEN_XML=1166;
    public final static int TOKEN_CHANNEL=1167;
    public final static int TOKEN_FIREWALL=1168;
    public final static int TOKEN_1169=1169;
    public final static int TOKEN_1170=1170;
    /**
     * CONTINUE through CONTINUE_UTF32 run from 1 to 4, the same values as TOKEN_1 to TOKEN_4.
     */
    public final static int CONTINUE=1;
    public final static int PRV_UTF16=2;
    public final static int CONTINUE_UTF16=3;
    public final static int CONTINUE_UTF32=4;
    /**
     * LEVEL_1 to LEVEL_10 hold exactly the numbers 1 to 10.
     */
    public final static int LEVEL_1=1;
    public final static int LEVEL_2=2;
    public final static int LEVEL_3=3;
    public final static int LEVEL_4=4;
    public final static int LEVEL_5=5;
    public final static int LEVEL_6=6;
    public final static int LEVEL_7=7;
    public final static int LEVEL_8=8;
    public final static int LEVEL_9=9;
    public final static int LEVEL_10=10;
    /**
     * The BINARY values are distinct single bits (1, 2, 4, 8, 16 and 32), so several can be ORed
     * into one int and each tested with &. BINARY_INCLUSIVE is 0 and adds no bit, so it shows only
     * as the absence of BINARY_EXCLUSIVE.
     */
    public final static int BINARY_INT=1; 
    public final static int BINARY_LONG=2;
    public final static int BINARY_RELATIVE=4;
    public final static int BINARY_TYPE=8;
    public final static int BINARY_UNSIGNED=16;
    public final static int BINARY_INCLUSIVE=0;
    public final static int BINARY_EXCLUSIVE=32;
    /**
     * The KIND, MODE, STYLE, SCOPE and STATE groups each start at 1, so none of them has a zero
     * value.
     */
    public final static int KIND_1=1;
    public final static int KIND_2=2;
    public final static int KIND_3=3;
    public final static int MODE_1=1;
    public final static int MODE_2=2;
    /**
     * These four run from 1 to 4 in the order listed.
     */
    public final static int TOKEN_TOPIC_CHILD=1;
    public final static int TOKEN_PREORDER_COMPLETE=2;
    public final static int TOKEN_TOPIC_PARENT=3;
    public final static int TOKEN_DESCENDANT=4;
    public final static int STYLE_1=1;
    public final static int STYLE_2=2;
    public final static int SCOPE_1=1;
    public final static int SCOPE_2=2;
    public final static int STATE_1=1;
    public final static int STATE_2=2;
}
