/*
 * Blocking start-up dialog that records who is working. Users either log in to an account with
 * email and password through LicenceHandler, or enter a bare name on the offline path, which the
 * access code dialog can also trigger. Both paths store their data in the default shared
 * preferences, which onCreate reads to prefill the fields. A password recovery started from the
 * forgot-password link is remembered under a preference key, and onStart reopens the restore
 * dialog while that key is set. The offline path also sets MainActivity's static flags.
 */
package de.selvolin.android.baumkontrolle.ui.general;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import de.selvolin.android.BaumkontrolleApplication;
import de.selvolin.android.baumkontrolle.R;
import de.selvolin.android.baumkontrolle.licence.LicenceHandler;
import de.selvolin.android.baumkontrolle.licence.LicenceHandlerRunnable;
import de.selvolin.android.baumkontrolle.ui.MainActivity;

import java.io.File;

import org.json.JSONException;

public class UserNameInputDialog extends Dialog implements View.OnClickListener {


    private static final String TAG = "UserNameInputDialog";
    /**
     * The view fields stay null until onCreate binds them from the layout, so enableControls and
     * the click handlers must only run after that.
     */
    Button mYesOldBtn;
    Button mYesBtn;
    TextView mPasswordForgotten;
    EditText mUsername;
    ProgressBar mProgressbar;

    EditText mPassword;
    EditText mUsernameOld;
    Switch mRememberPw;

