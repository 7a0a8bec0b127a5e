/*
 * Static string replacement: first match, first match from an index, every match, or ordered
 * target/replacement pairs. Each search uses String.indexOf. A `replaceAll` flag of false falls
 * back to first-match replacement.
 */
package com.valsalia.rowset;

public class StringReplacer
{
  private StringReplacer()
  {
  }

  /**
   * 使用目标字符串重置匹配的第一个对应字符串。
   * @param s String
   * @param target String
   * @param replacement String
   * @return String
   */
  public static String replaceFirst(String s, String target,
                                    String replacement)
  {
    // Returns the same `s` when `target` is absent.
    if (s.indexOf(target) < 0)
      return s;
    return s.substring(0, s.indexOf(target)) + replacement +
        s.substring(s.indexOf(target) + target.length());
  }

  /**
   * 使用目标字符串重置匹配的第一个对应字符串。
   * @param s String
   * @param target String
   * @param replacement String
   * @return String
   */
  public static String replaceFirstFrom(String s, String target,
                                        String replacement, int from)
  {
    // Only the search starts at `from`. Text before `from` is kept unchanged in the result.
    if (s.indexOf(target, from) < 0)
      return s;
    return s.substring(0, s.indexOf(target, from)) + replacement +
        s.substring(s.indexOf(target, from) + target.length());
  }

  /**
   * 使用目标字符串重置匹配的所有对应字符串。
   * @param s String
   * @param target String
   * @param replacement String
   * @param replaceAll boolean
   * @return String
   */
  public static String replaceAll(String s, String target, String replacement,
                                  boolean replaceAll)
  {
    if (!replaceAll)
    {
      return replaceFirst(s, target, replacement);
    }
    if (s.indexOf(target) < 0)
      return s;
    // The next search starts past the inserted replacement, so replacement text is never matched
    // again. Example: "aXbX" with X→"YY" gives "aYYbYY".
    for (int i = s.indexOf(target);
         i >= 0;
         i = s.indexOf(target, i + replacement.length()))
    {
      s = s.substring(0, i) + replacement +
          s.substring(i + target.length());
    }
    return s;
  }

  /**
   * 使用目标字符串重置匹配的所有对应字符串。
   * @param s String
   * @param target String
   * @param replacement String
   * @param replaceAll boolean
   * @return String
   */
  public static String replaceAllFrom(String s, String target,
                                      String replacement, int from,
                                      boolean replaceAll)
  {
    if (!replaceAll)
    {
      return replaceFirstFrom(s, target, replacement, from);
    }
    if (s.indexOf(target, from) < 0)
      return s;
    // Like replaceAll, but the first match is searched from `from`.
    for (int i = s.indexOf(target, from);
         i >= 0;
         i = s.indexOf(target, i + replacement.length()))
    {
      s = s.substring(0, i) + replacement +
          s.substring(i + target.length());
    }
    return s;
  }

  /**
   * `pairs` alternates target and replacement and must have even length. Pairs apply in order, so
   * a later pair sees the output of earlier ones.
   */
  public static String replacePairs(String s, String[] pairs)
  {
    if (pairs.length == 2)
    {
      return replaceFirst(s, pairs[0], pairs[1]);
    }
    for (int i = 0; i < pairs.length; i += 2)
    {
      s = replaceFirst(s, pairs[i], pairs[i + 1]);
    }
    return s;
  }

  /**
   * The same pair order as replacePairs, with every match replaced when `replaceAll` is true.
   */
  public static String replacePairsAll(String s, String[] pairs,
                                       boolean replaceAll)
  {
    if (pairs.length == 2)
    {
      return replaceAll(s, pairs[0], pairs[1], replaceAll);
    }
    for (int i = 0; i < pairs.length; i += 2)
    {
      s = replaceAll(s, pairs[i], pairs[i + 1], replaceAll);
    }
    return s;
  }
}
