/*
 * Maps the current cursor row to a JobDocument, with ids read as longs, descriptive and status
 * columns as text and CreatedOn as the only parsed date. Unlike the other parsers it reads no
 * last-modified columns, so a document cursor needs only the columns named here. A null cursor
 * yields null, and its log lines use the Job.read tag.
 */
package com.dravivio.horizonqms.qmsmobile.data.dataParsers;

import android.database.Cursor;
import android.util.Log;

import com.dravivio.horizonqms.qmsmobile.models.JobDocument;
import com.dravivio.horizonqms.qmsmobile.utils.DateTimeHelper;

import java.text.ParseException;
import java.util.Objects;

public class JobDocumentCursorParser extends CursorParser<JobDocument> {

    @Override
    public JobDocument read(Cursor dbCursor) {
        Log.v("Job.read", "Start");
        JobDocument jobDocument = null;

            if (dbCursor != null) {
                jobDocument = new JobDocument();
                jobDocument.setDocumentID(dbCursor.getLong(dbCursor.getColumnIndex("DocumentID")));
                jobDocument.set_ID(dbCursor.getLong(dbCursor.getColumnIndex("_ID")));
                // Both the Job_ID and JobID columns are read, each into its own setter, so the
                // cursor must supply both.
                jobDocument.setJob_ID(dbCursor.getLong(dbCursor.getColumnIndex("Job_ID")));
                jobDocument.setJobID(dbCursor.getLong(dbCursor.getColumnIndex("JobID")));
                jobDocument.setDownloadRefID(dbCursor.getLong(dbCursor.getColumnIndex("DownloadRefID")));
                jobDocument.setDocumentName(dbCursor.getString(dbCursor.getColumnIndex("DocumentName")));
                jobDocument.setDocumentDescription(dbCursor.getString(dbCursor.getColumnIndex("DocumentDescription")));
                jobDocument.setDocumentUri(dbCursor.getString(dbCursor.getColumnIndex("DocumentUri")));
                jobDocument.setDocumentType(dbCursor.getString(dbCursor.getColumnIndex("DocumentType")));
                // A CreatedOn that fails to parse is printed and skipped; the remaining columns
                // are still read and the document is returned.
                try {
                    jobDocument.setCreatedOn(DateTimeHelper.getSystemDateTime(dbCursor.getString(dbCursor.getColumnIndex("CreatedOn"))));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                // IsSynced is true only for the exact text "1".
                jobDocument.setIsSynced(Objects.equals(dbCursor.getString(dbCursor.getColumnIndex("IsSynced")), "1"));
                jobDocument.setSyncStatus(dbCursor.getString(dbCursor.getColumnIndex("SyncStatus")));
                jobDocument.setDownloadStatus(dbCursor.getString(dbCursor.getColumnIndex("DownloadStatus")));
                // DocumentSize is kept as text, not converted to a number.
                jobDocument.setDocumentSize(dbCursor.getString(dbCursor.getColumnIndex("DocumentSize")));
                Log.v("Job.read", "done!");
                Log.v("Job.read", "done!");
            }
        return jobDocument;
    }
}
