/*
 * Callback that receives an int code and a SessionContext. Each code constant is paired with its
 * negation, such as 101 and -101; the groups are 100-103, 200-203 and 300-301, plus 9999.
 */
package com.valsalia.sql.common;

import java.sql.SQLException;

public interface TransactionCallback {
   int CODE_9999 = 9999;
   int CODE_MINUS_9999 = -9999;
   int CODE_100 = 100;
   int CODE_MINUS_100 = -100;
   int CODE_101 = 101;
   int CODE_MINUS_101 = -101;
   int CODE_102 = 102;
   int CODE_MINUS_102 = -102;
   int CODE_103 = 103;
   int CODE_MINUS_103 = -103;
   int CODE_200 = 200;
   int CODE_MINUS_200 = -200;
   int CODE_201 = 201;
   int CODE_MINUS_201 = -201;
   int CODE_202 = 202;
   int CODE_MINUS_202 = -202;
   int CODE_203 = 203;
   int CODE_MINUS_203 = -203;
   int CODE_300 = 300;
   int CODE_MINUS_300 = -300;
   int CODE_301 = 301;
   int CODE_MINUS_301 = -301;

   void doTransaction(int code, SessionContext context) throws SQLException;
}
