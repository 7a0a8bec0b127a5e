/*
 * Builds a ParameterMetaData by loading an implementation class by name at runtime and calling its
 * first public constructor with the parameter array and the mask.
 */
package com.valsalia.sql;

import com.dorlafen.global.SqlErrors;
import com.dorlafen.sql.ColumnInfo;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.sql.ParameterMetaData;
import java.sql.SQLException;

/**
 * Creates ParameterMetaData by reflection.
 */
class ParameterMetaDataFactory {
   int signature = -80298029;

   ColumnInfo cache = null;

   String name;

   int count = 1;

   public static ParameterMetaData createParameterMetaData(ResourceHolder[] parameters, int mask) throws SQLException {
      try {
         Class clazz = Class.forName("com.valsalia.sql.HxttParameterMetaData");
         // Relies on the class exposing a constructor that takes these two arguments as its first
         // public one.
         Constructor ctor = clazz.getConstructors()[0];
         return (ParameterMetaData) ctor.newInstance(new Object[]{parameters, new Integer(mask)});
      } catch (InvocationTargetException e) {
         // An SQLException thrown by the constructor is rethrown as is; any other cause, and any
         // loading or access error, is wrapped with code 393216.
         Throwable error = e.getTargetException();
         if (error instanceof SQLException) {
            throw (SQLException) error;
         }
         throw SqlErrors.createSqlExceptionFromCause(error, 393216);
      } catch (Exception e) {
         throw SqlErrors.createSqlExceptionFromCause(e, 393216);
      }
   }
}
