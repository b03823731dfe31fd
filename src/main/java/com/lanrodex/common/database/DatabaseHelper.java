/*
 * Gives the app one SQLiteOpenHelper over the named database file, and keeps that name for the
 * code that copies the file.
 */
package com.lanrodex.common.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens the app's database. The schema comes from the asset file that DataRepository copies over a
 * new database, so creating and upgrading add nothing here.
 */
public class DatabaseHelper extends SQLiteOpenHelper
{
	/**
	 * The name of the database and of its asset file.
	 */
	public final String databaseName;

	public DatabaseHelper(Context context, String name, int version)
	{
		// A null factory gives the standard cursors. The helper still records the new version even
		// though onUpgrade changes nothing.
		super(context, name, null, version);
		this.databaseName = name;
		// With write-ahead logging, a copy over the open file would leave its log behind.
		setWriteAheadLoggingEnabled(false);
	}

	@Override
	public void onCreate(SQLiteDatabase db)
	{
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
	}
}
