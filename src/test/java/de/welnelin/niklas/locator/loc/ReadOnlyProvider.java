package de.welnelin.niklas.locator.loc;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.net.Uri;

/**
 * Base of the tests' stand-ins for the phone's contacts provider, which the app only reads.
 */
public abstract class ReadOnlyProvider extends ContentProvider {

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
