/*
 * Gives callers a path they can open as a plain file. A file: Uri yields its own path. A content:
 * Uri is copied into the app's cache directory and the copy's path is returned. Any other scheme
 * is refused with URISyntaxException.
 */
package de.selvolin.android.baumkontrolle.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URISyntaxException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * Turns a picked Uri into a file path.
 */
public class PathUtil {

    /**
     * The path of a file: Uri; a content: Uri is copied to a cache file with the document's name.
     */
    public static String getPath(Context context, Uri uri) throws URISyntaxException {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        if (!"content".equals(uri.getScheme())) {
            throw new URISyntaxException(uri.toString(), "neither file nor content");
        }
        // The last path segment is the fallback name when the provider gives no cursor, no row or
        // no display name. A null cursor is simply not closed by try-with-resources.
        String name = uri.getLastPathSegment();
        try (Cursor c = context.getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
            if (c != null && c.moveToFirst() && c.getString(0) != null) {
                name = c.getString(0);
            }
        }
        // Only the final name component is kept, so the copy lands directly in the cache
        // directory. A later document with the same name overwrites the earlier copy.
        File file = new File(context.getCacheDir(), new File(name).getName());
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            // Read or write failures surface as URISyntaxException, so callers handle a single
            // checked exception.
            throw new URISyntaxException(uri.toString(), e.toString());
        }
        return file.getPath();
    }
}
