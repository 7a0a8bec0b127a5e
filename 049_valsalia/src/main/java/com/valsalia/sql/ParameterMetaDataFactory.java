/*
 * Creates a ParameterMetaData by loading a class named in a string and calling its first public
 * constructor with the holders and their count. SQLExceptions thrown by that constructor are
 * passed through, and every other failure becomes an SQLException.
 */
package com.valsalia.sql;

import com.valsalia.global.SQLState;

import java.lang.reflect.InvocationTargetException;
import java.sql.ParameterMetaData;
import java.sql.SQLException;

//参数中绑定列的元数据用这个类的静态方法获得
class ParameterMetaDataFactory {  
	int magic = -80298029;
	com.valsalia.sql.common.ColumnDef descriptor = null;
	String name;
	int count = 1;
	
	public static ParameterMetaData createParameterMetaData(ResourceHolder[] holders, int holderLen) throws SQLException{
		try{
			return (ParameterMetaData)Class.forName("com.valsalia.sql.HxttParameterMetaData").getConstructors()[0].
					newInstance(new Object[] {holders,new Integer(holderLen)});
		}catch(InvocationTargetException e){
			Throwable t=e.getTargetException(); 
			// Unwraps the constructor's own SQLException so that callers see it unchanged.
			if (t instanceof SQLException)
				throw (SQLException)t;
			else
				throw SQLState.SQLException(null,t,393216);
		}catch(Exception e){
			// Class lookup or instantiation failures are reported using the exception's toString
			// text.
			throw SQLState.SQLException(e.toString(),393216);
		}
	}
}
