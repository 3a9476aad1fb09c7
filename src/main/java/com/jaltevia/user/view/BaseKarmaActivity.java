/*
 * Gives an activity a non-cancelable spinner dialog, created on the first showDialog and reused
 * after that, and a closeActivity that can be called from any thread: it switches to the UI
 * thread, dismisses the dialog if it is showing, then finishes.
 */
package com.jaltevia.user.view;

import android.app.Activity;
import android.app.Dialog;
import android.widget.ProgressBar;

/**
 * The SDK's activities: a loading dialog while they work, and a close that removes it.
 */
public class BaseKarmaActivity extends Activity {

    private Dialog mDialog;

    public void showDialog() {
        if (mDialog == null) {
            mDialog = new Dialog(this);
            mDialog.setContentView(new ProgressBar(this));
            mDialog.setCancelable(false);
        }
        mDialog.show();
    }

    public void closeActivity() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mDialog != null && mDialog.isShowing()) {
                    mDialog.dismiss();
                }
                finish();
            }
        });
    }
}
