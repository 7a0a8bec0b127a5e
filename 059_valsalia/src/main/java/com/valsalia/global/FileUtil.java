package com.valsalia.global;

import java.io.File;
import java.io.IOException;

/**
 * File helpers of the driver.
 */
public class FileUtil
{
	/** Whether both name the same file, judged by their canonical paths. */
	public static boolean isSame(File a,File b)
	{
		if(a==null || b==null) return a==b;
		try
		{
			return a.getCanonicalFile().equals(b.getCanonicalFile());
		}
		catch(IOException e)
		{
			return a.getAbsoluteFile().equals(b.getAbsoluteFile());
		}
	}
}
