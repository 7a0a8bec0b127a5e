package com.valsalia.data.export.util2;

import java.util.StringTokenizer;

public class StringUtil {
  private StringUtil() {
  }

  public static boolean isUpperCase(String _srcStr) {
    // toUpperCase uses the default locale, and a null argument throws NullPointerException.
    return _srcStr.toUpperCase().equals(_srcStr);
  }

  public static boolean isLowerCase(String _srcStr) {
    return _srcStr.toLowerCase().equals(_srcStr);
  }

  /**
   * Removes every part that starts with _after and ends with the next _until.
   * @param _te String
   * @param _after String
   * @param _until String
   * @return String
   */
  public static String removeAfter(String _te, String _after, String _until) {

    int idxAfter = _te.indexOf(_after);
    String until = _until;
    int len = until.length();
    while (idxAfter >= 0) {
      // The search for _until starts after the match of _after, so removeAfter("a<b>c<d>", "<", ">")
      // gives "ac".
      int idxUntil = _te.indexOf(until, idxAfter + _after.length());
      if (idxUntil < 0) {
        // An _after with no _until after it ends the loop and is left as is.
        break;
      }
      else {
        _te = new StringBuffer().append(_te.substring(0, idxAfter)).append(
            _te.substring( (idxUntil + len))).toString();
      }
      idxAfter = _te.indexOf(_after);
    }
    return _te;
  }

  /**
   * Replaces every occurrence of the plain text _regex with _rep.
   * @param _srcStr String
   * @param _regex String
   * @param _rep String
   * @return String
   */
  public static String replaceAll(String _srcStr, String _regex, String _rep) {
    // The text is matched literally, not as a regular expression.
    String srcStr = _srcStr, regex = _regex, rep = _rep;
    int idx = srcStr.indexOf(regex);
    int lenSrc = regex.length();
    int lenRep = rep.length();
    while (idx >= 0) {
      srcStr = new StringBuffer().append(srcStr.substring(0, idx)).append(
          rep).append(srcStr.substring( (idx + lenSrc))).toString();
      // Searching resumes after the inserted text, so replaceAll("aa", "a", "ba") gives "baba" and
      // does not loop.
      idx = srcStr.indexOf(regex, idx + lenRep);
    }
    return srcStr;
  }

  /**
   * 讲第一个匹配的子串替换成目标子串
   * @param _srcStr String
   * @param _regex String
   * @param _rep String
   * @return String
   */
  public static String replaceFirst(String _srcStr, String _regex, String _rep) {

    String srcStr = _srcStr, regex = _regex, rep = _rep;
    int idx = srcStr.indexOf(regex);
    int lenSrc = regex.length();
    int lenRep = rep.length();
    if (idx >= 0) {
      srcStr = new StringBuffer().append(srcStr.substring(0, idx)).append(
          rep).append(srcStr.substring( (idx + lenSrc))).toString();

      idx = regex.indexOf(regex, idx + lenRep);
    }
    return srcStr;
  }

  /**
   * 去处目标字符串中的某字符。
   * @param _srcStr String
   * @param _removedChar char
   * @return String
   */
  public static String removeChars(String _srcStr, char _removedChar) {
    return removeChars(_srcStr, new char[] {_removedChar});
  }

  public static String removeChars(String _srcStr, char[] _removedChar) {
    if (_removedChar == null || _removedChar.length == 0) {
      return _srcStr;
    }
    // The chars form a delimiter set, so runs of them collapse and every occurrence goes.
    StringTokenizer st = new StringTokenizer(_srcStr, new String(_removedChar));
    String res = "";
    while (st.hasMoreTokens()) {
      res = new StringBuffer().append(res).append(st.nextToken()).toString();
    }
    return res;
  }

  /**
   * 去除目标字符串中的空白字符。
   * @param _tg String
   * @return String
   */
  public static String removeWhitespace(String _tg) {
    // The default delimiters are space, tab, newline, carriage return and form feed.
    StringTokenizer st = new StringTokenizer(_tg);
    String res = "";
    while (st.hasMoreTokens()) {
      res = new StringBuffer().append(res).append(st.nextToken()).toString();
    }
    return res;
  }

}
