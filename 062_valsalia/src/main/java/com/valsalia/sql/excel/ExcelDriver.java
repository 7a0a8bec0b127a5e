package com.valsalia.sql.excel;

import com.valsalia.sql.HxttDriver;

/**
 * ExcelDriver is the implementation of {@link java.sql.Driver} to interpret
 * between your Java program and Excel data source. You will shape a Driver
 * instance with Java class name: <b><code>com.valsalia.sql.excel.ExcelDriver</code></b>
 */
public class ExcelDriver extends HxttDriver
{
	/**
	 * Loading this class registers one instance, so naming the class is enough to make the driver
	 * available.
	 */
	static
	{
		register(new ExcelDriver());
	}

	public ExcelDriver()
	{
		super(11);
	}

	private final static String getBanner()
	{
		return "Acme Excel JDBC3.0 Driver (Version 5.0.061) For Evaluation Purpose. Compiled: October 07, 2018";
	}
	
	/**
	 * Both caches are emptied first, so the finalization and collection requested next can reach
	 * the records they held.
	 */
	public static final void releaseAll()
	{
		ExcelTable.clearSharedCache();
		ExcelSession.clearCache();

		System.runFinalization();
		System.gc();
	}

	public static void main(String[] args)
	{
		System.out.println(getBanner());
	}
}
