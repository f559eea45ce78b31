/*
 * Gives read access to a bundled SQLite database of sayings that have English and Chinese text.
 * The constructor does nothing. onCreate must run first: on first use it copies the raw resource
 * into the app's database path, then it opens the database. After that, findDataById reads one row
 * by id, and onDestory closes the connection.
 */
package com.zaldenix.discoverlib.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zaldenix.discoverlib.R;
import com.zaldenix.discoverlib.model.Sayings;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class SayingsOp {

	private static final String TABLE_NAME = "sayings";
	private static final String ID = "id";
	private static final String ENGLISH = "english";
	private static final String CHINESE = "chinese";

	/**
	 * Stays null until onCreate opens the database. findDataById and onDestory both check it
	 * before use.
	 */
	private SQLiteDatabase database;

	public SayingsOp(Context context) {
		
	}

	public void onCreate(Context content){
		// the path openOrCreateDatabase opens below (not a hard-coded /data/data/<pkg>, which differs per user)
		File myFile = content.getDatabasePath("sayings_database.sqlite");
		// The copy is skipped whenever the file already exists, so a changed raw resource is not
		// copied again over an existing database.
		if (!myFile.exists()) {
			// copy the bundled database from raw resources on first use
			InputStream in = content.getResources().openRawResource(
					R.raw.discoverlib_sayings_database);
			BufferedInputStream bis = new BufferedInputStream(in);
			if (!myFile.getParentFile().exists())
				myFile.getParentFile().mkdirs();
			// Bytes are copied in chunks of up to 40000 until read stops returning a positive
			// count.
			byte[] buffer = new byte[40000];
			int count = 0;
			try {
				FileOutputStream outputStream = new FileOutputStream(myFile);
				BufferedOutputStream bfos = new BufferedOutputStream(
						outputStream);
				while ((count = bis.read(buffer)) > 0) {
					bfos.write(buffer, 0, count);
				}
				in.close();
				outputStream.close();
				bis.close();
				bfos.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
				// drop the partial copy so that the next start copies again
				myFile.delete();
				return;
			}
		}
		 // Opening by name resolves to the same file that getDatabasePath returned above, so the
		 // copied data is what gets opened.
		 database =
		content.openOrCreateDatabase("sayings_database.sqlite",
		Context.MODE_PRIVATE, null);
	}
	public void onDestory(){
		if(database!=null && database.isOpen()){
			database.close();
		}
	}
	
	/**
	 * Synchronized, so concurrent lookups on one instance do not share the database at the same
	 * moment. It returns null when the database was never opened or no row matches. For id 7, the
	 * string "7" is bound to the placeholder.
	 */
	public synchronized Sayings findDataById(int id) {
		if (database == null)
			return null;
		Sayings sayings = new Sayings();
		Cursor c = database.rawQuery("select " + ID + " , " + ENGLISH + ", "
				+ CHINESE + " from " + TABLE_NAME + " where " + ID + "=? ",
				new String[] { String.valueOf(id) });
		if (c.moveToNext()) {
			sayings.id = c.getInt(0);
			sayings.english = c.getString(1);
			sayings.chinese = c.getString(2);
		} else {
			sayings = null;
		}
		// The cursor is closed on both the found and the not-found paths before returning.
		c.close();
		return sayings;
	}
	

}
