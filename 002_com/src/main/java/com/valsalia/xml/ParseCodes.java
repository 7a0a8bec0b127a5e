/*
 * Holds package-visible integer codes and two string constants. No logic in this class uses them.
 * The single codes run one after another from 8001 to 8027. The three model codes sit in a
 * separate 8100 range, so they cannot clash with the single codes.
 */
package com.valsalia.xml;

public class ParseCodes
{
	protected static final int ELEMENT = 8001;

	protected static final int ATTLIST = 8002;

	protected static final int ENTITY = 8003;

	protected static final int NOTATION = 8004;

	protected static final int PROCESSING = 8005;

	protected static final int TEXT = 8006;

	protected static final int CDATA = 8007;

	protected static final int COMMENT = 8008;

	protected static final int PI = 8009;

	protected static final int DOCTYPE = 8010;

	protected static final int ROOT = 8011;

	protected static final int DECL = 8012;

	protected static final int CONTENT = 8013;

	protected static final int PARAM = 8014;

	protected static final int REFERENCE = 8015;

	protected static final int CHARACTER = 8016;

	protected static final int EMPTY = 8017;

	protected static final int PARENT = 8018;

	protected static final int LONG_TOKEN = 8019;

	protected static final int JUMP = 8020;

	protected static final int OPTION = 8021;

	protected static final int INTERNAL = 8022;

	protected static final int VOID = 8023;

	protected static final int LITERAL = 8024;

	protected static final int IF = 8025;

	protected static final int ANY = 8026;

	protected static final int KEY = 8027;

	/**
	 * The model codes 8101, 8111 and 8112 are kept apart from the 8001 to 8027 block, so each of
	 * them stays distinct from every single code.
	 */
	protected static final int MODEL_MIXED = 8101;

	protected static final int MODEL_SEQ = 8111;

	protected static final int MODEL_CHOICE = 8112;

	/**
	 * These two are strings, not integer codes, so they are compared as text.
	 */
	protected static final String ANY_OCCURRENCE = "*";

	protected static final String ZERO = "0";
}
