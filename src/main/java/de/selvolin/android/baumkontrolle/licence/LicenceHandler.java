package de.selvolin.android.baumkontrolle.licence;

import android.content.Context;

public class LicenceHandler {

    private static LicenceHandler sInstance;

    public static synchronized LicenceHandler Instance(Context context) {
        if (sInstance == null) {
            sInstance = new LicenceHandler();
        }
        return sInstance;
    }

    public void login(String user, String password, LicenceHandlerRunnable onOk, LicenceHandlerRunnable onFail) {
    }

    public String readPassword() {
        return "";
    }

    public void writePassword(String password) {
    }
}
