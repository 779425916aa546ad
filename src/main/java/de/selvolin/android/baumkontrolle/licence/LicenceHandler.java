/*
 * Sends JSON requests to the licence server, each on a new thread, and hands the parsed answer to
 * one of two callbacks posted to the main looper. One instance per application context is cached,
 * and the remembered password lives in the private licence preferences. login is one use of
 * request; other paths call request directly.
 */
package de.selvolin.android.baumkontrolle.licence;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import de.selvolin.android.baumkontrolle.R;

import org.json.JSONObject;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

/**
 * Client of the licence server, whose address is the setting R.string.licence_server_url. Every
 * call posts a JSON body off the main thread; the answer comes back on the main thread.
 */
public class LicenceHandler {

    private static LicenceHandler sInstance;
    private final Context mContext;

    private LicenceHandler(Context context) {
        mContext = context;
    }

    /** The one handler of the app (a new one when the application changes). */
    public static synchronized LicenceHandler Instance(Context context) {
        Context app = context.getApplicationContext();
        // Comparing against the application context, not the caller's, lets activities share the
        // instance without it holding an activity.
        if (sInstance == null || sInstance.mContext != app) {
            sInstance = new LicenceHandler(app);
        }
        return sInstance;
    }

    /** Sends user and password; onOk gets userFirstName, userSurname and passwordChangeRequired. */
    public void login(String user, String password, LicenceHandlerRunnable onOk, LicenceHandlerRunnable onFail) {
        request("login", onOk, onFail, "user", user, "password", password);
    }

    /**
     * Posts the JSON object of the key/value pairs to the server path. onOk runs with the answer when the server replies 200 with
     * JSON, else onFail runs with the error answer ({"error": text}), or null when there is none.
     */
    public void request(String path, LicenceHandlerRunnable onOk, LicenceHandlerRunnable onFail, String... keyValues) {
        final String url = mContext.getString(R.string.licence_server_url) + path;
        new Thread(() -> {
            JSONObject result = null;
            boolean ok = false;
            try {
                JSONObject body = new JSONObject();
                // keyValues alternate key and value, so ("user", "a", "password", "b") gives
                // {"user":"a","password":"b"}; an odd count throws, and the catch turns that into
                // onFail.
                for (int i = 0; i < keyValues.length; i += 2) {
                    body.put(keyValues[i], keyValues[i + 1]);
                }
                HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
                // Both timeouts are 10 seconds, so a server that doesn't answer ends in onFail
                // instead of blocking the thread without limit.
                con.setConnectTimeout(10000);
                con.setReadTimeout(10000);
                con.setRequestMethod("POST");
                con.setDoOutput(true);
                con.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                try (OutputStream out = con.getOutputStream()) {
                    out.write(body.toString().getBytes(StandardCharsets.UTF_8));
                }
                ok = con.getResponseCode() == HttpURLConnection.HTTP_OK;
                // A non-200 reply reads the error stream, so a JSON error body still reaches
                // onFail as its result.
                try (InputStream in = ok ? con.getInputStream() : con.getErrorStream()) {
                    result = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
                }
            } catch (Exception e) {
                // Any exception, such as no connection or a body that isn't JSON, sends onFail,
                // usually with a null result.
                ok = false;
            }
            LicenceHandlerRunnable then = ok ? onOk : onFail;
            // The result is stored on the runnable before it is posted, so run() on the main
            // thread reads it through getResult.
            then.setResult(result);
            new Handler(Looper.getMainLooper()).post(then);
        }).start();
    }

    private SharedPreferences prefs() {
        return mContext.getSharedPreferences("licence", Context.MODE_PRIVATE);
    }

    /** The remembered password, "" if none. */
    public String readPassword() {
        return prefs().getString("password", "");
    }

    public void writePassword(String password) {
        prefs().edit().putString("password", password).apply();
    }
}
