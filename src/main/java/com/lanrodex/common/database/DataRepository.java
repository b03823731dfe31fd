package com.lanrodex.common.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Base for repositories whose database ships as a file in the assets folder.
 */
public abstract class DataRepository
{
	protected Context context ;
	protected DatabaseHelper dbhelper ;
	protected final String tag ;

	public DataRepository (DatabaseHelper dbhelper, Context context, String tagPrefix)
	{
		this.dbhelper = dbhelper ;
		this.context = context ;
		// For example, the prefix "app" gives the tag "app.DATABASE".
		this.tag = tagPrefix + ".DATABASE" ;
	}

	/**
	 * Copies the database from the local assets-folder to the just created empty database in the
	 * system folder, from where it can be accessed and handled.
	 * This is done by transferring byte stream.
	 * */
	public boolean createNewDatabaseFromAssetsFileIfNeeded ()
	{
		boolean success = true ;

		// When the database already exists, nothing is copied and the result stays true.
		if (!this.doesDatabaseExist())
		{
			try
			{
				// getDatabasePath() opens the helper's database, which creates an empty file
				// first. The asset is then copied over that file.
				File dbfile = new File (this.getDatabasePath());
				if (dbfile.exists())
				{
					// Obtain Output Stream for writing to database file
					OutputStream dbWrite = new FileOutputStream(dbfile);

					// Obtain Input Stream - Open your database in the assets folder
					InputStream assetsDB = this.context.getAssets().open(this.dbhelper.databaseName);

					// transfer bytes from the inputfile to the outputfile
					byte[] buffer = new byte[1024];
					int length;
					// Copies in 1 KB chunks until read() reports no more bytes.
					while ((length = assetsDB.read(buffer)) > 0) {
						dbWrite.write(buffer, 0, length);
					}

					// Flush contents of output stream to database
					dbWrite.flush();
					//Close the streams
					dbWrite.close();
					assetsDB.close();
				}
				else
				{
					// Returns false when the database file is absent, as well as on any I/O error.
					success = false ;
				}
			}
			catch (IOException ioe)
			{
				success = false ;
			}
		}

		return success;
	}

	/**
	 * Checks if the database already exist to avoid creating and copying
	 * database each time it is used.
	 * @return true if database already exists, false if not created yet.
	 */
	public abstract boolean doesDatabaseExist();

	/**
	 * Returns the path of the database file
	 */
	public String getDatabasePath ()
	{
		SQLiteDatabase db = this.dbhelper.getReadableDatabase () ;
		return db.getPath ();
	}

	/**
	 * Returns the page size of the database
	 */
	public long getDatabaseSize ()
	{
		SQLiteDatabase db = this.dbhelper.getReadableDatabase () ;
		return db.getPageSize();
	}

	/**
	 * Returns false when the helper throws while closing.
	 */
	public synchronized boolean closeDatabase()
    {
        boolean success = false ;
        try
        {
            this.dbhelper.close();
            success = true ;
        }
        catch (Exception e)
        {
            success = false ;
        }
        return success ;
    }
}
