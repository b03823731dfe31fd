/*
 * Holds a tag and offers instance and static logging calls by level, some taking a Throwable.
 * Every method body is empty, so each call returns with no output.
 */
package com.lanrodex.common.util;

public class Logger
{
	public final String tag;

	public Logger(String tag)
	{
		this.tag = tag;
	}

	public void entry(String message)
	{
	}

	public void exit(String message, String result)
	{
	}

	public void log(String message, Throwable t)
	{
	}

	public static void i(String tag, String message)
	{
	}

	public static void w(String tag, String message)
	{
	}

	public static void w(String tag, String message, Throwable t)
	{
	}

	public static void e(String tag, String message)
	{
	}

	public static void e(String tag, String message, Throwable t)
	{
	}
}
