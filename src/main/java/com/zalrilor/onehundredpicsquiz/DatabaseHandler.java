/*
 * Keeps the quiz app's local SQLite state behind one shared SQLiteOpenHelper: the player, coin
 * purchases, pack progress, friends and their progress, store packs, quiz questions with
 * translations, notifications and an upload log. Store packs, friend progress and notifications
 * arrive as Parse objects or plain maps and are merged in, and progress from Parse can only raise
 * a stored row. Local coins and progress go back to Parse, and every log write uploads the whole
 * log table over HTTP. Pack content arrives as a zip that importPack extracts, encrypting image
 * entries with an AES key the constructor loads or creates, before reading droidpack.xml into the
 * quiz tables. Most methods catch every Throwable, report it to Crashlytics and return a default,
 * and most writes commit in their finally block.
 */
package com.zalrilor.onehundredpicsquiz;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.model.GraphUser;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.BinaryHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseQuery;
import com.parse.ParseFacebookUtils;
import com.parse.ParseInstallation;
import com.parse.ParseObject;
import com.parse.ParseUser;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.crypto.Cipher;
import javax.crypto.CipherOutputStream;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Final and reachable only through getInstance, so every caller in the process shares one helper,
 * one database and one loaded key.
 */
public final class DatabaseHandler extends SQLiteOpenHelper {

    private AtomicInteger counter = new AtomicInteger();

    static String TAG = "DatabaseHandler";

    // Cipher
    private Key key;
    /**
     * Both ciphers are initialised from key in loadOrCreateKey. importPack streams image entries
     * through encryptCipher, and a Cipher object carries state between calls, so two extractions
     * must not use it at the same moment.
     */
    private Cipher encryptCipher;
    private Cipher decryptCipher;

    /**
     * Created lazily by getInstance from the application context rather than the caller's context,
     * so the shared helper holds no reference to a screen that may be destroyed.
     */
    private static DatabaseHandler instance = null;
    /**
     * Private so getInstance is the only way in. The key is loaded here, before any importPack
     * call can need encryptCipher; loadOrCreateKey reads files through App rather than through the
     * context argument.
     */
    private DatabaseHandler(Context context, String name, int version) {
        super(context, name, null, version);
        loadOrCreateKey();
    }

    // singleton code
    public static DatabaseHandler getInstance(Context context) {
        if(instance == null) {
            // Database "100PICS" at version 2. Raising the number makes SQLiteOpenHelper call
            // onUpgrade with the stored version on the next open, and onUpgrade then needs a step
            // for that version.
            instance = new DatabaseHandler(context.getApplicationContext(), "100PICS", 2);
        }
        return instance;
    }

