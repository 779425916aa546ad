/*
 * Goes straight to the tree list when the static flag says the user dialog was already shown;
 * otherwise it shows that dialog and goes on once the dialog is dismissed.
 */
package de.selvolin.android.baumkontrolle.ui;

import android.content.Intent;
import android.os.Bundle;

import de.selvolin.android.baumkontrolle.ui.general.StyledAppCompatActivity;
import de.selvolin.android.baumkontrolle.ui.general.UserNameInputDialog;
import de.selvolin.android.baumkontrolle.ui.tree.TreeListActivity;

/**
 * The launcher: shows the login dialog unless it was already shown, then opens the tree list.
 */
public class MainActivity extends StyledAppCompatActivity {

    public static boolean s_userDialogShown = false;
    public static boolean s_userDialogUseOldVersion = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (s_userDialogShown) {
            openTreeList();
            return;
        }
        UserNameInputDialog dialog = new UserNameInputDialog(this);
        // Every dismissal, confirmed or not, opens the tree list.
        dialog.setOnDismissListener(d -> openTreeList());
        dialog.show();
    }

    private void openTreeList() {
        startActivity(new Intent(this, TreeListActivity.class));
        // finish removes this launcher, so Back from the tree list doesn't return to it.
        finish();
    }
}
