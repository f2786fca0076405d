/*
 * Serves read-only access to local files under the "documents" authority. uriOf turns a file into
 * a content URI whose path is the file's absolute path, and getType, query and openFile each read
 * that path back to answer a resolver. No state is kept between calls.
 */
package com.evlavex.compras;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;
import java.net.URLConnection;

/**
 * Plays another app's document provider for the example and the tests: content://documents/PATH
 * serves the local file PATH with its display name and MIME type.
 */
public final class DocumentsApp extends ContentProvider {
    public static final String AUTHORITY = "documents";

    public static Uri uriOf(File file) {
        return new Uri.Builder().scheme("content").authority(AUTHORITY).path(file.getAbsolutePath()).build();
    }

    @Override
    public boolean onCreate() {
        // Returning true tells Android the provider loaded; there is nothing to set up.
        return true;
    }

    @Override
    public String getType(Uri uri) {
        // The type comes from the file name alone, so ".pdf" gives application/pdf and an
        // extension the lookup does not know gives null.
        return URLConnection.guessContentTypeFromName(uri.getPath());
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        // Only the display name column is served, in one row, whatever projection the caller asks
        // for.
        MatrixCursor cursor = new MatrixCursor(new String[] {"_display_name"});
        cursor.addRow(new Object[] {uri.getLastPathSegment()});
        return cursor;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // The mode is ignored, so a caller always gets a read-only descriptor; a missing file
        // throws FileNotFoundException back through the resolver.
        return ParcelFileDescriptor.open(new File(uri.getPath()), ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
