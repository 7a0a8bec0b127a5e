/*
 * Decorates a ParameterMetaData so that a failed metadata lookup is first passed to an ErrorSink
 * and then rethrown unchanged to the caller. The lookup methods pass their arguments to the
 * delegate as they are. unwrap and isWrapperFor look only at this wrapper, never at the delegate.
 */
package com.valsalia.sql;

import java.sql.ParameterMetaData;
import java.sql.SQLException;

import com.dorlafen.global.SqlErrors;

/**
 *  <p>用来包装ParameterMetaData，出错时先报告异常再抛出</p>
 */

public class ParamMetaWrapper implements ParameterMetaData{

	private ParameterMetaData delegate;
	private ErrorSink errorSink;

	/**
	 * This is the only way to build a wrapper, since the constructor is private, and package code
	 * gets it back typed as a plain ParameterMetaData.
	 */
	static ParameterMetaData wrap(ParameterMetaData param, ErrorSink errorSink){
		return new ParamMetaWrapper(param, errorSink);
	}

	private ParamMetaWrapper(ParameterMetaData delegate, ErrorSink errorSink){
		this.delegate = delegate;
		this.errorSink = errorSink;
	}

	/**
	 * Runs before each rethrow, so the sink sees the exception even when the caller catches it
	 * later.
	 */
	protected void reportError(SQLException e){
		errorSink.handle(e);
	}

	@Override
	public int isNullable(int index) throws SQLException{
		try{
			return delegate.isNullable(index);
		}
		catch(SQLException e){
			reportError(e);
			throw e;
		}
	}

	@Override
	public boolean isSigned(int index) throws SQLException{
		try{
			return delegate.isSigned(index);
		}
		catch(SQLException e){
			reportError(e);
			throw e;
		}
	}

	@Override
	public int getPrecision(int index) throws SQLException{
		try{
			return delegate.getPrecision(index);
		}
		catch(SQLException e){
			reportError(e);
			throw e;
		}
	}

	@Override
	public int getScale(int index) throws SQLException{
		try{
			return delegate.getScale(index);
		}
		catch(SQLException e){
			reportError(e);
			throw e;
		}
	}

	@Override
	public int getParameterCount() throws SQLException{
		try{
			return delegate.getParameterCount();
		}
		catch(SQLException e){
			reportError(e);
			throw e;
		}
	}

	@Override
	public int getParameterType(int index)throws SQLException{
		try{
			return delegate.getParameterType(index);
		}
		catch(SQLException e){
			reportError(e);
			throw e;
		}
	}

	@Override
	public String getParameterTypeName(int index) throws SQLException{
		try{
			return delegate.getParameterTypeName(index);
		}
		catch(SQLException e){
			reportError(e);
			throw e;
		}
	}

	@Override
	public String getParameterClassName(int index) throws SQLException{
		try{
			return delegate.getParameterClassName(index);
		}
		catch(SQLException e){
			reportError(e);
			throw e;
		}
	}

	@Override
	public int getParameterMode(int index) throws SQLException{
		try{
			return delegate.getParameterMode(index);
		}
		catch(SQLException e){
			reportError(e);
			throw e;
		}
	}

	@Override
	public Object unwrap(Class iface) throws SQLException{
		try{
			// Casts this wrapper, not the delegate: unwrap(ParameterMetaData.class) returns the
			// wrapper, while an interface only the delegate implements ends in the error built by
			// SqlErrors.
			return iface.cast(this);
		}
		catch(ClassCastException e){
			throw SqlErrors.create("Unable to unwrap to " + iface.toString(), 217353);
		}
	}

	@Override
	public boolean isWrapperFor(Class iface) throws SQLException{
		// A null class yields false rather than an exception.
		return (iface != null && iface.isInstance(this));
	}
}
