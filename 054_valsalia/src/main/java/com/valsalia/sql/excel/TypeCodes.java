/*
 * Package-level int constants holding 0 through 5, each named after its value.
 */
package com.valsalia.sql.excel;

class TypeCodes {

   static final int KIND_ZERO = 0;
   static final int KIND_ONE = 1;
   static final int KIND_TWO = 2;
   static final int KIND_THREE = 3;
   static final int KIND_FOUR = 4;
   static final int KIND_FIVE = 5;
}
