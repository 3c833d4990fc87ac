/*
 * Holds a Context and, when asked, queries the contacts provider and logs every column name of the
 * result. Nothing is returned.
 */
package com.n2.familycloud.db;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;

import com.n2.familycloud.log.Hlog;

public class HyBackupDatabase {

	private static final String TAG = "HyBackupDatabase";
	private static final boolean BUG = true;
	private Context mContext;
	
	
	public HyBackupDatabase(Context context){
		this.mContext = context;
	}


	
	public void getAdressBook() {
		Cursor cursor = mContext.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI, null, null, null,null);
		
		// moveToFirst fails on an empty result, so no names are logged then, but the cursor is
		// still closed below.
		if(cursor != null && cursor.moveToFirst()){
			String [] name = cursor.getColumnNames();
			for(int i= 0;i<name.length;i++){
				Hlog.i(BUG, TAG, "getAdressBook -> name:"+name[i]);
			}
		}
		
		if(cursor != null)
			cursor.close();
		
	}
	
	
}
