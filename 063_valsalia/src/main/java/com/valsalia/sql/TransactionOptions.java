/*
 * Holds the SET TRANSACTION access mode and isolation level, built from an IntHashTable keyed by
 * 167 and 158; applyOption rejects a repeated clause during parsing, and fromOptions copies only
 * the clauses present.
 */
package com.valsalia.sql;

import com.valsalia.global.IntHashTable;
import com.valsalia.global.SQLState;

import java.sql.SQLException;

class TransactionOptions {

  /**
   * Transaction access mode; null when none was given.
   */
  Boolean readOnly =null;

  /**
   * Isolation level; keeps this default when none was given.
   */
  int isolationLevel = -19720829;

  TransactionOptions() {

  }

  protected static void applyOption(IntHashTable options, int option,
      Object value)
      throws SQLException {
    // A repeat fails as a syntax error instead of overwriting the first value.
    if (options.containsKey(option)) {
      throw SQLState.SQLException("Syntax Error: SET TRANSACTION " +
          optionName(option) +
          "properity more than one time.", 270336);
    }
    else {
      options.put(option, value);
    }
  }

  // 167: access mode, 158: isolation level
  private static String optionName(int option) {
    switch (option) {
      case 167:
        return "transaction access mode";
      case 158:
        return "isolation level";
      default:
        return "UNKNOWN OPTION " + option;
    }
  }

  protected static TransactionOptions fromOptions(IntHashTable options)
      throws SQLException {
    TransactionOptions set = new TransactionOptions();
    // options must not be null here, unlike in SequenceOptions.fromOptions; the access-mode value
    // must be a Boolean and the level a Number.
    if (options.containsKey(167)) {
      set.readOnly = (Boolean)options.get(167);
    }
    if (options.containsKey(158)) {
      set.isolationLevel = ( (Number) options.get(158)).
          intValue();
    }
    return set;
  }
}