    /**
     * Runs only when the database file has no schema yet, so each DROP finds nothing to drop
     * there. The tables created here already carry every column that onUpgrade adds to version 1
     * databases, so the two paths must be changed together.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {

        String CREATE_PLAYERS_TABLE = "DROP TABLE IF EXISTS players";
        db.execSQL(CREATE_PLAYERS_TABLE);
        CREATE_PLAYERS_TABLE = "CREATE TABLE players(id INTEGER,fid TEXT,name TEXT,firstname TEXT,lastname TEXT,gender TEXT,coins INTEGER,score INTEGER,active INTEGER,packslots INTEGER,packtokens INTEGER)";
        db.execSQL(CREATE_PLAYERS_TABLE);

        String CREATE_PLAYER_PACKS_TABLE = "DROP TABLE IF EXISTS playerpacks";
        db.execSQL(CREATE_PLAYER_PACKS_TABLE);
        // UNIQUE(playerid,packid) ON CONFLICT IGNORE makes a second insert for the same player and
        // pack do nothing. updatePlayerPacksFromParse relies on this when its conditional update
        // matches no row but a row exists.
        CREATE_PLAYER_PACKS_TABLE = "CREATE TABLE playerpacks(playerid INTEGER,packid INTEGER,level INTEGER,sublevel INTEGER,previouslevel INTEGER,lastwordid INTEGER,lastrevealed TEXT,lastwordletter TEXT,lastwordchoices TEXT,lastwordallchoices TEXT,lastplaytimestamp INTEGER,parseobjectid TEXT, UNIQUE(playerid,packid) ON CONFLICT IGNORE)";
        db.execSQL(CREATE_PLAYER_PACKS_TABLE);

        String CREATE_COIN_PURCHASES_TABLE = "DROP TABLE IF EXISTS playercoins";
        db.execSQL(CREATE_COIN_PURCHASES_TABLE);
        // One row per player and purchase size. addCoinPurchase adds to amount and
        // spendCoinPurchases takes from it, largest purchase size first.
        CREATE_COIN_PURCHASES_TABLE = "CREATE TABLE playercoins(playerid INTEGER,purchaseamount INTEGER,amount INTEGER, UNIQUE(playerid,purchaseamount) ON CONFLICT IGNORE)";
        db.execSQL(CREATE_COIN_PURCHASES_TABLE);

        String CREATE_FRIENDS_TABLE = "DROP TABLE IF EXISTS friends";
        db.execSQL(CREATE_FRIENDS_TABLE);
        // The unique (playerfid, fid) pair lets insertFriends run again with the same friend list
        // without storing any friend twice for a player.
        CREATE_FRIENDS_TABLE = "CREATE TABLE friends(fid TEXT,playerfid TEXT,name TEXT,firstname TEXT,lastname TEXT,gender TEXT,score INTEGER,parseobjectid TEXT, UNIQUE(playerfid,fid) ON CONFLICT IGNORE)";
        db.execSQL(CREATE_FRIENDS_TABLE);

        String CREATE_FRIEND_PACKS_TABLE = "DROP TABLE IF EXISTS friendpacks";
        db.execSQL(CREATE_FRIEND_PACKS_TABLE);
        // Uniqueness is on friendparseobjectid and packid. updateFriendPacks stores the friend's
        // Facebook id in both fid and friendparseobjectid, which gives one row per friend and
        // pack.
        CREATE_FRIEND_PACKS_TABLE = "CREATE TABLE friendpacks(fid TEXT,playerfid INTEGER,packid INTEGER,level INTEGER,sublevel INTEGER,score INTEGER,friendparseobjectid TEXT, UNIQUE(friendparseobjectid,packid) ON CONFLICT IGNORE)";
        db.execSQL(CREATE_FRIEND_PACKS_TABLE);

        String CREATE_STORE_PACKS_TABLE = "DROP TABLE IF EXISTS packs";
        db.execSQL(CREATE_STORE_PACKS_TABLE);
        // id is the primary key, so insertParsePacks and insertPacksFromMaps replace a whole row
        // per pack. category_id and priority hold the server's rowNum and colNum, and
        // getPublishedPacks sorts the store by them.
        CREATE_STORE_PACKS_TABLE = "CREATE TABLE packs(id INTEGER PRIMARY KEY,name TEXT,title TEXT,navtitle TEXT,description TEXT,category_id INTEGER,categoryname TEXT,purchasetype INTEGER,coins INTEGER,pgroup INTEGER,highlight TEXT,iapprice TEXT,iapproductidentifier TEXT,keywords TEXT,priority INTEGER,publish INTEGER,publishv2 INTEGER,visible INTEGER,version INTEGER)";
        db.execSQL(CREATE_STORE_PACKS_TABLE);

        String CREATE_QUIZ_PACKS_TABLE = "DROP TABLE IF EXISTS quizpacks";
        db.execSQL(CREATE_QUIZ_PACKS_TABLE);
        // One row per pack and language, with no key. importPack therefore clears a pack through
        // deletePackData before it inserts the pack's languages again.
        CREATE_QUIZ_PACKS_TABLE = "CREATE TABLE quizpacks(id INTEGER,langid TEXT,name TEXT,title TEXT,navtitle TEXT,version INTEGER)";
        db.execSQL(CREATE_QUIZ_PACKS_TABLE);

        String CREATE_QUIZ_PACK_QUESTIONS_TABLE = "DROP TABLE IF EXISTS quizpackquestions";
        db.execSQL(CREATE_QUIZ_PACK_QUESTIONS_TABLE);
        // wordid is the primary key across all packs. answered=1 hides a question from
        // getRandomQuizQuestion and getQuestionWordIds.
        CREATE_QUIZ_PACK_QUESTIONS_TABLE = "CREATE TABLE quizpackquestions(wordid INTEGER PRIMARY KEY,packid INTEGER,level INTEGER,imagefile TEXT,word TEXT,columns INTEGER,rows INTEGER,answered INTEGER,productlink TEXT,productlinkdescription TEXT,productlinkimageurl TEXT,productlinkcaption TEXT,productlinkstoreimageurl TEXT)";
        db.execSQL(CREATE_QUIZ_PACK_QUESTIONS_TABLE);

        String CREATE_QUIZ_PACK_QUESTION_WORDS_TABLE = "DROP TABLE IF EXISTS quizpackquestionwords";
        db.execSQL(CREATE_QUIZ_PACK_QUESTION_WORDS_TABLE);
        // Translations keyed by word and language id, with no uniqueness. getQuestionWord reads
        // the first match for a language.
        CREATE_QUIZ_PACK_QUESTION_WORDS_TABLE = "CREATE TABLE quizpackquestionwords(wordid INTEGER,packid INTEGER,langid TEXT,word TEXT)";
        db.execSQL(CREATE_QUIZ_PACK_QUESTION_WORDS_TABLE);

        String CREATE_LOG_TABLE = "DROP TABLE IF EXISTS log";
        db.execSQL(CREATE_LOG_TABLE);
        // AUTOINCREMENT ids only grow and are never reused, so the last id that saveLogEntry reads
        // marks how far one upload reaches.
        CREATE_LOG_TABLE = "CREATE TABLE log(id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,type INTEGER,fid TEXT,packid INTEGER,timestamp INTEGER,coins INTEGER,value INTEGER,extravalue TEXT,extravalue2 TEXT,extravalue3 TEXT)";
        db.execSQL(CREATE_LOG_TABLE);

        String CREATE_NOTIFICATION_TABLE = "DROP TABLE IF EXISTS notifications";
        db.execSQL(CREATE_NOTIFICATION_TABLE);
        // requestid holds the Parse object id, which is the value insertNotifications deletes by
        // before it inserts, so each Parse notification keeps a single row.
        CREATE_NOTIFICATION_TABLE = "CREATE TABLE notifications(id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,type INTEGER,playerfid TEXT,fromfid TEXT,fromname TEXT,timestamp INTEGER,packid INTEGER,packtitle TEXT,message TEXT,coins INTEGER,status INTEGER,requestid TEXT)";
        db.execSQL(CREATE_NOTIFICATION_TABLE);
    }

    /**
     * Handles only oldVersion 1, the single step to version 2. Each ALTER adds one column because
     * SQLite's ADD COLUMN takes one column at a time, and the new columns read NULL in rows that
     * already exist.
     */
    @Override
    // Upgrading database
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        if (oldVersion == 1) {
            String ALTER_TABLE_PLAYERS = "ALTER TABLE players ADD COLUMN packslots INTEGER; ";
            db.execSQL(ALTER_TABLE_PLAYERS);
            ALTER_TABLE_PLAYERS = "ALTER TABLE players ADD COLUMN packtokens INTEGER; ";
            db.execSQL(ALTER_TABLE_PLAYERS);

            String ALTER_TABLE_QUIZPACK_QUESTIONS = "ALTER TABLE quizpackquestions ADD COLUMN productlink TEXT; ";
            db.execSQL(ALTER_TABLE_QUIZPACK_QUESTIONS);
            ALTER_TABLE_QUIZPACK_QUESTIONS = "ALTER TABLE quizpackquestions ADD COLUMN productlinkdescription TEXT; ";
            db.execSQL(ALTER_TABLE_QUIZPACK_QUESTIONS);
            ALTER_TABLE_QUIZPACK_QUESTIONS = "ALTER TABLE quizpackquestions ADD COLUMN productlinkimageurl TEXT; ";
            db.execSQL(ALTER_TABLE_QUIZPACK_QUESTIONS);
            ALTER_TABLE_QUIZPACK_QUESTIONS = "ALTER TABLE quizpackquestions ADD COLUMN productlinkcaption TEXT; ";
            db.execSQL(ALTER_TABLE_QUIZPACK_QUESTIONS);
            ALTER_TABLE_QUIZPACK_QUESTIONS = "ALTER TABLE quizpackquestions ADD COLUMN productlinkstoreimageurl TEXT; ";
            db.execSQL(ALTER_TABLE_QUIZPACK_QUESTIONS);
        }
    }

    /**
     * ######### PLAYER FUNCTIONS ###########
     */

    // Adds new Player
    int insertPlayer(UserProfile player) {
        // Returns the new row id narrowed to int. SQLiteDatabase.insert returns -1 when SQLite
        // rejects the row, and the method returns 0 when an exception stops it before the insert.
        int success = 0;
        SQLiteDatabase db = null;

        try {
            db = this.getWritableDatabase();
            db.beginTransaction();

            ContentValues values = new ContentValues();
            values.put("id", player.getId());
            values.put("fid", player.getFacebookId());
            values.put("name", player.getName());
            values.put("firstname", player.getFirstName());
            values.put("lastname", player.getLastName());
            values.put("gender", player.getGender());
            values.put("coins", player.getCoins());
            values.put("packslots", player.getPackSlots());
            values.put("packtokens", player.getPackTokens());
            values.put("score", player.getScore());
            values.put("active", player.getActive());

            // Insert row
            success = (int) db.insert("players", null, values);
        } catch (Throwable t) {
            Crashlytics.logException(t);
        } finally {
            // setTransactionSuccessful sits in finally, so any rows written before an exception
            // are still committed. Most write methods below follow the same pattern.
            if (db != null && db.isOpen()) {
                db.setTransactionSuccessful();
                db.endTransaction();
            }
        }

        return success;
    }

    // Get the active Player
    UserProfile getActivePlayer() {
        // Reads the row with active=1. When none exists, a fresh UserProfile with no fields set
        // comes back. It returns null only if opening the database or running the query throws.
        UserProfile player = null;
        Cursor cursor = null;

        try {
            SQLiteDatabase db = this.getReadableDatabase();
            cursor = db.query("players", new String[]{"id",
                            "fid", "name", "firstname", "lastname", "gender", "coins", "score",
                            "active", "packtokens", "packslots"}, "active=1",
                    null, null, null, null, null);

            // Created before the row check, so the empty case above returns an object rather than
            // null.
            player = new UserProfile();
            if (cursor != null && cursor.getCount() > 0) {
                // Only the first active row is read if several rows have active=1.
                cursor.moveToFirst();
                player.setId(cursor.getInt(0));
                player.setFacebookId(cursor.getString(1));
                player.setName(cursor.getString(2));
                player.setFirstName(cursor.getString(3));
                player.setLastName(cursor.getString(4));
                player.setGender(cursor.getString(5));
                player.setCoins(cursor.getInt(6));
                player.setScore(cursor.getInt(7));
                player.setActive(cursor.getInt(8));
                player.setPackTokens(cursor.getInt(9));
                player.setPackSlots(cursor.getInt(10));
            }
        } catch (Throwable t) {
            Crashlytics.logException(t);
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        return player;
    }

    // Set player coins
    public int setPlayerCoins(int playerId, int amount) {
        // Overwrites the balance instead of adding to it; addPlayerCoins is the relative form.
        // Returns the number of updated rows, which is 0 when no player has this id.
        int success = 0;
        SQLiteDatabase db = null;

        try {
            db = this.getWritableDatabase();
            db.beginTransaction();

            ContentValues values = new ContentValues();
            values.put("coins", amount);
            // updating row
            success = db.update("players", values, "id = ?",
                    new String[]{String.valueOf(playerId)});
        } catch (Throwable t) {
            Crashlytics.logException(t);
        } finally {
            if (db != null && db.isOpen()) {
                db.setTransactionSuccessful();
                db.endTransaction();
            }
        }

        return success;
    }

    // Add to player coins
    public int addPlayerCoins(int playerId, int amount) {
        // Read, then write: the current balance is read before the transaction begins, and coins +
        // amount is written back. A stored 120 with amount -30 becomes 90. A missing player row
        // reads as 0, so the update then matches nothing and returns 0.
        int success = 0;
        SQLiteDatabase db = null;
        Cursor cursor = null;
        int coins = 0;

        try {
            db = this.getWritableDatabase();

            // playerId is an int, so the concatenated selection stays a plain number comparison.
            cursor = db.query("players", new String[]{"coins"},
                    "id=" + playerId,
                    null, null, null, null, null);

            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                coins = cursor.getInt(0);
            }

            // The transaction covers only the update below, not the read above it.
            db.beginTransaction();

            ContentValues values = new ContentValues();
            values.put("coins", coins + amount);
            // updating row
            success = db.update("players", values, "id = ?",
                    new String[]{String.valueOf(playerId)});
        } catch (Throwable th) {
            // Error
            Crashlytics.logException(th);
        } finally {
            if (db != null && db.isOpen()) {
                db.setTransactionSuccessful();
                db.endTransaction();
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
            }

            // Runs in finally, so the Parse user's coins field receives coins + amount even when
            // the local update failed or matched no row. saveEventually queues the save until the
            // network allows it.
            ParseUser analytics = ParseUser.getCurrentUser();
            if (analytics != null) {
                analytics.put("coins", coins + amount);
                analytics.saveEventually();
            }
        }
        return success;
    }

    // Updating a player
    public int updatePlayer(UserProfile player) {
        int success = 0;
        SQLiteDatabase db = null;

        Crashlytics.log(Log.DEBUG, "DatabaseHandler-updatePlayer", "ID: " + player.getId() + " / FID: " + player.getFacebookId() + " / " + player.getName() + " / Coins: " + player.getCoins() + " / Tokens: " + player.getPackTokens());

        try {
            db = this.getWritableDatabase();
            db.beginTransaction();

            // Writes identity, coins, tokens and slots by player id. gender, score and active keep
            // their stored values.
            ContentValues values = new ContentValues();
            values.put("fid", player.getFacebookId());
            values.put("name", player.getName());
            values.put("firstname", player.getFirstName());
            values.put("lastname", player.getLastName());
            values.put("coins", player.getCoins());
            values.put("packtokens", player.getPackTokens());
            values.put("packslots", player.getPackSlots());
            // updating row
            success = db.update("players", values, "id = ?",
                    new String[]{String.valueOf(player.getId())});
        } catch (Throwable th) {
            // Error
            Crashlytics.logException(th);
        } finally {
            if (db != null && db.isOpen()) {
                db.setTransactionSuccessful();
                db.endTransaction();
            }

            // Save player details to Parse
            ParseUser analytics = ParseUser.getCurrentUser();
            if (analytics != null) {
                // Sends the summary from getPackListForParse, for example "5-12-0,7-4-0", together
                // with the player's coin total.
                analytics.put("packs", getPackListForParse(0));
                analytics.put("coins", player.getCoins());
                analytics.saveEventually();
            }
        }
        return success;
    }

    /**
     * ## PLAYER COIN FUNCTIONS ##
     */

    /**
     * Insert a new coin purchase.
     *
     * @param playerId       ID of the Player making the purchase.
     * @param amount         Quantity in the coin purchase.
     */
    public int addCoinPurchase(int playerId, int amount) {
        // Keeps a running total for each purchase size. Buying 100 coins twice leaves one row with
        // purchaseamount 100 and amount 200. The return value is the update count, so the first
        // purchase of a size, which takes the insert branch, returns 0.
        int success = 0;
        SQLiteDatabase db = null;

        try {
            db = this.getWritableDatabase();
            db.beginTransaction();

            Cursor cursor = db.query("playercoins", new String[]{"amount"}, "playerid=? AND purchaseamount = ?",
                    new String[]{String.valueOf(playerId), String.valueOf(amount)}, null, null, null, null);

            ContentValues values = new ContentValues();
            // A matching row means this size was bought before, so its amount grows by one more
            // purchase.
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                int currAmount = cursor.getInt(0);
                values.put("amount", currAmount + amount);
                success = db.update("playercoins", values, "playerid = ? AND purchaseamount = ?",
                        new String[]{String.valueOf(playerId), String.valueOf(amount)});
                System.out.println("Update Coin Table: " + playerId + " | " + success + " [" + (currAmount + amount) + "]");
            } else {
                // First purchase of this size: purchaseamount and amount both start at the
                // purchase size.
                values.put("playerid", playerId);
                values.put("purchaseamount", amount);
                values.put("amount", amount);
                long rowId = db.insert("playercoins", null, values);
                System.out.println("Insert Coin Table: " + playerId + " | " + rowId + " [" + amount + "]");
            }
        } catch (Throwable t) {
            Crashlytics.logException(t);
        } finally {
            if (db != null && db.isOpen()) {
                db.setTransactionSuccessful();
                db.endTransaction();

                // Seconds since the epoch. The type 3002 entry is written only after the purchase
                // transaction has ended, and saveLogEntry starts its upload at once.
                long currentTimeStamp = System.currentTimeMillis() / 1000L;

                NotificationData notificationData = new NotificationData();
                notificationData.setType(3002);
                notificationData.setPackId(0);
                notificationData.setValue(amount);
                notificationData.setTimestamp(currentTimeStamp);
                saveLogEntry(notificationData);
            }
        }

        return success;
    }

    /**
     * Spend a quantity of coins between existing purchases, starting with the largest purchase.
     *
     * @param playerId Player ID.
     * @param amount   Quantity of coins to spend.
     * @param packId   Pack the coins are spent on.
     */
    public void spendCoinPurchases(int playerId, int amount, int packId) {
        // Spreads a spend over purchase rows, largest size first. With rows 500 holding 100 coins
        // and 100 holding 80, spending 150 empties the 500 row (log value 500, extra 100) and
        // leaves 30 in the 100 row (log value 100, extra 50). Coins asked for beyond the stored
        // total are not recorded anywhere.
        List<NotificationData> coinLogEntries = new ArrayList<>();

        // Setup log entry
        long currentTimeStamp = System.currentTimeMillis() / 1000L;

        SQLiteDatabase db = null;
        Cursor cursor = null;

        try {
            db = this.getWritableDatabase();
            cursor = db.query("playercoins", new String[]{"purchaseamount", "amount"}, "playerid=?",
                    new String[]{String.valueOf(playerId)}, null, null, "purchaseamount DESC", null);

            // A transaction opens only when rows exist and is ended under the same condition
            // further down, so the two checks have to stay matched.
            if (cursor.getCount() > 0) {
                db.beginTransaction();
            }

            // No rows means no transaction, no update and no log entries.
            if (cursor.moveToFirst()) {
                do {
                    int amountPurchase = cursor.getInt(0);
                    int currAmount = cursor.getInt(1);

                    System.out.println(amountPurchase + ": " + currAmount);

                    // Check if purchase group has coins
                    if (currAmount > 0 && amount > 0) {
                        NotificationData notificationData = new NotificationData();
                        notificationData.setType(3004);
                        notificationData.setPackId(packId);
                        notificationData.setTimestamp(currentTimeStamp);

                        int newAmount = 0;

                        // When this row covers what is left, only that part is taken: newAmount
                        // keeps the rest, and currAmount is reused to hold the coins spent, so the
                        // log shows them. Otherwise the whole row is spent, amount shrinks by it,
                        // and newAmount stays at 0.
                        if (currAmount >= amount) {
                            // Spend only what is needed from the current purchase amount.
                            newAmount = currAmount - amount;
                            currAmount = amount;
                            amount = 0;
                        } else {
                            // Spend entire purchase amount.
                            amount -= currAmount;
                        }

                        // Store log value
                        notificationData.setValue(amountPurchase);
                        // value carries the purchase size and extra value the coins taken from it,
                        // as a string.
                        notificationData.setExtraValue(String.valueOf(currAmount));
                        coinLogEntries.add(notificationData);

                        // Update DB
                        ContentValues values = new ContentValues();
                        // 0 when the row was emptied, otherwise the remainder left after this
                        // spend.
                        values.put("amount", newAmount);

                        // Update row
                        db.update("playercoins", values, "playerid = ? AND purchaseamount = ?",
                                new String[]{String.valueOf(playerId), String.valueOf(amountPurchase)});
                    }
                } while (cursor.moveToNext());

                // Commits all row updates together, so the spend lands whole or, if an exception
                // breaks the loop, not at all.
                if (cursor.getCount() > 0) {
                    db.setTransactionSuccessful();
                    db.endTransaction();
                }
            }
        } catch (Throwable t) {
            // Error
            Crashlytics.logException(t);
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }

            // Log entries are saved only after the cursor is closed and the spend transaction has
            // ended, because each saveLogEntry opens its own transaction and starts its own
            // upload.
            if (db != null && db.isOpen()) {
                // Log coin usage for upload to server
                for (NotificationData logData : coinLogEntries) {
                    saveLogEntry(logData);
                }
            }
        }
    }

    /**
     * ## FACEBOOK FRIEND FUNCTIONS ##
     */

    // Insert Facebook Friends Into the Facebook Friends Table
    public int insertFriends(List<GraphUser> friends, String playerFacebookId) {
        // Counts inserts that returned a row id of 0 or more. A single transaction covers the
        // whole list, so friends inserted before an exception are still committed.
        int rows = 0;
        SQLiteDatabase db = null;

        try {
            db = this.getWritableDatabase();
            db.beginTransaction();

            // getName, getFirstName and getLastName come from each GraphUser; gender and score
            // stay NULL here.
            for (GraphUser friend : friends) {
                ContentValues values = new ContentValues();
                values.put("fid", friend.getId());
                values.put("playerfid", playerFacebookId);
                values.put("name", friend.getName());
                values.put("firstname", friend.getFirstName());
                values.put("lastname", friend.getLastName());

                // Insert row
                long rowId = db.insert("friends", null, values);
                if (rowId > -1) {
                    rows += 1;
                }
            }
        } catch (Throwable t) {
            Crashlytics.logException(t);
        } finally {
            if (db != null && db.isOpen()) {
                db.setTransactionSuccessful();
                db.endTransaction();
            }
        }

        return rows;
    }

    /**
     * ## FACEBOOK PACKS FUNCTIONS ##
     */

    // Saves friend pack progress, only raising existing progress
    public int updateFriendPacks(int playerId, List<ParseObject> facebookFriendPacks) {
        // For each friend pack from Parse, first tries to raise an existing row. The update
        // matches only a higher level, or the same level with a higher sublevel: with 3/2 stored,
        // 3/4 updates the row, while 2/5 or 3/2 matches nothing.
        int success = 0;
        SQLiteDatabase db = null;

        try {
            db = this.getWritableDatabase();
            db.beginTransaction();

            System.out.println("Write friend packs to DB: " + facebookFriendPacks.size());

            // Each friend pack is handled on its own; the loop ends at the first exception.
            for (ParseObject friendPack : facebookFriendPacks) {
                ContentValues values = new ContentValues();

                String friendId = friendPack.getString("facebookId");
                int packId = friendPack.getInt("packId");
                int level = friendPack.getInt("level");
                int sublevel = friendPack.getInt("sublevel");

                values.put("level", level);
                values.put("sublevel", sublevel);

                // updating row
                success = db.update("friendpacks", values, "fid = ? AND packid = ? AND (level < ? OR (level = ? AND sublevel < ?))",
                        new String[]{String.valueOf(friendId), String.valueOf(packId), String.valueOf(level), String.valueOf(level), String.valueOf(sublevel)});

                // If no rows updated then make new record
                if (success == 0) {
                    // Reached both for a new friend pack and for incoming progress that is not
                    // higher. In the second case the insert hits
                    // UNIQUE(friendparseobjectid,packid) ON CONFLICT IGNORE and the stored row
                    // stays as it was.
                    values.put("packid", packId);
                    // friendparseobjectid receives the Facebook id, not a Parse object id, and
                    // this is what lets the uniqueness rule above match existing rows.
                    values.put("friendparseobjectid", friendId);
                    values.put("fid", friendId);
                    values.put("playerfid", playerId);

                    db.insert("friendpacks", null, values);
                }
            }
        } catch (Throwable t) {
            Crashlytics.logException(t);
            // Returns 0 on failure, but finally still commits the rows written before the
            // exception.
            return 0;
        } finally {
            if (db != null && db.isOpen()) {
                db.setTransactionSuccessful();
                db.endTransaction();
            }
        }

        // Only the last pack's update count is returned, so 0 can mean its row was inserted or
        // left unchanged.
        return success;
    }

    // Retrieves all friend pack records whose pack is known
    public List<PackProgress> getFriendPacks(String facebookId) {
        // The INNER JOIN drops friend progress whose pack id has no row in packs. Rows are
        // returned for every friend, whatever player they were stored under.
        List<PackProgress> friendPackList = new ArrayList<PackProgress>();
        Cursor query_cursor = null;

        try {
            SQLiteDatabase db = this.getWritableDatabase();

            // Returns one entry per friend and pack pair, with no particular order.
            String packsQuery = "SELECT friendpacks.fid, friendpacks.packid, friendpacks.level, friendpacks.sublevel FROM friendpacks INNER JOIN packs ON friendpacks.packid=packs.id";

            query_cursor = db.rawQuery(packsQuery, null);

            if (query_cursor.moveToFirst()) {
                do {
                    PackProgress friendPack = new PackProgress();
                    friendPack.setFacebookId(query_cursor.getString(0));
                    // Values are read as strings and parsed, so a NULL level or sublevel throws
                    // NumberFormatException. That ends the loop, and the rows gathered so far are
                    // returned.
                    friendPack.setPackId(Integer.parseInt(query_cursor.getString(1)));
                    friendPack.setLevel(Integer.parseInt(query_cursor.getString(2)));
                    friendPack.setSubLevel(Integer.parseInt(query_cursor.getString(3)));
                    friendPackList.add(friendPack);
                } while (query_cursor.moveToNext());
            }
        } catch (Throwable t) {
            Crashlytics.logException(t);
        } finally {
            if (query_cursor != null && !query_cursor.isClosed()) {
                query_cursor.close();
            }
        }

        return friendPackList;
    }

    // Retrieves each friend's total score, highest first
    public List<FriendScore> getFriendsScores(String currentPlayerFacebookId) {
        // Totals progress per friend as SUM(level-1)*5 + SUM(sublevel), the same per-pack score
        // getPackListForParse uses. Packs at 3/2 and 1/4 give (2+0)*5 + 6 = 16.
        List<FriendScore> friendScoreList = new ArrayList<FriendScore>();
        Cursor query_cursor = null;

        try {
            SQLiteDatabase db = this.getWritableDatabase();

            // The LEFT JOIN keeps friends that have rows only in friendpacks; their name then
            // comes back NULL. Rows are ordered by total, highest first.
            String packsQuery = "SELECT friends.fid, friends.name, ((SUM(friendpacks.level-1)*5) + SUM(friendpacks.sublevel)) AS totalscore FROM friendpacks LEFT JOIN friends ON friendpacks.fid=friends.fid GROUP BY friendpacks.fid ORDER BY totalscore DESC";

            query_cursor = db.rawQuery(packsQuery, null);

            if (query_cursor.moveToFirst()) {
                do {
                    Log.d(TAG, "getFriendsScores | " + query_cursor.getString(0) + " | " + query_cursor.getString(1) + " | " + query_cursor.getString(2));
                    FriendScore friendScore = new FriendScore();
                    friendScore.setFacebookId(query_cursor.getString(0));
                    friendScore.setName(query_cursor.getString(1));
                    // The total is read as a string and parsed, so a NULL sum throws and cuts the
                    // list short.
                    friendScore.setScore(Integer.parseInt(query_cursor.getString(2)));
                    friendScoreList.add(friendScore);
                } while (query_cursor.moveToNext());
            }
        } catch (Throwable t) {
            Crashlytics.logException(t);
        } finally {
            if (query_cursor != null && !query_cursor.isClosed()) {
                query_cursor.close();
            }
        }

        return friendScoreList;
    }

    /**
     * ## PLAYER PACK FUNCTIONS ##
     */

    // Add player pack progress
    void savePlayerPack(PackProgress2 pack) {
        // Inserts or updates, keyed on player and pack. A new row receives the full progress. An
        // existing row receives only the last-word state and the play time, so level, sublevel and
        // previouslevel change only through updatePlayerPack or updatePlayerPacksFromParse.
        SQLiteDatabase db = null;
        Cursor str_cursor = null;

        try {
            db = this.getWritableDatabase();
            db.beginTransaction();

            // The check and the write run inside one transaction, so the insert-or-update choice
            // is made on the same data the write sees.
            str_cursor = db.query("playerpacks", new String[]{"playerid", "packid"}, "playerid=? AND packid=?",
                    new String[]{String.valueOf(pack.getPlayerId()), String.valueOf(pack.getPackId())}, null, null, null, null);

            // No row yet for this player and pack, so the full progress goes in.
            if (str_cursor.getCount() == 0) {
                Crashlytics.log(Log.INFO, "DatabaseHandler-addPlayerPack", "Add Player Pack Record: " + pack.getPlayerId() + " | PackID: " + pack.getPackId() + " | Level: " + pack.getLevel() + "/" + pack.getSubLevel());
                ContentValues values = new ContentValues();
                values.put("playerid", pack.getPlayerId());
                values.put("packid", pack.getPackId());
                values.put("level", pack.getLevel());
                values.put("sublevel", pack.getSubLevel());
                values.put("previouslevel", pack.getPreviousLevel());
                values.put("lastwordid", pack.getLastWordId());
                values.put("lastrevealed", pack.getLastRevealed());
                values.put("lastwordletter", pack.getLastWordLetters());
                values.put("lastwordchoices", pack.getLastWordChoices());
                values.put("lastwordallchoices", pack.getLastWordAllChoices());
                values.put("lastplaytimestamp", pack.getLastPlayTimestamp());

                // Insert row
                db.insert("playerpacks", null, values);
            } else {
                Crashlytics.log(Log.INFO, "DatabaseHandler-addPlayerPack", "Update Player Pack Record: " + pack.getPlayerId() + " | PackID: " + pack.getPackId() + " | Level: " + pack.getLevel() + "/" + pack.getSubLevel());
                // Update last word played
                ContentValues values = new ContentValues();
                // playerid and packid are rewritten with the values they are matched on, so they
                // stay the same.
                values.put("playerid", pack.getPlayerId());
                values.put("packid", pack.getPackId());
                values.put("lastwordid", pack.getLastWordId());
                values.put("lastrevealed", pack.getLastRevealed());
                values.put("lastwordletter", pack.getLastWordLetters());
                values.put("lastwordchoices", pack.getLastWordChoices());
                values.put("lastwordallchoices", pack.getLastWordAllChoices());
                values.put("lastplaytimestamp", pack.getLastPlayTimestamp());

                // updating row
                db.update("playerpacks", values, "playerid = ? AND packid = ?",
                        new String[]{String.valueOf(pack.getPlayerId()), String.valueOf(pack.getPackId())});
            }
        } catch (Throwable t) {
            Crashlytics.logException(t);
        } finally {
            if (db != null && db.isOpen()) {
                Crashlytics.log(Log.INFO, "DatabaseHandler-addPlayerPack", "Set transaction successful!");
                db.setTransactionSuccessful();
                db.endTransaction();
            }
        }
    }

    // Get player pack progress
    PackProgress2 getPlayerPack(int playerId, int packId) {
        // A missing row gives back an object with player, pack, level and sublevel all 0;
        // importPack treats player id 0 as having no record. null comes back only if the query
        // throws. lastplaytimestamp is not read back.
        PackProgress2 packProgress = null;
        Cursor cursor = null;

        Crashlytics.log(Log.INFO, "DatabaseHandler-getPlayerPack-Start", "PlayerID: " + playerId + " | PackID: " + packId);

        try {
            SQLiteDatabase db = this.getReadableDatabase();
            cursor = db.query("playerpacks", new String[]{"playerid",
                            "packid", "level", "sublevel",
                            "previouslevel", "lastwordid", "lastrevealed", "lastwordletter", "lastwordchoices", "lastwordallchoices", "parseobjectid"}, "playerid=? AND packid=?",
                    new String[]{String.valueOf(playerId), String.valueOf(packId)}, null, null, null, null);

            // Created before the row check, so a missing row still returns an object.
            packProgress = new PackProgress2();

            // Create Object from DB
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                packProgress.setPlayerId(cursor.getInt(0));
                packProgress.setPackId(cursor.getInt(1));
                packProgress.setLevel(cursor.getInt(2));
                packProgress.setSubLevel(cursor.getInt(3));
                packProgress.setPreviousLevel(cursor.getInt(4));
                packProgress.setLastWordId(cursor.getInt(5));
                packProgress.setLastRevealed(cursor.getString(6));
                packProgress.setLastWordLetters(cursor.getString(7));
                packProgress.setLastWordChoices(cursor.getString(8));
                packProgress.setLastWordAllChoices(cursor.getString(9));
                packProgress.setParseObjectId(cursor.getString(10));
            } else {
                // Zeroes mark the not-found case for callers.
                packProgress.setPlayerId(0);
                packProgress.setPackId(0);
                packProgress.setLevel(0);
                packProgress.setSubLevel(0);
            }

            Crashlytics.log(Log.INFO, "DatabaseHandler-getPlayerPack", "PlayerID: " + packProgress.getPlayerId() + " | PackID: " + packProgress.getPackId() + " | Level: " + packProgress.getLevel() + "/" + packProgress.getSubLevel());
        } catch (Throwable t) {
            Crashlytics.logException(t);
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        return packProgress;
    }


    // Get all player packs except pack 1
    public List<PackProgress2> getPlayerPacks(int excludePackId, Boolean includeCompleted) {
        // Pack 1 is filtered by the literal in the SQL. With includeCompleted false, the filter
        // also drops packs at level 21, the completed state. Rows come back ordered by pack id.
        List<PackProgress2> packProgressList = new ArrayList<PackProgress2>();
        Cursor cursor = null;

        String onlyInCompleteSQL = "";
        // Boolean is unboxed here, so the argument must be non-null.
        if (!includeCompleted) {
            // 21 = Complete so we are filtering out pack records with level = 21;
            onlyInCompleteSQL = "AND level<21 ";
        }

        try {
            // The trailing space in the optional filter keeps the joined SQL valid before ORDER
            // BY.
            String selectQuery = "SELECT playerid, packid, level, sublevel, previouslevel FROM playerpacks WHERE packid!=1 " + onlyInCompleteSQL + "ORDER BY packid";

            SQLiteDatabase db = this.getReadableDatabase();
            cursor = db.rawQuery(selectQuery, null);

            if (cursor.moveToFirst()) {
                do {
                    PackProgress2 packProgress = new PackProgress2();
                    packProgress.setPlayerId(Integer.parseInt(cursor.getString(0)));
                    packProgress.setPackId(Integer.parseInt(cursor.getString(1)));
                    packProgress.setLevel(Integer.parseInt(cursor.getString(2)));
                    packProgress.setSubLevel(Integer.parseInt(cursor.getString(3)));
                    packProgress.setPreviousLevel(Integer.parseInt(cursor.getString(4)));
                    packProgressList.add(packProgress);
                } while (cursor.moveToNext());
            }
        } catch (Throwable t) {
            Crashlytics.logException(t);
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        return packProgressList;
    }

    // Sends all player packs
    public void sendAllPlayerPacksToParse(int excludePackId, String playerFacebookId) {
        // Creates a Parse "Pack" object for each local row that has no parseobjectid, leaving out
        // pack 1. A row is picked again on every call until its parseobjectid is filled, which
        // updatePlayerPack and updatePlayerPacksFromParse do. PlayerPackSaveCallback receives this
        // handler, the object and the row's player id.
        Cursor cursor = null;
        try {
            // IS NULL matches only rows never linked to a Parse object; an empty string would
            // count as linked.
            String selectQuery = "SELECT playerid, packid, level, sublevel, parseobjectid FROM playerpacks WHERE packid!=1 AND parseobjectid IS NULL";

            SQLiteDatabase db = this.getReadableDatabase();
            cursor = db.rawQuery(selectQuery, null);

            if (cursor.moveToFirst()) {
                do {
                    Log.d(TAG, "sendAllPlayerPacksToParse | PackID: " + cursor.getString(1) + " | Level: " + cursor.getString(2) + " | Sublevel: " + cursor.getString(3));
                    // Add a new parse pack object for each pack not yet stored on Parse
                    ParseObject myPack = new ParseObject("Pack");
                    // The Parse object carries the Facebook id passed in, not the one stored for
                    // the local player.
                    myPack.put("facebookId", playerFacebookId);
                    myPack.put("level", Integer.parseInt(cursor.getString(2)));
                    myPack.put("sublevel", Integer.parseInt(cursor.getString(3)));
                    myPack.put("packId", Integer.parseInt(cursor.getString(1)));
                    // The player id is parsed before the call, so the callback does not depend on
                    // the cursor, which finally closes whether or not the background saves have
                    // finished.
                    myPack.saveInBackground(new PlayerPackSaveCallback(this, myPack, Integer.parseInt(cursor.getString(0))));
                } while (cursor.moveToNext());
            }
        } catch (Throwable t) {
            Crashlytics.logException(t);
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
    }

    // Get the list of packs and progress to send in a custom call
    public String getPackListForParse(int excludePackId) {
        // Builds "packid-score-0" entries joined by commas, with score = (level-1)*5 + sublevel.
        // Pack 5 at 3/2 and pack 7 at 1/4 give "5-12-0,7-4-0". Every row counts here, pack 1
        // included, and an empty table gives the empty string.
        String packStr = "";
        Boolean firstPack = true;
        Cursor cursor = null;

        try {
            String selectQuery = "SELECT packid, level, sublevel FROM playerpacks";

            SQLiteDatabase db = this.getReadableDatabase();
            cursor = db.rawQuery(selectQuery, null);

            if (cursor.moveToFirst()) {
                do {
                    Log.d(TAG, "getPackListForParse | PackID: " + cursor.getString(0) + " | Level: " + cursor.getString(1) + " | Sublevel: " + cursor.getString(2));
                    // Level 1 sublevel 0 scores 0, and each level adds 5 points.
                    int score = (Integer.parseInt(cursor.getString(1)) - 1) * 5 + Integer.parseInt(cursor.getString(2));

                    if (firstPack) {
                        // The first entry has no leading comma; the ones after it do.
                        packStr += cursor.getString(0) + "-" + String.valueOf(score) + "-0";
                        firstPack = false;
                    } else {
                        packStr += "," + cursor.getString(0) + "-" + String.valueOf(score) + "-0";
                    }
                } while (cursor.moveToNext());
            }
        } catch (Throwable t) {
            Crashlytics.logException(t);
            Log.d(TAG, "getPackListForParse | [Error] Pack String: " + packStr);
            // On error the string built so far is returned, so a failure mid-loop yields a shorter
            // list rather than nothing.
            return packStr;
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        Log.d(TAG, "getPackListForParse | Pack String: " + packStr);
        return packStr;
    }

    /**
     * Computes the per-pack score in aggregate: SUM(level) minus the pack count equals
     * SUM(level-1). Two published packs at 3/2 and 1/4 give (4-2)*5 + 6 = 16. Only packs joined to
     * a packs row with publishv2=1 count, and pack 1 is left out by the SQL.
     */
    public int getPlayerScore(int excludePackId) {
        int packScore = 0;
        int levelTotalScore = 0;
        int sublevelTotalScore = 0;
        Cursor cursor = null;

        try {
            SQLiteDatabase db = this.getReadableDatabase();

            String scoreQuery = "SELECT SUM(level) AS levelscore, SUM(sublevel) AS sublevelscore, COUNT(*) AS packcount FROM playerpacks INNER JOIN packs ON playerpacks.packid=packs.id WHERE playerpacks.packid!=1 AND packs.publishv2=1";
            cursor = db.rawQuery(scoreQuery, null);

            // SUM over no rows is NULL, so these null checks make an empty join return 0 instead
            // of failing in parseInt.
            if (cursor.moveToFirst() && cursor.getString(0) != null && cursor.getString(1) != null) {
                levelTotalScore = Integer.parseInt(cursor.getString(0));
                sublevelTotalScore = Integer.parseInt(cursor.getString(1));
                Log.d(TAG, "getPlayerScore | Level Score: " + levelTotalScore + " | Sublevel Score: " + sublevelTotalScore);

                // Each pack scores (level - 1) * 5 + sublevel
                packScore = (levelTotalScore - cursor.getInt(2)) * 5 + sublevelTotalScore;
            }
        } catch (Throwable t) {
            Crashlytics.logException(t);
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        return packScore;
    }

    /**
     * Counts rows at level 21, the completed state also used by getPlayerPacks; pack 1 is left
     * out.
     */
    public int getCompletedPackCount(int excludePackId) {
        int packCount = 0;
        Cursor cursor = null;

        try {
            SQLiteDatabase db = this.getReadableDatabase();

            // COUNT always returns one row, so the result is 0 when nothing matches.
            String scoreQuery = "SELECT COUNT(*) AS count FROM playerpacks WHERE playerpacks.packid!=1 AND playerpacks.level=21";
            cursor = db.rawQuery(scoreQuery, null);

            if (cursor.moveToFirst()) {
                packCount = Integer.parseInt(cursor.getString(0));
            }
        } catch (Throwable t) {
            Crashlytics.logException(t);
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        return packCount;
    }

    // Updating a packs progress
    public int updatePlayerPack(PackProgress2 packProgress) {
        // Overwrites the whole progress of an existing row, parseobjectid included. Passing an
        // object without one clears the stored id, and sendAllPlayerPacksToParse then creates a
        // new Parse object for that row. Returns 0 when no row exists, since nothing is inserted.
        int success = 0;
        SQLiteDatabase db = null;

        try {
            db = this.getWritableDatabase();
            db.beginTransaction();

            // Unlike savePlayerPack, this writes level, sublevel and previouslevel.
            ContentValues values = new ContentValues();
            values.put("level", packProgress.getLevel());
            values.put("sublevel", packProgress.getSubLevel());
            values.put("previouslevel", packProgress.getPreviousLevel());
            values.put("lastwordid", packProgress.getLastWordId());
            values.put("lastrevealed", packProgress.getLastRevealed());
            values.put("lastwordletter", packProgress.getLastWordLetters());
            values.put("lastwordchoices", packProgress.getLastWordChoices());
            values.put("lastwordallchoices", packProgress.getLastWordAllChoices());
            values.put("parseobjectid", packProgress.getParseObjectId());
            values.put("lastplaytimestamp", packProgress.getLastPlayTimestamp());

            // updating row
            success = db.update("playerpacks", values, "playerid = ? AND packid = ?",
                    new String[]{String.valueOf(packProgress.getPlayerId()), String.valueOf(packProgress.getPackId())});
        } catch (Throwable t) {
            Crashlytics.logException(t);
        } finally {
            if (db != null && db.isOpen()) {
                db.setTransactionSuccessful();
                db.endTransaction();
            }
        }

        return success;
    }

    // Adds a list of parse pack objects to the local database
    public Date updatePlayerPacksFromParse(int playerId, List<ParseObject> packList) {
        // Merges Parse progress into local rows and returns the newest updatedAt among the
        // objects. It starts at Date(0), so an empty list returns the epoch. A row is raised only
        // by a higher level, or the same level with a higher sublevel.
        SQLiteDatabase db = null;
        Date d = new Date(0);

        try {
            db = this.getWritableDatabase();
            db.beginTransaction();

            for (ParseObject pack : packList) {
                ContentValues values = new ContentValues();
                int packId = pack.getInt("packId");
                int level = pack.getInt("level");
                int sublevel = pack.getInt("sublevel");

                values.put("packid", packId);
                values.put("level", level);
                values.put("sublevel", sublevel);
                // previouslevel follows the incoming level.
                values.put("previouslevel", level);
                // Merged progress clears the saved last-word state, so play in this pack restarts
                // from a fresh word.
                values.put("lastwordid", "");
                values.put("lastrevealed", "");
                values.put("lastwordletter", "");
                values.put("lastwordchoices", "");
                values.put("lastwordallchoices", "");
                values.put("parseobjectid", pack.getObjectId());

                // Update row
                int success = db.update("playerpacks", values, "playerid = ? AND packid = ? AND (level < ? OR (level = ? AND sublevel < ?))",
                        new String[]{String.valueOf(playerId), String.valueOf(packId), String.valueOf(level), String.valueOf(level), String.valueOf(sublevel)});

                // If no rows updated then make new record
                if (success == 0) {
                    // Reached when no row exists, so the insert creates it, or when the stored
                    // progress is equal or higher, in which case UNIQUE(playerid,packid) ON
                    // CONFLICT IGNORE drops the insert.
                    values.put("playerid", playerId);
                    db.insert("playerpacks", null, values);
                }

                // Get most recent update timestamp
                Date temp = pack.getUpdatedAt();
                // A null updatedAt throws here and ends the loop; rows written before it are still
                // committed in finally.
                if (temp.after(d)) {
                    d = temp;
                }
            }
        } catch (Throwable t) {
            Crashlytics.logException(t);
        } finally {
            if (db != null && db.isOpen()) {
                db.setTransactionSuccessful();
                db.endTransaction();
            }
        }

        return d;
    }


    /**
     * ## STORE PACK FUNCTIONS ##
     */

    // Clear packs
    public void clearPacks() {
        // Empties only the store packs table, in its own transaction. An exception is not
        // reported, and finally still ends the transaction.
        SQLiteDatabase db = null;
        try {
            db = this.getWritableDatabase();
            db.beginTransaction();
            db.execSQL("DELETE FROM packs");
        } catch (Throwable t) {
            return;
        } finally {
            db.setTransactionSuccessful();
            db.endTransaction();
        }
    }

    // Adds a list of parse pack objects to the local database
    public Date insertParsePacks(List<ParseObject> packList, String countryCode, String languageCode, int appVercode) {
        // Turns each Parse pack object that has a packId into a packs row, choosing localized
        // text, publish state and visibility for this device, and replaces any earlier row for
        // that id. Returns the newest updatedAt seen, or the epoch when no object has a packId.
        SQLiteDatabase db = null;
        Date d = new Date(0);

        try {
            db = this.getWritableDatabase();
            db.beginTransaction();

            // The prefix names the Parse fields, such as "fr_name"; languageCode is used on its
            // own for the visibility check.
            String languagePrefix = languageCode;

            // EN-US is in the system but no language is selected, force it to be EN-US instead
            if (languageCode.equals("en") && countryCode.equals("us")) {
                // English in the US changes both: fields are read as "enus_name" and the like, and
                // visibility looks for "en-us," in the language list.
                languageCode = "en-us";
                languagePrefix = "enus";
            }

            String device = Build.MANUFACTURER;
            Log.d(TAG, "addParsePacks | Device Manufacturer: " + device);
            Log.d(TAG, "addParsePacks | Lang Varient: " + languagePrefix);

            Log.d(TAG, "addParsePacks | Packs in insert: " + packList.size());
            for (int i = 0; i < packList.size(); i++) {
                ParseObject pack = packList.get(i);
                // Objects without packId are skipped entirely and do not move the returned date.
                if (pack.containsKey("packId")) {
                    ContentValues values = new ContentValues();
                    // id is the primary key, and the row is written at the end with
                    // CONFLICT_REPLACE, which deletes any old row for this id before the new one
                    // goes in, so no old column values survive.
                    values.put("id", pack.getInt("packId"));

                    // Text falls back in three steps: the localized key if present and non-empty,
                    // then the plain key, then "". With prefix "fr", a blank "fr_title" and a
                    // "title" of "Cars" store "Cars".
                    if (pack.containsKey(languagePrefix + "_name")) {
                        if (pack.getString(languagePrefix + "_name").length() > 0) {
                            values.put("name", pack.getString(languagePrefix + "_name"));
                        } else if (pack.containsKey("name")) {
                            values.put("name", pack.getString("name"));
                        } else {
                            values.put("name", "");
                        }
                    } else if (pack.containsKey("name")) {
                        values.put("name", pack.getString("name"));
                    } else {
                        values.put("name", "");
                    }

                    if (pack.containsKey(languagePrefix + "_title")) {
                        if (pack.getString(languagePrefix + "_title").length() > 0) {
                            values.put("title", pack.getString(languagePrefix + "_title"));
                        } else if (pack.containsKey("title")) {
                            values.put("title", pack.getString("title"));
                        } else {
                            values.put("title", "");
                        }
                    } else if (pack.containsKey("title")) {
                        values.put("title", pack.getString("title"));
                    } else {
                        values.put("title", "");
                    }

                    // navtitle and categoryname are not supplied by Parse and are stored empty.
                    values.put("navtitle", "");

                    if (pack.containsKey(languagePrefix + "_description")) {
                        if (pack.getString(languagePrefix + "_description").length() > 0) {
                            values.put("description", pack.getString(languagePrefix + "_description"));
                        } else if (pack.containsKey("description")) {
                            values.put("description", pack.getString("description"));
                        } else {
                            values.put("description", "");
                        }
                    } else if (pack.containsKey("description")) {
                        values.put("description", pack.getString("description"));
                    } else {
                        values.put("description", "");
                    }

                    // rowNum and colNum land in category_id and priority, which getPublishedPacks
                    // uses as its sort order.
                    int rowNum = 0;
                    if (pack.containsKey("rowNum")) {
                        rowNum = pack.getInt("rowNum");
                    }
                    values.put("category_id", rowNum);

                    int colNum = 0;
                    if (pack.containsKey("colNum")) {
                        colNum = pack.getInt("colNum");
                    }
                    values.put("priority", colNum);

                    values.put("categoryname", "");

                    int purchaseType = 0;
                    if (pack.containsKey("purchaseType")) {
                        purchaseType = pack.getInt("purchaseType");
                    }
                    values.put("purchasetype", purchaseType);

                    int coins = 0;
                    if (pack.containsKey("coins")) {
                        coins = pack.getInt("coins");
                    }
                    values.put("coins", coins);

                    // Fields the Parse object does not supply get fixed defaults; publish stays 0
                    // while publishv2 carries the live flag.
                    values.put("pgroup", 0);
                    values.put("highlight", 0);
                    values.put("iapprice", 0.0);
                    values.put("iapproductidentifier", "");
                    values.put("keywords", "");
                    values.put("publish", 0);

                    String regionPublishAvailable = "";
                    if (pack.containsKey("regionPublishAvailable")) {
                        regionPublishAvailable = pack.getString("regionPublishAvailable");
                    }

                    String regionPublishDenied = "";
                    if (pack.containsKey("regionPublishDenied")) {
                        regionPublishDenied = pack.getString("regionPublishDenied");
                    }

                    // A pack that needs a newer app version than appVercode is stored but not
                    // published: minappversion 40 with appVercode 38 forces publishv2 to 0.
                    Boolean updateAvailable = true;
                    if (pack.containsKey("minappversion")) {
                        Log.d(TAG, "addParsePacks | PackID: " + pack.getInt("packId") + " | Pack Min Version: " + pack.getInt("minappversion") + " | App Version: " + appVercode);

                        if (appVercode < pack.getInt("minappversion")) {
                            updateAvailable = false;
                        }
                    }


                    if (updateAvailable) {
                        // Countries match as substrings. With country "gb", an available list
                        // "gb,fr" and an empty denied list publish the pack, while "any" in the
                        // denied list blocks it for every country, even one listed as available.
                        if ((regionPublishAvailable.contains(countryCode) || regionPublishAvailable.contains("any")) && !(regionPublishDenied.contains(countryCode) || regionPublishDenied.contains("any"))) {
                            values.put("publishv2", 1);
                        } else {
                            values.put("publishv2", 0);
                        }
                    } else {
                        values.put("publishv2", 0);
                    }

                    String languageAvailable = "";
                    if (pack.containsKey("languageAvailable")) {
                        languageAvailable = pack.getString("languageAvailable");
                    }

                    // The language code must be followed by a comma in the list, so "en,fr," makes
                    // "fr" visible but a list without a trailing comma hides its last language. A
                    // null list leaves visible out, and the replace then stores NULL.
                    if (languageAvailable != null) {
                        if (languageAvailable.contains(languageCode + ",")) {
                            values.put("visible", 1);
                        } else {
                            values.put("visible", 0);
                        }
                    }
                    // version is always stored as 1 for store packs.
                    values.put("version", 1);

                    // Get most recent update timestamp
                    Date temp = pack.getUpdatedAt();
                    // Same date rule as above: a null updatedAt throws and stops the loop.
                    if (temp.after(d)) {
                        d = temp;
                    }

                    // Replace any existing row
                    db.insertWithOnConflict("packs", null, values, SQLiteDatabase.CONFLICT_REPLACE);
                }
            }
        } catch (Throwable t) {
            // The error is logged locally and sent to Crashlytics; rows replaced before it stay
            // committed.
            Log.d(TAG, "addParsePacks | " + t.getLocalizedMessage());
            Crashlytics.logException(t);
        } finally {
            if (db != null && db.isOpen()) {
                db.setTransactionSuccessful();
                db.endTransaction();
            }
        }

        return d;
    }


    /**
     * Same mapping as insertParsePacks for plain maps, with differences. Numeric fields are cast
     * to Integer, so any other number type throws ClassCastException and ends the loop. There is
     * no minappversion check. Any "hidden" key, whatever its value, forces visible to 0.
     */
    public Date insertPacksFromMaps(List<Map<String, Object>> packMapList, String countryCode, String languageCode) {
        SQLiteDatabase db = null;
        Date d = new Date(0);

        try {
            db = this.getWritableDatabase();
            db.beginTransaction();

            // Same US English rule as insertParsePacks: prefix "enus" and visibility code "en-us".
            String languagePrefix = languageCode;

            // EN-US is in the system but no language is selected, force it to be EN-US instead
            if (languageCode.equals("en") && countryCode.equals("us")) {
                languageCode = "en-us";
                languagePrefix = "enus";
            }

            String device = Build.MANUFACTURER;
            Log.d(TAG, "addParsePacks | Device Manufacturer: " + device);
            Log.d(TAG, "addParsePacks | Lang Varient: " + languagePrefix);

            Log.d(TAG, "addParsePacks | Packs in insert: " + packMapList.size());
            for (int i = 0; i < packMapList.size(); i++) {
                Map<String, Object> pack = packMapList.get(i);
                if (pack.containsKey("packId")){
                    ContentValues values = new ContentValues();
                    // packId must be an Integer in the map; a Long or Double throws here.
                    values.put("id", ((Integer) pack.get("packId")).intValue());

                    if (pack.containsKey(languagePrefix+"_name")){
                        // toString on a key present with a null value throws NullPointerException,
                        // which is caught below and ends the loop.
                        if (pack.get(languagePrefix+"_name").toString().length() > 0){
                            values.put("name", (pack.get(languagePrefix+"_name").toString()));
                        }
                        else {
                            if (pack.containsKey("name")) {
                                values.put("name", (pack.get("name").toString()));
                            }
                            else
                                values.put("name", "");
                        }
                    }
                    else {
                        if (pack.containsKey("name")){
                            values.put("name", (pack.get("name").toString()));
                        }
                        else {
                            values.put("name", "");
                        }
                    }

                    if (pack.containsKey(languagePrefix+"_title")){
                        if (pack.get(languagePrefix+"_title").toString().length() > 0){
                            values.put("title", (pack.get(languagePrefix+"_title").toString()));
                        }
                        else {
                            if (pack.containsKey("title")){
                                values.put("title", (pack.get("title").toString()));
                            }
                            else
                                values.put("title", "");
                        }
                    }
                    else {
                        if (pack.containsKey("title")){
                            values.put("title", (pack.get("title").toString()));
                        }
                        else {
                            values.put("title", "");
                        }
                    }

                    values.put("navtitle", "");

                    if (pack.containsKey(languagePrefix+"_description")){
                        if (pack.get(languagePrefix+"_description").toString().length() > 0){
                            values.put("description", (pack.get(languagePrefix+"_description").toString()));
                        }
                        else {
                            if (pack.containsKey("description")){
                                values.put("description", (pack.get("description").toString()));
                            }
                            else
                                values.put("description", "");
                        }
                    }
                    else {
                        if (pack.containsKey("description")){
                            values.put("description", (pack.get("description").toString()));
                        }
                        else {
                            values.put("description", "");
                        }
                    }

                    // Same store ordering as the Parse path: rowNum into category_id, colNum into
                    // priority, defaulting to 0.
                    values.put("category_id", (pack.containsKey("rowNum") ? ((Integer) pack.get("rowNum")) : 0));
                    values.put("priority", (pack.containsKey("colNum") ? ((Integer) pack.get("colNum")) : 0));
                    values.put("categoryname", "");
                    values.put("purchasetype", (pack.containsKey("purchaseType") ? ((Integer) pack.get("purchaseType")) : 0));
                    values.put("coins", (pack.containsKey("coins") ? ((Integer) pack.get("coins")) : 0));
                    values.put("pgroup", 0);
                    values.put("highlight", 0);
                    values.put("iapprice", 0.0);
                    values.put("iapproductidentifier", "");
                    values.put("keywords", "");
                    values.put("publish", 0);

                    String regionPublishAvailable = "";
                    if (pack.containsKey("regionPublishAvailable")) {
                        regionPublishAvailable = pack.get("regionPublishAvailable").toString();
                    }

                    String regionPublishDenied = "";
                    if (pack.containsKey("regionPublishDenied")) {
                        regionPublishDenied = pack.get("regionPublishDenied").toString();
                    }

                    // Same substring rule for countries as in insertParsePacks.
                    if ((regionPublishAvailable.contains(countryCode) || regionPublishAvailable.contains("any")) && !(regionPublishDenied.contains(countryCode) || regionPublishDenied.contains("any"))) {
                        values.put("publishv2", 1);
                    } else {
                        values.put("publishv2", 0);
                    }

                    // Values are turned into strings with toString, so a list given as another
                    // type must print as the comma-separated form the check expects.
                    String languageAvailable = "";
                    if (pack.containsKey("languageAvailable")) {
                        languageAvailable = pack.get("languageAvailable").toString();
                    }

                    if (languageAvailable != null) {
                        if (languageAvailable.contains(languageCode + ",")) {
                            values.put("visible", 1);
                        } else {
                            values.put("visible", 0);
                        }
                    }
                    values.put("version", 1);

                    // Checked after the language rule so it overrides it.
                    if (pack.containsKey("hidden")){
                        values.put("visible", 0);
                    }

                    // Replace any existing row
                    db.insertWithOnConflict("packs", null, values, SQLiteDatabase.CONFLICT_REPLACE);
                }
            }
        } catch (Throwable t) {
            // Rows replaced before the failure remain committed by finally.
            Log.d(TAG, "addParsePacks | " + t.getLocalizedMessage());
            Crashlytics.logException(t);
        } finally {
            if (db != null && db.isOpen()) {
                db.setTransactionSuccessful();
                db.endTransaction();
            }
        }

        return d;
    }


    // Get a store pack object from the database
    StorePack getPack(int packId) {
        // Reads one packs row by id. When the id is missing, moveToFirst fails and the first
        // getInt throws; the exception is logged, and the caller gets a StorePack with nothing set
        // rather than null.
        StorePack storepack = null;
        Cursor cursor = null;
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            cursor = db.query("packs", new String[]{"id", "name", "title", "navtitle",
                            "description", "category_id", "categoryname", "purchasetype",
                            "coins", "pgroup", "highlight", "iapprice", "iapproductidentifier",
                            "keywords", "priority", "publish", "publishv2", "visible", "version"}, "id=?",
                    new String[]{String.valueOf(packId)}, null, null, null, null);
            // query returns a cursor even for no rows, so this check does not cover the
            // missing-row case.
            if (cursor != null)
                cursor.moveToFirst();

            // Created before the reads, which is why a missing row still yields an object.
            storepack = new StorePack();
            storepack.setPackId(cursor.getInt(0));
            storepack.setName(cursor.getString(1));
            storepack.setTitle(cursor.getString(2));
            storepack.setNavTitle(cursor.getString(3));
            storepack.setDescription(cursor.getString(4));
            storepack.setCategoryId(cursor.getInt(5));
            storepack.setCategoryName(cursor.getString(6));
            storepack.setPurchaseType(cursor.getInt(7));
            storepack.setCoins(cursor.getInt(8));
            storepack.setGroup(cursor.getInt(9));
            storepack.setHighlight(cursor.getInt(10));
            // iapprice is stored as text, for example "0.0", and read back with getDouble.
            storepack.setIapPrice(cursor.getDouble(11));
            storepack.setIapProductIdentifier(cursor.getString(12));
            storepack.setKeywords(cursor.getString(13));
            storepack.setPriority(cursor.getInt(14));
            storepack.setPublish(cursor.getInt(15));
            storepack.setPublishV2(cursor.getInt(16));
            storepack.setVisible(cursor.getInt(17));
            storepack.setVersion(cursor.getInt(18));
        } catch (Throwable t) {
            Crashlytics.logException(t);
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        return storepack;
    }

    // Get a store pack objects from the published packs table
    public List<StorePack> getPublishedPacks(String countryCode, String languageCode) {
        // Lists packs with publishv2=1 in store order, rowNum then colNum, and puts each into
        // App.itemCache keyed by the pack id string. The query does not filter on visible, and
        // description and iapprice are not copied.
        List<StorePack> storepackList = new ArrayList<StorePack>();
        Cursor cursor = null;
        try {
            SQLiteDatabase db = this.getReadableDatabase();

            // countryCode and languageCode do not enter the query; publishing was already decided
            // per country when the packs were inserted.
            String packsQuery = "SELECT id, name, title, navtitle, category_id, categoryname, purchasetype, coins, pgroup, highlight, iapprice, iapproductidentifier, keywords, priority, publish, publishv2, visible, version FROM packs WHERE publishv2=1 ORDER BY category_id,priority";

            cursor = db.rawQuery(packsQuery, null);

            if (cursor.moveToFirst()) {
                do {
                    StorePack storepack = new StorePack();
                    storepack.setPackId(Integer.parseInt(cursor.getString(0)));
                    storepack.setName(cursor.getString(1));
                    storepack.setTitle(cursor.getString(2));
                    storepack.setNavTitle(cursor.getString(3));
                    storepack.setCategoryId(Integer.parseInt(cursor.getString(4)));
                    storepack.setCategoryName(cursor.getString(5));
                    storepack.setPurchaseType(Integer.parseInt(cursor.getString(6)));
                    storepack.setCoins(Integer.parseInt(cursor.getString(7)));
                    storepack.setGroup(Integer.parseInt(cursor.getString(8)));
                    storepack.setHighlight(Integer.parseInt(cursor.getString(9)));
                    // Column 10, iapprice, is skipped; the indexes after it still follow the
                    // SELECT list.
                    storepack.setIapProductIdentifier(cursor.getString(11));
                    storepack.setKeywords(cursor.getString(12));
                    storepack.setPriority(Integer.parseInt(cursor.getString(13)));
                    storepack.setPublish(Integer.parseInt(cursor.getString(14)));
                    storepack.setPublishV2(Integer.parseInt(cursor.getString(15)));
                    storepack.setVisible(Integer.parseInt(cursor.getString(16)));
                    storepack.setVersion(Integer.parseInt(cursor.getString(17)));

                    storepackList.add(storepack);
                    // Cache entries are added or replaced on each call and never removed here.
                    App.itemCache.put(cursor.getString(0), storepack);
                } while (cursor.moveToNext());
            }
        } catch (Throwable t) {
            Crashlytics.logException(t);
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        return storepackList;
    }


    /**
     * ## QUIZ PACK FUNCTIONS ##
     */

    // Adds quiz pack data to the database
    void insertQuizPacks(ArrayList<Pack> quizpackList) {
        // Plain inserts with no key, so running this twice for a pack doubles its language rows;
        // importPack calls deletePackData first.
        SQLiteDatabase db = null;
        try {
            db = this.getWritableDatabase();
            db.beginTransaction();
            // The bound equals i < size, so an empty list inserts nothing.
            for (int i = 0; i <= quizpackList.size() - 1; i++) {
                Pack quizpack = quizpackList.get(i);
                ContentValues values = new ContentValues();
                values.put("id", quizpack.getId());
                values.put("name", quizpack.getName());
                values.put("title", quizpack.getTitle());
                values.put("navtitle", quizpack.getNavTitle());
                values.put("langid", quizpack.getLangId());
                values.put("version", quizpack.getVersion());

                // Insert row
                db.insert("quizpacks", null, values);
            }
        } catch (Throwable t) {
            Crashlytics.logException(t);
        } finally {
            // Commits every row inserted before any failure.
            db.setTransactionSuccessful();
            db.endTransaction();
        }
    }

    // Retrieve quiz pack from DB
    Pack getQuizPack(int packId, String languageCode, String countryCode) {
        // Looks up the pack in up to three languages and moves on whenever a lookup finds no row
        // or an empty title: "lang-country" with the country lower-cased, then the bare language,
        // then "en". For "fr" and "CA" that is "fr-ca", "fr", "en". With nothing found, a Pack
        // with only id 0 is returned.
        Pack quizpack = null;
        Cursor cursor = null;

        try {
            SQLiteDatabase db = this.getReadableDatabase();

            // Retrieve pack for language and country
            cursor = db.query("quizpacks", new String[]{"id", "name",
                            "title", "navtitle", "version"}, "id=? AND langid=?",
                    new String[]{String.valueOf(packId), languageCode + "-" + countryCode.toLowerCase()}, null, null, null, null);

            // An empty title counts as missing, the same as no row.
            String titleTest = "";
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                titleTest = cursor.getString(2);
            }

            // A null title would throw on equals; only empty strings are expected in that column.
            if (cursor.getCount() == 0 || titleTest.equals("")) {
                // Second try: Retrieve pack for language (not country)
                cursor.close();
                // The previous cursor is closed first, because finally closes only the last one
                // assigned.
                cursor = db.query("quizpacks", new String[]{"id", "name",
                                "title", "navtitle", "version"}, "id=? AND langid=?",
                        new String[]{String.valueOf(packId), languageCode}, null, null, null, null);
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    titleTest = cursor.getString(2);
                }
            }

            // Fall back to the English pack
            if (cursor.getCount() == 0 || titleTest.equals("")) {
                // The English result is used as it is, even with an empty title.
                cursor.close();
                cursor = db.query("quizpacks", new String[]{"id", "name",
                                "title", "navtitle", "version"}, "id=? AND langid=?",
                        new String[]{String.valueOf(packId), "en"}, null, null, null, null);
            }

            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                quizpack = new Pack();
                quizpack.setId(cursor.getInt(0));
                quizpack.setName(cursor.getString(1));
                quizpack.setTitle(cursor.getString(2));
                quizpack.setNavTitle(cursor.getString(3));
                quizpack.setVersion(cursor.getInt(4));
            } else {
                // An unknown pack is reported as id 0 rather than null.
                quizpack = new Pack();
                quizpack.setId(0);
            }
        } catch (Throwable t) {
            Crashlytics.logException(t);
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        return quizpack;
    }

    // Does the given quiz pack exist?
    Boolean quizPackExists(int packId) {
        // Any language row counts. resetDatabase uses this to skip bundled packs that are already
        // imported.
        Cursor cursor = null;
        Boolean packExists = false;
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            cursor = db.query("quizpacks", new String[]{"id", "name",
                            "title", "navtitle"}, "id=?",
                    new String[]{String.valueOf(packId)}, null, null, null, null);
            if (cursor.getCount() > 0) {
                packExists = true;
            }
        } catch (Throwable t) {
            Crashlytics.logException(t);
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        return packExists;
    }


    // Adds quiz pack questions to the database
    void insertQuizQuestions(ArrayList<PuzzleWord> quizpackquestionList) {
        // wordid is the primary key, so a word id already stored fails for that row alone (insert
        // logs it and returns -1) while the rest of the list still goes in.
        SQLiteDatabase db = null;
        try {
            db = this.getWritableDatabase();
            db.beginTransaction();

            for (int i = 0; i <= quizpackquestionList.size() - 1; i++) {
                PuzzleWord quizpackquestion = quizpackquestionList.get(i);
                ContentValues values = new ContentValues();
                values.put("wordid", quizpackquestion.getWordId());
                values.put("packid", quizpackquestion.getPackId());
                values.put("level", quizpackquestion.getLevel());
                values.put("imagefile", quizpackquestion.getImageFile());
                values.put("word", quizpackquestion.getWord());
                values.put("columns", quizpackquestion.getColumns());
                values.put("rows", quizpackquestion.getRows());
                values.put("answered", quizpackquestion.getAnswered());
                // Only productlink is written; the other product link columns stay NULL.
                values.put("productlink", quizpackquestion.getProductLink());

                // Insert row
                db.insert("quizpackquestions", null, values);
            }
        } catch (Throwable t) {
            Crashlytics.logException(t);
        } finally {
            db.setTransactionSuccessful();
            db.endTransaction();
        }
    }

    // Get a random pack quiz question based on pack ID and level
    PuzzleWord getRandomQuizQuestion(int pack, int level) {
        // Picks uniformly among the unanswered questions of the pack and level: with 7 rows,
        // nextInt gives 0 to 6 and move steps that far from the first row. With no rows,
        // nextInt(0) throws IllegalArgumentException, which is logged, and null is returned.
        PuzzleWord question = null;
        Cursor cursor = null;

        try {
            SQLiteDatabase db = this.getReadableDatabase();
            cursor = db.query("quizpackquestions", new String[]{"wordid", "packid", "level",
                            "imagefile", "word", "columns", "rows", "productlink"},
                    "packid=? AND level=? AND answered=0",
                    new String[]{String.valueOf(pack), String.valueOf(level)}, null, null, null, null);

            // The count is logged before the random pick, so a failing pick leaves the count in
            // the crash log.
            int recCount = cursor.getCount();
            Crashlytics.log(Log.INFO, "DatabaseHandler-getQuizPackQuestionForLevel", "Word Count: " + recCount);
            int random = new Random().nextInt(recCount);
            Crashlytics.log(Log.INFO, "DatabaseHandler-getQuizPackQuestionForLevel", "Word Index: " + random);
            if (cursor != null)
                cursor.moveToFirst();

            // move is relative, so it has to follow moveToFirst; a move of 0 stays on the first
            // row.
            cursor.move(random);

            question = new PuzzleWord();
            question.setWordId(cursor.getInt(0));
            question.setPackId(cursor.getInt(1));
            question.setLevel(cursor.getInt(2));
            question.setImageFile(cursor.getString(3));
            question.setWord(cursor.getString(4));
            question.setColumns(cursor.getInt(5));
            question.setRows(cursor.getInt(6));
            question.setProductLink(cursor.getString(7));
        } catch (Throwable t) {
            Crashlytics.logException(t);
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        return question;
    }

    /**
     * Static and stateless, so it can be read without the singleton or an open database.
     */
    public static String getConstantString() {
        return "l9zma0RGQCOI7S5y2GMuoxRpZcTuma9gWRVKkwuKy8hN6DIJf083MWVNLNhIuzlhEuh08MQnmkaSlKM0gBma3cBzti3PnjpxLEgozju7twBITIfaheb170aT";
    }

    /**
     * Same filter as getRandomQuizQuestion, but returns every matching word id so the caller can
     * choose. The list is empty once every question at that level is answered.
     */
    public List<Integer> getQuestionWordIds(int pack, int level) {
        List<Integer> tempWordIds = new ArrayList<Integer>();
        Cursor cursor = null;

        try {
            SQLiteDatabase db = this.getReadableDatabase();
            cursor = db.query("quizpackquestions", new String[]{"wordid"},
                    "packid=? AND level=? AND answered=0",
                    new String[]{String.valueOf(pack), String.valueOf(level)}, null, null, null, null);

            if (cursor.moveToFirst()) {
                do {
                    tempWordIds.add(cursor.getInt(0));
                } while (cursor.moveToNext());
            }
        } catch (Throwable t) {
            Crashlytics.logException(t);
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        return tempWordIds;
    }

    // Get a single pack quiz question based on word ID
    PuzzleWord getQuizPackQuestion(int wordId) {
        // Looks up by the primary key, so at most one row matches. A missing id makes getInt throw
        // after the PuzzleWord was created, so the caller gets an empty PuzzleWord rather than
        // null.
        PuzzleWord question = null;
        Cursor cursor = null;

        try {
            SQLiteDatabase db = this.getReadableDatabase();
            cursor = db.query("quizpackquestions", new String[]{"wordid", "packid", "level",
                            "imagefile", "word", "columns", "rows", "productlink"},
                    "wordid=?",
                    new String[]{String.valueOf(wordId)}, null, null, null, null);
            // query returns a cursor for no rows too, so this check does not guard the missing
            // case.
            if (cursor != null)
                cursor.moveToFirst();

            question = new PuzzleWord();
            question.setWordId(cursor.getInt(0));
            question.setPackId(cursor.getInt(1));
            question.setLevel(cursor.getInt(2));
            question.setImageFile(cursor.getString(3));
            question.setWord(cursor.getString(4));
            question.setColumns(cursor.getInt(5));
            question.setRows(cursor.getInt(6));
            question.setProductLink(cursor.getString(7));
        } catch (Throwable t) {
            Crashlytics.logException(t);
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        return question;
    }

    // Mark single pack quiz question as answered
    public int markQuestionAnswered(int wordId) {
        // Setting answered=1 removes the word from the random and id queries. Within this class,
        // only a re-import of the pack, which inserts its questions again with answered 0, brings
        // it back.
        int success = 0;
        SQLiteDatabase db = null;

        try {
            db = this.getWritableDatabase();
            db.beginTransaction();

            ContentValues values = new ContentValues();
            // Returns 1 when the word exists, 0 when no row has this id.
            values.put("answered", 1);
            // updating row
            success = db.update("quizpackquestions", values, "wordid = ?",
                    new String[]{String.valueOf(wordId)});
        } catch (Throwable t) {
            Crashlytics.logException(t);
        } finally {
            if (db != null && db.isOpen()) {
                db.setTransactionSuccessful();
                db.endTransaction();
            }
        }

        return success;
    }

    // Adds quiz pack word translations to the database
    void insertQuestionWords(ArrayList<WordTranslation> questionwordList) {
        // No key, so duplicates are possible; importPack clears the pack through deletePackData
        // before calling this.
        SQLiteDatabase db = null;
        try {
            db = this.getWritableDatabase();
            db.beginTransaction();

            for (int i = 0; i <= questionwordList.size() - 1; i++) {
                WordTranslation questionword = questionwordList.get(i);
                ContentValues values = new ContentValues();
                values.put("wordid", questionword.getWordId());
                values.put("packid", questionword.getPackId());
                values.put("langid", questionword.getLanguageId());
                values.put("word", questionword.getWord());

                // Insert row
                db.insert("quizpackquestionwords", null, values);
            }
        } catch (Throwable t) {
            Crashlytics.logException(t);
        } finally {
            if (db != null && db.isOpen()) {
                db.setTransactionSuccessful();
                db.endTransaction();
            }
        }
    }

    // Get question word from database, falling back to the English word
    String getQuestionWord(int wordId, String englishId, String languageId) {
        // Tries languageId, then englishId, and returns null when neither has a row. The English
        // query runs only when the first finds no row, not when it finds an empty word.
        String questionWord = null;
        Cursor cursor = null;
        Cursor cursor2 = null;

        try {
            SQLiteDatabase db = this.getReadableDatabase();

            // Try and get the word from the questionwords table
            cursor = db.query("quizpackquestionwords", new String[]{"word"},
                    "wordid=? AND langid=?",
                    new String[]{String.valueOf(wordId), String.valueOf(languageId)}, null, null, null, null);

            // query returns a cursor even for no rows, so the count check below decides the
            // fallback.
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    questionWord = cursor.getString(0);
                } else {
                    // The English lookup runs only when no translation row exists for languageId.
                    cursor2 = db.query("quizpackquestionwords", new String[]{"word"},
                            "wordid=? AND langid=?",
                            new String[]{String.valueOf(wordId), String.valueOf(englishId)}, null, null, null, null);
                    if (cursor2.getCount() > 0) {
                        cursor2.moveToFirst();
                        questionWord = cursor2.getString(0);
                    }
                }
            }
        } catch (Throwable t) {
            Crashlytics.logException(t);
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        return questionWord;
    }

    /**
     * UTILITY FUNCTIONS
     */

    // Resets database and clear local files
    // THIS FUNCTION RESETS THE ENTIRE GAME AND REMOVES PACKS AND WORDS AND REMOVES LOCALLY STORED DATA!!
    void resetDatabase() {
        // DATABASE: Remove data records from all tables (EXCEPT STORE_PACKS)
        SQLiteDatabase db = null;
        // Clears every table except packs and log in one transaction, then removes the internal
        // packs folder, resets the last pack update time, makes sure an active player exists, and
        // imports again each bundled asset pack that quizpacks no longer lists. After these
        // deletes, that is every bundled pack.
        try {
            db = this.getWritableDatabase();
            db.beginTransaction();
            // Store packs and the upload log are kept, so the store list and pending log entries
            // survive a reset.
            db.execSQL("DELETE FROM quizpacks");
            db.execSQL("DELETE FROM quizpackquestions");
            db.execSQL("DELETE FROM quizpackquestionwords");
            db.execSQL("DELETE FROM players");
            db.execSQL("DELETE FROM playerpacks");
            db.execSQL("DELETE FROM playercoins");
            db.execSQL("DELETE FROM friends");
            db.execSQL("DELETE FROM friendpacks");
            // Player progress, coins and friends go too, so the game restarts from nothing.
            db.execSQL("DELETE FROM notifications");
        } catch (Throwable t) {
            Crashlytics.logException(t);
        } finally {
            if (db != null && db.isOpen()) {
                db.setTransactionSuccessful();
                db.endTransaction();
            }
        }

        // FILES: Remove free pack folders from files directory
        File appBaseDirectory = App.getContext().getDir("packs", Context.MODE_PRIVATE);
        // Only the internal copy goes here; importPack removes a pack's external folder itself
        // before extracting.
        if (appBaseDirectory.exists()) {
            deleteRecursively(appBaseDirectory);
        }

        // PREFS: Reset last resource update time
        PreferenceManager.setDefaultValues(App.getContext(), R.xml.preferences, false);
        // Defaults are applied first, so the preferences file exists before the write.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(App.getContext());
        SharedPreferences.Editor edit = prefs.edit();
        // 0 is the epoch, so the next refreshMyPacks query matches Pack objects updated at any
        // time.
        edit.putLong("packslastupdate", 0);
        edit.commit();

        // Check if any data exists
        // No data means we are doing initial boot. Create a default player record.
        UserProfile player = getActivePlayer();
        // After the deletes no player row is active, so this normally runs and inserts player 1
        // with 50 coins. The same object supplies the player id for the bundled packs' progress
        // rows below.
        if (player.getId() == 0) {
            // create record
            player.setId(1);
            player.setScore(0);
            player.setCoins(50);
            player.setActive(1);
            insertPlayer(player);
        }

        // Restores the folder removed above; getDir on the next line would also create it.
        appBaseDirectory.mkdir();
        appBaseDirectory = App.getContext().getDir("packs", Context.MODE_PRIVATE);

        // List all files in packs bundle folder
        String packFiles[] = null;
        try {
            // Asset names are read as "<packId>.<ext>", so "12.zip" gives pack 12. A name whose
            // first part is not numeric throws NumberFormatException, which is not an IOException
            // and leaves this method.
            packFiles = App.getContext().getAssets().list("packs");
            for (int i = 0; i < packFiles.length; i++) {
                String filename = packFiles[i];
                String[] parts = filename.split("\\.");
                String packStr = parts[0];
                System.out.println("PackID: " + packStr);
                // After the reset no pack exists, so every bundled pack is imported unless the
                // delete failed.
                if (!quizPackExists(Integer.parseInt(packStr))) {
                    InputStream input = App.getContext().getAssets().open("packs/" + filename);
                    // copyToTempFile returns null on failure; importPack then logs an unzip error
                    // and fails at the XML step.
                    File zipfile = copyToTempFile(input);
                    Log.d(TAG, "removeAllPlayerData | Pack File Size: " + zipfile.length());

                    // Use external storage if available, otherwise internal
                    if (isExternalStorageMounted()) {
                        // External copies are extracted with encrypted=true and internal copies
                        // with encrypted=false; both paths ask for the player's progress row.
                        Log.d(TAG, "removeAllPlayerData | External available + writable");
                        File externalFilesDir = App.getContext().getExternalFilesDir(null);
                        File externalPackDirectory = new File(externalFilesDir, "packs");
                        externalPackDirectory.mkdir();
                        Log.d(TAG, "removeAllPlayerData | External free space: " + externalPackDirectory.getFreeSpace());
                        // forceExtract is false, so a pack whose files already validate on disk is
                        // not extracted again.
                        this.importPack(zipfile, App.getContext(), Integer.valueOf(packStr), player.getId(), false, externalPackDirectory, true, true);
                    } else {
                        File appBaseDirectoryInternal = App.getContext().getDir("packs", Context.MODE_PRIVATE);
                        Log.d(TAG, "removeAllPlayerData | Internal free space: " + appBaseDirectoryInternal.getFreeSpace());
                        // The internal path writes images unencrypted.
                        this.importPack(zipfile, App.getContext(), Integer.valueOf(packStr), player.getId(), false, appBaseDirectoryInternal, false, true);
                    }
                }
            }
        } catch (IOException e) {
            // Bundled packs are optional
        }
    }

    /**
     * True only when external storage is mounted read-write; MEDIA_MOUNTED_READ_ONLY does not
     * count.
     */
    public boolean isExternalStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }


    // Remove quiz pack data from the database
    void deletePackData(int packId) {
        // Removes the pack's content from the three quiz tables but keeps player progress, so a
        // re-import resumes at the stored level.
        SQLiteDatabase db = null;

        try {
            db = this.getWritableDatabase();
            db.beginTransaction();
            // packId is an int, so the concatenated SQL stays a plain number comparison.
            db.execSQL("DELETE FROM quizpacks WHERE id=" + packId);
            db.execSQL("DELETE FROM quizpackquestions WHERE packid=" + packId);
            db.execSQL("DELETE FROM quizpackquestionwords WHERE packid=" + packId);
        } catch (Throwable t) {
            Crashlytics.logException(t);
        } finally {
            if (db != null && db.isOpen()) {
                db.setTransactionSuccessful();
                db.endTransaction();
            }
        }
    }


    // Add a new transaction log entry
    void saveLogEntry(NotificationData logData) {
        // Inserts the entry, then reads back the whole log table and posts it as JSON to the web
        // service, so each call uploads every stored entry, not only the new one. lastLogId ends
        // as the id of the last row read and goes to LogUploadResponseHandler along with this
        // handler.
        Cursor cursor = null;
        List<NotificationData> logDataList = new ArrayList<NotificationData>();
        long lastLogId = 0;
        SQLiteDatabase db = null;

        try {
            db = this.getWritableDatabase();
            db.beginTransaction();

            // fid and coins are stored with the entry but are not part of the upload.
            ContentValues values = new ContentValues();
            values.put("type", logData.getType());
            values.put("fid", logData.getFriendId());
            values.put("packid", logData.getPackId());
            values.put("timestamp", logData.getTimestamp());
            values.put("coins", logData.getCoins());
            values.put("value", logData.getValue());
            values.put("extravalue", logData.getExtraValue());
            values.put("extravalue2", logData.getExtraValue2());
            values.put("extravalue3", logData.getExtraValue3());

            // Insert row
            db.insert("log", null, values);

            // The read runs in the same transaction as the insert, so the new entry is part of the
            // upload.
            String selectQuery = "SELECT packid, type, timestamp, value, extravalue, extravalue2, extravalue3, id FROM log";

            cursor = db.rawQuery(selectQuery, null);

            if (cursor.moveToFirst()) {
                do {
                    // The upload carries pack, type, time, value and the three extra values; the
                    // row id is kept only as lastLogId.
                    NotificationData logEntry = new NotificationData();
                    logEntry.setPackId(cursor.getInt(0));
                    logEntry.setType(cursor.getInt(1));
                    logEntry.setTimestamp(cursor.getInt(2));
                    logEntry.setValue(cursor.getInt(3));
                    logEntry.setExtraValue(cursor.getString(4));
                    logEntry.setExtraValue2(cursor.getString(5));
                    logEntry.setExtraValue3(cursor.getString(6));
                    logDataList.add(logEntry);
                    // Overwritten on each row, so it ends at the id of the last row read.
                    lastLogId = cursor.getLong(7);
                } while (cursor.moveToNext());
            }
        } catch (Throwable t) {
            Crashlytics.logException(t);
        } finally {
            if (db != null && db.isOpen()) {
                db.setTransactionSuccessful();
                db.endTransaction();

                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
            }
        }

        // Build log java object
        String jsonLog = new Gson().toJson(logDataList);

        // Send the whole log to the web service
        String token = ParseInstallation.getCurrentInstallation().getInstallationId();
        // The installation id from Parse identifies this device to the service; the other fields
        // are fixed values.
        RequestParams params = new RequestParams();
        params.put("action", "sendlog");
        params.put("editon", "");
        params.put("version", "1");
        params.put("as", "0");
        params.put("locale", "en_GB");
        params.put("lang", "en");
        params.put("tz", "");
        // token comes from ParseInstallation, so Parse must be initialised before the first log
        // write.
        params.put("token", token);
        params.put("log", jsonLog);

        // Host and path come from string resources, so the endpoint changes without code changes.
        String dataServiceHost = App.getContext().getString(R.string.wshost);
        String dataServiceURI = App.getContext().getString(R.string.wsuri);

        // A new client per call; the post is asynchronous and this method returns before any
        // response.
        AsyncHttpClient client = new AsyncHttpClient();
        // What happens to the uploaded rows after a response is left to the handler.
        client.post(dataServiceHost + dataServiceURI, params, new LogUploadResponseHandler(this, lastLogId));
    }

    /**
     * Game Request (Notifications) Database Functions
     */

    // Finds and retrieves all notification records
    public List<GameRequest> getNotifications(String playerFacebookId) {
        // Returns the player's notification rows in table order. insertNotifications never writes
        // fromname or packtitle, so those come back null for rows stored there.
        List<GameRequest> notificationList = new ArrayList<GameRequest>();
        Cursor query_cursor = null;

        try {
            SQLiteDatabase db = this.getReadableDatabase();

            // Only rows addressed to this Facebook id are returned.
            String notificationQuery = "SELECT id, type, playerfid, fromfid, fromname, timestamp, packid, packtitle, message, coins, status, requestid FROM notifications WHERE playerfid=?";

            query_cursor = db.rawQuery(notificationQuery, new String[]{String.valueOf(playerFacebookId)});

            if (query_cursor.moveToFirst()) {
                do {
                    GameRequest notification = new GameRequest();
                    notification.setRowId(Integer.parseInt(query_cursor.getString(0)));
                    notification.setType(Integer.parseInt(query_cursor.getString(1)));
                    notification.setPlayerFacebookId(query_cursor.getString(2));
                    notification.setFromFacebookId(query_cursor.getString(3));
                    notification.setFromName(query_cursor.getString(4));
                    notification.setTimestamp(Integer.parseInt(query_cursor.getString(5)));
                    notification.setPackId(Integer.parseInt(query_cursor.getString(6)));
                    notification.setPackTitle(query_cursor.getString(7));
                    notification.setMessage(query_cursor.getString(8));
                    notification.setCoins(Integer.parseInt(query_cursor.getString(9)));
                    notification.setStatus(Integer.parseInt(query_cursor.getString(10)));
                    notification.setRequestId(query_cursor.getString(11));
                    notificationList.add(notification);
                } while (query_cursor.moveToNext());
            }
        } catch (Throwable t) {
            Crashlytics.logException(t);
        } finally {
            if (query_cursor != null && !query_cursor.isClosed()) {
                query_cursor.close();
            }
        }

        return notificationList;
    }

    // Saves a list of Parse notification objects to the local DB
    public Boolean insertNotifications(int playerId, List<ParseObject> itemList) {
        // Stores each Parse notification with status reset to 0 and its creation time in seconds.
        // Deleting by requestid first means a refetch replaces a row instead of adding a second
        // one. The only unique column is the autoincrement id, which the insert never sets.
        SQLiteDatabase db = null;

        try {
            db = this.getWritableDatabase();
            db.beginTransaction();

            for (int i = 0; i < itemList.size(); i++) {
                ParseObject item = itemList.get(i);

                ContentValues values = new ContentValues();
                values.put("type", item.getInt("type"));
                values.put("playerfid", item.getString("facebookId"));
                values.put("fromfid", item.getString("fromFacebookId"));
                // createdAt is in milliseconds; dividing by 1000 stores seconds.
                values.put("timestamp", (item.getCreatedAt().getTime() / 1000L));
                values.put("packid", item.getInt("packId"));
                values.put("message", item.getString("message"));
                values.put("coins", item.getInt("coins"));
                // Every refetch resets status to 0, so a status changed locally is lost when the
                // notification comes again.
                values.put("status", 0);
                values.put("requestid", item.getObjectId());

                // Replace any existing row
                db.delete("notifications", "requestid=?", new String[]{item.getObjectId()});
                // The returned row id is only logged.
                long id = db.insertWithOnConflict("notifications", null, values, SQLiteDatabase.CONFLICT_REPLACE);
                Log.d(TAG, "addNotifications | Insert: " + id);
            }
        } catch (Throwable t) {
            Crashlytics.logException(t);
            // Returns false on failure, though rows inserted before it are still committed by
            // finally.
            return false;
        } finally {
            if (db != null && db.isOpen()) {
                db.setTransactionSuccessful();
                db.endTransaction();
            }
        }

        return true;
    }

    /**
     * ## LOCAL FILE FUNCTIONS ##
     */

    // Unpack zip file
    public Boolean importPack(File zipfile, Context context, int packId, int playerId, Boolean forceExtract, File outpath, Boolean encrypted, Boolean createPlayerPack) {
        // Two paths. If the pack already validates on disk and forceExtract is false, only a
        // missing progress row is created. Otherwise the pack folder is rebuilt from the zip and
        // droidpack.xml is loaded into the quiz tables. Returns false only when the XML import
        // fails; unzip errors are only logged.
        Crashlytics.log(Log.INFO, "DatabaseHandler-ImportPack", "PackID: " + packId);
        Boolean success = true;

        // validatePack reads the quiz tables and the files, so a pack with fewer than 100
        // questions or a missing image always takes the extract path.
        if (validatePack(packId) && !forceExtract) {
            Crashlytics.log(Log.INFO, "DatabaseHandler-ImportPack", "Pack Available");
            PackProgress2 packProg = getPlayerPack(playerId, packId);
            // getPlayerPack reports a missing row as player id 0.
            if (packProg.getPlayerId() == 0 && createPlayerPack) {
                Crashlytics.log(Log.INFO, "DatabaseHandler-ImportPack", "No Player Pack Record... will create one!");
                packProg.setPlayerId(playerId);
                packProg.setPackId(packId);
                packProg.setLevel(1);
                packProg.setSubLevel(0);
                packProg.setPreviousLevel(1);
                packProg.setLastWordId(0);
                savePlayerPack(packProg);
            }
        } else {

            // Both the target folder and the external packs/<id> folder are removed first, so a
            // pack that moves between storages leaves no stale copy for validatePack, which
            // prefers external, to find.
            File packdir = new File(outpath, String.valueOf(packId));
            if (packdir.exists()) {
                deleteRecursively(packdir);
            }

            File externalFilesDir = context.getExternalFilesDir(null);
            File appBaseDirectory2 = new File(externalFilesDir, "packs");
            File packdir2 = new File(appBaseDirectory2, String.valueOf(packId));
            if (packdir2.exists()) {
                deleteRecursively(packdir2);
            }

            // packdir is created fresh; entries go straight into it, so an archive needs no
            // top-level folder.
            packdir.mkdir();

            try {
                Crashlytics.log(Log.INFO, "DatabaseHandler-ImportPack", "Start Unzip");

                byte[] buffer = new byte[1024];

                FileInputStream fis;

                fis = new FileInputStream(zipfile);

                BufferedInputStream assetsIn = new BufferedInputStream(fis);

                ZipInputStream zis = new ZipInputStream(assetsIn);
                ZipEntry ze;
                // getNextEntry also moves the stream to the start of the next entry's data.
                while ((ze = zis.getNextEntry()) != null) {
                    if (ze.getName().split("\\.").length > 0) {
                        // entryFile rejects names that resolve outside packdir, such as
                        // "../x.png", and those entries are skipped.
                        File out = entryFile(packdir, ze.getName());
                        if (out == null) {
                            continue;
                        }
                        // Every entry except the three definition files goes through encryptCipher
                        // when encrypted is true; droidpack.xml must stay plain because it is
                        // parsed below.
                        if (encrypted && !ze.getName().equals("droidpack.xml") && !ze.getName().equals("pack.xml") && !ze.getName().equals("pack.json")) {
                            // Pack images are stored encrypted
                            FileOutputStream fout = new FileOutputStream(out, false);
                            // Closing the CipherOutputStream writes the final padded block. The
                            // same Cipher serves each entry, which works because finishing a
                            // stream resets the cipher for the next one.
                            CipherOutputStream cipherOutputStream = new CipherOutputStream(fout, encryptCipher);
                            try {
                                byte[] inputByte = new byte[1024];
                                int length;
                                // read returns -1 at the end of the current entry, not of the
                                // whole archive.
                                while ((length = zis.read(inputByte)) != -1) {
                                    cipherOutputStream.write(inputByte, 0, length);
                                }
                                cipherOutputStream.close();
                            } catch (Exception e) {
                                fout.flush();
                                fout.close();
                            } finally {
                                fout.flush();
                                fout.close();
                            }
                        } else {
                            // Plain copy for unencrypted packs and for the definition files.
                            FileOutputStream fout = new FileOutputStream(out, false);

                            int count;
                            while ((count = zis.read(buffer, 0, 1024)) != -1) {
                                fout.write(buffer, 0, count);
                            }
                            fout.close();
                        }
                    }
                }
                // An exception earlier jumps past this close; the error is only logged, and the
                // XML step decides the result.
                zis.close();
                Crashlytics.log(Log.INFO, "DatabaseHandler-ImportPack", "End Unzip");
            } catch (Exception e2) {
                Log.d(TAG, "importPack | Unzip Exception: " + e2.getMessage());
            }

            // droidpack.xml holds the definition parsed below; it and pack.xml are deleted once
            // imported.
            File oldFile = new File(packdir, "droidpack.xml");

            // PARSE XML PACK FILES
            DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
            // Keep external entities out of the pack XML
            try {
                // Each feature is set separately; a parser that lacks them throws
                // ParserConfigurationException, which is ignored.
                dbFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                dbFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            } catch (ParserConfigurationException e) {
                // Parser does not support these features
            }
            DocumentBuilder dBuilder;
            try {
                // Existing quiz rows for the pack go first, so the inserts below cannot double
                // rows. If parsing then fails, the pack has no quiz rows, and validatePack rejects
                // it next time.
                deletePackData(packId);

                ArrayList<Pack> quizpackList = new ArrayList<Pack>();
                ArrayList<PuzzleWord> quizpackquestionList = new ArrayList<PuzzleWord>();
                ArrayList<WordTranslation> questionwordList = new ArrayList<WordTranslation>();

                dBuilder = dbFactory.newDocumentBuilder();

                // A missing droidpack.xml, for example after a failed unzip, throws here and makes
                // the import return false.
                Document doc = dBuilder.parse(new FileInputStream(oldFile));
                doc.getDocumentElement().normalize();

                NodeList quizpack = doc.getElementsByTagName("Pack");
                Element eElement = (Element) quizpack.item(0);

                NodeList languagelist = doc.getElementsByTagName("Languages");
                // Each element child of Languages gives one quizpacks row with its tag name as
                // language id: a child named "fr" holding Name, Title and NavTitle stores those
                // texts under langid "fr".
                NodeList nList2 = languagelist.item(0).getChildNodes();

                Crashlytics.log(Log.INFO, "DatabaseHandler-ImportPack", "Start Pack Def Import");

                for (int i = 0; i < nList2.getLength(); i++) {
                    Node nNode2 = nList2.item(i);

                    // Whitespace text nodes are skipped by name; the Languages block must
                    // otherwise hold only elements, since each node is cast to Element.
                    if (nNode2.getNodeName() != "#text") {

                        String quizpacklang = nNode2.getNodeName();
                        Element eElementTitle = (Element) nNode2;

                        NodeList EleList1 = eElementTitle.getElementsByTagName("Name");
                        Element eElementN1 = (Element) EleList1.item(0);

                        NodeList EleList2 = eElementTitle.getElementsByTagName("Title");
                        Element eElementTitle1 = (Element) EleList2.item(0);

                        NodeList EleList3 = eElementTitle.getElementsByTagName("NavTitle");
                        Element eElementNav1 = (Element) EleList3.item(0);

                        Pack quizpackY = new Pack();
                        quizpackY.setId(packId);
                        quizpackY.setLangId(quizpacklang);
                        quizpackY.setName(eElementN1.getTextContent());
                        quizpackY.setTitle(eElementTitle1.getTextContent());
                        quizpackY.setNavTitle(eElementNav1.getTextContent());
                        quizpackList.add(quizpackY);
                    }
                }
                // Language rows go in before the questions, in their own transaction.
                insertQuizPacks(quizpackList);

                Crashlytics.log(Log.INFO, "DatabaseHandler-ImportPack", "End Pack Def Import");
                Crashlytics.log(Log.INFO, "DatabaseHandler-ImportPack", "Start Question Import");

                // getElementsByTagName searches the whole document, so every Question element
                // counts, wherever it sits.
                NodeList Questionlist = doc.getElementsByTagName("Question");

                for (int i2 = 0; i2 < Questionlist.getLength(); i2++) {
                    Node nNode3 = Questionlist.item(i2);
                    Element eElementQuestion = (Element) nNode3;

                    // Each Question needs Id, Level, Image, Word, Columns and Rows children; a
                    // missing one throws and fails the whole import. Link is optional.
                    NodeList EleList4 = eElementQuestion.getElementsByTagName("Id");
                    Element eElementId = (Element) EleList4.item(0);

                    NodeList EleList5 = eElementQuestion.getElementsByTagName("Level");
                    Element eElementLevel = (Element) EleList5.item(0);

                    NodeList EleList6 = eElementQuestion.getElementsByTagName("Image");
                    Element eElementImage = (Element) EleList6.item(0);

                    NodeList EleList7 = eElementQuestion.getElementsByTagName("Word");
                    Element eElementWord = (Element) EleList7.item(0);

                    NodeList EleList8 = eElementQuestion.getElementsByTagName("Columns");
                    Element eElementColumns = (Element) EleList8.item(0);

                    NodeList EleList9 = eElementQuestion.getElementsByTagName("Rows");
                    Element eElementRows = (Element) EleList9.item(0);

                    NodeList EleList10 = eElementQuestion.getElementsByTagName("Link");
                    Element eElementLink = (Element) EleList10.item(0);

                    // wordid is the primary key of quizpackquestions, so Ids must be unique across
                    // all packs, not only within this one.
                    int wordId = Integer.parseInt(eElementId.getTextContent());

                    PuzzleWord quizpackquestionY = new PuzzleWord();
                    quizpackquestionY.setWordId(wordId);
                    quizpackquestionY.setPackId(packId);
                    quizpackquestionY.setLevel(Integer.parseInt(eElementLevel.getTextContent()));
                    quizpackquestionY.setImageFile(eElementImage.getTextContent());
                    quizpackquestionY.setWord(eElementWord.getTextContent());
                    quizpackquestionY.setColumns(Integer.parseInt(eElementColumns.getTextContent()));
                    quizpackquestionY.setRows(Integer.parseInt(eElementRows.getTextContent()));
                    quizpackquestionY.setAnswered(0);

                    // A missing Link stores an empty string rather than NULL.
                    if (eElementLink != null) {
                        quizpackquestionY.setProductLink(eElementLink.getTextContent());
                    } else {
                        quizpackquestionY.setProductLink("");
                    }

                    quizpackquestionList.add(quizpackquestionY);

                    // Child nodes named like "Word-xx" or "Word-xx-yy" hold translations
                    NodeList subNodeList = nNode3.getChildNodes();
                    for (int i3 = 0; i3 < subNodeList.getLength(); i3++) {
                        Node subNode3 = subNodeList.item(i3);
                        if (subNode3.getNodeName() != "#text") {
                            // Only names with a dash count: "Word-fr" gives "fr", "Word-en-us"
                            // gives "en-us", and plain "Word" or "Id" are skipped.
                            String[] parts = subNode3.getNodeName().split("\\-");
                            if (parts.length > 1) {
                                String subNodeLang = parts[1];
                                // Names with more than three parts keep only the second part as
                                // the language.
                                if (parts.length == 3) {
                                    subNodeLang = parts[1] + "-" + parts[2];
                                }
                                Element subNodeText = (Element) subNode3;
                                String subNodetextcontent = subNodeText.getTextContent();

                                WordTranslation questionwordY = new WordTranslation();
                                questionwordY.setWordId(wordId);
                                questionwordY.setPackId(packId);
                                questionwordY.setLanguageId(subNodeLang);
                                questionwordY.setWord(subNodetextcontent);

                                questionwordList.add(questionwordY);
                            }
                        }
                    }
                }

                // Questions and translations go in only after every Question has parsed, each list
                // in its own transaction.
                insertQuizQuestions(quizpackquestionList);
                insertQuestionWords(questionwordList);

                Crashlytics.log(Log.INFO, "DatabaseHandler-ImportPack", "End Question Import");

                // Only the definition files are removed; images stay, and validatePack checks only
                // those.
                oldFile.delete();
                new File(packdir, "pack.xml").delete();

                // Set default player progress for internal packs
                if (createPlayerPack) {
                    // savePlayerPack keeps an existing row's level, so a re-import does not reset
                    // progress; it only clears the last-word state.
                    PackProgress2 packProgress = new PackProgress2();
                    packProgress.setPlayerId(playerId);
                    packProgress.setPackId(packId);
                    packProgress.setLevel(1);
                    packProgress.setSubLevel(0);
                    packProgress.setPreviousLevel(1);
                    packProgress.setLastWordId(0);
                    savePlayerPack(packProgress);
                }
            } catch (Exception e) {
                // Any parse or import error ends here; quiz rows inserted before it stay in place.
                Crashlytics.log(Log.INFO, "DatabaseHandler-ImportPack", "Parsing Excpetion = " + e);
                success = false;
            }
        }

        return success;
    }

    // Resolves a zip entry name inside the given directory, or null if it points outside it
    private File entryFile(File dir, String name) throws IOException {
        // Canonical paths resolve "..", so "../../x" under "/a/packs/5" becomes "/a/x", which
        // lacks the "/a/packs/5/" prefix and returns null.
        File out = new File(dir, name);
        // The appended separator stops a sibling such as "/a/packs/50" from passing for
        // "/a/packs/5".
        String dirPath = dir.getCanonicalPath() + File.separator;
        if (!out.getCanonicalPath().startsWith(dirPath)) {
            return null;
        }
        return out;
    }

    /**
     * Depth first: children are deleted before their directory, since File.delete fails on a
     * directory that is not empty.
     */
    private void deleteRecursively(File fileOrDirectory) {
        if (fileOrDirectory.isDirectory()) {
            for (File child : fileOrDirectory.listFiles())
                deleteRecursively(child);
        }

        fileOrDirectory.delete();
    }

    /***************************
     * FACEBOOK FUNCTIONS
     *********************************/

    // Grab the current players Facebook details
    public void fetchFacebookMe(final UserProfile player) {
        // Asynchronous: the Graph request runs with the Parse-linked session, and
        // FacebookMeCallback receives this handler and the player when it completes.
        Request meRequest = Request.newMeRequest(ParseFacebookUtils.getSession(), new FacebookMeCallback(this, player));
        meRequest.executeAsync();
    }

    // Grab the current players Facebook friends details
    void fetchFacebookFriends(final UserProfile player) {
        // Asynchronous; FacebookFriendsCallback gets this handler and the player with the friend
        // list.
        Request friendsRequest = Request.newMyFriendsRequest(ParseFacebookUtils.getSession(), new FacebookFriendsCallback(this, player));
        friendsRequest.executeAsync();
    }

    /**
     * Queries Parse Notification objects addressed to facebookId; NotificationsCallback gets this
     * handler and playerId for the results.
     */
    public void fetchNotifications(final int playerId, String facebookId) {
        ParseQuery query = ParseQuery.getQuery("Notification");
        query.whereEqualTo("facebookId", facebookId);

        query.findInBackground(new NotificationsCallback(this, playerId));
    }

    /**
     * Copies an asset stream into a new cache file so importPack can read it as a File. Returns
     * null on an IOException; the input stream is closed only on success.
     */
    private File copyToTempFile(InputStream body) {
        File file = null;
        try {
            // createTempFile puts a random part between prefix and suffix, and the suffix has no
            // dot, so names look like "bundle123zip".
            file = File.createTempFile("bundle", "zip", App.getContext().getCacheDir());
            OutputStream out = new FileOutputStream(file);

            byte buf[] = new byte[1024];
            int len;
            while ((len = body.read(buf)) > 0)
                out.write(buf, 0, len);
            out.close();
            body.close();
            return file;
        } catch (IOException e) {
            System.out.println(e);
            file = null;
        }
        return file;
    }

    // Download image file
    void downloadProfilePicture(final String facebookId) {
        // Asynchronous; ProfilePictureResponseHandler receives this handler, the accepted content
        // types and the Facebook id.
        AsyncHttpClient client = new AsyncHttpClient();
        String[] allowedTypes = new String[]{"image/png", "image/jpeg"};
        // The id is placed into the request path as given.
        client.get("https://graph.facebook.com/" + facebookId + "/picture", new ProfilePictureResponseHandler(this, allowedTypes, facebookId));
    }

    /**
     * Fetches only the Pack objects for this player's Facebook id that changed after the stored
     * packslastupdate time in milliseconds; 0, as set by a reset, fetches them all.
     */
    public void refreshMyPacks(final UserProfile player) {
        PreferenceManager.setDefaultValues(App.getContext(), R.xml.preferences, false);
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(App.getContext());
        // Defaults are applied above first, so the key read here falls back to 0 when never
        // written.
        long lastPackUpdateTime = prefs.getLong("packslastupdate", 0);

        String myFacebookId = player.getFacebookId();

        Log.d(TAG, "refreshMyPacks | Find Packs for ID: " + myFacebookId);

        ParseQuery query = ParseQuery.getQuery("Pack");
        query.whereEqualTo("facebookId", myFacebookId);
        // A strict comparison: an object updated at exactly the stored time is not fetched again.
        query.whereGreaterThan("updatedAt", new Date(lastPackUpdateTime));

        // The callback receives this handler, the player and the preferences.
        query.findInBackground(new FacebookPacksCallback(this, player, prefs));
    }

    // Can we download this pack for the given player?
    Boolean validatePackDownload(int playerId, int packId) {
        // True only when the pack has a quizpacks row and this player has a playerpacks row for
        // it. An exception leaves the result true.
        Boolean packExists = true;

        try {
            SQLiteDatabase db = this.getReadableDatabase();

            // The pack must be in the quiz pack table
            Cursor str_cursor = db.query("quizpacks", new String[]{"id"},
                    "id=?",
                    new String[]{String.valueOf(packId)}, null, null, null, null);
            // query returns a cursor for no rows too, so the count decides.
            if (str_cursor != null) {
                if (str_cursor.getCount() == 0) {
                    packExists = false;
                } else {
                    Log.d(TAG, "validatePackDownload | Pack in quiz pack table");
                }
            }

            // We must make sure that the player record exists for the pack
            Cursor player_cursor = db.query("playerpacks", new String[]{"packid"},
                    "packid=? AND playerid=?",
                    new String[]{String.valueOf(packId), String.valueOf(playerId)}, null, null, null, null);
            // Both checks run; either one failing makes the result false.
            if (player_cursor != null) {
                if (player_cursor.getCount() == 0) {
                    packExists = false;
                } else {
                    Log.d(TAG, "validatePackDownload | Pack in player pack table");
                }
            }
        } catch (Throwable t) {
            // ignore
        }

        return packExists;
    }

    // Do we have this pack locally and is it valid?
    Boolean validatePack(int packId) {
        Crashlytics.log(Log.INFO, "DatabaseHandler-validatePack", "PackID: " + packId);
        Boolean packExists = true;
        Cursor str_cursor = null;

        File appBaseDirectory = null;
        File outputFolder = null;
        File externalFilesDir = App.getContext().getExternalFilesDir(null);
        appBaseDirectory = new File(externalFilesDir, "packs");
        File outputFolder4 = new File(appBaseDirectory, Integer.toString(packId));

        // The external packs/<id> folder wins if it exists; otherwise the internal packs folder is
        // checked, so an external folder with missing files hides a complete internal copy.
        if (!outputFolder4.exists()) {
            appBaseDirectory = App.getContext().getDir("packs", Context.MODE_PRIVATE);
            outputFolder = new File(appBaseDirectory, Integer.toString(packId));
            Log.d(TAG, "validatePack | Internal Storage ");
        } else {
            outputFolder = outputFolder4;
            Log.d(TAG, "validatePack | External Storage ");
        }

        try {
            SQLiteDatabase db = this.getReadableDatabase();

            str_cursor = db.query("quizpackquestions", new String[]{"imagefile"},
                    "packid=?", new String[]{String.valueOf(packId)}, null, null, null, null);
            if (str_cursor != null) {
                // Fewer than 100 rows fails the pack, including a pack with no rows at all.
                if (str_cursor.getCount() < 100) {
                    packExists = false;
                }
                // The file checks run only when at least one question row exists.
                if (str_cursor.moveToFirst()) {
                    do {
                        File f = new File(outputFolder, str_cursor.getString(0));
                        if (!f.exists()) {
                            packExists = false;
                        }
                    } while (str_cursor.moveToNext());
                    // Also check the pack @2x image exists
                    File f = new File(outputFolder, "pack@2x.png");
                    // Both board images are checked in the chosen folder, not in the other
                    // storage.
                    if (!f.exists()) {
                        packExists = false;
                    }
                    // Also check the packboard@2x image exists
                    File f3 = new File(outputFolder, "packboard@2x.jpg");
                    if (!f3.exists()) {
                        packExists = false;
                    }

                    Crashlytics.log(Log.INFO, "DatabaseHandler-validatePack", "Pack is valid: " + packExists);
                }
            }
        } catch (Throwable te2) {
            // A query failure is logged and the current result kept, so a failure before any check
            // leaves the pack valid.
            Crashlytics.log(Log.INFO, "DatabaseHandler-validatePack", "Error: " + te2.getLocalizedMessage());
        } finally {
            if (str_cursor != null && !str_cursor.isClosed()) {
                str_cursor.close();
            }
        }

        return packExists;
    }

    // Loads the pack image key, creating and storing it on first run
    private void loadOrCreateKey() {
        // Reads the AES key serialized in files/pics.dat or, on first run, creates one with
        // KeyGenerator and serializes it there, then builds the encrypt and decrypt ciphers from
        // it. The same key must load on every run, since images already written through
        // encryptCipher match only that key.
        String filename = "pics.dat";
        String path = App.getContext().getFilesDir().getAbsolutePath();
        // The file's presence alone decides between creating and reading a key.
        if (!new File(path + "/" + filename).exists()) {
            Log.d(TAG, "loadKey | Key does not exist");
            KeyGenerator keyGen = null;
            try {
                keyGen = KeyGenerator.getInstance("AES");
            } catch (Exception e) {
                Log.d(TAG, e.getMessage());
            }
            // KeyGenerator picks its default AES key size.
            SecretKey secretKey = keyGen.generateKey();

            Log.d(TAG, "loadKey | Key: " + secretKey);
            key = secretKey;

            // save the key somewhere.
            try {
                // MODE_PRIVATE limits the file to this app's user id.
                FileOutputStream outputStream = App.getContext().openFileOutput(filename, Context.MODE_PRIVATE);
                ObjectOutputStream out = new ObjectOutputStream(outputStream);
                out.writeObject(secretKey);
                out.close();
                outputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            Log.d(TAG, "loadKey | Key already exists");
            // read stored value
            try {
                // A read failure is only printed and leaves key as it was.
                FileInputStream is = App.getContext().openFileInput(filename);
                ObjectInputStream in = new ObjectInputStream(is);
                try {
                    // The file must hold a serialized Key object, as the create branch writes it.
                    key = (Key) in.readObject();
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }
                in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            Log.d(TAG, "loadKey | Key: " + key);
        }

        //get Cipher instance
        try {
            // PKCS5 padding always adds 1 to 16 bytes, so each encrypted image grows to the next
            // multiple of 16: a 1000-byte file becomes 1008 bytes, and a 1024-byte file 1040.
            encryptCipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            decryptCipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        }

        //initialize Cipher with encryption Mode
        try {
            // Both ciphers share the one key, so whatever reads images back must use decryptCipher
            // from this same instance.
            encryptCipher.init(Cipher.ENCRYPT_MODE, key);
            decryptCipher.init(Cipher.DECRYPT_MODE, key);
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        }
    }
}
