/*
 * Extends the inherited XPath token codes with int codes 8001 through 8027 and 8101, plus two
 * String constants; each code's value equals the number in its name.
 */
package com.valsalia.xml.xquery;

import com.valsalia.xml.xpath.XPathTokens;

public class XQueryTokenCodes extends XPathTokens {
  /**
   * All of these are compile-time constants, so classes that use them copy the value in, and
   * changing a number means recompiling those classes.
   */
  public final static int CODE_8001 = 8001;
  public final static int CODE_8002 = 8002;
  public final static int CODE_8003 = 8003;
  public final static int CODE_8004 = 8004;
  public final static int CODE_8005 = 8005;
  public final static int CODE_8006 = 8006;
  public final static int CODE_8007 = 8007;
  public final static int CODE_8008 = 8008;
  public final static int CODE_8009 = 8009;
  public final static int CODE_8010 = 8010;
  public final static int CODE_8011 = 8011;
  public final static int CODE_8012 = 8012;
  public final static int CODE_8013 = 8013;
  public final static int CODE_8014 = 8014;
  public final static int CODE_8015 = 8015;
  public final static int CODE_8016 = 8016;
  public final static int CODE_8017 = 8017;
  public final static int CODE_8018 = 8018;
  public final static int CODE_8019 = 8019;
  public final static int CODE_8020 = 8020;
  public final static int CODE_8021 = 8021;
  public final static int CODE_8022 = 8022;
  public final static int CODE_8023 = 8023;
  public final static int CODE_8024 = 8024;
  public final static int CODE_8025 = 8025;
  public final static int CODE_8026 = 8026;
  public final static int CODE_8027 = 8027;

  /**
   * Stands apart from the consecutive 8001 to 8027 run and leaves a gap after 8027.
   */
  public final static int CODE_8101 = 8101;
  public static final String WILDCARD = "*";
  /**
   * Holds the digit zero as a String, distinct from the int codes above.
   */
  public static final String ZERO_TEXT = "0";
 
}
