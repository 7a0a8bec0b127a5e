/*
 * Registers this driver's entry from SQLState's info table when the class loads; the constructor
 * passes 3 to HxttDriver.
 */
package com.valsalia.sql.text;

import com.valsalia.global.SQLState;
import com.valsalia.sql.HxttDriver;

import java.sql.SQLException;

public class TextDriver extends HxttDriver {
   static {
      HxttDriver.registerDriverInfo(SQLState.Driver_Infos[3][2]);
   }

   protected static final String BINARY_TYPE = "BIN";
   protected static final String LOB_TYPE = "LOB";
   protected static final String CSV_TYPE = "CSV";
   protected static final String CSL_TYPE = "CSL";
   protected static final String VLL_TYPE = "VLL";
   public TextDriver() throws SQLException {
      super(3);
   }


   /**
    * A static call on TextFileTable, so it is not tied to any one connection.
    */
   public final static void releaseAll() {
      // The pool is held statically, so clearing it affects every connection in this JVM that uses
      // TextFileTable.
      TextFileTable.clearSharedPool();
   }

   protected static String getTrialVersion() {
      return "30 day Trial Version 2.1";
   }
   private final static String getBuildInfo() {
      return "Example Text (CSV) JDBC3.0 Driver (Version 2.1.75) For Evaluation Purpose. Compiled: November 04, 2005";
   }

   public static void main(String[] args) {
      // Running the class directly only prints the build banner.
      System.out.println(getBuildInfo());
   }

}
