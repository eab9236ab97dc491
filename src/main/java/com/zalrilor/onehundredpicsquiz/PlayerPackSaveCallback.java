package com.zalrilor.onehundredpicsquiz;

import android.content.ContentValues;

import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.SaveCallback;

/**
 * Told the end of a player pack's save on Parse; stores the new object id on the local pack, so the
 * pack is sent only once.
 */
class PlayerPackSaveCallback implements SaveCallback {
   final DatabaseHandler handler;
   final ParseObject pack;
   final int playerId;

   PlayerPackSaveCallback(DatabaseHandler handler, ParseObject pack, int playerId) {
      this.handler = handler;
      this.pack = pack;
      this.playerId = playerId;
   }

   /**
    * When the save fails, nothing is stored and the local pack keeps no object id.
    */
   public void done(ParseException e) {
      if(e == null) {
         ContentValues values = new ContentValues();
         values.put("parseobjectid", this.pack.getObjectId());
         // The row is matched by player and by the packId read back from the saved object. If no
         // row matches, nothing changes.
         this.handler.getWritableDatabase().update("playerpacks", values, "playerid = ? AND packid = ?",
               new String[]{String.valueOf(this.playerId), String.valueOf(this.pack.getInt("packId"))});
      }
   }
}
