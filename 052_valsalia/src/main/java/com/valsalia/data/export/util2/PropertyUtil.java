/*
 * Static helpers for reading typed values from Properties, filtering and merging Properties, and
 * parsing a semicolon-separated key=value string into Properties.
 */
package com.valsalia.data.export.util2;

import java.util.Enumeration;
import java.util.Properties;
import java.util.StringTokenizer;

/**
 * 对java Properities配置对象有用的一些实用方法。
 */
public class PropertyUtil {

  public static boolean getBoolean(Properties _cfgMapping, String _key,
                                   boolean _defVal) {
    // getProperty also consults defaults; only "true" or "1", after trimming and ignoring case,
    // give true, so "yes" gives false rather than _defVal.
    String val = _cfgMapping.getProperty(_key);
    if (val != null) {
      val = val.trim().toLowerCase();
      if (val.equals("true") || val.equals("1"))
        return true;
      return false;
    }
    return _defVal;
  }

  public static void putBoolean(Properties _target, String _key,
                                boolean _value) {
    _target.put(_key, _value ? "true" : "false");
  }

  public static Properties filterByKey(Properties _inMap, Comparable _filter) {
    Properties filteredMap = new Properties();
    for (Enumeration e = _inMap.keys(); e.hasMoreElements(); ) {
      Object k = e.nextElement();
      if (_filter.compareTo(k) == 0) {
        filteredMap.put(k, _inMap.get(k));
      }
    }
    return filteredMap;
  }

  public static int getInt(Properties _inMap, String _key, int _defl) {
    String val = _inMap.getProperty(_key);
    // A missing key yields null, and null, non-numeric or out-of-range text fails parsing; each
    // case returns _defl.
    try {
      return Integer.parseInt(val);
    }
    catch (Exception e) {
      return _defl;
    }
  }

  public static Properties parseProperties(String s) {
    Properties p = new Properties();
    if (s == null)
      return p;
    StringTokenizer st = new StringTokenizer(s, ";");
    while (st.hasMoreTokens()) {
      String propStr = st.nextToken();
      int index = propStr.indexOf("=");
      // Tokens without "=" or starting with it are skipped; only the first "=" splits, so "a=b=c"
      // maps a to "b=c", and keys and values are not trimmed.
      if (index <= 0) {
        continue;
      }
      String pName = propStr.substring(0, index);
      String pVal = propStr.substring(index + 1);
      p.put(pName, pVal);
    }
    return p;
  }

  public static Properties merge(Properties p1, Properties p2) {
    Properties p = new Properties();
    for (Enumeration e = p1.keys(); e.hasMoreElements(); ) {
      Object k = e.nextElement();
      p.put(k, p1.get(k));
    }
    // p2 is copied second, so on a duplicate key its value wins.
    for (Enumeration e = p2.keys(); e.hasMoreElements(); ) {
      Object k = e.nextElement();
      p.put(k, p2.get(k));
    }
    return p;
  }
}
