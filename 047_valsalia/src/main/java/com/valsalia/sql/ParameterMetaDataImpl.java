package com.valsalia.sql;

import java.sql.ParameterMetaData;
import java.sql.SQLException;
import java.sql.Types;

/**
 * The parameter metadata of a prepared statement (PreparedStatementImpl.getParameterMetaData): the
 * count of its parameter markers, each numbered from 1. The statements' nodes carry no declared
 * type for a marker, so each is reported as of unknown type and nullability, taking any object.
 * Written from PreparedStatementImpl.
 */
class ParameterMetaDataImpl implements ParameterMetaData {
	private final int count;

	private ParameterMetaDataImpl(int count) {
		this.count = count;
	}

	static ParameterMetaData create(SqlCommand[] statements, int count) {
		return new ParameterMetaDataImpl(count);
	}

	private void check(int param) throws SQLException {
		if (param < 1 || param > count)
			throw new SQLException("Parameter index " + param + " is out of range 1.." + count);
	}

	public int getParameterCount() {
		return count;
	}

	public int isNullable(int param) throws SQLException {
		check(param);
		return parameterNullableUnknown;
	}

	public boolean isSigned(int param) throws SQLException {
		check(param);
		return false;
	}

	public int getPrecision(int param) throws SQLException {
		check(param);
		return 0;
	}

	public int getScale(int param) throws SQLException {
		check(param);
		return 0;
	}

	public int getParameterType(int param) throws SQLException {
		check(param);
		return Types.OTHER;
	}

	public String getParameterTypeName(int param) throws SQLException {
		check(param);
		return "OTHER";
	}

	public String getParameterClassName(int param) throws SQLException {
		check(param);
		return Object.class.getName();
	}

	public int getParameterMode(int param) throws SQLException {
		check(param);
		return parameterModeUnknown;
	}

	public <T> T unwrap(Class<T> iface) throws SQLException {
		if (iface.isInstance(this))
			return iface.cast(this);
		throw new SQLException("Not a wrapper of " + iface.getName());
	}

	public boolean isWrapperFor(Class<?> iface) {
		return iface.isInstance(this);
	}
}