    /**
     * Only stores the context. Views are created later, in onCreate.
     */
    public UserNameInputDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getContext());
        // Must come before setContentView, because Android rejects window features requested after
        // content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.usernameinputstore);
        // With the back key disabled, the dialog closes only through a successful login or a
        // successful oldSave.
        setCancelable(false);

        mYesBtn = findViewById(R.id.btn_yes);
        mYesOldBtn = findViewById(R.id.btn_yes_old);
        mUsername = findViewById(R.id.comp_username_input);
        mUsernameOld =  findViewById(R.id.comp_controlleur_input);
        mPassword = findViewById(R.id.comp_pw_input);
        mRememberPw = findViewById(R.id.comp_switch_save_password);
        mProgressbar = findViewById(R.id.login_progressbar);
        mPasswordForgotten = findViewById(R.id.comp_label_forgot_password);
        mPasswordForgotten.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final ForgotPasswordDialog forgotDialog = new ForgotPasswordDialog(getContext());
                forgotDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(final DialogInterface dialogInterface) {
                        // A cancelled forgot-password dialog stores nothing and opens no restore
                        // dialog.
                        if(forgotDialog.mIsCanceled){
                            return;
                        }

                        final SharedPreferences preferences = androidx.preference.PreferenceManager.getDefaultSharedPreferences(getContext());
                        final SharedPreferences.Editor editor = preferences.edit();
                        // Persisting the address lets onStart reopen the restore dialog on a later
                        // start, not just now.
                        editor.putString("PREF_KEY_RECOVERYMODE_EMAIL", forgotDialog.getEmailAdress());
                        editor.apply();

                        RestorePasswordDialog restorePasswordDialog = new RestorePasswordDialog(getContext());
                        restorePasswordDialog.setEmail(forgotDialog.getEmailAdress());
                        restorePasswordDialog.show();
                    }
                });
                forgotDialog.show();
            }
        });
        findViewById(R.id.comp_label_access_code).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final AccessCodeDialog accessCodeDialog = new AccessCodeDialog(getContext());
                accessCodeDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(final DialogInterface dialogInterface) {
                        Log.d(TAG, "Access code correct ");
                        if (accessCodeDialog.mIsCanceled) return;
                        // Behaves like the offline button: if the name field is empty, oldSave
                        // shows a toast and the dialog stays open.
                        if (oldSave()) {
                            MainActivity.s_userDialogShown = true;
                            MainActivity.s_userDialogUseOldVersion = true;
                            UserNameInputDialog.this.dismiss();
                        }
                    }
                });
                accessCodeDialog.show();
            }
        });
        // mutate() gives this bar its own drawable state, so the colour filter does not tint other
        // progress bars sharing the same drawable.
        Drawable drawable = mProgressbar.getIndeterminateDrawable().mutate();
        drawable.setColorFilter(getContext().getColor(R.color.isidroidyellow), PorterDuff.Mode.SRC_IN);

        mProgressbar.setProgressDrawable(drawable);
        mYesOldBtn.setOnClickListener(this);
        mYesBtn.setOnClickListener(this);

        // Prefills the last login email that save() stored, or leaves the field empty if none was
        // saved.
        mUsername.setText(preferences.getString("de.selvolin.pref.conn.usr_login_email", ""));

        // The saved password is filled in only when save() last stored the remember flag as true.
        if (preferences.getBoolean("de.selvolin.pref.conn.usr_login_remember_pw", false)) {
            mRememberPw.setChecked(true);
            mPassword.setText(LicenceHandler.Instance(getContext()).readPassword());
        }

        // Shows the name stored under usr_name. Both oldSave and a successful login write that
        // key.
        mUsernameOld.setText(preferences.getString("de.selvolin.pref.conn.usr_name", ""));
        //Create isiDroid folder
        try {
            // Any failure here is only logged, and the dialog still opens.
            File file = BaumkontrolleApplication.getIsiDroidDBFolderFile();
            if (!file.exists()){
                file.mkdirs();
            }
        } catch (Exception ex){
            Log.d(TAG,"Error creating isiDroid folder");
        }

    }

    @Override
    public void onStart() {
        super.onStart();
        // Widens the dialog to the full screen width. The transparent background lets the layout
        // draw its own frame.
        this.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        this.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // Handler() binds to the looper of the calling thread, the main thread in onStart. The
        // check runs 500 ms later and opens the restore dialog again while a recovery email is
        // still stored.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                //Check if a password recovery is pending
                final SharedPreferences preferences = androidx.preference.PreferenceManager.getDefaultSharedPreferences(getContext());
                String recoveryEmail = preferences.getString("PREF_KEY_RECOVERYMODE_EMAIL", "");
                if (!TextUtils.isEmpty(recoveryEmail)) {
                    RestorePasswordDialog restorePasswordDialog = new RestorePasswordDialog(getContext());
                    restorePasswordDialog.setEmail(recoveryEmail);
                    restorePasswordDialog.show();
                }
            }
        }, 500);

    }

    @Override
    public void onClick(View v) {

        if (v.getId() == R.id.btn_yes){
            // Only the email is required. An empty password is still sent to login.
            if (TextUtils.isEmpty(mUsername.getText())) {
                Toast.makeText(getContext(), getContext().getString(R.string.error_username_is_required), Toast.LENGTH_LONG).show();
                return;
            }
            MainActivity.s_userDialogUseOldVersion = false;

            // Locks the form while the request runs. Controls come back only through the JSON
            // error path or the OK button of the error dialog.
            enableControls(false);
            //Use isiDroid API
            LicenceHandler.Instance(getContext().getApplicationContext()).login(mUsername.getText().toString(), mPassword.getText().toString(),
                    new LicenceHandlerRunnable() {
                        @Override
                        public void run() {
                            try {
                                // JSONObject.get throws JSONException when a name key is missing.
                                // That jumps to the catch, so nothing is saved, the controls are
                                // re-enabled and the dialog stays open.
                                String user = getResult().get("userFirstName").toString() +" " +  getResult().get("userSurname").toString() ;
                                Toast.makeText(UserNameInputDialog.this.getContext(), user, Toast.LENGTH_LONG).show();
                                // Saving happens before the password-change check. If
                                // passwordChangeRequired is missing, getBoolean throws after the
                                // data is already stored, and the dialog stays open with its
                                // controls re-enabled.
                                save(user);
                                if(getResult()!=null&&getResult().getBoolean("passwordChangeRequired")){
                                    //Password change is required, so open dialog!
                                    SetNewPasswordDialog setNewPasswordDialog = new SetNewPasswordDialog(UserNameInputDialog.this.getContext());
                                    setNewPasswordDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                        @Override
                                        public void onDismiss(DialogInterface dialogInterface) {
                                            dialogInterface.dismiss();
                                        }
                                    });
                                    // show() does not block, so this dialog is dismissed straight
                                    // after and the new-password dialog stays on screen alone.
                                    setNewPasswordDialog.show();
                                }

                                //All ok, so close Dialog and return back
                                UserNameInputDialog.this.dismiss();
                            } catch (JSONException e) {
                                enableControls(true);
                                e.printStackTrace();
                            }
                        }
                    }, new LicenceHandlerRunnable() {
                        @Override
                        public void run() {
                            // Failure handler. The server's error text is used when available; a
                            // missing key or any other exception falls back to the generic
                            // message.
                            final AlertDialog.Builder builder = new AlertDialog.Builder(UserNameInputDialog.this.getContext());
                            try {
                                builder.setMessage(getResult().getString("error"));
                            } catch (Exception e) {
                                builder.setMessage(R.string.login_not_possible);
                            }
                            builder.setTitle(UserNameInputDialog.this.getContext().getString(R.string.common_dialog_title_warning));
                            builder.setPositiveButton(UserNameInputDialog.this.getContext().getString(R.string.common_dialog_ok), new AlertDialog.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    // The form is unlocked only after the user confirms the
                                    // warning.
                                    enableControls(true);
                                }
                            });

                            builder.show();
                        }
                    });
        }
        else if (v.getId() == R.id.btn_yes_old){


            // Only the offline path and the access code path set s_userDialogShown; the account
            // login leaves it unchanged.
            if (oldSave()){
                MainActivity.s_userDialogShown=true;
                MainActivity.s_userDialogUseOldVersion=true;
                UserNameInputDialog.this.dismiss();
            }
        }






    }

    /**
     * Returns false and shows a toast when the offline name is empty. Otherwise it stores the name
     * and returns true.
     */
    private boolean oldSave() {

        if (TextUtils.isEmpty(mUsernameOld.getText())) {
            Toast.makeText(getContext(), getContext().getString(R.string.error_username_is_required), Toast.LENGTH_LONG).show();
            return false;
        }
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getContext());
        SharedPreferences.Editor ed = sharedPref.edit();
        ed.putString("de.selvolin.pref.conn.usr_name", mUsernameOld.getText().toString());
        // commit() writes synchronously, so the name is on disk before the caller dismisses the
        // dialog.
        ed.commit();
        return true;
    }

    private void enableControls(boolean enable){
        // While busy, the bar spins at full opacity. When idle it stops and is drawn at half
        // opacity.
        mProgressbar.setAlpha(enable ? 0.5f : 1.0f);
        mProgressbar.setIndeterminate(!enable);
        mYesBtn.setEnabled(enable);
        mYesOldBtn.setEnabled(enable);
        mUsername.setEnabled(enable);
        mUsernameOld.setEnabled(enable);
        mPassword.setEnabled(enable);
        mRememberPw.setEnabled(enable);
        // The link is a TextView with its own click listener, so it is made unclickable as well as
        // disabled.
        mPasswordForgotten.setClickable(enable);
        mPasswordForgotten.setEnabled(enable);
    }

    /**
     * Always returns true. It stores the login email, writes the server's display name into
     * usr_name (which the offline field later shows) and stores the remember flag that onCreate
     * checks.
     */
    private boolean save(String username) {



        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getContext());
        SharedPreferences.Editor ed = sharedPref.edit();
        ed.putString("de.selvolin.pref.conn.usr_login_email", mUsername.getText().toString());
        ed.putString("de.selvolin.pref.conn.usr_name", username);
        ed.putBoolean("de.selvolin.pref.conn.usr_login_remember_pw", mRememberPw.isChecked());


        ed.commit();

        // When remember is off, the stored password is overwritten. Because the flag was just
        // saved as false, onCreate will not prefill the password field either.
        if (mRememberPw.isChecked()) LicenceHandler.Instance(getContext()).writePassword(mPassword.getText().toString());
        else LicenceHandler.Instance(getContext()).writePassword("");

        return true;
    }

}
