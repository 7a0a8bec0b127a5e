/*
 * Describes one SQL type: its declared name, which may hold ? placeholders, its JDBC code, allowed
 * size and scale ranges, and flags telling which argument forms the type takes. format first
 * validates a size and scale through checkPrecisionScale, then builds the type text with
 * substitutePlaceholders, either filling the ? marks or appending a bracketed list. UNSET marks
 * any value not given, so callers pass UNSET for a missing size or scale.
 */
package com.valsalia.sql.types;

public class SqlType {

  /**
   * Specifies that the SqlType's format without any args is a valid
   * format for the SqlType
   */
  public static final int FLAG_NO_ARGS = 1;

  /**
   * Specifies that the SqlType's format takes a size argument of the
   * form format(size).
   */
  public static final int FLAG_SIZE = 0x02;

  /**
   * Specifies that the SqlType's format takes a scale argument.
   */
  public static final int FLAG_SCALE = 0x04;

  /**
   * Specifies that the SqlType's format takes size and scale arguments of the
   * form format(size,scale).
   */
  public static final int FLAG_SIZE_AND_SCALE = 0x08;

  /**
   * Sentinel for sizes, scales and JDBC codes not given; a range left at UNSET on both ends
   * accepts only UNSET itself.
   */
  public static final int UNSET = -10000;
 
  public static final SqlType UNKNOWN = new SqlType("Unknown", JdbcTypes.OTHER);
  /**
   * Counts every SqlType created, across all registries, and gives each its ordinal.
   */
  private static int instanceCounter = 0;

  protected final String name;
  private int maxSize = SqlType.UNSET;
  private int minSize = SqlType.UNSET;
  protected int sqlType = SqlType.UNSET;
  /**
   * Default FLAG_NO_ARGS means a type built without setFlags formats to its plain name.
   */
  private int flags = FLAG_NO_ARGS;
  private boolean reserved = false;
  private int minScale = UNSET;
  private int maxScale = UNSET;
  private short radix = 1;
  private boolean caseSensitive = false;
  private boolean nullable = true;
  private boolean signed = true;
  private final int ordinal;
  
  private String bareName=null;

  public boolean isSigned() {
    return signed;
  }

  protected void setSigned(boolean b) {
    signed = b;
  }

  public boolean isNullable() {
    return nullable;
  }

  protected void setNullable(boolean nullable) {
    this.nullable = nullable;
  }

  /**
   * Hashes by creation ordinal, so each instance gets its own value.
   */
  public int hashCode() {
    return ordinal;
  }

  public SqlType(String name) {
    this.name = name;
    // bareName drops every ?, so CHAR(? CHAR) prints as CHAR( CHAR) through toString.
    this.bareName=name.replaceAll("\\?","");
    this.ordinal = instanceCounter++;
  }

  public SqlType(String name, int jdbcType) {
    this(name);
    this.sqlType = jdbcType;
  }

  public void setSizeRange(int minSize, int maxSize) {
    this.minSize = minSize;
    this.maxSize = maxSize;
  }

  public void setScaleRange(int minScal, int maxSacle) {
    this.minScale = minScal;
    this.maxScale = maxSacle;
  }

  public void setFlags(int flags) {
    this.flags = flags;
  }

  public final boolean hasSizeArg() {
    return ((flags & SqlType.FLAG_SIZE) != 0)
        | ((flags & SqlType.FLAG_SIZE_AND_SCALE) != 0);
  }

  public final boolean hasScaleArg() {
    return ((flags & SqlType.FLAG_SCALE) != 0)
        | ((flags & SqlType.FLAG_SIZE_AND_SCALE) != 0);
  }

  private boolean hasNoArgs() {
    return (flags & FLAG_NO_ARGS) != 0;
  }

