package com.valsalia.sql;

import java.sql.ParameterMetaData;
import java.sql.SQLException;

import com.dorlafen.global.SqlErrors;
import com.dorlafen.sql.SqlTypeUtil;

/**
 * The ParameterMetaData of a prepared statement, read from what its parse knows of each parameter
 * (slot i for parameter i; slot 0 is the statement's result).
 */
class ParamMetaDataHolder implements ParameterMetaData {

	private final ParameterMeta[] metas;

	private final int count;

	private ParamMetaDataHolder(ParameterMeta[] metas, int count) {
		this.metas = metas;
		this.count = count;
	}

	static ParameterMetaData createParamMetaData(ParameterMeta[] metas, int count) {
		return new ParamMetaDataHolder(metas, count);
	}

	private ParameterMeta meta(int param) throws SQLException {
		if (param < 1 || param > count)
			throw SqlErrors.create("Invalid parameter index " + param + ".", 139299);
		ParameterMeta meta = param < metas.length ? metas[param] : null;
		return meta == null ? new ParameterMeta() : meta;
	}

	@Override
	public int getParameterCount() throws SQLException {
		return count;
	}

	@Override
	public int isNullable(int param) throws SQLException {
		return meta(param).nullable;
	}

	@Override
	public boolean isSigned(int param) throws SQLException {
		return SqlTypeUtil.isNumericType(meta(param).sqlType);
	}

	@Override
	public int getPrecision(int param) throws SQLException {
		return meta(param).precision;
	}

	@Override
	public int getScale(int param) throws SQLException {
		return meta(param).scale;
	}

	@Override
	public int getParameterType(int param) throws SQLException {
		return meta(param).sqlType;
	}

	@Override
	public String getParameterTypeName(int param) throws SQLException {
		return meta(param).typeName;
	}

	@Override
	public String getParameterClassName(int param) throws SQLException {
		return SqlTypeUtil.getJavaClassName(meta(param).sqlType);
	}

	@Override
	public int getParameterMode(int param) throws SQLException {
		return meta(param).mode;
	}

	@Override
	public <T> T unwrap(Class<T> iface) throws SQLException {
		if (iface.isInstance(this))
			return iface.cast(this);
		throw SqlErrors.create("Unable to unwrap to " + iface, 217353);
	}

	@Override
	public boolean isWrapperFor(Class<?> iface) throws SQLException {
		return iface.isInstance(this);
	}
}
