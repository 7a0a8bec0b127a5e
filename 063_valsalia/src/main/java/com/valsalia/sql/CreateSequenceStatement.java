/*
 * Clause whose only state is its statement type code, 175.
 */
package com.valsalia.sql;

class CreateSequenceStatement extends ClauseBase {
   protected CreateSequenceStatement() {
         type = 175;
   }

}