  /**
   * Returns null when the arguments are acceptable, otherwise an error text. The first test only
   * matches flags equal to one single flag; combined flags such as FLAG_SIZE | FLAG_NO_ARGS fall
   * through to the stepwise checks, which catch an out-of-range given value or a missing required
   * one.
   */
  public final String checkPrecisionScale(int size, int scale) {
    if (flags == SqlType.FLAG_NO_ARGS
        || flags == SqlType.FLAG_SIZE && size >= minSize && size <= maxSize
        || flags == SqlType.FLAG_SCALE && scale >= minScale
        && scale <= maxScale
        || flags == SqlType.FLAG_SIZE_AND_SCALE && scale >= minScale
        && scale <= maxScale && size >= minSize && size <= maxSize) {
      return null;
    }

    // FLAG_NO_ARGS lets a call with neither size nor scale pass even when size or scale flags are
    // also set.
    if (this.hasNoArgs() && size == UNSET && scale == UNSET) {
      return null;
    }

    boolean bErr = false;
    String info = "";
    if (size != SqlType.UNSET && hasSizeArg()) {
      if (size < minSize || size > maxSize) {
        bErr = true;
      }
    }

    // The non-short-circuit | binds tighter than &&, so this reads as: size missing and the type
    // takes a size.
    if (bErr == false && size == SqlType.UNSET
        && ((flags & SqlType.FLAG_SIZE) != 0)
        | ((flags & SqlType.FLAG_SIZE_AND_SCALE) != 0)) {
      bErr = true;
    }

    if (bErr == false && scale != SqlType.UNSET
        && ((flags & SqlType.FLAG_SCALE) != 0)
        | ((flags & SqlType.FLAG_SIZE_AND_SCALE) != 0)) {
      if (scale < minScale || scale > maxScale) {
        bErr = true;
      }
    }

    if (bErr == false && scale == SqlType.UNSET
        && ((flags & SqlType.FLAG_SCALE) != 0)
        | ((flags & SqlType.FLAG_SIZE_AND_SCALE) != 0)) {
      bErr = true;
    }

    if (bErr == false) {
      return null;
    }

    // For DECIMAL in AccessTypes, format(40, 2) fails the 1..38 size check and the message ends
    // with Size(1~38),Scale(0~15).
    if (minSize != UNSET && maxSize != UNSET) {
      info = "Size(" + minSize + "~" + maxSize + ")" + ",";
    }
    if (minScale != UNSET && maxScale != UNSET) {
      info += "Scale(" + minScale + "~" + maxScale + ")";
    }

    return "precision or scale is invalid,it," + "this type have followed request: " + info;
  }

  public final String toString(){
    return bareName;
  }
  
  /**
   * Pure FLAG_NO_ARGS types skip validation and return the name even when arguments are passed.
   */
  public final String format(int size, int scale)
      throws UnsupportedOperationException {

    if (flags == SqlType.FLAG_NO_ARGS) {
      return name;
    }

    String err = checkPrecisionScale(size, scale);
    if (err != null) {
      throw new UnsupportedOperationException(err);
    }

    return substitutePlaceholders(size == UNSET ? null : String.valueOf(size),
        scale == UNSET ? null : String.valueOf(scale));
  }

  /**
   * With ? marks in the name, they are filled in order and unused ones removed along with empty
   * brackets; without them, the arguments are appended, the scale only when FLAG_SIZE_AND_SCALE is
   * set.
   */
  private String substitutePlaceholders(String sizeArg, String scaleArg) {

    String result = this.name;
    String retval = null;
    int ix = result.indexOf("?");

    if (ix >= 0) {
      if (sizeArg != null && scaleArg != null) {
        result = result.replaceFirst("\\?", sizeArg)
            .replaceFirst("\\?", scaleArg);
      } else if (sizeArg != null) {
        result = result.replaceFirst("\\?", sizeArg);
      } else if (scaleArg != null) {
        // Scale alone with two placeholders: the first is blanked so the scale lands in the
        // second.
        if (result.indexOf("?", ix + 1) >= 0) {
          // we have a second placeholder so replace the first one with empty
          // string
          result = result.replaceFirst("\\?", "");
        }
        result = result.replaceFirst("\\?", scaleArg);
      }
      retval = result.replaceAll("\\?", "").replaceAll("\\(\\)", "");
    } else {
      if (sizeArg != null) {
        result += "(" + sizeArg;
      }
      if (scaleArg != null && ((flags & SqlType.FLAG_SIZE_AND_SCALE) != 0)) {
        result += "," + scaleArg;
      }
      retval = sizeArg != null ? result + ")" : result;
    }
    return retval;
  }

  public final boolean isCaseSensitive() {
    return caseSensitive;
  }

  public final boolean isCaseInsensitive() {
    return !caseSensitive;
  }

  protected void setCaseSensitive(boolean caseSensitive) {
    this.caseSensitive = caseSensitive;
  }

  public final int getMinSize() {
    return minSize;
  }

  public final int getMaxSize() {
    return maxSize;
  }

  public final int getMinScale() {
    return minScale;
  }

  public final int getMaxScale() {
    return maxScale;
  }

  public String getName() {
    return name;
  }

}
