package de.selvolin.android.baumkontrolle.util;

import android.content.Context;
import android.net.Uri;

import java.net.URISyntaxException;

public class PathUtil {

    public static String getPath(Context context, Uri uri) throws URISyntaxException {
        return uri.getPath();
    }
}
