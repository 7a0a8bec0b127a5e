/*
 * Holds a set of byte type codes and a factory that builds a Savepoint by loading a class by name
 * through reflection. The reflective call passes the version, boxed as an Integer, plus the
 * dialect string. Any failure, including one thrown by the constructor itself, reaches the caller
 * as an SQLException.
 */
package com.valsalia.sql.common;

import com.valsalia.collect.ErrorFactory;

import java.lang.reflect.InvocationTargetException;
import java.sql.SQLException;
import java.sql.Savepoint;

public class SavepointSupport {

    static public final byte TYPE_01 = 0;

    static public final byte TYPE_02 = 2;

    static public final byte TYPE_03 = 3;

    /**
     * TYPE_04 repeats TYPE_01's value 0, and TYPE_06 and TYPE_07 repeat TYPE_02 and TYPE_03, so a
     * byte value alone cannot tell these constants apart.
     */
    static public final byte TYPE_04 = 0;

    static public final byte TYPE_05 = 1;

    static public final byte TYPE_06 = 2;

    static public final byte TYPE_07 = 3;

    static public final byte TYPE_08 = 4;

    static public final byte TYPE_09 = 5;

    static public final byte TYPE_10 = 6;

    static public final byte TYPE_11 = 7;

    static public final byte TYPE_12 = 8;

    static public final byte TYPE_13 = 9;

    static public final byte TYPE_14 = 10;

    static public final byte TYPE_15 = 11;

    static public final byte TYPE_16 = 12;

    static public final byte TYPE_17 = 13;

    static public final byte TYPE_18 = 14;

    static public final byte TYPE_19 = 15;

    static public final byte TYPE_20 = 16;

    static public final byte TYPE_21 = 19;

    static public final byte TYPE_22 = 20;

    static public final byte TYPE_23 = 21;

    static public final byte TYPE_24 = 22;

    static public final byte TYPE_25 = 27;

    static public final byte TYPE_26 = 28;

    static public final byte TYPE_27 = 29;

    static public final byte TYPE_28 = 30;

    static public final byte TYPE_29 = 31;

    static public final byte TYPE_30 = 32;

    static public final byte TYPE_31 = 33;

    public static Savepoint createSavepoint(int ver, String sql_dialect) throws
        SQLException {

        try {
            // Invokes element 0 of getConstructors, so the loaded class needs its first public
            // constructor to accept (Integer, String). A parameter mismatch, a missing class or a
            // failed cast to Savepoint all land in the generic catch below.
            return (Savepoint)
                    Class.forName("com.valsalia.sql.common.HxttSavepoint")
                    .getConstructors()[0].newInstance(new
											Integer(ver)
											, sql_dialect);
        } catch (InvocationTargetException ex) {
            // Unwraps the constructor's own exception so that an SQLException it throws reaches
            // the caller unchanged. Any other cause is wrapped with the same code the generic
            // catch uses.
            Throwable tmp = ex.getTargetException();
            if (tmp instanceof SQLException) {
                throw (SQLException) tmp;
            } else {
                throw ErrorFactory.create(tmp,
                                          393216
                    );
            }
        } catch (Exception ex) {
            throw ErrorFactory.create(ex,
                                      393216
                );
        }
    }

}
