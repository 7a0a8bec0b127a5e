/*
 * Contract for supplying URL help text and property names for a driver configuration.
 */
package com.valsalia.sql.driver;

public interface Dialect {
	
	public String getUrlHelp(DriverConfig config);
	
	public String[] getPropertyNames(DriverConfig config);
    
}
