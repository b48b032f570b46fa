/*
 * Keeps at most one modal loading dialog in a static field shared by every caller. Showing
 * dismisses any earlier dialog before creating the next, and cancelling dismisses it and forgets
 * it.
 */
package com.ralvabex.ethioproperties.Classes;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * One shared "Loading..." dialog; showing it again replaces the one already shown.
 */
public class CustomProgressDialog {
    private static ProgressDialog progressDialog;

    public static void showProgressDialog(Context context) {
        cancelProgressDialog();
        try {
            progressDialog = new ProgressDialog(context);
            // Not cancelable by the user, so only cancelProgressDialog removes it.
            progressDialog.setCancelable(false);
            progressDialog.setMessage("Loading...");
            progressDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void cancelProgressDialog() {
        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reset even when dismiss throws, so a broken dialog is never reused.
        progressDialog = null;
    }
}
