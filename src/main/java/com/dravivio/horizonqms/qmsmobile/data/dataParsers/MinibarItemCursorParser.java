/*
 * Builds a MinibarItem from the cursor's current row: id, item id, name, standard quantity and a
 * single master timestamp. A null cursor returns null, and the cursor is not advanced.
 */
package com.dravivio.horizonqms.qmsmobile.data.dataParsers;

import android.database.Cursor;
import android.util.Log;

import com.dravivio.horizonqms.qmsmobile.models.MinibarItem;
import com.dravivio.horizonqms.qmsmobile.utils.DateTimeHelper;

import java.text.ParseException;

public class MinibarItemCursorParser extends CursorParser<MinibarItem>
{
    @Override
    public MinibarItem read (Cursor dbCursor)
    {
        Log.v("MinibarItem.read", "Start");
        MinibarItem minibarItem = null;

        if (dbCursor != null)
        {
            minibarItem = new MinibarItem();
            minibarItem.set_ID(dbCursor.getLong(dbCursor.getColumnIndex("_ID")));
            // Column names differ from the setter names: ItemID, ItemName and ItemQuantity feed
            // the minibar item id, name and standard quantity.
            minibarItem.setMinibarItemID(dbCursor.getLong(dbCursor.getColumnIndex("ItemID")));
            minibarItem.setMinibarItemName(dbCursor.getString(dbCursor.getColumnIndex("ItemName")));
            minibarItem.setMinibarItemStandardQuantity(dbCursor.getLong(dbCursor.getColumnIndex("ItemQuantity")));

            // Only a master timestamp exists for this model. A zero reading leaves it null, and
            // any other value has the column's text parsed.
            Long LastModifiedDateUTC_Master = dbCursor.getLong(dbCursor.getColumnIndex("LastModifiedUTC_Master"));

            try
            {
                if(LastModifiedDateUTC_Master == 0)
                {
                    minibarItem.setLastModifiedDateUTC_Master(null);
                }
                else
                {
                    minibarItem.setLastModifiedDateUTC_Master(DateTimeHelper.getSystemDateTime(dbCursor.getString(dbCursor.getColumnIndex("LastModifiedUTC_Master"))));
                }
            }
            catch (ParseException e)
            {
                e.printStackTrace();
            }

            Log.v("MinibarItem.read", "done!");
            Log.v("MinibarItem.read", "done!");
        }

        return minibarItem;
    }
}
