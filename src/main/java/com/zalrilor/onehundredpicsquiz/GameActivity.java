/*
 * Plays a pack one word at a time. loadWord resumes the saved word or deals a new grid. Each
 * change (a tapped letter, a cleared slot, a hint) ends in checkAnswer or saveAndShow, and
 * saveAndShow writes the whole word state into the pack's progress row before it redraws, so
 * leaving the screen resumes the same grid, slots and hints. A right answer raises the sub-level,
 * and five sub-levels make a level. Once the level passes 20 the pack is done: a bonus is paid and
 * the screen closes.
 */
package com.zalrilor.onehundredpicsquiz;

import android.app.Activity;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Random;

/**
 * The game screen for one pack (extra PACKID): the picture of the word in play, one answer slot a
 * letter, a grid of letter choices and the two coin hints. Back finishes with RESULT_OK so that
 * the store refreshes My Packs and the coins.
 */
public class GameActivity extends Activity {
    static String TAG = "GameActivity";
    final Context context = this;
    /**
     * The database singleton, used for words, progress and coins. player and progress are read
     * once in onCreate, and later changes are made to both the objects and the database so the
     * labels need no reload.
     */
    DatabaseHandler economyManager;
    UserProfile player;
    PackProgress2 progress;
    PuzzleWord question;
    int packId;
    /**
     * The answer in upper case with its spaces removed; it sets the slot count and is compared
     * letter for letter.
     */
    String answer;
    // The grid as dealt, the grid less the deleted letters ('_'), the grid index each slot holds
    // (-1 when empty) and the slots filled by the add letter hint
    String allChoices;
    /**
     * choices starts as a copy of allChoices, and deleteLetters blanks its cells with '_' while
     * allChoices keeps the dealt letters, so slots always read their letter from allChoices.
     */
    char[] choices;
    int[] slotFrom;
    boolean[] revealed;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_game);

        // A missing extra gives pack 0.
        packId = getIntent().getIntExtra("PACKID", 0);
        economyManager = DatabaseHandler.getInstance(context);
        player = economyManager.getActivePlayer();
        progress = economyManager.getPlayerPack(player.getId(), packId);
        Crashlytics.log(Log.INFO, TAG, "onCreate | PackID: " + packId + " | Level: " + progress.getLevel() + "/" + progress.getSubLevel());

        Button addLetterButton = (Button) findViewById(R.id.addletterbutton);
        addLetterButton.setText(getString(R.string.addletter, App.addLetterCoins));
        addLetterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addLetter();
            }
        });
        Button deleteLettersButton = (Button) findViewById(R.id.deletelettersbutton);
        deleteLettersButton.setText(getString(R.string.deleteletters, App.deleteLettersCoins));
        deleteLettersButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteLetters();
            }
        });

        loadWord();
    }

    @Override
    public void onBackPressed() {
        App.soundPlayer.playClick();
        setResult(RESULT_OK);
        finish();
    }

    // The saved word when it is still unanswered, else a random one of the level
    void loadWord() {
        // A level above 20 means the pack is finished, so the screen closes with a toast instead
        // of drawing another word.
        if (progress.getLevel() > 20) {
            Toast.makeText(context, R.string.packcomplete, Toast.LENGTH_LONG).show();
            setResult(RESULT_OK);
            finish();
            return;
        }

        int wordId = progress.getLastWordId();
        // The screen resumes only when a word id and its grid were saved and the word still
        // belongs to the current level. For example, a word saved at level 3 while progress now
        // says level 4 is not in the list, so a new random word is drawn. checkAnswer sets the id
        // to 0 after a right answer.
        boolean resume = wordId != 0 && progress.getLastWordAllChoices() != null && economyManager.getQuestionWordIds(packId, progress.getLevel()).contains(wordId);
        question = resume ? economyManager.getQuizPackQuestion(wordId) : economyManager.getRandomQuizQuestion(packId, progress.getLevel());
        // The word in the device language is preferred, and the pack's own word is used when no
        // translation is found.
        answer = economyManager.getQuestionWord(question.getWordId(), "en", Locale.getDefault().getLanguage());
        if (answer == null) {
            answer = question.getWord();
        }
        // For example, "Ice Cream" becomes "ICECREAM", which gives eight slots.
        answer = answer.toUpperCase().replace(" ", "");

        slotFrom = new int[answer.length()];
        revealed = new boolean[answer.length()];
        if (resume) {
            allChoices = progress.getLastWordAllChoices();
            choices = progress.getLastWordChoices().toCharArray();
            // This reads back the format saveAndShow writes: one comma-separated grid index per
            // slot, with -1 for an empty slot, and one '1' or '0' a slot for the hinted letters.
            String[] from = progress.getLastWordLetters().split(",");
            for (int i = 0; i < slotFrom.length; i++) {
                slotFrom[i] = Integer.parseInt(from[i]);
                revealed[i] = progress.getLastRevealed().charAt(i) == '1';
            }
        } else {
            List<Character> letters = new ArrayList<>();
            for (char c : answer.toCharArray()) {
                letters.add(c);
            }
            Random random = new Random();
            // The grid is padded with random letters up to columns times rows; for example, an
            // 8-letter answer on a 4x3 grid gets 4 random letters, which may repeat answer
            // letters. An answer at least as long as the grid gets no padding.
            while (letters.size() < question.getColumns() * question.getRows()) {
                letters.add((char) ('A' + random.nextInt(26)));
            }
            // Shuffling spreads the answer's letters over the grid so they are not laid out in
            // order.
            Collections.shuffle(letters);
            StringBuilder dealt = new StringBuilder();
            for (char c : letters) {
                dealt.append(c);
            }
            allChoices = dealt.toString();
            choices = allChoices.toCharArray();
            // Every slot starts empty.
            Arrays.fill(slotFrom, -1);
        }

        showPicture();
        saveAndShow();
    }

    // Pack images in external storage were stored encrypted by importPack
    void showPicture() {
        File packDir = new File(new File(getExternalFilesDir(null), "packs"), String.valueOf(packId));
        // Whether the external pack folder exists decides both where the image is read from and
        // whether it must be decrypted. Without that folder the file comes from the private
        // "packs" directory, unencrypted.
        boolean encrypted = packDir.exists();
        if (!encrypted) {
            packDir = new File(getDir("packs", Context.MODE_PRIVATE), String.valueOf(packId));
        }
        File image = new File(packDir, question.getImageFile());
        try {
            // The whole file is read into an array sized to its length, because doFinal decrypts
            // it in one pass.
            byte[] bytes = new byte[(int) image.length()];
            DataInputStream in = new DataInputStream(new FileInputStream(image));
            in.readFully(bytes);
            in.close();
            if (encrypted) {
                bytes = App.decryptCipher.doFinal(bytes);
            }
            ((ImageView) findViewById(R.id.gamepicture)).setImageBitmap(BitmapFactory.decodeByteArray(bytes, 0, bytes.length));
        } catch (Exception e) {
            // A failure to read or decrypt is only logged, and the picture is not set.
            Crashlytics.logException(e);
        }
    }

    /**
     * Puts grid cell k into the first empty slot and then checks the answer. When every slot is
     * full, nothing happens and no sound plays.
     */
    void chooseLetter(int k) {
        for (int i = 0; i < slotFrom.length; i++) {
            if (slotFrom[i] < 0) {
                App.soundPlayer.playClick();
                slotFrom[i] = k;
                checkAnswer();
                return;
            }
        }
    }

    void clearSlot(int i) {
        // A slot filled by the add letter hint cannot be cleared. Emptying a slot makes its grid
        // cell visible again at the redraw, because slotOf no longer finds it.
        if (slotFrom[i] >= 0 && !revealed[i]) {
            App.soundPlayer.playClick();
            slotFrom[i] = -1;
            saveAndShow();
        }
    }

    /**
     * While any slot is empty, the state is only saved and drawn. Once all slots are full, their
     * letters are read through allChoices and compared with the answer.
     */
    void checkAnswer() {
        StringBuilder given = new StringBuilder();
        for (int from : slotFrom) {
            if (from < 0) {
                saveAndShow();
                return;
            }
            given.append(allChoices.charAt(from));
        }

        // After a wrong answer the letters stay in their slots, so the player can clear the wrong
        // ones.
        if (!given.toString().equals(answer)) {
            App.soundPlayer.playGameOver();
            Toast.makeText(context, R.string.wronganswer, Toast.LENGTH_SHORT).show();
            saveAndShow();
            return;
        }

        App.soundPlayer.playSuccess();
        economyManager.markQuestionAnswered(question.getWordId());
        progress.setSubLevel(progress.getSubLevel() + 1);
        // For example, sub-level 4 plus 1 gives 5, so the level goes up by one and the sub-level
        // returns to 0.
        if (progress.getSubLevel() == 5) {
            progress.setLevel(progress.getLevel() + 1);
            progress.setSubLevel(0);
        }
        // Clearing the saved word id stops loadWord from resuming the word just answered.
        progress.setLastWordId(0);
        economyManager.updatePlayerPack(progress);
        // The bonus is paid when the last level is completed, and loadWord then closes the screen.
        if (progress.getLevel() > 20) {
            economyManager.addPlayerCoins(player.getId(), App.packCompleteCoins);
            player.setCoins(player.getCoins() + App.packCompleteCoins);
        }
        loadWord();
    }

    /**
     * With too few coins this shows a toast and returns false without changing anything. Otherwise
     * it takes the coins from both the database and the player object, before the hint acts.
     */
    boolean spend(int coins) {
        if (player.getCoins() < coins) {
            Toast.makeText(context, R.string.notenoughcoins, Toast.LENGTH_SHORT).show();
            return false;
        }
        App.soundPlayer.playOneCoin();
        economyManager.addPlayerCoins(player.getId(), -coins);
        player.setCoins(player.getCoins() - coins);
        return true;
    }

    // Puts the right letter in the first slot not revealed yet, taking it from the grid or from
    // another slot
    void addLetter() {
        // Finds the first slot that the hint has not filled yet, and charges the coins before
        // searching the grid.
        int i = 0;
        while (revealed[i]) {
            i++;
        }
        if (!spend(App.addLetterCoins)) {
            return;
        }
        // The search is for a grid cell with the needed letter that is not held by a hinted slot.
        // If another slot holds it, that slot is emptied. For example, with answer CAT, slot 1
        // needs A; if cell 5 holds A and sits in slot 2, slot 2 is emptied and slot 1 takes cell
        // 5.
        for (int k = 0; k < choices.length; k++) {
            int j = slotOf(k);
            if (choices[k] == answer.charAt(i) && (j < 0 || !revealed[j])) {
                if (j >= 0) {
                    slotFrom[j] = -1;
                }
                slotFrom[i] = k;
                revealed[i] = true;
                break;
            }
        }
        // The hint may complete the word, so the answer is checked rather than just redrawn.
        checkAnswer();
    }

    /**
     * Blanks every grid cell whose dealt letter occurs nowhere in the answer and empties any slot
     * that held one. Filler letters that match an answer letter stay. Each use costs coins again,
     * even when nothing is left to delete.
     */
    void deleteLetters() {
        if (!spend(App.deleteLettersCoins)) {
            return;
        }
        for (int k = 0; k < choices.length; k++) {
            if (answer.indexOf(allChoices.charAt(k)) < 0) {
                choices[k] = '_';
                int j = slotOf(k);
                if (j >= 0) {
                    slotFrom[j] = -1;
                }
            }
        }
        saveAndShow();
    }

    /**
     * Returns the first slot that holds grid cell k, or -1 when no slot holds it.
     */
    int slotOf(int k) {
        for (int i = 0; i < slotFrom.length; i++) {
            if (slotFrom[i] == k) {
                return i;
            }
        }
        return -1;
    }

    // Saves the word in play with the pack progress, then draws it
    void saveAndShow() {
        StringBuilder from = new StringBuilder();
        StringBuilder shown = new StringBuilder();
        for (int i = 0; i < slotFrom.length; i++) {
            // For example, slots filled from cells 3, none and 0, with only the first hinted, are
            // saved as "3,-1,0" and "100".
            from.append(i == 0 ? "" : ",").append(slotFrom[i]);
            shown.append(revealed[i] ? '1' : '0');
        }
        progress.setLastWordId(question.getWordId());
        progress.setLastWordAllChoices(allChoices);
        progress.setLastWordChoices(String.valueOf(choices));
        progress.setLastWordLetters(from.toString());
        progress.setLastRevealed(shown.toString());
        // The time is saved in seconds.
        progress.setLastPlayTimestamp(System.currentTimeMillis() / 1000L);
        economyManager.updatePlayerPack(progress);

        ((TextView) findViewById(R.id.gamelevel)).setText(getString(R.string.gamelevel, progress.getLevel(), progress.getSubLevel() + 1));
        ((TextView) findViewById(R.id.gamecoins)).setText(getString(R.string.coins) + ": " + player.getCoins());

        LinearLayout slots = (LinearLayout) findViewById(R.id.answerslots);
        slots.removeAllViews();
        // Slots of 36 dp, smaller when the answer would not fit the screen's width less the padding
        float density = getResources().getDisplayMetrics().density;
        // For example, with density 2, a screen 720 px wide and 12 letters, this gives min(72,
        // (720 - 32) / 12 = 57), so each slot is 57 px.
        int slotSize = Math.min((int) (36 * density), (int) ((getResources().getDisplayMetrics().widthPixels - 16 * density) / slotFrom.length));
        for (int i = 0; i < slotFrom.length; i++) {
            final int index = i;
            Button slot = letterButton(slotFrom[i] < 0 ? "" : String.valueOf(allChoices.charAt(slotFrom[i])), slotSize);
            slot.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clearSlot(index);
                }
            });
            slots.addView(slot);
        }

        GridLayout grid = (GridLayout) findViewById(R.id.letterchoices);
        grid.removeAllViews();
        grid.setColumnCount(question.getColumns());
        for (int k = 0; k < choices.length; k++) {
            final int index = k;
            Button choice = letterButton(String.valueOf(choices[k]));
            // Used or deleted cells are hidden rather than removed, so the other cells keep their
            // places in the grid.
            choice.setVisibility(choices[k] == '_' || slotOf(k) >= 0 ? View.INVISIBLE : View.VISIBLE);
            choice.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    chooseLetter(index);
                }
            });
            grid.addView(choice);
        }
    }

    Button letterButton(String letter) {
        // Grid letters use the full 36 dp size.
        return letterButton(letter, (int) (36 * getResources().getDisplayMetrics().density));
    }

    // A square letter button of the given size, its letter at most half as high
    Button letterButton(String letter, int size) {
        Button button = new Button(context);
        button.setText(letter);
        // For example, a 57 px slot allows text up to 28.5 px; a smaller default text size is kept
        // as it is.
        button.setTextSize(TypedValue.COMPLEX_UNIT_PX, Math.min(button.getTextSize(), size / 2f));
        button.setTypeface(App.boldTypeface);
        // Clearing the minimum widths and the padding lets the button take the exact square size
        // set below.
        button.setMinWidth(0);
        button.setMinimumWidth(0);
        button.setPadding(0, 0, 0, 0);
        button.setLayoutParams(new LinearLayout.LayoutParams(size, size));
        return button;
    }
}
