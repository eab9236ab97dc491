package com.zalrilor.onehundredpicsquiz;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.loopj.android.http.TextHttpResponseHandler;

import org.apache.http.Header;

/**
 * Response handler for the log upload; on a successful send it clears the local "log" table so the
 * same rows are not sent again.
 */
class DatabaseHandler$1 extends TextHttpResponseHandler {
   final DatabaseHandler handler;

   DatabaseHandler$1(DatabaseHandler handler) {
      this.handler = handler;
   }

   public void onSuccess(int statusCode, Header[] headers, String responseBody) {
      SQLiteDatabase db = null;

      try {
         db = this.handler.getWritableDatabase();
         // The delete runs in a transaction that is always marked successful in the finally block,
         // so any rows removed are committed even when a later step throws.
         db.beginTransaction();
         db.delete("log", (String)null, (String[])null);
      } catch (Throwable ex) {
         ;
      } finally {
         if(db != null && db.isOpen()) {
            db.setTransactionSuccessful();
            db.endTransaction();
         }

      }

   }

   /**
    * On failure the log rows are kept, so they remain for a later upload attempt.
    */
   public void onFailure(int statusCode, Header[] headers, String responseBody, Throwable error) {
      Log.d(DatabaseHandler.TAG, "addLog | Failure | Status Code: " + statusCode);
   }
}
