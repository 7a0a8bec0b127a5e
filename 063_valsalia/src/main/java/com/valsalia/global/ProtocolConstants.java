/*
 * Shared protocol values for a remote connection: identification and version bytes, a magic
 * number, reserved column names, numeric codes for types, flags, states, results, modes, levels
 * and commands, a buffer size, and reusable empty arrays. The class has no methods, so each value
 * means only what the code that reads it makes of it.
 */
package com.valsalia.global;

/**
 * Shared constants: remote connection identification bytes, special column
 * names, numeric codes and empty arrays.
 */
public final class ProtocolConstants {

  // ---------------------------------------------------------------
  // Remote connection constants
  // ---------------------------------------------------------------

  /** Remote connection identification bytes. */
  public static final byte[] handshakeBytes = "Example Remote Connection".getBytes();

  /** Version string "v1.1" as bytes. */
  public static final byte[] versionBytes = "v1.1".getBytes();

  /** Magic number. */
  public static final int magicNumber = -19720829;

  // ---------------------------------------------------------------
  // Column / data constants
  // ---------------------------------------------------------------

  /** Magic column name for the row id. */
  public static final String rowIdColumn = "_rowid_";

  /**
   * Holds -1, which stays distinct from unsetOffset below at -2.
   */
  public static final int unsetIndex = -1;

  /** Lock-flag column name. */
  public static final String lockFlagColumn = "_LockFlag_";

  public static final int    unsetOffset = -2;

  /**
   * Type codes are 0, 2 and 3; no constant here uses 1.
   */
  public static final byte typeNull = 0;
  public static final byte typeBlob = 2;
  public static final byte typeText = 3;

  /**
   * All five flag values are negative, so none of them can equal any of the positive state,
   * result, mode, level or command codes below.
   */
  public static final int flagTemp     = -2147483548;
  public static final int flagLocked   = -2147483546;
  public static final int flagClosed   = -2147483545;
  public static final int flagBusy     = -2147483544;
  public static final int flagReadOnly = -2147483543;

  public static final int stateOpen   = 1;
  public static final int stateClosed = 2;
  public static final int stateEof    = 3;
  public static final int stateError  = 4;

  /**
   * Listed out of numeric order: resultColumn is 302 and no constant uses 306, so look these up by
   * value, not by their place in the list.
   */
  public static final int resultRow     = 301;
  public static final int resultDone    = 303;
  public static final int resultBusy    = 304;
  public static final int resultError   = 305;
  public static final int resultRetry   = 307;
  public static final int resultColumn  = 302;
  public static final int resultSchema  = 308;
  public static final int resultTimeout = 309;
  public static final int resultCancel  = 310;
  public static final int resultLast    = 311;

  /**
   * modeDefault and modeNone are both 0, and modeRead and modeWrite are both 1, so code that
   * compares against these values cannot tell either pair apart.
   */
  public static final int modeDefault = 0;
  public static final int modeRead    = 1;
  public static final int modeNone    = 0;
  public static final int modeWrite   = 1;
  public static final int modeAppend  = 2;

  public static final int levelNone = 0;
  public static final int levelLow  = 1;
  public static final int levelHigh = 2;
  public static final int levelFull = 4;
  /**
   * levelMax 7 is the bitwise OR of levelLow, levelHigh and levelFull (1 | 2 | 4).
   */
  public static final int levelMax  = 7;

  public static final int indexFirst = 1;

  // --- Empty arrays ---

  public static final char[]   emptyChars   = new char[0];
  /**
   * Zero-length arrays have no elements to change, so one instance can be shared by every caller.
   */
  public static final byte[]   emptyBytes   = new byte[0];
  public static final int[]    emptyInts    = new int[0];
  public static final String   emptyString  = "";

  public static final int codeLogin     = 1112;
  public static final int codeLogout    = 1113;
  public static final int codeQuery     = 1114;
  public static final int codeUpdate    = 1115;
  public static final int codeDelete    = 1116;
  public static final int codeInsert    = 1117;
  public static final int codeConnect   = 2000;
  public static final int codeStatement = 2004;
  public static final int codeResult    = 2005;

  /**
   * 0x10 is 16.
   */
  public static final int bufferSize = 0x10;

}
