/*
 * Checks on the main thread, once the task finishes, whether the installed version is older than
 * the latest one. If so, it shows a dialog that cannot be dismissed and sends the user to the Play
 * Store listing. doInBackground does no work, so the comparison and the dialog both run in
 * onPostExecute. The context must be an Activity, because it is cast to one to test isFinishing
 * before the dialog is shown.
 */
package com.dalrinor.appcbi.activities;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;

import com.dalrinor.appcbi.R;

import org.json.JSONObject;

public class ForceUpdateAsync extends AsyncTask<String, String, JSONObject> {

    private String latestVersion;
    private String currentVersion;
    private Context context;

    public ForceUpdateAsync(String currentVersion, String latestVersion, Context context) {
        this.currentVersion = currentVersion;
        this.context = context;
        this.latestVersion = latestVersion;
    }

    @Override
    protected JSONObject doInBackground(String... strings) {
        return new JSONObject();
    }

    @Override
    protected void onPostExecute(JSONObject jsonObject) {
        if(latestVersion!=null) {
            // Versions are compared part by part as whole numbers, so "1.10" is newer than "1.9".
            // A non-numeric part throws NumberFormatException. A null latestVersion skips the check.
            if (compareVersions(currentVersion, latestVersion) < 0) {
                // Skips the dialog when the activity is already closing, since a window cannot be
                // shown for a finishing activity.
                if(!((Activity)context).isFinishing()){
                    showForceUpdateDialog();
                }
            }
        }
        super.onPostExecute(jsonObject);
    }

    // A missing part counts as 0, so "1.0" equals "1" and is older than "1.0.1".
    private static int compareVersions(String a, String b) {
        // Example: "2.0.1" against "2.1" compares 2 with 2, then 0 with 1, and returns a negative
        // value without reaching the third part.
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int c = Integer.compare(i < x.length ? Integer.parseInt(x[i]) : 0, i < y.length ? Integer.parseInt(y[i]) : 0);
            if (c != 0) return c;
        }
        return 0;
    }

    public void showForceUpdateDialog() {
        ContextThemeWrapper themedContext = new ContextThemeWrapper( context, R.style.DialogDark);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(themedContext);
        alertDialogBuilder.setTitle(context.getString(R.string.youAreNotUpdatedTitle));
        alertDialogBuilder.setMessage(context.getString(R.string.youAreNotUpdatedMessage) + context.getString(R.string.youAreNotUpdatedMessage1));
        // setCancelable(false) blocks the back key and outside taps. The null listener only
        // creates the button, and its handler is set after show().
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.setPositiveButton(R.string.update, null);

        final AlertDialog alertDialog = alertDialogBuilder.create();
        // The button exists only after show(), so getButton must be called after this line.
        alertDialog.show();
        // Listener set on the button directly so the dialog stays open after a click
        Button button = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                System.out.println("clicked !!!");
                // Opens the store listing for this app's own package through the market: scheme.
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName())));
            }
        });
    }


}
