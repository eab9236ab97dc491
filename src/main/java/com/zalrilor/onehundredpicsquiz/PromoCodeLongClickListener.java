/*
 * Long-pressing the view opens a dialog asking for a promotion code. On OK the text is used as the
 * object id of a PromoCodes object on Parse. A coins code adds its count to the active player and
 * deletes the code object, while a noads code stores showads as false in the preferences. Lookup
 * failures are only logged.
 */
package com.zalrilor.onehundredpicsquiz;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import com.crashlytics.android.Crashlytics;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;

class PromoCodeLongClickListener implements View.OnLongClickListener {
    final StoreActivity activity;

    PromoCodeLongClickListener(StoreActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onLongClick(View v) {
        AlertDialog.Builder alert = new AlertDialog.Builder(activity.activityContext);

        alert.setTitle("100 PICS");
        alert.setMessage("Enter promotion code:");

        // Set an EditText view to get user input
        final EditText text = new EditText(activity.activityContext);
        alert.setView(text);

        alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                String value = text.getText().toString();
                Crashlytics.log(Log.DEBUG, StoreActivity.TAG, "coinButton-setOnLongClickListener | Promo code:" + value);

                ParseQuery<ParseObject> pcquery = ParseQuery.getQuery("PromoCodes");
                try {
                    // get waits for the lookup and throws ParseException when no object has that
                    // id or the request fails, so neither branch runs.
                    ParseObject code = pcquery.get(value);
                    // A type other than coins or noads is accepted silently and changes nothing.
                    if (code.getString("type").equals("coins")) {
                        Log.d(StoreActivity.TAG, "Promo code lookup | Retrieved " + code.getInt("count") + " coins");
                        int coins = code.getInt("count");
                        activity.economyManager.addPlayerCoins(activity.economy.getId(), coins);
                        // The code object is deleted after the coins are added, so once the delete
                        // succeeds a later lookup of the same code fails.
                        code.deleteInBackground();

                    }
                    else if(code.getString("type").equals("noads"))
                    {
                        Log.d(StoreActivity.TAG, "Promo code lookup | Retrieved No Ads Promo");
                        SharedPreferences.Editor editor = activity.prefs.edit();
                        editor.putBoolean("showads", false);
                        editor.commit();
                    }
                } catch (ParseException e) {
                    // the code doesn't exist or the lookup failed
                    Log.d("Promo code lookup", "Failed");
                }

            }
        });

        alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                // Canceled.
            }
        });

        alert.show();
        // Returning false leaves the long click unconsumed.
        return false;
    }

}
