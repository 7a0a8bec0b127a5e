package com.valsalia.sql.dbf;

import com.valsalia.sql.HxttDriver;

/**
 * <p>
 * DBFDriver :  This class is the main driver class for DBF.JDBC
 * </p>
 */

public class DBFDriver extends com.valsalia.sql.HxttDriver {
	static {register(new DBFDriver());}

	public DBFDriver() {	super(1);	}


    /**
     * Finalization and garbage collection after DBFHeader.clear() are only requests to the JVM, so memory may
     * not be freed on return.
     */
    public static final void releaseAll(){DBFHeader.clear();	System.runFinalization(); System.gc();}
    protected static  String getVersion(){return "Version 3.0";}
    private final static String getDriverInfo(){return "HXTT DBF JDBC3.0 Driver (Version 3.0.034) Compiled: October 09, 2006";}
		public static	void main(String[] args){	System.out.println(getDriverInfo());}
}
