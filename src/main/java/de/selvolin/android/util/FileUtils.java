/*
 * Small static file helpers built on java.io and java.nio.
 */
package de.selvolin.android.util;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

public class FileUtils {

    /** The extension of the path with its leading dot, e.g. ".m4a"; "" when the name has none. */
    public static String getExtension(String path) {
        // Only the last name component counts, so "/a.b/c" gives "", "x.tar.gz" gives ".gz" and
        // ".hidden" gives ".hidden".
        String name = new File(path).getName();
        int dot = name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot);
    }

    public static byte[] readFileToByteArray(File file) throws IOException {
        // Reads the whole file into memory at once.
        return Files.readAllBytes(file.toPath());
    }
}
