/*
 * Runs first-launch setup for the splash screen in the background, then moves on to the store
 * screen. onPreExecute and doInBackground both read the firstlaunch preference, which defaults to
 * false. Only when it is true do they show a progress dialog and import the bundled store, images
 * and packs on the worker thread. onLoadFinished then clears the flag and dismisses any dialog.
 * Depending on the activity's packImportFailed field, it either opens StoreActivity or shows an
 * error dialog whose OK button finishes the activity.
 */
package com.zalrilor.onehundredpicsquiz;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.crashlytics.android.Crashlytics;

// First Boot Async Task
class SplashLoadTask extends AsyncTask<Void, Integer, Void>
{
    /**
     * Also read by FinishOnClickListener, which finishes this activity from the error dialog.
     */
    final SplashActivity activity;

    // START: Constructor
    //---------------------------------------------------
    SplashLoadTask(SplashActivity activity)
    {
        this.activity = activity;
    }
    // END: Constructor
    //---------------------------------------------------

    // START: Pre-Execute
    //---------------------------------------------------
    @Override
    protected void onPreExecute()
    {
        super.onPreExecute();

        // An absent firstlaunch key counts as false, so no dialog is shown and doInBackground
        // imports nothing.
        if (activity.preferences.getBoolean("firstlaunch",false))
        {
            activity.progressDialog = new ProgressDialog(activity.context);
            activity.progressDialog.setTitle(activity.getResources().getString(R.string.gettingready));
            activity.progressDialog.setMessage(activity.getResources().getString(R.string.pleasewait));
            activity.progressDialog.show();
        }
    }
    // END: Pre-Execute
    //---------------------------------------------------

    // START: Background Task
    //---------------------------------------------------
    @Override
    protected Void doInBackground(Void... voids)
    {
        if (activity.preferences.getBoolean("firstlaunch",false))
        {
            // These three calls run one after another on the worker thread, and onPostExecute runs
            // on the UI thread only after all of them return.
            activity.importBundledStore();
            activity.copyBundledImages();
            activity.importBundledPacks();
        }

        return null;
    }
    // END: Background Task
    //---------------------------------------------------

    // START: onTaskFinished()
    //---------------------------------------------------
    @Override
    protected void onPostExecute(Void aVoid)
    {
        onLoadFinished(aVoid);
    }

    protected void onLoadFinished(Void aVoid)
    {
        super.onPostExecute(aVoid);

        SharedPreferences.Editor editor = activity.preferences.edit();

        // The flag is cleared whether the import succeeded or not, so the next launch skips the
        // import. commit writes synchronously on the UI thread.
        editor.putBoolean("firstlaunch", false);
        editor.commit();

        try
        {
            // The dialog is null when this was not a first launch. Any exception from dismiss is
            // logged to Crashlytics instead of stopping the navigation below.
            if (activity.progressDialog != null) activity.progressDialog.dismiss();
        }
        catch (Exception ex)
        {
            Crashlytics.logException(ex);
        }

        if (!activity.packImportFailed)
        {
            Intent boardIntent = new Intent(activity, StoreActivity.class);
            activity.startActivity(boardIntent);
            // Finishing removes the splash screen from the back stack, so Back does not return to
            // it.
            activity.finish();
        }
        else
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity.context);
            builder.setTitle(R.string.error);
            builder.setMessage(R.string.initspaceerror)
                .setCancelable(true)
                .setNegativeButton(activity.getString(R.string.ok), new FinishOnClickListener(this));

            AlertDialog fireAlert = builder.create();
            fireAlert.show();
        }

    }
    // END: onTaskFinished()
    //---------------------------------------------------
}
