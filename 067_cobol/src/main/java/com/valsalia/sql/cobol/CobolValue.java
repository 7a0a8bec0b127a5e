package com.valsalia.sql.cobol;

/**
 * The value of one column of the current row of a Cobol table handle.
 */
class CobolValue {
  Object value;
}
