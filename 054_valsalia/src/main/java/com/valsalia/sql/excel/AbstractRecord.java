/*
 * Keeps one integer record type code per instance and defines a table of named code constants. The
 * constants are protected, so they are visible throughout this package and to subclasses. The
 * constructor stores whatever code it is given and checks nothing against the table. Elsewhere in
 * this package the literals 440, 513 and 93 are passed to superclass constructors, and these equal
 * RECORD_440, RECORD_513 and RECORD_93.
 */
package com.valsalia.sql.excel;

/**
 * Parent of Excel Binary File Format records, holding the record type.
 */
class AbstractRecord {

	/**
	 * Each name matches the decimal value of its hexadecimal literal; for example 0x2024 is 2*4096
	 * + 2*16 + 4 = 8228. The list is in no numeric order, so look a code up by name or value
	 * rather than by position.
	 */
	protected final static int RECORD_8228 = 0x2024;
	protected final static int RECORD_8224 = 0x2020;
	/**
	 * RECORD_2057, RECORD_9, RECORD_521 and RECORD_1033 share the low byte 0x09 and differ only in
	 * the high byte: 0x0209 is 2*256 + 9 = 521, and 0x0409 is 4*256 + 9 = 1033.
	 */
	protected final static int RECORD_2057 = 0x809;
	protected final static int RECORD_9 = 0x09;
	protected final static int RECORD_521 = 0x0209;
	protected final static int RECORD_1033 = 0x0409;
	protected final static int RECORD_10 = 0x0a;
	protected final static int RECORD_60 = 0x3c;
	protected final static int RECORD_520 = 0x0208;
	protected final static int RECORD_133 = 0x85;
	protected final static int RECORD_430 = 0x01ae;
	protected final static int RECORD_23 = 0x17;
	protected final static int RECORD_512 = 0x0200;
	protected final static int RECORD_513 = 0x0201;
	protected final static int RECORD_190 = 0xbe;
	protected final static int RECORD_28 = 0x1c;
	protected final static int RECORD_638 = 0x027e;
	protected final static int RECORD_189 = 0xbd;
	protected final static int RECORD_523 = 0x020b;
	protected final static int RECORD_215 = 0xd7;
	protected final static int RECORD_252 = 0xfc;
	protected final static int RECORD_125 = 0x7d;
	protected final static int RECORD_255 = 0xff;
	protected final static int RECORD_516 = 0x0204;
	protected final static int RECORD_214 = 0xd6;
	protected final static int RECORD_253 = 0xfd;
	protected final static int RECORD_515 = 0x0203;
	protected final static int RECORD_24 = 0x18;
	protected final static int RECORD_317 = 0x013d;
	protected final static int RECORD_545 = 0x0221;
	protected final static int RECORD_519 = 0x0207;
	/**
	 * RECORD_6 (0x06) is the smallest code in the table.
	 */
	protected final static int RECORD_6 = 0x06;
	protected final static int RECORD_1212 = 0x04bc;
	protected final static int RECORD_1054 = 0x041e;
	protected final static int RECORD_224 = 0xe0;
	protected final static int RECORD_517 = 0x0205;
	protected final static int RECORD_225 = 0xe1;
	protected final static int RECORD_193 = 0xc1;
	protected final static int RECORD_226 = 0xe2;
	protected final static int RECORD_95 = 0x5f;
	protected final static int RECORD_89 = 0x59;
	protected final static int RECORD_90 = 0x5a;
	protected final static int RECORD_85 = 0x55;
	protected final static int RECORD_549 = 0x0225;
	protected final static int RECORD_129 = 0x81;
	protected final static int RECORD_66 = 0x42;
	protected final static int RECORD_353 = 0x0161;
	protected final static int RECORD_156 = 0x9c;
	protected final static int RECORD_140 = 0x8c;
	protected final static int RECORD_42 = 0x2a;
	protected final static int RECORD_20 = 0x14;
	protected final static int RECORD_21 = 0x15;
	protected final static int RECORD_131 = 0x83;
	protected final static int RECORD_132 = 0x84;
	protected final static int RECORD_161 = 0xa1;
	protected final static int RECORD_43 = 0x2b;
	protected final static int RECORD_130 = 0x82;
	protected final static int RECORD_128 = 0x80;
	protected final static int RECORD_25 = 0x19;
	protected final static int RECORD_431 = 0x01af;
	protected final static int RECORD_444 = 0x01bc;
	protected final static int RECORD_19 = 0x13;
	protected final static int RECORD_439 = 0x01b7;
	protected final static int RECORD_61 = 0x3d;
	protected final static int RECORD_574 = 0x023e;
	protected final static int RECORD_64 = 0x40;
	protected final static int RECORD_141 = 0x8d;
	protected final static int RECORD_14 = 0x0e;
	protected final static int RECORD_218 = 0xda;
	protected final static int RECORD_49 = 0x31;
	protected final static int RECORD_13 = 0x0d;
	protected final static int RECORD_12 = 0x0c;
	protected final static int RECORD_15 = 0x0f;
	protected final static int RECORD_96 = 0x60;
	protected final static int RECORD_211 = 0xd3;
	protected final static int RECORD_16 = 0x10;
	protected final static int RECORD_229 = 0xe5;
	protected final static int RECORD_17 = 0x11;
	protected final static int RECORD_659 = 0x0293;
	protected final static int RECORD_352 = 0x0160;
	protected final static int RECORD_26 = 0x1a;
	protected final static int RECORD_27 = 0x1b;
	protected final static int RECORD_29 = 0x1d;
	protected final static int RECORD_440 = 0x01b8;
	protected final static int RECORD_236 = 0xec;
	protected final static int RECORD_235 = 0xeb;
	protected final static int RECORD_38 = 0x26;
	protected final static int RECORD_39 = 0x27;
	protected final static int RECORD_40 = 0x28;
	protected final static int RECORD_41 = 0x29;
	protected final static int RECORD_35 = 0x23;
	protected final static int RECORD_146 = 0x92;
	protected final static int RECORD_160 = 0xa0;
	protected final static int RECORD_65 = 0x41;
	protected final static int RECORD_239 = 0xef;
	protected final static int RECORD_144 = 0x90;
	protected final static int RECORD_446 = 0x01be;
	protected final static int RECORD_434 = 0x01b2;
	protected final static int RECORD_86 = 0x56;
	protected final static int RECORD_32 = 0x20;
	protected final static int RECORD_34 = 0x22;
	protected final static int RECORD_36 = 0x24;
	protected final static int RECORD_81 = 0x51;
	protected final static int RECORD_566 = 0x0236;
	protected final static int RECORD_55 = 0x37;
	protected final static int RECORD_68 = 0x44;
	protected final static int RECORD_69 = 0x45;
	protected final static int RECORD_18 = 0x12;
	protected final static int RECORD_221 = 0xdd;
	protected final static int RECORD_99 = 0x63;
	protected final static int RECORD_2151 = 0x867;
	protected final static int RECORD_2152 = 0x868;
	protected final static int RECORD_47 = 0x2f;
	protected final static int RECORD_91 = 0x5b;
	protected final static int RECORD_92 = 0x5c;
	protected final static int RECORD_134 = 0x86;
	protected final static int RECORD_94 = 0x5e;
	protected final static int RECORD_142 = 0x8e;
	protected final static int RECORD_143 = 0x8f;
	protected final static int RECORD_2146 = 0x862;
	protected final static int RECORD_153 = 0x99;
	protected final static int RECORD_171 = 0xab;
	protected final static int RECORD_233 = 0xe9;
	protected final static int RECORD_351 = 0x015f;
	protected final static int RECORD_432 = 0x01b0;
	/**
	 * Holds the same value as RECORD_1212 (0x04bc), so a comparison against either name matches
	 * the same code, and the two cannot be told apart by value.
	 */
	protected final static int RECORD_1212_ALT = 0x04bc;
	protected final static int RECORD_2048 = 0x800;
	protected final static int RECORD_4134 = 0x1026;
	protected final static int RECORD_4174 = 0x104e;
	protected final static int RECORD_4192 = 0x1060;
	protected final static int RECORD_4176 = 0x1050;
	protected final static int RECORD_442 = 0x01ba;
	protected final static int RECORD_77 = 0x4d;
	protected final static int RECORD_93 = 0x5d;
	protected final static int RECORD_438 = 0x01b6;
	/**
	 * 0xffff, or 65535, is the largest code here and the largest value two bytes can hold; every
	 * other code in the table is at most 0x2024.
	 */
	protected final static int RECORD_65535 = 0xffff;
	protected final static int RECORD_448 = 0x01c0;
	protected final static int RECORD_449 = 0x01c1;
	protected final static int RECORD_191 = 0xbf;
	protected final static int RECORD_192 = 0xc0;

	/**
	 * The code this instance was built with. It is protected and not final, so code in this
	 * package or in subclasses can reassign it; in this class only the constructor writes it.
	 */
	protected int recordType;

	/**
	 * Accepts any int, including values that are not in the table above; passing 440 leaves
	 * recordType equal to RECORD_440 (0x01b8).
	 */
	protected AbstractRecord(int code) {
		this.recordType = code;
	}
	
}
