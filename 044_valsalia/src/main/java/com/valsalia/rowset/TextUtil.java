/*
 * Static text helpers for fixed-width data: numbers padded to a width, LIKE-style matching with %
 * and _, trimming and decoding of byte ranges through BytesDecoder, and search, replace,
 * translate, reverse and slice operations on char arrays. Byte helpers treat only byte 32 as
 * padding, and char helpers treat only ' '. replaceChars and replaceCharsLimited build on
 * indexOfChars: they gather every match position first, then build the result in one copy pass.
 */
package com.valsalia.rowset;

import com.valsalia.global.BytesDecoder;
import com.valsalia.global.CharBuilder;
import com.valsalia.global.DateUtil;
import com.valsalia.global.ArrayUtil;
import com.valsalia.global.ValueCache;

public final class TextUtil
{
  /**
   * 按照总宽度size和小数位数scale格式化数字，左边补空格，右边补'0'。
   * 如宽度不足，则全部填充'*'。
   */
  public static final String formatNumber(Number number, int size, int scale)
  {
    String toString = number.toString();
    int integer = toString.indexOf('.');
    int afterPoint = 0;
    if (integer < 0)
    {
      integer = toString.length();
    }
    else
    {
      afterPoint = toString.length() - integer - 1;
    }

    // Example: 3.5 with size 8 and scale 2 gives integer 1 and afterPoint 1, so blank is 4 and
    // decSuffix is 1. The result is "    3.50". A negative blank fills every byte with '*', so
    // 12345 with size 4 gives "****".
    int blank = size - scale - integer - (scale > 0 ? 1 : 0);
    int decSuffix = scale - afterPoint;
    byte[] byteBuf = new byte[size];

    if (blank < 0)
    {
      for (int i = 0; i < size; i++)
      {
        byteBuf[i] = '*';
      }
    }
    else
    {
      try
      {
        int nPos = 0;
        for (; nPos < blank; )
        {
          byteBuf[nPos++] = (byte) ' ';
        }

        int i = 0;
        for (; i < integer; i++)
        {
          // Casting each char to a byte assumes single-byte characters such as ASCII digits.
          byteBuf[nPos++] = (byte) toString.charAt(i);
        }

        byteBuf[nPos++] = (byte) '.';
        i++;

        for (; i < toString.length(); i++)
        {
          byteBuf[nPos++] = (byte) toString.charAt(i);
        }

        for (int k = 0; k < decSuffix; k++)
        {
          byteBuf[nPos++] = (byte) '0';
        }
      }
      catch (Exception exception)
      {
      }
    }

    return ValueCache.intern(new String(byteBuf));
  }

  /**
   * Ask whether an attribute value matches a pattern with '%' and '_' wildcards.
   * @param attributeValue String
   * @param pattern String
   * @return boolean
   */
  public static boolean matchesPattern(String attributeValue, String pattern)
  {
    for (int i = 0; i < pattern.length(); i++)
    {
      char patternCharAt = pattern.charAt(i);

      // A '%' matches any run, including an empty one. The rest of the pattern is tried against
      // each suffix of the value from position i. Example: "abc" against "a%c" fails on "bc" and
      // succeeds on "c".
      if (patternCharAt == '%')
      {
        pattern = pattern.substring(i + 1);
        for (int j = i; j <= attributeValue.length(); j++)
        {
          if (matchesPattern(attributeValue.substring(j), pattern))
          {
            return true;
          }
        }
        return false;
      }
      else if (i >= attributeValue.length())
      {
        return false;
      }

      if (!(patternCharAt == '_' ||
            patternCharAt == attributeValue.charAt(i)))
      {
        return false;
      }
    }

    // Reached with no '%' left. Equal lengths make sure no value characters remain after the last
    // pattern character.
    return attributeValue.length() == pattern.length();
  }

