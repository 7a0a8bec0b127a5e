package com.valsalia.common.util;

import java.io.PrintWriter;
import java.io.StringWriter;

public class StackTraces
{
	private StackTraces()
	{
	}

	/** The stack trace of the throwable as printed by printStackTrace. */
	public static String getStackTraceText(Throwable e)
	{
		StringWriter text = new StringWriter();
		PrintWriter writer = new PrintWriter(text);
		e.printStackTrace(writer);
		writer.flush();
		return text.toString();
	}
}
