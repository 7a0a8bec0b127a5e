/*
 * Named integer constants whose values equal the numbers in their names, covering 0 to 89 with
 * gaps. The class has no methods and no state beyond these fields. Because they are static final
 * ints set to literals, they are compile-time constants, and Java copies their values into the
 * classes that use them, so a changed value only takes effect where those classes are recompiled.
 */
package com.valsalia.sql.excel;

/**
 * The class is package-private, so its protected constants can be reached only from this package.
 */
class RecordTypeConstants
{
	/**
	 * The values run from 0 through 47 without a gap.
	 */
	protected static final int typeCode0 = 0;
	protected static final int typeCode1 = 1;
	protected static final int typeCode2 = 2;
	protected static final int typeCode3 = 3;
	protected static final int typeCode4 = 4;
	protected static final int typeCode5 = 5;
	protected static final int typeCode6 = 6;
	protected static final int typeCode7 = 7;
	protected static final int typeCode8 = 8;
	protected static final int typeCode9 = 9;
	protected static final int typeCode10 = 10;
	protected static final int typeCode11 = 11;
	protected static final int typeCode12 = 12;
	protected static final int typeCode13 = 13;
	protected static final int typeCode14 = 14;
	protected static final int typeCode15 = 15;
	protected static final int typeCode16 = 16;
	protected static final int typeCode17 = 17;
	protected static final int typeCode18 = 18;
	protected static final int typeCode19 = 19;
	protected static final int typeCode20 = 20;
	protected static final int typeCode21 = 21;
	protected static final int typeCode22 = 22;
	protected static final int typeCode23 = 23;
	protected static final int typeCode24 = 24;
	protected static final int typeCode25 = 25;
	protected static final int typeCode26 = 26;
	protected static final int typeCode27 = 27;
	protected static final int typeCode28 = 28;
	protected static final int typeCode29 = 29;
	protected static final int typeCode30 = 30;
	protected static final int typeCode31 = 31;
	protected static final int typeCode32 = 32;
	protected static final int typeCode33 = 33;
	protected static final int typeCode34 = 34;
	protected static final int typeCode35 = 35;
	protected static final int typeCode36 = 36;
	protected static final int typeCode37 = 37;
	protected static final int typeCode38 = 38;
	protected static final int typeCode39 = 39;
	protected static final int typeCode40 = 40;
	protected static final int typeCode41 = 41;
	protected static final int typeCode42 = 42;
	protected static final int typeCode43 = 43;
	protected static final int typeCode44 = 44;
	protected static final int typeCode45 = 45;
	protected static final int typeCode46 = 46;
	protected static final int typeCode47 = 47;
	/**
	 * There is no constant for 48 or 49, and the sequence resumes at 50.
	 */
	protected static final int typeCode50 = 50;
	protected static final int typeCode51 = 51;
	protected static final int typeCode52 = 52;
	protected static final int typeCode53 = 53;
	protected static final int typeCode54 = 54;
	protected static final int typeCode55 = 55;
	protected static final int typeCode56 = 56;
	protected static final int typeCode57 = 57;
	protected static final int typeCode58 = 58;
	protected static final int typeCode59 = 59;
	protected static final int typeCode60 = 60;
	protected static final int typeCode61 = 61;
	protected static final int typeCode62 = 62;
	protected static final int typeCode63 = 63;
	protected static final int typeCode64 = 64;
	protected static final int typeCode65 = 65;
	protected static final int typeCode66 = 66;
	protected static final int typeCode67 = 67;
	protected static final int typeCode68 = 68;
	protected static final int typeCode69 = 69;
	protected static final int typeCode70 = 70;
	/**
	 * 71 through 74 have no constant, and numbering continues at 75.
	 */
	protected static final int typeCode75 = 75;
	protected static final int typeCode76 = 76;
	protected static final int typeCode77 = 77;
	protected static final int typeCode78 = 78;
	protected static final int typeCode79 = 79;
	protected static final int typeCode80 = 80;
	protected static final int typeCode81 = 81;
	protected static final int typeCode82 = 82;
	protected static final int typeCode83 = 83;
	/**
	 * 84 through 87 have no constant, and the list ends at 89.
	 */
	protected static final int typeCode88 = 88;
	protected static final int typeCode89 = 89;
	/**
	 * Holds the same value as typeCode89 but is private, so only this class itself could refer to
	 * it.
	 */
	private static final int typeCode89Private = 89;
}