  public static final byte[] concatTrimmed(byte[] a, byte[] b)
  {
    int i = a.length - 1;
    // Example: "ab  " joined with "cd" gives "abcd".
    while (i >= 0 && a[i] == 32)
    {
      i--; //去掉尾部的" "
    }

    if (i == -1) //第一个全是" "
    {
      // An empty or all-space `a` returns `b` itself, not a copy.
      return b;
    }

    byte[] result = new byte[i + 1 + b.length];
    System.arraycopy(a, 0, result, 0, i + 1);
    System.arraycopy(b, 0, result, i + 1, b.length);
    return result;
  }

  /**
   * Intended as: count characters from start are replaced by replacement, e.g. "abcdef", start 1, count 2,
   * "XY" gives "aXYdef".
   */
  public final static String replaceCharRange(char[] chars, int start, int count,
                                       char[] replacement)
  {
    CharBuilder cb = new CharBuilder(chars.length + replacement.length);
    cb.appendRange(chars, 0, start);
    cb.appendChars(replacement);
    cb.appendRange(chars, start + count, chars.length - count - start);
    return cb.toString();
  }

  public static final char[] reverseChars(char[] chars, boolean isReveseSpace)
  {
    char[] reverse = new char[chars.length];
    int i = chars.length - 1;

    // With the flag set, trailing spaces stay at the end and only the text before them is
    // reversed. Example: "ab " becomes "ba ".
    if (isReveseSpace)
    {
      while (i >= 0 && chars[i] == ' ')
      {
        i--;
      }

      for (int j = i + 1; j < chars.length; j++)
      {
        reverse[j] = ' ';
      }
    }

    for (int j = 0; j <= i; j++)
    {
      reverse[i - j] = chars[j];
    }
    return reverse;
  }

  public static final byte[] reverseBytes(byte[] bytes, boolean isReveseSpace)
  {
    byte[] reverse = new byte[bytes.length];
    int i = bytes.length - 1;

    if (isReveseSpace)
    {
      while (i >= 0 && bytes[i] == 32)
      {
        i--;
      }

      for (int j = i + 1; j < bytes.length; j++)
      {
        reverse[j] = 32;
      }
    }

    for (int j = 0; j <= i; j++)
    {
      reverse[i - j] = bytes[j];
    }
    return reverse;
  }

  public static final String decodeRightTrimmed(byte[] bytes,
                                         String charset)
  {
    return decodeRightTrimmedRange(bytes, 0, bytes.length, charset);
  }

  public static final String decodeRightTrimmedRange(byte[] bytes,
                                                     int offset,
                                                     int length,
                                                     String charset)
  {
    int i = length - 1;
    // Counts the bytes up to the last non-space byte. Example: "ab   " with offset 0 and length 5
    // decodes 2 bytes.
    while (i >= 0 && bytes[offset + i] == 32)
    {
      i--;
    }
    i = i + 1; //最终i为所有有效bytes的长度值，最小值为0

    if (i == 0)
    {
      return "";
    }
    else
    {
      return BytesDecoder.decode(bytes, offset, i, charset);
    }
  }

  public static final String rtrim(String s)
  {
    // A null input returns null. Nothing is copied when there are no trailing spaces.
    if (s != null)
    {
      int i = s.length();
      while (i > 0 && s.charAt(i - 1) == ' ')
      {
        i--;
      }
      if (i != s.length())
      {
        return s.substring(0, i);
      }
    }
    return s;
  }

  public static final String decodeTrimmedRange(byte[] bytes, int offset,
                                                int length, String charset)
  {
    int i = 0;
    // Example: "  ab " skips 2 bytes, leaving offset 2 and length 3. The trailing scan then ends
    // at j=2, so "ab" is decoded.
    for (; i < length && bytes[offset + i] == 32; i++)
    {
    }

    length -= i; //length为去掉前面" "后的长度

    if (length == 0)
    {
      return "";
    }

    offset += i;

    int j = length - 1;
    for (; j >= 0 && bytes[offset + j] == 32; j--)
    {
    }

    j = j + 1;

    return BytesDecoder.decode(bytes, offset, j, charset);
  }

