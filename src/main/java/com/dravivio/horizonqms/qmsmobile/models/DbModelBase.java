/*
 * Provides the base for models kept in the local database. It holds the nullable row id and the
 * local last-modified date. Subclasses supply the column map through getContentValues. By default
 * no keyword matches, and parceling writes nothing.
 */
package com.dravivio.horizonqms.qmsmobile.models;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import java.util.Date;

public abstract class DbModelBase implements ISearchable, Parcelable{

    private static final String TAG = "DbModelBase";
    /**
     * This stays null until read sets it from the "_ID" column.
     */
    private Long _ID;

    public Long get_ID() {
        return _ID;
    }

    public void set_ID(Long _ID) {
        this._ID = _ID;
    }

    public abstract ContentValues getContentValues();
    private Date lastModifiedDateUTC_Local;

    public Date getLastModifiedDateUTC_Local() {
        return lastModifiedDateUTC_Local;
    }

    public void setLastModifiedDateUTC_Local(Date lastModifiedDateUTC_Local) {
        this.lastModifiedDateUTC_Local = lastModifiedDateUTC_Local;
    }

    @Override
    public boolean isKeywordMatched(String lowerCaseKeyword) {
        return false;
    }

    /**
     * Reads the integer column "records_count" from the cursor's next row. Returns 0 when the
     * cursor is null or has no row, so an empty result and a true count of zero look the same.
     */
    public static int readCountAggregate(Cursor dbCursor) {
        int count = 0;
        String TAG = "JobNote";
        Log.v(TAG, "readCountAggregate: start");

        if (dbCursor != null) {
            if (dbCursor.moveToNext()) {
                count = dbCursor.getInt(dbCursor.getColumnIndex("records_count"));
            }
            Log.v(TAG, "readCountAggregate: done");
        }
        return count;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * This writes nothing, so CREATOR factories that rebuild from a parcel get only default
     * values.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {

    }
}
