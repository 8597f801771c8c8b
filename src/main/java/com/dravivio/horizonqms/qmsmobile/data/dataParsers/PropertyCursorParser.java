/*
 * Builds a Property from the cursor's current row: id, property id, code, name and one
 * last-modified timestamp. A null cursor gives a null result, and the cursor position is left
 * alone.
 */
package com.dravivio.horizonqms.qmsmobile.data.dataParsers;

import android.database.Cursor;
import android.util.Log;

import com.dravivio.horizonqms.qmsmobile.models.Property;
import com.dravivio.horizonqms.qmsmobile.utils.DateTimeHelper;

import java.text.ParseException;

public class PropertyCursorParser extends CursorParser<Property>
{
    @Override
    public Property read (Cursor dbCursor)
    {
        Log.v("Property.read", "Start");
        Property property = null;

        if (dbCursor != null)
        {
            property = new Property();
            property.set_ID(dbCursor.getLong(dbCursor.getColumnIndex("_ID")));
            property.setPropertyID(dbCursor.getLong(dbCursor.getColumnIndex("PropertyID")));
            property.setPropertyCode(dbCursor.getString(dbCursor.getColumnIndex("PropertyCode")));
            property.setPropertyName(dbCursor.getString(dbCursor.getColumnIndex("PropertyName")));

            // The column is read as a number only to test for zero. A zero reading leaves the
            // timestamp null, otherwise the text is parsed.
            Long LastModifiedDateUTC_Master = dbCursor.getLong(dbCursor.getColumnIndex("LastModifiedUTC_Master"));

            try
            {
                if(LastModifiedDateUTC_Master == 0)
                {
                    property.setLastModifiedDateUTC(null);
                }
                else
                {
                    // The master column is stored through setLastModifiedDateUTC, which has no
                    // _Master suffix, unlike the setters in the other parsers.
                    property.setLastModifiedDateUTC(DateTimeHelper.getSystemDateTime(dbCursor.getString(dbCursor.getColumnIndex("LastModifiedUTC_Master"))));
                }
            }
            catch (ParseException e)
            {
                e.printStackTrace();
            }

            Log.v("property.read", "done!");
            Log.v("property.read", "done!");
        }

        return property;
    }
}
