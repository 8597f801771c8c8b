/*
 * Base for the per-table parsers: a subclass's read(Cursor) turns the current row into a model,
 * and this class positions the cursor around that call, stepping forward, jumping to an index, or
 * walking every row into a list.
 */
package com.dravivio.horizonqms.qmsmobile.data.dataParsers;

import android.database.Cursor;

import com.dravivio.horizonqms.qmsmobile.models.DbModelBase;

import java.util.ArrayList;

public abstract class CursorParser<DbModelType extends DbModelBase> {

    public synchronized DbModelType readNext(Cursor dbCursor) {
        if (!dbCursor.moveToNext()) return null;
        else return read(dbCursor);
    }

    public synchronized DbModelType read(Cursor dbCursor, int position) {
        // Moves only when the cursor is elsewhere; an index outside the rows makes moveToPosition
        // fail, giving null.
        if (dbCursor.getPosition() != position && !dbCursor.moveToPosition(position)) return null;
        else return read(dbCursor);
    }

    public abstract DbModelType read(Cursor dbCursor);

    public ArrayList<DbModelType> readAll(Cursor dbCursor) {
        ArrayList<DbModelType> items = new ArrayList<>();
        DbModelType item;

        // A null cursor gives an empty list, and rows whose read returns null are left out.
        if (dbCursor != null) {
            int size = dbCursor.getCount();

            for (int i = 0; i < size; i++) {
                item = read(dbCursor, i);
                if (item != null)
                    items.add(item);
            }
        }

        return items;
    }
}
