/*
 * Clause that only sets its kind to 168.
 */
package com.valsalia.sql;

class ConstantTypeOption extends Clause {
protected ConstantTypeOption() {
  kind = 168;
}
}
