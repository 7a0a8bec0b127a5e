package com.valsalia.sql;

import java.sql.SQLException;

/**
 * An interface for extended functions used in SQL.
 */
public interface ExtendedFunctionInterface {
	
	/**
	 * whether a expression can be regarded as such a function.
	 * 
	 * @param functionName name of the function.
	 * @param arguments argument array.
	 * @return true/false.
	 * @exception SQLException a SQL exception.
	 */
    boolean isExtendedFunction(String functionName, Object[] arguments) 
    		throws SQLException;
    
    /**
     * Gets the type number of the value of a function.
	 * 
	 * @param functionName name of the function.
	 * @return type.
     */
    int getType(String functionName);
    
    /**
     * the estimated size of data of a function.
	 * 
	 * @param functionName name of the function.
	 * @return a value size.
	 * @exception SQLException a SQL exception.
     */  
    int estimateValueSize(String functionName) throws SQLException;
    
    /**
     * apply a function.
     * 
	 * @param functionName name of the function.
	 * @param arguments argument array.
	 * @return the evaluated value of the function.
     * @exception SQLException a SQL exception.
     */
    Object evaluate(String functionName, Object[] arguments) 
    		throws SQLException;
        
}
