package com.valsalia.engine;

import com.valsalia.global.ValueChecker;
import java.sql.SQLException;

/**
 * Tests a constraint's condition value, as ConstraintChecker calls it. Written from its caller.
 */
public final class ValueConverter {

  private ValueConverter() {
  }

  /**
   * Whether value holds as a logical (see ValueChecker.toBoolean). mode and encoding are the
   * caller's evaluation mode and text encoding; a plain value needs neither.
   */
  public static boolean check(Object value, int mode, String encoding) throws SQLException {
    return ValueChecker.toBoolean(value);
  }
}
