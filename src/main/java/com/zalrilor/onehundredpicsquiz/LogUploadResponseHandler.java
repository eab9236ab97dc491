package com.zalrilor.onehundredpicsquiz;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.loopj.android.http.TextHttpResponseHandler;

import org.apache.http.Header;

/**
 * Response handler for the log upload; on a successful send it deletes the sent rows (ids up to
 * lastLogId) from the local "log" table so they are not sent again.
 */
class LogUploadResponseHandler extends TextHttpResponseHandler {
   /**
    * Helper used to open the writable database when the upload succeeds.
    */
   final DatabaseHandler handler;
   /**
    * Highest log id included in the upload; rows added after it are kept by the delete.
    */
   final long lastLogId;

   LogUploadResponseHandler(DatabaseHandler handler, long lastLogId) {
      this.handler = handler;
      this.lastLogId = lastLogId;
   }

   /**
    * Neither the status nor the body is checked, so reaching this method is enough to delete the
    * rows.
    */
   public void onSuccess(int statusCode, Header[] headers, String responseBody) {
      SQLiteDatabase db = null;

      try {
         db = this.handler.getWritableDatabase();
         // The delete runs in a transaction that is always marked successful in the finally block,
         // so any rows removed are committed even when a later step throws.
         db.beginTransaction();
         db.delete("log", "id<=?", new String[]{String.valueOf(this.lastLogId)});
      } catch (Throwable ex) {
      } finally {
         // db stays null when getWritableDatabase throws, and then no transaction was begun, so
         // none is ended.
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
