/*
 * An IndexedReference that also carries an ExtendedFormatRecord, passing its two ints and target
 * to the parent unchanged.
 */
package com.valsalia.sql.excel;

class ReferenceRecord extends IndexedReference {

   protected ExtendedFormatRecord reference;


   protected ReferenceRecord(int first, int second, Object target, ExtendedFormatRecord reference) {
      super(first, second, target);
      this.reference = reference;
   }
}
