/*
 * Downloads a pack file from the Parse "Store" row whose packId matches the intent extra, writes
 * it to a temporary file, and imports it through DatabaseHandler into a "packs" directory. The
 * first window-focus change starts the work once; a query callback fetches the file under a
 * progress dialog, and the data callback prefers external storage when it is mounted and
 * App.isLollipop is false, falling back to internal storage. A successful import returns RESULT_OK
 * with a PACKID extra, and a storage or import failure returns RESULT_CANCELED with PACKID. Query,
 * network or I/O errors, a user cancel, or too little starting space finish without setting a
 * result.
 */
package com.zalrilor.onehundredpicsquiz;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;

import com.crashlytics.android.Crashlytics;
import com.parse.ParseException;
import com.parse.ParseQuery;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.ProgressCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class PackDownloadActivity extends Activity {
    /**
     * packId and playerId come from intent extras; getInt yields 0 for a missing key, and both
     * stay 0 when there are no extras.
     */
    int packId;
    int playerId;
    final Context context = this;
    /**
     * Set on the first focus change and never reset, so startDownload runs at most once per
     * activity instance.
     */
    Boolean downloading = false;
    /**
     * Passed unchanged to importPack; getBoolean yields false when the key is absent.
     */
    Boolean forceDownload = false;
    /**
     * Holds the remote file once the query returns so the cancel button can abort its transfer; it
     * is null until then.
     */
    ParseFile packFile = null;
    ProgressDialog progressDialog;

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        requestWindowFeature(Window.FEATURE_NO_TITLE);
	    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_packdownload);
        this.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            this.packId = extras.getInt("PACKID");
            this.playerId = extras.getInt("PLAYERID");
            this.forceDownload = extras.getBoolean("FORCE");
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
        // Focus changes fire on both gaining and losing focus; the flag lets only the first call
        // of either kind start the download.
        if (downloading == false) {
            downloading = true;
            this.startDownload();
        }
    }

    private void startDownload() {
        File internalPackDir = this.context.getDir("packs", Context.MODE_PRIVATE);
        Crashlytics.log(Log.INFO, "PackDownloadActivity-downloadParsePack", "Internal free space: " + internalPackDir.getFreeSpace());
        // 15728640 bytes is 15 × 1024 × 1024, i.e. 15 MiB. The check looks only at internal
        // storage, even though the pack may later go to external storage.
        if (internalPackDir.getFreeSpace() > 15728640) {
            progressDialog = new ProgressDialog(context);
            progressDialog.setTitle(getString(R.string.downloading));
            progressDialog.setMessage(getString(R.string.pleasewait));
            // Being cancelable lets the back key dismiss the dialog without running the negative
            // button's handler below.
            progressDialog.setCancelable(true);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setIndeterminate(false);
            // A maximum of 100 matches the percentage delivered by the ProgressCallback further
            // down.
            progressDialog.setMax(100);
            progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    // Null while the query is still running, in which case there is no transfer to
                    // cancel.
                    if (packFile != null) {
                        packFile.cancel();
                    }
                    finish();
                }
            });
            progressDialog.show();

            ParseQuery<ParseObject> packQuery = ParseQuery.getQuery("Store");
            packQuery.whereEqualTo("packId", packId);
            packQuery.getFirstInBackground(new com.parse.GetCallback<ParseObject>() {
                @Override
                public void done(ParseObject product, ParseException e) {
                    // A null product covers both "no matching row" and a failed query; the dialog
                    // closes and the activity finishes without a result, so the caller sees
                    // RESULT_CANCELED with no data.
                    if (product == null) {
                        Crashlytics.log(Log.ERROR, "PackDownloadActivity-downloadParsePack-Pack Query", "Failed");
                        progressDialog.dismiss();
                        finish();
                    } else {
                        Crashlytics.log(Log.INFO, "PackDownloadActivity-downloadParsePack-Pack Query", "Retrieved " + product.getObjectId());
                        // Assumes the row's "packfile" column holds a ParseFile.
                        packFile = (ParseFile)product.get("packfile");
                        packFile.getDataInBackground(new com.parse.GetDataCallback() {
                            public void done(byte[] data, ParseException e) {
                                if (e == null) {
                                    // the byte array has the value
                                    Crashlytics.log(Log.INFO, "PackDownloadActivity-downloadParsePack-Pack Query", "Pack received");
                                    // This local File shadows the packFile field inside this
                                    // callback; the cancel button still refers to the ParseFile.
                                    File packFile = null;
                                    try {
                                        // The bytes are written to the cache directory so
                                        // importPack receives a File; try-with-resources closes
                                        // the stream before the import reads it.
                                        packFile = File.createTempFile("pack", "zip", context.getCacheDir());
                                        try (FileOutputStream fos = new FileOutputStream(packFile)) {
                                            fos.write(data);
                                        }

                                        DatabaseHandler dbHandler = DatabaseHandler.getInstance(context);
                                        Crashlytics.log(Log.INFO, "PackDownloadActivity-downloadParsePack-Pack Query", "Pack File Size: " + packFile.length());
                                        // located means a directory with more free space than the
                                        // downloaded file was found; handled is importPack's
                                        // return value. Together they select one of the three
                                        // outcomes below.
                                        boolean located = false;
                                        boolean handled = false;
                                        if (isExternalStorageMounted() && !App.isLollipop) {
                                            // External Storage
                                            Crashlytics.log(Log.INFO, "PackDownloadActivity-downloadParsePack-Pack Query", "External available + writable");
                                            File rootDir = context.getExternalFilesDir(null);
                                            File extPackDir = new File(rootDir, "packs");
                                            // The result of mkdir is not checked, so an existing
                                            // directory is simply reused.
                                            extPackDir.mkdir();
                                            Crashlytics.log(Log.INFO, "PackDownloadActivity-downloadParsePack-Pack Query", "External free space: " + extPackDir.getFreeSpace());
                                            // Example: a 12 MB pack with 10 MB free externally
                                            // leaves located false, so the internal branch runs;
                                            // with 20 MB free there, the pack is imported into
                                            // internal storage with false as the seventh argument.
                                            if (extPackDir.getFreeSpace() > packFile.length()) {
                                                located = true;
                                                handled = dbHandler.importPack(packFile, context, packId, playerId, forceDownload, extPackDir, true, true);
                                                Crashlytics.log(Log.INFO, "PackDownloadActivity-downloadParsePack-Pack Query", "External");
                                            }
                                        }

                                        // Internal storage is the only option on Lollipop or when
                                        // external storage is not mounted.
                                        if (!located) {
                                            // Internal Storage
                                            File packDir = context.getDir("packs", Context.MODE_PRIVATE);
                                            Crashlytics.log(Log.INFO, "PackDownloadActivity-downloadParsePack-Pack Query", "Internal free space: " + packDir.getFreeSpace());
                                            if (packDir.getFreeSpace() > packFile.length()) {
                                                located = true;
                                                handled = dbHandler.importPack(packFile, context, packId, playerId, forceDownload, packDir, false, true);
                                            }
                                        }

                                        // The dialog is dismissed and the temporary file deleted
                                        // whatever the outcome, since importPack has returned by
                                        // this point.
                                        progressDialog.dismiss();
                                        packFile.delete();

                                        if (!located) {
                                            // Unable to find directory with enough space
                                            Crashlytics.log(Log.INFO, "PackDownloadActivity-downloadParsePack", "Storage Error");
                                            AlertDialog.Builder builder = new AlertDialog.Builder(context);
                                            builder.setTitle(R.string.error);
                                            builder.setMessage(R.string.packspaceerror)
                                                .setCancelable(true)
                                                .setNegativeButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int which) {
                                                    Intent returnIntent = new Intent();
                                                    // PACKID lets the caller tell which pack the result
                                                    // refers to.
                                                    returnIntent.putExtra("PACKID", packId);
                                                    setResult(RESULT_CANCELED, returnIntent);
                                                    finish();
                                                }
                                            });
                                            AlertDialog alert = builder.create();
                                            alert.show();
                                        } else if (!handled) {
                                            // Downloaded but error processing
                                            Crashlytics.log(Log.INFO, "PackDownloadActivity-downloadParsePack", "Import Error");
                                            // Space was found, but importPack reported failure.
                                            Intent returnIntent = new Intent();
                                            returnIntent.putExtra("PACKID", packId);
                                            setResult(RESULT_CANCELED, returnIntent);
                                            finish();
                                        } else {
                                            // Downloaded and processed
                                            Crashlytics.log(Log.INFO, "PackDownloadActivity-downloadParsePack", "Pack Download & Import OK");
                                            Intent returnIntent = new Intent();
                                            returnIntent.putExtra("PACKID", packId);
                                            setResult(RESULT_OK, returnIntent);
                                            finish();
                                        }
                                    } catch (IOException ioe) {
                                        // Any IOException deletes whatever temporary file exists,
                                        // closes the dialog and finishes without a result.
                                        Crashlytics.logException(ioe);
                                        // Null when createTempFile itself threw.
                                        if (packFile != null) {
                                            packFile.delete();
                                        }
                                        progressDialog.dismiss();
                                        finish();
                                    }
                                } else {
                                    // something went wrong
                                    progressDialog.dismiss();
                                    finish();
                                }
                            }
                        }, new ProgressCallback() {
                            @Override
                            public void done(Integer percentDone) {
                                // Percent values from the transfer drive the horizontal bar, whose
                                // maximum is 100.
                                progressDialog.setProgress(percentDone);
                            }
                        });
                    }
                }
            });
        } else {
            // Not enough space for the download & import
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            // Finishes without setting a result, so the caller gets RESULT_CANCELED and no PACKID.
            builder.setTitle("Error");
            builder.setMessage("The pack could not be downloaded due to insufficient free space.  Please free up some space and try again.")
                .setCancelable(true)
                .setNegativeButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                });
            AlertDialog alert = builder.create();
            alert.show();
        }
    }

    public boolean isExternalStorageMounted() {
        // True only for MEDIA_MOUNTED; a read-only mount reports MEDIA_MOUNTED_READ_ONLY and so
        // returns false.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
