/*
 * Keeps the base context given to the app at attach time in a static field, so static code can
 * find the database folder without a context of its own.
 */
package de.selvolin.android;

import android.app.Application;
import android.content.Context;

import java.io.File;

/**
 * The app's Application class. It keeps the app context for the folder of the inventory database.
 */
public class BaumkontrolleApplication extends Application {

    private static Context sContext;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        sContext = base;
    }

    /**
     * The app's own folder that holds the inventory database file.
     */
    public static File getIsiDroidDBFolderFile() {
        // Works only after attachBaseContext has stored sContext; until then sContext is null.
        return new File(sContext.getFilesDir(), "isiDroid");
    }
}
