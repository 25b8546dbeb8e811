/*
 * Exposes the RECENTLY table through a ContentProvider. onCreate opens one writable SQLite
 * database, which query, insert, update and delete then share. Each of those calls first maps its
 * URI through a matcher that knows only the recently path. Successful inserts and every update or
 * delete notify content observers so they can refresh. The NLDatabase helper creates the table
 * from DB.RECENTLY and rebuilds it on upgrade.
 */
package com.sybetra.siloarmPh.playdata;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.util.Log;

/**
 * Description : Silibrary DB 생성
 */
public class SILProvider extends ContentProvider {

    /**
     * Raising this makes onUpgrade drop and recreate the table, which deletes every stored row.
     */
    private static final int DATABASE_VERSION = 2;
    private static final String DATABASE_NAME = "sillibrary1.db";


    private static final int RECENTLY_DATA = 2;

    static final String AUTHORITIE = "com.sybetra.siloarm";


    private static final UriMatcher Matcher = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        // Only the bare recently path is registered. A URI with an appended row id, like the one
        // insert returns, maps to NO_MATCH.
        Matcher.addURI(AUTHORITIE, "recently", RECENTLY_DATA);
    }

    private SQLiteDatabase mNLDB;

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {

        int count = 0;
        switch (Matcher.match(uri)) {
            case RECENTLY_DATA:
                count = mNLDB.delete(DB.RECENTLY.TABLE, selection, selectionArgs);
                break;
        }
        // Notifies even when the URI did not match and nothing was deleted.
        getContext().getContentResolver().notifyChange(uri, null);

        return count;
    }

    @Override
    public String getType(Uri uri) {
        switch (Matcher.match(uri)) {
            case RECENTLY_DATA:
                return "vnd.sillibrary.cursor/recently";
        }
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        switch (Matcher.match(uri)) {
            case RECENTLY_DATA:
                // SQLiteDatabase.insert returns -1 on failure, so the rowID > 0 test sends a
                // failed insert on to the null result.
                long rowID = mNLDB.insert(DB.RECENTLY.TABLE, null, values);
                if (rowID > 0) {
                    // The result URI is Recently.CONTENT_URI with the new id appended. Observers
                    // are notified on that URI, not on the request URI.
                    Uri _uri = ContentUris.withAppendedId(Recently.CONTENT_URI, rowID);
                    getContext().getContentResolver().notifyChange(_uri, null);
                    return _uri;
                }
                break;

        }
        return null;
    }

    @Override
    public boolean onCreate() {

        NLDatabase mDBHelper = new NLDatabase(this.getContext(), DATABASE_NAME, null, DATABASE_VERSION);
        // getWritableDatabase creates or upgrades the database file at this point, so that work
        // happens when the provider starts.
        mNLDB = mDBHelper.getWritableDatabase();
        return (mNLDB != null);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {

        String table = null;

        switch (Matcher.match(uri)) {
            case RECENTLY_DATA:
                table = DB.RECENTLY.TABLE;
                break;
            default:
                // An unknown URI yields null instead of a cursor, so callers must check for null.
                return null;
        }
        return mNLDB.query(table, projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int count = 0;
        switch (Matcher.match(uri)) {
            case RECENTLY_DATA:
                count = mNLDB.update(DB.RECENTLY.TABLE, values, selection, selectionArgs);
                break;
        }
        // Notifies even when nothing matched or no row changed.
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    private class NLDatabase extends SQLiteOpenHelper {
        public NLDatabase(Context context, String name, SQLiteDatabase.CursorFactory cursorfactory, int version) {
            super(context, name, cursorfactory, version);
            Log.i("DB :", name + "|" + version);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL(DB.RECENTLY.CREATE);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int old, int version) {
            Log.i("DB :", old + "|" + version);
            // Any upgrade, whatever the old version, throws away the table and its data before
            // creating it again.
            db.execSQL(DB.RECENTLY.DROP);
            onCreate(db);
        }
    }
}
