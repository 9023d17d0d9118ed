/*
 * Small file helpers: deleting a path, making a folder tree, and mapping a media content uri to a
 * file path through a ContentResolver query.
 */
package com.sysaren.linkme.immutable.utils;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

public class FileUtils {

    public static void deleteFile(String path) {
        File file = new File(path);
        if (file.exists()) {
            file.delete();
        }
    }

    /**
     * Creates the folder and its parents when missing; true when the folder exists afterwards.
     */
    public static boolean createIfNoExists(String path) {
        File dir = new File(path);
        // isDirectory short-circuits for an existing folder; if a plain file sits at the path,
        // mkdirs fails and the result is false.
        return dir.isDirectory() || dir.mkdirs();
    }

    public static String getFilePathFromContentUri(Uri uri, ContentResolver resolver) {
        String[] column = {MediaStore.MediaColumns.DATA};
        Cursor cursor = resolver.query(uri, column, null, null, null);
        if (cursor == null) {
            return null;
        }
        try {
            // Null when the query has no rows; the finally closes the cursor even if the data
            // column is missing and the lookup throws.
            return cursor.moveToFirst() ? cursor.getString(cursor.getColumnIndexOrThrow(column[0])) : null;
        } finally {
            cursor.close();
        }
    }
}
