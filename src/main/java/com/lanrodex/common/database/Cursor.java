/*
 * Wraps an Android cursor and reads the current row's columns by name. Nothing here moves or
 * closes the wrapped cursor.
 */
package com.lanrodex.common.database;

import com.lanrodex.arifzefen.Constants;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Reads the current row of a cursor by column name.
 */
public class Cursor
{
	private final android.database.Cursor cursor;

	public Cursor(android.database.Cursor cursor)
	{
		this.cursor = cursor;
	}

	public int getInt(String column)
	{
		// A missing column throws IllegalArgumentException here, whereas getDate returns null.
		return cursor.getInt(cursor.getColumnIndexOrThrow(column));
	}

	public String getString(String column)
	{
		return cursor.getString(cursor.getColumnIndexOrThrow(column));
	}

	/**
	 * Non-zero is true.
	 */
	public boolean getBoolean(String column)
	{
		return getInt(column) != 0;
	}

	/**
	 * Null when the column is absent or its text is not in Constants.JSON_DATE_FORMAT.
	 */
	public Date getDate(String column)
	{
		int index = cursor.getColumnIndex(column);
		String value = index < 0 ? null : cursor.getString(index);
		if (value == null)
			return null;
		try
		{
			// A fresh formatter is made on each call because SimpleDateFormat keeps parse state
			// and must not be shared between threads. It parses in the default time zone.
			return new SimpleDateFormat(Constants.JSON_DATE_FORMAT).parse(value);
		}
		catch (ParseException e)
		{
			return null;
		}
	}
}
