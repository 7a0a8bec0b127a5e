/*
 * Provides case-insensitive helpers over '/'-separated entry names, plus an entry list and an
 * object cache for subclasses.
 */
package com.valsalia.storage;

import com.valsalia.global.ObjectCache;
import com.valsalia.global.ObjectList;

class PathSupport {
  protected ObjectList entries;
  protected ObjectCache cache = new ObjectCache(100, true);

  protected PathSupport() {
    this.entries = new ObjectList(100);
  }

  /**
   * Keeps only direct children: with entries "a/b", "a/b/c" and "A/d" and prefix "a", the result
   * is {"b", "d"}, and a null prefix selects names without '/'. Returns null rather than an empty
   * array when nothing matches.
   */
  protected static String[] listChildren(ObjectList entries, String prefix) {
    String[] result = null;
    if (entries.size() > 0) {
      if (prefix != null) {
        prefix = new StringBuffer().append(prefix).append('/').toString();
      }
      ObjectList list = new ObjectList(entries.size());
      for (int i = 0; i < entries.size(); i++) {
        String s = (String)entries.get(i);
        if (prefix == null) {
          if (s.indexOf('/') < 0) {
            list.add(s);
          }
        }
        else if (s.toUpperCase().startsWith(prefix.toUpperCase())) {
          s = s.substring(prefix.length());
          if (s.length() > 0 && s.indexOf('/') < 0) {
            list.add(s);
          }
        }
      }
      if (list.size() > 0) {
        result = new String[list.size()];
        list.toArray(result);
      }
    }
    return result;
  }

  protected static String trimTrailingSlash(String s) {
    String s1 = s;
    // Expects a non-empty string and removes at most one trailing '/'.
    if (s1.charAt(s1.length() - 1) == '/') {
      s1 = s1.substring(0, s1.length() - 1);
    }
    return s1;
  }



  protected static boolean equalsIgnoreCase(String s1, String s2) {
    if (s1 == s2) return true;
    if (s1 == null || s2 == null) return false;
    return s1.toUpperCase().equals(s2.toUpperCase());
  }



  /**
   * True when s1 starts with s2, ignoring case; equal references, including two nulls, count as a
   * match.
   */
  protected static boolean startsWithIgnoreCase(String s1, String s2) {
    if (s1 == s2) return true;
    if (s1 == null || s2 == null) return false;
    if (s1.length() < s2.length()) return false;
    return s1.toUpperCase().startsWith(s2.toUpperCase());
  }
}
