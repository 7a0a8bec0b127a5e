/*
 * Declares two fixed integer constants visible only within this package.
 */
package com.valsalia.sql.excel;

final class SheetLimits {
     protected static final int LIMIT_A = 164;
     protected static final int LIMIT_B = 441;
}
