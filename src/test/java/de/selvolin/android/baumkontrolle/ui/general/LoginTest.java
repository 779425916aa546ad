/*
 * Drives MainActivity's start under Robolectric, with LicenceServerStub listening on the port of
 * the configured licence server address. Each test opens the login dialog, types into its fields
 * and clicks its controls. It then checks the dialogs shown, the toast, the stored preferences,
 * MainActivity's static flags and the next started activity. The refusal tests expect the server's
 * answer to equal LicenceServerStub.REFUSAL.
 */
package de.selvolin.android.baumkontrolle.ui.general;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.PreferenceManager;

import de.selvolin.android.baumkontrolle.R;
import de.selvolin.android.baumkontrolle.licence.LicenceHandler;
import de.selvolin.android.baumkontrolle.ui.MainActivity;
import de.selvolin.android.baumkontrolle.ui.tree.TreeListActivity;
import de.selvolin.android.licence.LicenceServerStub;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Start and login (issue 4), with the licence-server stand-in running; also the app's start command. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    private Activity mMain;
    private final SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

    @Before
    public void startStandIn() throws Exception {
        // The flags are static and outlive a test, so they are reset before each start.
        MainActivity.s_userDialogShown = false;
        MainActivity.s_userDialogUseOldVersion = false;
        // The stub listens on the port taken from the configured server address.
        LicenceServerStub.start(Uri.parse(RuntimeEnvironment.getApplication().getString(R.string.licence_server_url)).getPort());
    }

    @After
    public void stopStandIn() {
        // Stopping the stub frees the port for the next test's start.
        LicenceServerStub.stop();
    }

    private Dialog start() {
        mMain = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The dialog MainActivity shows during setup is the latest one.
        return ShadowDialog.getLatestDialog();
    }

    private static void type(Dialog d, int id, String text) {
        ((EditText) d.findViewById(id)).setText(text);
    }

    private static Dialog click(Dialog d, int id) {
        d.findViewById(id).performClick();
        // Idling the main looper runs what the click queued there. When nothing new opened, the
        // returned dialog is the same one.
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowDialog.getLatestDialog();
    }

    private static void waitFor(BooleanSupplier cond) throws Exception {
        // Polls up to 250 times with 20 ms pauses, about 5 s in all, idling the main looper each
        // round so that replies handed to it from other threads are processed. It fails if the
        // condition is still false.
        for (int i = 0; i < 250 && !cond.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(cond.getAsBoolean());
    }

    private static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    private void assertNothingChanged(Dialog login) {
        assertTrue(login.isShowing());
        assertFalse(MainActivity.s_userDialogShown || MainActivity.s_userDialogUseOldVersion);
        assertNull(shadowOf(mMain).getNextStartedActivity());
        // Neither a recovery e-mail nor a user name may be stored.
        assertFalse(mPrefs.contains("PREF_KEY_RECOVERYMODE_EMAIL") || mPrefs.contains("de.selvolin.pref.conn.usr_name"));
    }

    @Test
    public void appStartsWithLoginDialog() {
        Dialog login = start();
        assertTrue(login instanceof UserNameInputDialog && login.isShowing());
    }

    @Test
    public void emptyUserNameGivesToastAndCallsNothing() {
        Dialog login = start();
        // Clicking with an empty name opens no new dialog: the error toast appears and the button
        // stays enabled.
        assertSame(login, click(login, R.id.btn_yes));
        assertEquals(mMain.getString(R.string.error_username_is_required), ShadowToast.getTextOfLatestToast());
        assertTrue(login.findViewById(R.id.btn_yes).isEnabled());
        assertNothingChanged(login);
    }

    @Test
    public void refusedLoginShowsServerTextAndOkBringsControlsBack() throws Exception {
        Dialog login = start();
        type(login, R.id.comp_username_input, "pruefer@example.de");
        type(login, R.id.comp_pw_input, "geheim");
        click(login, R.id.btn_yes);
        // The button is disabled while the request runs.
        assertFalse(login.findViewById(R.id.btn_yes).isEnabled());
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
        // The alert shows the server's refusal text unchanged.
        assertEquals(LicenceServerStub.REFUSAL, ((TextView) alert.findViewById(android.R.id.message)).getText().toString());
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // OK on the alert enables the login controls again.
        assertTrue(login.findViewById(R.id.btn_yes).isEnabled() && login.findViewById(R.id.comp_pw_input).isEnabled());
        assertNothingChanged(login);
    }

    @Test
    public void inspectorNameStoredFlagsSetTreeListOpened() {
        Dialog login = start();
        type(login, R.id.comp_controlleur_input, "Erika Muster");
        // The btn_yes_old path needs no server. It stores the typed name under the user-name key,
        // sets both static flags and starts TreeListActivity.
        click(login, R.id.btn_yes_old);
        assertEquals("Erika Muster", mPrefs.getString("de.selvolin.pref.conn.usr_name", ""));
        assertTrue(MainActivity.s_userDialogShown && MainActivity.s_userDialogUseOldVersion);
        assertEquals(TreeListActivity.class.getName(), shadowOf(mMain).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void pendingRecoveryReopensRestoreDialogAndCancelEndsIt() {
        // A stored recovery e-mail makes MainActivity show the restore dialog after the login
        // dialog.
        mPrefs.edit().putString("PREF_KEY_RECOVERYMODE_EMAIL", "pruefer@example.de").commit();
        Dialog login = start();
        assertSame(login, ShadowDialog.getLatestDialog());
        // The restore dialog appears only after a delay, so 500 ms of main looper time are run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        Dialog restore = ShadowDialog.getLatestDialog();
        assertTrue(restore instanceof RestorePasswordDialog && restore.isShowing());
        assertEquals("pruefer@example.de", text(restore, R.id.restore_email));
        click(restore, R.id.dialog_cancel);
        assertFalse(restore.isShowing());
        // Cancel also removes the stored recovery e-mail, since assertNothingChanged checks that
        // the key is gone.
        assertNothingChanged(login);
    }

    @Test
    public void rememberedPasswordFilledOnlyWithRememberFlag() {
        LicenceHandler.Instance(RuntimeEnvironment.getApplication()).writePassword("geheim");
        // Without the remember flag, the stored password is not filled in.
        assertEquals("", text(start(), R.id.comp_pw_input));
        mPrefs.edit().putBoolean("de.selvolin.pref.conn.usr_login_remember_pw", true).commit();
        assertEquals("geheim", text(start(), R.id.comp_pw_input));
    }

    @Test
    public void forgotPasswordRefusedStaysOpenCancelledStoresNothing() throws Exception {
        Dialog login = start();
        ForgotPasswordDialog forgot = (ForgotPasswordDialog) click(login, R.id.comp_label_forgot_password);
        type(forgot, R.id.forgot_email, "pruefer@example.de");
        click(forgot, R.id.dialog_ok);
        waitFor(() -> !text(forgot, R.id.dialog_error).isEmpty());
        assertEquals(LicenceServerStub.REFUSAL, text(forgot, R.id.dialog_error));
        assertTrue(forgot.isShowing());
        // Cancel opens no other dialog, marks the dialog cancelled and closes it.
        assertSame(forgot, click(forgot, R.id.dialog_cancel));
        assertTrue(forgot.mIsCanceled && !forgot.isShowing());
        assertNothingChanged(login);
    }

    @Test
    public void refusedAccessCodeChangesNothing() throws Exception {
        Dialog login = start();
        type(login, R.id.comp_controlleur_input, "Erika Muster");
        AccessCodeDialog access = (AccessCodeDialog) click(login, R.id.comp_label_access_code);
        type(access, R.id.access_code, "1234");
        click(access, R.id.dialog_ok);
        waitFor(() -> !text(access, R.id.dialog_error).isEmpty());
        // After a refused code the dialog has mIsCanceled set yet is still showing, so the user
        // can still cancel it.
        assertTrue(access.mIsCanceled && access.isShowing());
        click(access, R.id.dialog_cancel);
        // The typed inspector name is not stored when the access code is refused.
        assertNothingChanged(login);
    }
}
