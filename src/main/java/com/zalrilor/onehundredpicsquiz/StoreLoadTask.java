/*
 * Loads published store packs off the UI thread, sorts them into four category lists on the store
 * activity, then decides what the store shows. loadStore resets activity.packLists and
 * App.itemCache and fetches packs for the activity's country and languageId. It fills packLists so
 * that index 0 holds category 1 and index 3 holds category 4. onStoreLoaded runs on the UI thread
 * and shows the My Packs list. It then calls showStore when the first category has packs, or
 * downloadParseStore when that list is empty.
 */
package com.zalrilor.onehundredpicsquiz;

import android.os.AsyncTask;
import android.util.Log;

import com.crashlytics.android.Crashlytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

// Store Async Task
class StoreLoadTask extends AsyncTask<String, Void, String>
{
    final StoreActivity activity;

    // START: Constructor
    //---------------------------------------------------
    StoreLoadTask(StoreActivity activity)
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
    }
    // END: Pre-Execute
    //---------------------------------------------------

    // START: Background Task
    //---------------------------------------------------
    @Override
    protected String doInBackground(String... params)
    {
        return loadStore(params);
    }

    protected String loadStore(String... params)
    {
        Crashlytics.log(Log.INFO, StoreActivity.TAG, "loadStore | Start");

        // Both are replaced rather than cleared, so each run starts from empty lists;
        // onStoreLoaded reads packLists only after this background work has returned.
        activity.packLists = new ArrayList<ArrayList<StorePack>>();
        App.itemCache = new HashMap<>();

        List<StorePack> packList = activity.economyManager.getPublishedPacks(activity.country, activity.languageId);

        Crashlytics.log(Log.INFO, StoreActivity.TAG, "loadStore | Pack List Count: " + packList.size());

        // Example: a pack with categoryId 3 lands in packLists.get(2), while a pack with
        // categoryId 0 or 5 matches no pass and appears in no list.
        for (int i = 1; i <= 4; i++)
        {
            ArrayList<StorePack> category = new ArrayList<StorePack>();

            for (StorePack pack : packList)
            {
                // When freePackControl is 2, every pack gets purchase type 0. The check sits
                // inside the inner loop, so each pack is set once per category pass, four times in
                // all, with the same result.
                if (App.freePackControl == 2)
                {
                    pack.setPurchaseType(0);
                }

                if (pack.categoryId == i)
                {
                    category.add(pack);
                }
            }

            activity.packLists.add(category);
        }

        Crashlytics.log(Log.INFO, StoreActivity.TAG, "loadStore | Finish");

        // The result is always null, and onStoreLoaded never reads it.
        return null;
    }
    // END: Background Task
    //---------------------------------------------------

    // START: Task Progress Updater
    //---------------------------------------------------
    @Override
    protected void onProgressUpdate(Void... values)
    {
        onStoreProgress(values);
    }

    protected void onStoreProgress(Void... values)
    {
    }
    // END: Task Progress Updater
    //---------------------------------------------------

    // START: onTaskFinished()
    //---------------------------------------------------
    @Override
    protected void onPostExecute(String string)
    {
        onStoreLoaded(string);
    }

    protected void onStoreLoaded(String string)
    {
        // My Packs is shown before the branch below, so it appears whichever way the store
        // continues.
        activity.showMyPacks(); //Show 'My Packs' List First

        // After loadStore, packLists always holds four lists, so get(0) returns the category 1
        // list, which may be empty.
        List<StorePack> packs = activity.packLists.get(0);

        Crashlytics.log(Log.INFO, StoreActivity.TAG, "loadStore-onPostExecute | Pack List Count: " + packs.size());

        if (packs.size() > 0)
        {
            activity.showStore();
        }
        else
        {
            activity.downloadParseStore();
        }
    }
    // END: onTaskFinished()
    //---------------------------------------------------
}
