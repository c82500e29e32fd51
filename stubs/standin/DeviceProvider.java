/*
 * Stand-in for the device's media store and contacts (authorities "media" and
 * "com.android.contacts"), kept in SQLite. The start command and the tests register it with
 * Robolectric; the app's manifest never names it. It serves MediaStore.Audio.Media (rows and one
 * row by id), MediaStore.Audio.Albums (a view of the audio rows by album) and
 * ContactsContract.Contacts (rows and one row by id).
 */
package standin;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.provider.BaseColumns;

public class DeviceProvider extends ContentProvider {

    private static final int AUDIO = 1, AUDIO_ID = 2, ALBUMS = 3, CONTACTS = 4, CONTACT_ID = 5;
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        MATCHER.addURI("media", "*/audio/media", AUDIO);
        MATCHER.addURI("media", "*/audio/media/#", AUDIO_ID);
        MATCHER.addURI("media", "*/audio/albums", ALBUMS);
        MATCHER.addURI("com.android.contacts", "contacts", CONTACTS);
        MATCHER.addURI("com.android.contacts", "contacts/#", CONTACT_ID);
    }

    private SQLiteOpenHelper helper;

    @Override
    public boolean onCreate() {
        helper = new Helper(getContext());
        return true;
    }

    private static String table(int match) {
        switch (match) {
            case AUDIO:
            case AUDIO_ID:
                return "audio";
            case ALBUMS:
                return "albums";
            case CONTACTS:
            case CONTACT_ID:
                return "contacts";
            default:
                throw new IllegalArgumentException("Unknown URI");
        }
    }

    private static boolean byId(int match) {
        return match == AUDIO_ID || match == CONTACT_ID;
    }

    /**
     * The selection, narrowed to the row id of a ".../#" URI (see args).
     */
    private static String where(int match, String selection) {
        return byId(match) ? DatabaseUtils.concatenateWhere(selection, BaseColumns._ID + " = ?") : selection;
    }

    private static String[] args(int match, Uri uri, String[] selectionArgs) {
        return byId(match) ? DatabaseUtils.appendSelectionArgs(selectionArgs,
                new String[]{String.valueOf(ContentUris.parseId(uri))}) : selectionArgs;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        int match = MATCHER.match(uri);
        Cursor cursor = helper.getReadableDatabase().query(table(match), projection,
                where(match, selection), args(match, uri, selectionArgs), null, null, sortOrder);
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        int match = MATCHER.match(uri);
        // Inserts straight into the contacts table are accepted here, unlike the contacts provider
        // on a device, which rejects an insert into ContactsContract.Contacts with
        // UnsupportedOperationException because it builds those aggregate rows from raw contacts
        // itself.
        if (match != AUDIO && match != CONTACTS) {
            throw new IllegalArgumentException("Cannot insert into " + uri);
        }
        SQLiteDatabase db = helper.getWritableDatabase();
        ContentValues row = new ContentValues(values);
        if (match == AUDIO && !row.containsKey("album_id") && row.getAsString("album") != null) {
            // As the media store does: one id per album name.
            row.put("album_id", DatabaseUtils.longForQuery(db,
                    "SELECT COALESCE((SELECT album_id FROM audio WHERE album = ?),"
                            + " (SELECT COALESCE(MAX(album_id), 0) + 1 FROM audio))",
                    new String[]{row.getAsString("album")}));
        }
        long id = db.insertOrThrow(table(match), null, row);
        getContext().getContentResolver().notifyChange(uri, null);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int match = MATCHER.match(uri);
        int count = helper.getWritableDatabase().update(table(match), values,
                where(match, selection), args(match, uri, selectionArgs));
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int match = MATCHER.match(uri);
        int count = helper.getWritableDatabase().delete(table(match), where(match, selection), args(match, uri, selectionArgs));
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public String getType(Uri uri) {
        switch (MATCHER.match(uri)) {
            case AUDIO:
                return "vnd.android.cursor.dir/audio";
            case AUDIO_ID:
                return "vnd.android.cursor.item/audio";
            case ALBUMS:
                return "vnd.android.cursor.dir/albums";
            case CONTACTS:
                return "vnd.android.cursor.dir/contact";
            case CONTACT_ID:
                return "vnd.android.cursor.item/contact";
            default:
                return null;
        }
    }

    private static class Helper extends SQLiteOpenHelper {

        Helper(Context context) {
            // One file, so that the instances registered for each authority share it.
            super(context, "device.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE audio (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT,"
                    + " _display_name TEXT, title TEXT, artist TEXT, artist_id INTEGER, album TEXT,"
                    + " album_id INTEGER, duration INTEGER, mime_type TEXT, date_added INTEGER,"
                    + " _size INTEGER, is_music INTEGER, is_alarm INTEGER, is_notification INTEGER,"
                    + " is_ringtone INTEGER)");
            db.execSQL("CREATE VIEW albums AS SELECT album_id AS _id, album, artist, NULL AS album_art,"
                    + " COUNT(*) AS numsongs FROM audio WHERE album_id IS NOT NULL GROUP BY album_id");
            db.execSQL("CREATE TABLE contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + " display_name TEXT, custom_ringtone TEXT)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
