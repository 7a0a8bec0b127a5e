package com.valsalia.sql;

import com.valsalia.global.Hashtable2;
import com.valsalia.sql.common.TableName;

/**
 * The only state set here is the clause type code.
 */
class CreateSequenceStatement extends ClauseBase {
   protected CreateSequenceStatement() {
         type = 175;
   }

   /**
    * CREATE SEQUENCE as the parser action builds it (this form missing from the first commit): the sequence, the
    * flag parsed before its name, and its option table, which SequenceOptions.fromOptions reads.
    */
   protected CreateSequenceStatement(TableName sequence, Boolean flag, Hashtable2 options) {
         this();
         this.sequence = sequence;
         this.flag = flag;
         this.options = options;
   }

   TableName sequence;
   Boolean flag;
   Hashtable2 options;
}
