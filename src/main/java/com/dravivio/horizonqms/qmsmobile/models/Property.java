/*
 * Maps a property between server JSON, a database row read through a Cursor, and ContentValues for
 * writing a row. read builds one Property from the next cursor row and readAll repeats it until
 * null, so a cursor already moved past some rows yields only the rest. The modified time is stored
 * as a date string, or the text NULL when absent, and comes back as null when the column reads as
 * 0.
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
import org.codehaus.jackson.map.annotate.JsonRootName;
import org.codehaus.jackson.map.annotate.JsonSerialize;

@JsonIgnoreProperties(ignoreUnknown=true)
@JsonRootName(value ="")
@JsonSerialize(include = JsonSerialize.Inclusion.NON_DEFAULT)
public class Property extends DbModelBase{
    /**
     * The JSON property ID lands here and is stored in the PropertyID column.
     */
    @JsonProperty("ID")
	private long  propertyID;

	@JsonProperty("LastModifiedDateUTC")
	private Date  LastModifiedDateUTC;

    /**
     * The JSON name PropertCode is matched as written, so a server property spelled any other way
     * is dropped under ignoreUnknown.
     */
    @JsonProperty("PropertCode")
	private String propertyCode;

	public String getPropertyCode() {
		return propertyCode;
	}

	public void setPropertyCode(String propertyCode) {
		this.propertyCode = propertyCode;
	}

	@JsonProperty("PropertyName")
	private String PropertyName;

	public String getPropertyName() {
		return PropertyName;
	}

	public void setPropertyName(String getPropertyName) {
		this.PropertyName = getPropertyName;
	}

	public long getPropertyID() {
		return propertyID;
	}

	public void setPropertyID(long ID) {
		this.propertyID = ID;
	}

	public Date  getLastModifiedDateUTC() {
		return LastModifiedDateUTC;
	}

	public void setLastModifiedDateUTC(Date  lastModifiedDateUTC) {
		LastModifiedDateUTC = lastModifiedDateUTC;
	}

	/**
	 * Returns null when the cursor is null or moveToNext finds no further row, which ends the loop
	 * in readAll. The date comes from the LastModifiedUTC_Master column, the same name
	 * getContentValues writes, although the field is LastModifiedDateUTC.
	 */
	public static Property read(Cursor dbCursor) {
	
		Log.v("Property.read","Start");
	
		Property Property=null;
        if(dbCursor!=null){
            if (dbCursor.moveToNext()) {
                Property =new Property();
    	        Property.set_ID(dbCursor.getLong(dbCursor.getColumnIndex("_ID")));
				Property.setPropertyID(dbCursor.getLong(dbCursor.getColumnIndex("PropertyID")));
				Property.setPropertyCode(dbCursor.getString(dbCursor.getColumnIndex("PropertyCode")));
				Property.setPropertyName(dbCursor.getString(dbCursor.getColumnIndex("PropertyName")));
				Long LastModifiedDateUTC_Master = dbCursor.getLong(dbCursor.getColumnIndex("LastModifiedUTC_Master"));
				try {
					// a stored "NULL" reads back as 0
					if (LastModifiedDateUTC_Master == 0)
					{
						Property.setLastModifiedDateUTC(null);
					}
					else
					{
						Property.setLastModifiedDateUTC(DateTimeHelper.getSystemDateTime(dbCursor.getString(dbCursor.getColumnIndex("LastModifiedUTC_Master"))));
					}
				} catch (ParseException e) {
					// A date that fails to parse is only printed; the Property is still returned
					// with a null date.
					e.printStackTrace();
				}
                Log.v("property.read","done!");

            }
            Log.v("property.read","done!");
            
        }
		return Property;
	}

	@Override
	public ContentValues getContentValues() {
		ContentValues values = new ContentValues();
		values.put("PropertyID", getPropertyID());
		values.put("PropertyName", getPropertyName());
		values.put("PropertyCode", getPropertyCode());
		if (getLastModifiedDateUTC() != null)
		{
			values.put("LastModifiedUTC_Master", DateTimeHelper.getSystemDateTimeString(getLastModifiedDateUTC()));
		}
		else
		{
			values.put("LastModifiedUTC_Master", "NULL");
		}
		return values;
	}
	/**
	 * Collects rows in cursor order; an empty or null cursor gives an empty list, because the
	 * first read already returns null.
	 */
	public static ArrayList<Property> readAll(Cursor dbCursor) {
		ArrayList<Property> Properties  = new ArrayList<Property>();
		Property Property = read(dbCursor);
		while (Property != null)
		{
			Properties.add(Property);
			Property = read(dbCursor);
			
		}
		return Properties;
		
	}

	public static final Parcelable.Creator<Property> CREATOR = new Parcelable.Creator<Property>() {
        public Property createFromParcel(Parcel in) {
            return new Property();
        }
 
        public Property[] newArray(int size) {
        	return new Property[size];
        }
    };
    

}