  public static final char[] repeatChars(char[] chars, int n)
  {
    // An empty array, or an n of 1 or less, returns the same array. Example: "ab" with 3 gives
    // "ababab".
    if (chars.length == 0 || n <= 1)
    {
      return chars;
    }

    char[] result = new char[chars.length * n];
    for (int i = 0, j = 0; i < n; i++, j += chars.length)
    {
      System.arraycopy(chars, 0, result, j, chars.length);
    }

    return result;
  }

  public static final String translateChars(char[] chars, char[] fromChars,
                                     char[] toChars)
  {
    CharBuilder sb = new CharBuilder(chars.length);
    for (int i = 0; i < chars.length; i++)
    {
      int j = 0;
      for (; j < fromChars.length; j++)
      {
        // The first match in `fromChars` decides. If `toChars` is too short to hold that index,
        // the char is dropped.
        if (chars[i] == fromChars[j])
        {
          if (j < toChars.length)
            sb.appendChar(toChars[j]);
          break;
        }
      }
      if (j == fromChars.length)
      {
        sb.appendChar(chars[i]);
      }
    }
    return sb.toString();
  }

  public static final int indexOfChars(char[] chars, int fromIndex,
                                       char[] findChars)
  {
    // Mirrors String.indexOf on arrays. A start past the end gives -1, except that empty chars and
    // empty findChars at 0 give 0.
    if (fromIndex >= chars.length)
    {
      return ( (chars.length == 0 && fromIndex == 0 && findChars.length == 0) ?
              0 : -1);
    }
    if (fromIndex < 0)
    {
      fromIndex = 0;
    }
    if (findChars.length == 0)
    {
      return fromIndex;
    }

    int first = findChars[0];
    // `max` is the last start position that leaves room for the whole of findChars.
    int max = chars.length - findChars.length;

    search:
    for (int i = fromIndex; true; )
    {
      while (i <= max && chars[i] != first)
      {
        i++;
      }
      if (i > max)
      {
        return -1;
      }

      int j = i + 1;
      int end = j + findChars.length - 1;
      int k = 1;

      while (j < end)
      {
        // On a mismatch, the scan restarts from the next position after the current first-char
        // match.
        if (chars[j++] != findChars[k++])
        {
          i++;
          continue search;
        }
      }

      return i;
    }
  }

  /**
   * @param chars char[]
   * @param oldChars char[]
   * @param newChars char[]
   * @return char[]
   */
  public final static char[] replaceChars(char[] chars, char[] oldChars,
                                          char[] newChars)
  {
    return replaceCharsLimited(chars, oldChars, newChars, 1, Integer.MAX_VALUE);
  }

  /**
   * @param s String
   * @param oldS String
   * @param newS String
   * @return String
   */
  public final static String replaceAllString(String s, String oldS,
                                              String newS)
  {
    int offset = 0;
    int len = oldS.length();
    int incre = newS.length();
    // The next search starts past the inserted text, so newS is never scanned again.
    for (int i = s.indexOf(oldS, offset); i >= 0; i = s.indexOf(oldS, i + incre))
    {
      s = s.substring(0, i) + newS + s.substring(i + len);
    }
    return s;
  }

