/*
 * Extends DbContentProvider but gives each of its hooks a null result or an empty body, so this
 * provider maps no URI to a MIME type, a table or a row filter.
 */
package com.dravivio.horizonqms.qmsmobile.data.providers;

import android.content.ContentValues;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.support.annotation.Nullable;

public class JobDocumentProvider extends DbContentProvider {
    @Nullable
    @Override
    public String getType(Uri uri) {
        // A null type tells ContentProvider callers that no MIME type is known for the URI.
        return null;
    }

    @Override
    protected String getTableName(Uri uri) {
        return null;
    }

    @Override
    protected SQLiteQueryBuilder OnQuery(Uri uri, SQLiteQueryBuilder builder) {
        return null;
    }

    @Override
    protected void OnInserting(Uri uri, ContentValues values) {

    }

    @Override
    protected String OnDeleting(Uri uri, String selection) {
        return null;
    }

    @Override
    protected String OnUpdating(Uri uri, ContentValues values, String selection) {
        return null;
    }
}
