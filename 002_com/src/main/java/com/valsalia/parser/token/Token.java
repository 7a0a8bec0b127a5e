/*
 * Holds the integer token codes as public static constants. EOF is 0 and each TOKEN_n equals n, so
 * the 79 codes run from 0 to 78 with no gaps and no duplicates.
 */
package com.valsalia.parser.token;

public class Token {
	
	/**
	 * Everything here is a static constant, so instances carry no state.
	 */
	public Token() {
	}

	/**
	 * EOF takes 0, so the numbered codes start at 1 and none of them reuses 0.
	 */
	public static final int EOF = 0;
/**
 * Each numbered constant's value equals its suffix, e.g. TOKEN_42 is 42, so a code maps back to
 * its constant by the number alone.
 */
public static final int TOKEN_1 =1;
public static final int TOKEN_2 =2;
public static final int TOKEN_3 =3;
public static final int TOKEN_4 =4;
public static final int TOKEN_5 =5;
public static final int TOKEN_6 =6;
public static final int TOKEN_7 =7;
public static final int TOKEN_8 =8;
public static final int TOKEN_9 =9;
public static final int TOKEN_10 =10;
public static final int TOKEN_11 =11;
public static final int TOKEN_12 =12;
public static final int TOKEN_13 =13;
public static final int TOKEN_14 =14;
public static final int TOKEN_15 =15;
public static final int TOKEN_16 =16;
public static final int TOKEN_17 =17;
public static final int TOKEN_18 =18;
public static final int TOKEN_19 =19;
public static final int TOKEN_20 =20;
public static final int TOKEN_21 =21;
public static final int TOKEN_22 =22;
public static final int TOKEN_23 =23;
public static final int TOKEN_24 =24;
public static final int TOKEN_25 =25;
public static final int TOKEN_26 =26;
public static final int TOKEN_27 =27;
public static final int TOKEN_28 =28;
public static final int TOKEN_29 =29;
public static final int TOKEN_30 =30;
public static final int TOKEN_31 =31;
public static final int TOKEN_32 =32;
public static final int TOKEN_33 =33;
public static final int TOKEN_34 =34;
public static final int TOKEN_35 =35;
public static final int TOKEN_36 =36;
public static final int TOKEN_37 =37;
public static final int TOKEN_38 =38;
public static final int TOKEN_39 =39;
public static final int TOKEN_40 =40;
public static final int TOKEN_41 =41;
public static final int TOKEN_42 =42;
public static final int TOKEN_43 =43;
public static final int TOKEN_44 =44;
public static final int TOKEN_45 =45;
public static final int TOKEN_46 =46;
public static final int TOKEN_47 =47;
public static final int TOKEN_48 =48;
public static final int TOKEN_49 =49;
public static final int TOKEN_50 =50;
public static final int TOKEN_51 =51;
public static final int TOKEN_52 =52;
public static final int TOKEN_53 =53;
public static final int TOKEN_54 =54;
public static final int TOKEN_55 =55;
public static final int TOKEN_56 =56;
public static final int TOKEN_57 =57;
public static final int TOKEN_58 =58;
public static final int TOKEN_59 =59;
public static final int TOKEN_60 =60;
public static final int TOKEN_61 =61;
public static final int TOKEN_62 =62;
public static final int TOKEN_63 =63;
public static final int TOKEN_64 =64;
public static final int TOKEN_65 =65;
public static final int TOKEN_66 =66;
public static final int TOKEN_67 =67;
public static final int TOKEN_68 =68;
public static final int TOKEN_69 =69;
public static final int TOKEN_70 =70;
public static final int TOKEN_71 =71;
public static final int TOKEN_72 =72;
public static final int TOKEN_73 =73;
public static final int TOKEN_74 =74;
public static final int TOKEN_75 =75;
public static final int TOKEN_76 =76;
public static final int TOKEN_77 =77;
/**
 * TOKEN_78 is the highest code, so an array indexed by token code needs 79 slots to cover
 * everything from EOF through this one.
 */
public static final int TOKEN_78 =78;


}
