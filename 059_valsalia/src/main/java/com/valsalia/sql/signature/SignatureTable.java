/*
 * Keeps two maps keyed by function identifier: one to an array of SQL types, one to an integer
 * index. Subclasses fill them through registerTypes and registerIndex. getReturnType yields the
 * array's first element and getParameterTypes the whole array. Unregistered keys fall back to
 * UNKNOWN, a one-element UNKNOWN array, or -1.
 */
package com.valsalia.sql.signature;

import com.valsalia.sql.types.SqlType;

import java.util.HashMap;

/**
 * Maps function identifiers to the types of their signatures.
 */
public abstract class SignatureTable {
  private HashMap     returnTypes = new HashMap();
  private HashMap     indexes     = new HashMap();
  private SqlType[] defaultTypes =
                      new SqlType[] {SqlType.UNKNOWN};

  public SqlType getReturnType(SqlType fid) {
    SqlType[] types = (SqlType[]) returnTypes.get(fid);

    if (types == null) {
      return SqlType.UNKNOWN;
    } else {
      return types[0];
    }
  }

  public int getTypeIndex(SqlType fid) {
	    Object value = indexes.get(fid);

	    if (value == null) {
	      return -1;
	    } else {
	      return ((Integer)value).intValue();
	    }
  }

  public SqlType[] getParameterTypes(SqlType fid) {
    SqlType[] types = (SqlType[]) returnTypes.get(fid);

    if (types == null) {
      return defaultTypes;
    } else {
      return types;
    }
  }

  protected void registerTypes(Object object, SqlType[] types) {
    returnTypes.put(object, types);
  }

  protected void registerIndex(Object object, int index){
	  indexes.put(object, new Integer(index));
  }

  /**
   * Factory Method.
   *
   * @return SignatureTable The signature table for the given driver and product names, or null
   */
  public static  SignatureTable forVendor(String driverName,
                                                  String productName) {

    // Both names must contain their marker; any other pairing returns null, and a null name throws
    // NullPointerException from indexOf.
    if (driverName.indexOf("HXTTTEXT") >= 0 && productName.indexOf("ORACLE") >= 0) {
        return StandardSignatureTable.getInstance();
    }

    return null;
  }
}
