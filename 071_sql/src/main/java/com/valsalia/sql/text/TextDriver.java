package com.valsalia.sql.text;

import com.valsalia.sql.HxttDriver;

/**
 * <p><b>HXTT Text Driver (for JDBC3.0)</b></p>
 *
 *
 * <pre>
 *
 * Usage:
 *
 *
 *      // Please register this driver.
 *
 * 	 	Class.forName ("com.valsalia.sql.text.TextDriver");
 *
 * or:  DriverManager.registerDriver (new TextDriver());
 * </pre>
 *
 *<br><br><b>Note:</b><br>
 *<pre>
 * If you want the driver's shared resources to be released, please use the &quot;static final releaseAll ()&quot; method.
 * </pre>
 */

public class TextDriver
	extends HxttDriver
{

	static
	{
		// Runs once when the class is loaded, which is why a plain Class.forName call is enough to
		// register the driver.
		register (new TextDriver());
	}

	public TextDriver ()
	{
		super (3);
	}

	/**
	* Stops all HXTT JDBC driver background threads.
	*/
	public final static void releaseAll ()
	{
		ThreadManager.releaseAll();
	}

	protected static String getTrialVersion ()
	{
		return "30 day Trial Version 3.1";
	}

	private static final String getDriverInfo ()
	{
		return "HXTT Text (CSV) JDBC3.0 Driver (Version 3.1.080) For Evaluation Purpose. Compiled: October 08, 2007";
	}

	/**
	 * Running this class directly only prints the driver description and touches no data.
	 */
	public static void main (String[] args)
	{
		System.out.println (getDriverInfo());
	}

}
