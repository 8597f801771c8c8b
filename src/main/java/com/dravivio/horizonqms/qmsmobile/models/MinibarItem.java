/*
 * Maps a minibar item between three forms: JSON from the server, a database row read through a
 * Cursor, and ContentValues for writing a row. read turns the next cursor row into one item and
 * readAll calls it until it returns null, so the cursor must sit before the first wanted row. The
 * master modified time is written as a date string, or the text NULL when absent, and read back as
 * null when the column gives 0.
 */
package com.dravivio.horizonqms.qmsmobile.models;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.dravivio.horizonqms.qmsmobile.utils.DateTimeHelper;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.map.annotate.JsonSerialize;

@JsonIgnoreProperties(ignoreUnknown=true)
@JsonSerialize(include = JsonSerialize.Inclusion.NON_DEFAULT)

public class MinibarItem extends DbModelBase{
    @JsonProperty("MinibarItemID")
	private long  minibarItemID;

	@JsonProperty("lastModifiedDateUTC")
	private Date  lastModifiedDateUTC_Master;

	@JsonProperty("MinibarMinimumQuantity")
	private long  minibarItemStandardQuantity;

	@JsonProperty("MinibarItemName")
	private String minibarItemName;
	
	/**
	 * Has no JSON annotation and is neither loaded by read nor stored by getContentValues, so its
	 * value lives only on the object.
	 */
	private int minibarItemQuantity;

	public Date getLastModifiedDateUTC_Master() {
		return lastModifiedDateUTC_Master;
	}

	public void setLastModifiedDateUTC_Master(Date  lastModifiedDateUTC_Master) {
		this.lastModifiedDateUTC_Master = lastModifiedDateUTC_Master;
	}

	public long getMinibarItemStandardQuantity() {
		return minibarItemStandardQuantity;
	}

	public void setMinibarItemStandardQuantity(long minibarItemStandardQuantity) {
		this.minibarItemStandardQuantity = minibarItemStandardQuantity;
	}

	public String getMinibarItemName() {
		return minibarItemName;
	}

	public void setMinibarItemName(String minibarItemName) {
		this.minibarItemName = minibarItemName;
	}

	public long getMinibarItemID() {
		return minibarItemID;
	}
	
	public int getMinibarItemQuantity() {
		return minibarItemQuantity;
	}

	public void setMinibarItemQuantity(int minibarItemQuantity) {
		this.minibarItemQuantity = minibarItemQuantity;
	}
	
	public void setMinibarItemID(long minibarItemID) {
		this.minibarItemID = minibarItemID;
	}
	
	
	/**
	 * Advances the cursor by one row with moveToNext and returns null when the cursor is null or
	 * has no more rows, which is the stop signal readAll relies on. Columns are found by name, so
	 * besides _ID the row must have ItemID, ItemName, ItemQuantity and LastModifiedUTC_Master.
	 */
	public static MinibarItem read(Cursor dbCursor) {
	
		Log.v("MinibarItem.read","Start");
	
		MinibarItem minibarItem=null;
        if(dbCursor!=null){
            if (dbCursor.moveToNext()) {
                minibarItem =new MinibarItem();
    	        minibarItem.set_ID(dbCursor.getLong(dbCursor.getColumnIndex("_ID")));
				minibarItem.setMinibarItemID(dbCursor.getLong(dbCursor.getColumnIndex("ItemID")));
				minibarItem.setMinibarItemName(dbCursor.getString(dbCursor.getColumnIndex("ItemName")));
				minibarItem.setMinibarItemStandardQuantity(dbCursor.getLong(dbCursor.getColumnIndex("ItemQuantity")));

				// The column is read as a number only to test for 0; any nonzero value is read
				// again as a string and parsed by DateTimeHelper.
				Long LastModifiedDateUTC_Master = dbCursor.getLong(dbCursor.getColumnIndex("LastModifiedUTC_Master"));
				try {
					// a stored "NULL" reads back as 0
					if (LastModifiedDateUTC_Master == 0)
					{
						minibarItem.setLastModifiedDateUTC_Master(null);
					}
					else
					{
						minibarItem.setLastModifiedDateUTC_Master(DateTimeHelper.getSystemDateTime(dbCursor.getString(dbCursor.getColumnIndex("LastModifiedUTC_Master"))));
					}
				} catch (ParseException e) {
					// On a parse failure the trace is printed and the date stays null, since the
					// item was just created; the other fields already set are kept.
					e.printStackTrace();
				}
				Log.v("MinibarItem.read","done!");

            }
			Log.v("MinibarItem.read","done!");
            
        }
		return minibarItem;
	}

	@Override
	public ContentValues getContentValues() {
		ContentValues values = new ContentValues();
		values.put("ItemID", getMinibarItemID());
		values.put("ItemName", getMinibarItemName());
		// The standard quantity, which JSON fills from MinibarMinimumQuantity, is stored in the
		// ItemQuantity column, which read maps back to the same field.
		values.put("ItemQuantity", getMinibarItemStandardQuantity());
		if (getLastModifiedDateUTC_Master() != null)
		{
			values.put("LastModifiedUTC_Master", DateTimeHelper.getSystemDateTimeString(getLastModifiedDateUTC_Master()));
		}
		else
		{
			values.put("LastModifiedUTC_Master", "NULL");
		}
		return values;
	}
	public static ArrayList<MinibarItem> readAll(Cursor dbCursor) {
		ArrayList<MinibarItem> minibarItems  = new ArrayList<MinibarItem>();
		MinibarItem minibarItem = read(dbCursor);
		while (minibarItem != null)
		{
			minibarItems.add(minibarItem);
			minibarItem = read(dbCursor);
			
		}
		return minibarItems;
		
	}

	public static final Parcelable.Creator<MinibarItem> CREATOR = new Parcelable.Creator<MinibarItem>() {
        public MinibarItem createFromParcel(Parcel in) {
            return new MinibarItem();
        }
 
        public MinibarItem[] newArray(int size) {
        	return new MinibarItem[size];
        }
    };
    

}
