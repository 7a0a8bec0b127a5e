package com.valsalia.sql;

import java.sql.SQLException;

/**
 * The one argument of a statement's extra parameters that works them out itself: ExtraParams.bindArgs
 * hands them to it and returns what it gives back.
 */
public interface ParamsResolver {
	ExtraParams resolve(ExtraParams params) throws SQLException;
}
