/*
 * Maps the current cursor row to a JobNote, reading ids as longs, the note text, author and type
 * code as text, and the Delivered flag by comparing with "1". The created and last-modified
 * columns become dates through DateTimeHelper.getSystemDateTime. The created date is parsed
 * unconditionally, while each last-modified value is left null when its column reads 0 as a long.
 * Parse errors are printed and swallowed, so a note is returned even when a date is missing.
 */
package com.dravivio.horizonqms.qmsmobile.data.dataParsers;

import android.database.Cursor;
import android.util.Log;

import com.dravivio.horizonqms.qmsmobile.models.JobNote;
import com.dravivio.horizonqms.qmsmobile.utils.DateTimeHelper;

import java.text.ParseException;
import java.util.Objects;

public class JobNoteCursorParser extends CursorParser<JobNote> {

    @Override
    public JobNote read(Cursor dbCursor) {
        Log.v("JobNote.read", "Start");
        JobNote jobNote = null;

            if (dbCursor != null) {
                jobNote = new JobNote();

                jobNote.set_ID(dbCursor.getLong(dbCursor.getColumnIndex("_ID")));
                jobNote.setNoteID(dbCursor.getLong(dbCursor.getColumnIndex("NoteID")));
                jobNote.setNoteText(dbCursor.getString(dbCursor.getColumnIndex("NoteText")));
                jobNote.setCreatedBy(dbCursor.getString(dbCursor.getColumnIndex("CreatedBy")));
                // Delivered is true only for the exact text "1"; NULL or any other text gives
                // false.
                jobNote.setDelivered(Objects.equals(dbCursor.getString(dbCursor.getColumnIndex("Delivered")), "1"));

                try {
                    jobNote.setCreatedOn(DateTimeHelper.getSystemDateTime(dbCursor.getString(dbCursor.getColumnIndex("CreatedOn"))));
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                // The note's Job_ID setter is filled from the column named JobID, so the query
                // feeding this parser must expose that column under that name.
                jobNote.setJob_ID(dbCursor.getLong(dbCursor.getColumnIndex("JobID")));
                jobNote.setNoteTypeCode(dbCursor.getString(dbCursor.getColumnIndex("NoteTypeCode")));

                Long LastModifiedDateUTC_Master = dbCursor.getLong(dbCursor.getColumnIndex("LastModifiedUTC_Master"));
                Long LastModifiedDateUTC_Local = dbCursor.getLong(dbCursor.getColumnIndex("LastModifiedUTC_Local"));

                // One try block covers both last-modified dates, so a parse failure on the master
                // value skips the local one.
                try {
                    if (LastModifiedDateUTC_Master == 0) {
                        jobNote.setLastModifiedDateUTC_Master(null);
                    } else {
                        jobNote.setLastModifiedDateUTC_Master(DateTimeHelper.getSystemDateTime(dbCursor.getString(dbCursor.getColumnIndex("LastModifiedUTC_Master"))));
                    }

                    if (LastModifiedDateUTC_Local == 0) {
                        jobNote.setLastModifiedDateUTC_Local(null);
                    } else {
                        jobNote.setLastModifiedDateUTC_Local(DateTimeHelper.getSystemDateTime(dbCursor.getString(dbCursor.getColumnIndex("LastModifiedUTC_Local"))));
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                Log.v("JobNote.read", "done!");
                Log.v("JobNote.read", "done!");
            }

        return jobNote;
    }
}