  /**
   * 将chars中的oldChars替换为newChars：从第fromTime次出现开始替换，
   * 最多替换toTime次。
   * @param chars char[]
   * @param oldChars char[]
   * @param newChars char[]
   * @param fromTime int
   * @param toTime int
   * @return char[]
   */
  public final static char[] replaceCharsLimited(char[] chars, char[] oldChars,
                                                 char[] newChars, int fromTime,
                                                 int toTime)
  {
    int[] oldIndexBuf = new int[chars.length];
    int oldIndexCount = 0;

    int startPos = 0;
    int i = 0;
    for (; i < chars.length; i++)
    {
      // Matches do not overlap. An empty oldChars advances one position at a time.
      int searchPos = indexOfChars(chars, startPos, oldChars); //从前面开始找
      if (searchPos < 0)
        break;
      oldIndexBuf[oldIndexCount++] = searchPos;
      startPos = searchPos + (oldChars.length == 0 ? 1 : oldChars.length);
      if (startPos > chars.length)
      {
        break;
      }
    }

    if (oldIndexCount > 0)
    {
      // Skips the first `fromTime`-1 matches. If that leaves none, `chars` is returned unchanged.
      if (fromTime > 1)
      {
        fromTime--;
        oldIndexCount -= fromTime;
      }
      else
      {
        fromTime = 0;
      }

      if (oldIndexCount > toTime)
      {
        oldIndexCount = toTime;
      }

      if (fromTime != 0 && oldIndexCount > 0)
      {
        // The kept positions start at match number `fromTime`. Example: "a-b-c-d" with "-"→"+",
        // fromTime 2 and toTime 1 replaces only the second dash, giving "a-b+c-d".
        oldIndexBuf = ArrayUtil.copyRange(oldIndexBuf, fromTime, oldIndexCount,
                                          oldIndexCount);
      }
    }

    if (oldIndexCount <= 0)
    {
      return chars;
    }

    // Sized for each kept match to change length by the difference between new and old. A null
    // newChars deletes the matches.
    char[] buf = new char[chars.length +
        ( (newChars == null ? 0 : newChars.length) - oldChars.length) *
        oldIndexCount];
    int offset = 0;
    int bufOffset = 0;

    for (int index = 0; index < oldIndexCount; index++)
    {
      // Copies the unchanged text between the previous match and this one.
      if (offset != oldIndexBuf[index])
      {
        System.arraycopy(chars,
                         offset,
                         buf,
                         bufOffset,
                         (oldIndexBuf[index] - offset));
        bufOffset += (oldIndexBuf[index] - offset);
        offset = oldIndexBuf[index];
      }
      if (newChars != null && newChars.length > 0)
      {
        System.arraycopy(newChars, 0, buf, bufOffset, newChars.length);
        bufOffset += newChars.length;
      }
      offset += oldChars.length;
    }
    if (offset < chars.length)
    {
      System.arraycopy(chars, offset, buf, bufOffset, chars.length - offset);
      bufOffset += (chars.length - offset);
    }
    return ArrayUtil.copyOf(buf, bufOffset);
  }

  /**
   * 将chars中出现在oldChars里的字符替换为newChars中对应位置的字符。
   * @param chars char[]
   * @param oldChars char[]
   * @param newChars char[]
   * @return char[]
   */
  public static final char[] mapChars(char[] chars, char[] oldChars,
                                      char[] newChars)
  {
    char[] result = ArrayUtil.copyOf(chars);
    for (int i = 0; i < result.length; i++)
    {
      for (int j = 0; j < oldChars.length; j++)
      {
        // `newChars` must have an entry at every index of oldChars that can match.
        if (result[i] == oldChars[j])
        {
          result[i] = newChars[j];
          break;
        }
      }
    }
    return result;
  }

  public static final String leftChars(char[] chars, int length)
  {
    // Clamps `length` into the range from 0 to chars.length.
    if (length > chars.length)
    {
      length = chars.length;
    }
    else if (length < 0)
    {
      length = 0;
    }
    return DateUtil.newString(chars, 0, length);
  }

  /**
   is null exception if chars is null
   */
  public static final String rightChars(char[] chars, int length)
  {
    // Example: "abcde" with 2 gives begin 3, so the result is "de". A negative length gives an
    // empty string, and a length longer than the array gives the whole array.
    int begin = chars.length - length;

    if (begin > chars.length)
    {
      begin = 0;
      length = 0;
    }
    else if (begin < 0)
    {
      begin = 0;
      length = chars.length;
    }

    return DateUtil.newString(chars, begin, length);

  }
}
