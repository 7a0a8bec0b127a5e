/*
 * Builds a ParameterMetaData by loading a class by name and calling its first public constructor
 * with the parameter array and count. Every failure is turned into an SQLException.
 */
package com.valsalia.sql;

import com.valsalia.global.SQLState;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.sql.ParameterMetaData;
import java.sql.SQLException;

class ParameterMetaDataFactory {

   /**
    * Create a ParameterMetaData instance by reflection
    */
   public static ParameterMetaData createParameterMetaData(ParameterInfo[] params, int count)
       throws SQLException {
      try {
         Constructor constructor = Class.forName("com.valsalia.sql.HxttParameterMetaData").
             getConstructors()[0];
         return (ParameterMetaData) constructor.newInstance(new Object[] {params, new Integer(count)});
      }
      catch (InvocationTargetException ex) {
         Throwable cause = ex.getTargetException();
         // An SQLException thrown by the constructor is rethrown unchanged, and any other cause is
         // wrapped with code 393216.
         if (cause instanceof SQLException) {
            throw (SQLException) cause;
         }
         else {
            throw SQLState.SQLException(null, cause, 393216);
         }
      }
      catch (Exception ex1) {
         // Any other reflection failure becomes an SQLException carrying that exception's text.
         throw SQLState.SQLException( ex1.toString(), 393216);
      }
   }

   int columnCount = 1;

   String name;

   int signature = -80298029;
   com.valsalia.sql.common.ColumnInfo column = null;
}
