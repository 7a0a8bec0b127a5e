/*
 * Declares protected int codes TOKEN_8001 to TOKEN_8027, TOKEN_8101, TOKEN_8111 and TOKEN_8112,
 * each equal to the number in its name. It also declares two string constants: the wildcard "*"
 * and the zero text "0". Being protected, they are visible to subclasses and to classes in this
 * package.
 */
package com.valsalia.xml;

public class TokenCodes {

	protected static final int TOKEN_8001 = 8001;
	protected static final int TOKEN_8002 = 8002;
	protected static final int TOKEN_8003 = 8003;
	protected static final int TOKEN_8004 = 8004;
	protected static final int TOKEN_8005 = 8005;
	protected static final int TOKEN_8006 = 8006;
  protected static final int TOKEN_8007 = 8007;
protected static final int TOKEN_8008 = 8008;

protected static final int TOKEN_8009 = 8009;
protected static final int TOKEN_8010 = 8010;
protected static final int TOKEN_8011 = 8011;
protected static final int TOKEN_8012 = 8012;
protected static final int TOKEN_8013 = 8013;
protected static final int TOKEN_8014 = 8014;
protected static final int TOKEN_8015 = 8015;
protected static final int TOKEN_8016 = 8016;
protected static final int TOKEN_8017 = 8017;
protected static final int TOKEN_8018 = 8018;
protected static final int TOKEN_8019 = 8019;
protected static final int TOKEN_8020 = 8020;
protected static final int TOKEN_8021 = 8021;
protected static final int TOKEN_8022 = 8022;
protected static final int TOKEN_8023 = 8023;
protected static final int TOKEN_8024 = 8024;
protected static final int TOKEN_8025 = 8025;
protected static final int TOKEN_8026 = 8026;
protected static final int TOKEN_8027 = 8027;

	/**
	 * Values jump from 8027 to 8101 and then to 8111, so codes 8028 to 8100 are still free without
	 * a clash.
	 */
	protected static final int TOKEN_8101 =8101;

	protected static final int TOKEN_8111 =8111;
	protected static final int TOKEN_8112 =8112;

	/**
	 * Use a virtual string to represent a wild card ('*').
	 */
	protected static final String WILDCARD_TEXT = "*";

	protected static final String ZERO_TEXT = "0";

}
