/*
 * Resolves a picked item's URI to a filesystem path, or null when it cannot. Picker document URIs
 * are split on their document id and handled by authority: external storage builds the path
 * directly, while downloads and media documents become content URIs that are queried for the DATA
 * column. Plain content URIs are queried as they are, and file URIs give their own path.
 */
package dhn.test.android.utils;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

/**
 * Turns a picked picture's URI into a file path: file:// URIs, media store content:// URIs and the
 * storage and media documents of the document picker.
 */
public class UriHelper {

    public static String getPath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        // Document URIs are tried first because they also use the content scheme.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && DocumentsContract.isDocumentUri(context, uri)) {
            String[] split = DocumentsContract.getDocumentId(uri).split(":");
            if ("com.android.externalstorage.documents".equals(uri.getAuthority())) {
                // A document id such as primary:DCIM/a.jpg splits into primary and DCIM/a.jpg;
                // only the second part is used, put under the primary external storage.
                return split.length > 1 ? Environment.getExternalStorageDirectory() + "/" + split[1] : null;
            }
            if ("com.android.providers.downloads.documents".equals(uri.getAuthority())) {
                Uri contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"),
                        Long.parseLong(split[split.length - 1]));
                return getDataColumn(context, contentUri, null, null);
            }
            if ("com.android.providers.media.documents".equals(uri.getAuthority()) && split.length > 1) {
                // The prefix picks the video or audio table, any other prefix the images table,
                // and the part after the colon is matched as the _ID.
                Uri contentUri = "video".equals(split[0]) ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                        : "audio".equals(split[0]) ? MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
                        : MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                return getDataColumn(context, contentUri, MediaStore.MediaColumns._ID + "=?", new String[]{split[1]});
            }
            // A document of any other authority gives null.
            return null;
        }
        if ("content".equalsIgnoreCase(uri.getScheme())) {
            return getDataColumn(context, uri, null, null);
        }
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        return null;
    }

    private static String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
        String column = MediaStore.MediaColumns.DATA;
        // try-with-resources closes the cursor; a failed query or a missing column is logged and
        // gives null, as does an empty result.
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{column}, selection, selectionArgs, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(cursor.getColumnIndexOrThrow(column));
            }
        } catch (Exception e) {
            Debug.PrintException(e);
        }
        return null;
    }
}
