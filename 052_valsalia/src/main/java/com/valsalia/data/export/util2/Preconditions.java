package com.valsalia.data.export.util2;

/**
 * 关于前提条件检查的工具类
 */
public class Preconditions {

  private Preconditions() {
  }

  /**
   * 检查某一个条件的满足性，如果不满足，则 抛出一个UnsupportedOperationException();
   * @param _precondition boolean
   * @param _msg String
   */
  public final static void check(boolean _precondition, String _msg) throws
      UnsupportedOperationException {
    // Every failure is thrown as UnsupportedOperationException, whatever the message says.
    if (!_precondition) {
      throw new UnsupportedOperationException(_msg);
    }
  }

}
