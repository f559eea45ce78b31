/*
 * Row of university data; toContentValues maps each field to a column of the same name for use in
 * a SQLite insert or update.
 */
package com.zaldenix.voa.activity.sqlite.mode;

import android.content.ContentValues;

public class University {

	public int id;
	public int uni_id;
	public String province;
	public int uni_type;
	public String uni_name;

	public ContentValues toContentValues() {
		ContentValues values = new ContentValues();
		values.put("id", id);
		values.put("uni_id", uni_id);
		values.put("province", province);
		values.put("uni_type", uni_type);
		values.put("uni_name", uni_name);
		return values;
	}

}
