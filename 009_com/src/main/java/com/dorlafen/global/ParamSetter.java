/*
 * Callback that writes one string parameter into a CharBuilder and may throw SQLException.
 */
package com.dorlafen.global;

import java.sql.SQLException;

public interface ParamSetter {

    void setParameter(CharBuilder tmp, String param) throws SQLException;

}
