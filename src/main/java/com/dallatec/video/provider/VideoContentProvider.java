package com.dallatec.video.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.net.Uri;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Serves the app's asset files as content://<package>.videoprovider/<asset path>, so a VideoView
 * can play an asset. The asset must be stored uncompressed for openFd.
 */
public class VideoContentProvider extends ContentProvider {

    /**
     * The content URI prefix, "content://" and the authority the manifest declares, without a
     * trailing slash.
     */
    public static String getAuthority(Context context) {
        return "content://" + context.getPackageName() + ".videoprovider";
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public AssetFileDescriptor openAssetFile(Uri uri, String mode) throws FileNotFoundException {
        // The asset path is the URI path without its leading slash.
        String path = uri.getPath();
        if (path == null || path.length() < 2) {
            throw new FileNotFoundException("No asset in " + uri);
        }
        try {
            return getContext().getAssets().openFd(path.substring(1));
        } catch (IOException e) {
            throw new FileNotFoundException("Asset not found: " + path + " (" + e + ")");
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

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
