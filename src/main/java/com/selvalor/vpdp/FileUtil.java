/*
 * from() works in two steps. getFileName picks a name: the display name, else the last path
 * segment, else "picked_file", cut to its final component. The stream is then copied in 8 KB
 * chunks into cacheDir/picked under that name, so a second pick with the same name overwrites the
 * earlier copy. Failing to create the folder or to open the stream throws IOException. The private
 * constructor leaves only the static methods.
 */
package com.selvalor.vpdp;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Turns a picked document into a plain file: the content is copied into the app's cache under
 * the document's own name, so callers can check the name's extension and read the copy.
 */
public class FileUtil {

    private FileUtil() {
    }

    public static File from(Context context, Uri uri) throws IOException {
        String fileName = getFileName(context, uri);
        File dir = new File(context.getCacheDir(), "picked");
        // mkdirs returning false is an error only when the folder did not already exist.
        if (!dir.exists() && !dir.mkdirs()) {
            throw new IOException("Cannot create " + dir);
        }
        File file = new File(dir, fileName);

        InputStream in = context.getContentResolver().openInputStream(uri);
        // openInputStream can return null for some providers, and that is treated as a failure.
        if (in == null) {
            throw new IOException("Cannot open " + uri);
        }
        // FileOutputStream truncates any existing file of the same name.
        OutputStream out = new FileOutputStream(file);
        try {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        } finally {
            in.close();
            out.close();
        }
        return file;
    }

    /**
     * The display name of a content document, else the last path segment.
     */
    private static String getFileName(Context context, Uri uri) {
        String result = null;
        // Only content URIs are queried; file and other schemes go straight to the path segment.
        if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            Cursor cursor = null;
            try {
                cursor = context.getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    result = cursor.getString(0);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        // An empty display name counts as missing. A URI whose last segment is "a.pdf" then gives
        // "a.pdf", and a display name of "../notes.txt" becomes "notes.txt" at the last step.
        if (result == null || result.length() == 0) {
            result = uri.getLastPathSegment();
        }
        if (result == null || result.length() == 0) {
            result = "picked_file";
        }
        // A name must not lead out of the cache folder.
        return new File(result).getName();
    }
}
