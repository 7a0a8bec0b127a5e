package com.valsalia.data.export.util2;

public class StringArrays {
  private StringArrays() {
  }

  /**
   * join two string array to one.
   * @param a String[]
   * @param b String[]
   * @return String[]
   */
  public final static String[] concat(String[] a, String[] b) {
    String[] r = new String[a.length + b.length];
    System.arraycopy(a, 0, r, 0, a.length);
    System.arraycopy(b, 0, r, a.length, b.length);
    return r;
  }

  public final static String join(String[] _src, String _split) {
    String str = "";
    for (int i = 0, len = _src.length; i < len; ++i) {
      // Each element is prefixed with the separator and the first one is then cut: {"a","b"} with
      // "," gives ",a,b", which becomes "a,b".
      str += _split + _src[i];
    }
    // An empty array has no leading separator to cut and gives an empty string.
    return _src.length == 0 ? str : str.substring(_split.length());
  }

}
