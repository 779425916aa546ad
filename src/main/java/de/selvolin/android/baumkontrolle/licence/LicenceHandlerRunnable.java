/*
 * Callback for licence requests that carries the server's JSON answer, which is set before the
 * callback runs.
 */
package de.selvolin.android.baumkontrolle.licence;

import org.json.JSONObject;

/**
 * Runs with the licence server's answer.
 */
public abstract class LicenceHandlerRunnable implements Runnable {

    private JSONObject mResult;

    public void setResult(JSONObject result) {
        mResult = result;
    }

    public JSONObject getResult() {
        return mResult;
    }
}
