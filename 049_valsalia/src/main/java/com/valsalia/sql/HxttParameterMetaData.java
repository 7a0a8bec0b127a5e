package com.valsalia.sql;

import java.sql.ParameterMetaData;
import java.sql.SQLException;

import com.valsalia.global.SQLState;

/**
 * The ParameterMetaData of a prepared statement (ParameterMetaDataFactory builds it from the
 * statement's handles; StatementMetaData reads the parameters' names). Written from them: the
 * parameters are described by the handles the query engine builds, which are in no file of this
 * release, so it refuses.
 */
public class HxttParameterMetaData implements ParameterMetaData {
	public HxttParameterMetaData(ResourceHolder[] handles, int count) throws SQLException {
		throw noEngine();
	}

	private static SQLException noEngine() {
		return SQLState.SQLException("Parameter metadata needs the query engine, which is not in this release.", 0);
	}

	public String getParameterName(int param) throws SQLException {
		throw noEngine();
	}

	public int getParameterCount() throws SQLException {
		throw noEngine();
	}

	public int isNullable(int param) throws SQLException {
		throw noEngine();
	}

	public boolean isSigned(int param) throws SQLException {
		throw noEngine();
	}

	public int getPrecision(int param) throws SQLException {
		throw noEngine();
	}

	public int getScale(int param) throws SQLException {
		throw noEngine();
	}

	public int getParameterType(int param) throws SQLException {
		throw noEngine();
	}

	public String getParameterTypeName(int param) throws SQLException {
		throw noEngine();
	}

	public String getParameterClassName(int param) throws SQLException {
		throw noEngine();
	}

	public int getParameterMode(int param) throws SQLException {
		throw noEngine();
	}

	public <T> T unwrap(Class<T> iface) throws SQLException {
		throw noEngine();
	}

	public boolean isWrapperFor(Class<?> iface) throws SQLException {
		return false;
	}
}
