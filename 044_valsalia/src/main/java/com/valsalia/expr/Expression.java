package com.valsalia.expr;

import com.valsalia.global.Named;
import com.valsalia.global.Sized;

import java.sql.SQLException;

/**
 * Any TYPE of object can be taken as an expression,
 * as sometimes <code>Column</code>s, <code>Function</code>s
 * and <code>OperatorExpr</code>s are concerned as implied objects,
 * and represent something else than themselves.
 */
public interface Expression extends Sized, Named {
    /**
     * Takes the row index and an encoding name. getByteSize takes an encoding id instead.
     */
    Object evaluate(int rows, String enc) throws SQLException;

    int getByteSize(int enc) throws SQLException;
}
