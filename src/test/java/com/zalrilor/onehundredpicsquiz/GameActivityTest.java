/*
 * Drives GameActivity under Robolectric with native graphics. Each test imports pack 7 of 100
 * questions for player 1, launches the activity with the PACKID extra, taps letter choices and
 * answer slots, then checks stored progress, coins, toasts and the picture shown. The player
 * starts with exactly enough coins for one add-letter hint and one delete-letters hint. The
 * handler singleton is closed after each test so the next getInstance opens a new one.
 */
package com.zalrilor.onehundredpicsquiz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GameActivityTest {
    static final int PACK = 7;
    static final String[] WORDS = {"CAT", "DOG", "SUN", "BEE", "OWL"};
    /**
     * An instance field, so a test can swap in other words before importPack builds the pack.
     */
    String[] words = WORDS;
    Application app;
    DatabaseHandler db;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        db = DatabaseHandler.getInstance(app);
        UserProfile player = new UserProfile();
        player.setId(1);
        player.setActive(1);
        // Exactly one of each hint can be bought, which the hint test relies on to reach 0 coins.
        player.setCoins(App.addLetterCoins + App.deleteLettersCoins);
        db.insertPlayer(player);
    }

    @After
    public void closeDatabase() throws Exception {
        DataTestSupport.closeHandler();
    }

    // 100 words, 5 to a level, in a 4 x 2 grid; every picture is a red square
    void importPack(File outpath, boolean encrypted) throws Exception {
        // Every picture is an 8 × 8 red square, so the centre pixel read by redPixel shows whether
        // the picture was decoded.
        Bitmap red = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        red.compress(Bitmap.CompressFormat.PNG, 100, png);
        File zip = File.createTempFile("pack", ".zip", app.getCacheDir());
        ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip));
        StringBuilder xml = new StringBuilder("<Pack><Languages><en><Name>T</Name><Title>T</Title><NavTitle>T</NavTitle></en></Languages>");
        for (int id = 1; id <= 100; id++) {
            // Ids 1 to 5 get level 1, 6 to 10 get level 2, and so on. Id n gets words[n % 5]; for
            // example id 1 gets DOG. That is why a test can type WORDS[wordId % 5].
            xml.append("<Question><Id>" + id + "</Id><Level>" + (id + 4) / 5 + "</Level><Image>" + id + ".png</Image><Word>"
                    + words[id % 5] + "</Word><Columns>4</Columns><Rows>2</Rows></Question>");
            out.putNextEntry(new ZipEntry(id + ".png"));
            out.write(png.toByteArray());
        }
        out.putNextEntry(new ZipEntry("droidpack.xml"));
        out.write((xml + "</Pack>").getBytes("UTF-8"));
        out.close();
        // The external packs directory may not exist yet, so it is made before the import.
        outpath.mkdirs();
        assertTrue(db.importPack(zip, app, PACK, 1, true, outpath, encrypted, true));
    }

    GameActivity start() {
        Intent intent = new Intent(app, GameActivity.class).putExtra("PACKID", PACK);
        // setup() takes the activity through create, start and resume, so its views and question
        // are ready.
        return Robolectric.buildActivity(GameActivity.class, intent).setup().get();
    }

    void type(GameActivity game, String letters) {
        for (char letter : letters.toCharArray()) {
            ViewGroup grid = game.findViewById(R.id.letterchoices);
            // The grid is read afresh for each letter because a click hides the choice used. The
            // first visible button whose text starts with the letter is clicked, and the test
            // fails if there is none.
            for (int k = 0; ; k++) {
                if (k == grid.getChildCount()) {
                    fail("no choice " + letter);
                }
                Button choice = (Button) grid.getChildAt(k);
                if (choice.getVisibility() == View.VISIBLE && choice.getText().charAt(0) == letter) {
                    choice.performClick();
                    break;
                }
            }
        }
    }

    String slots(GameActivity game) {
        ViewGroup slots = game.findViewById(R.id.answerslots);
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < slots.getChildCount(); i++) {
            // Empty slots add nothing, so a cleared answer gives "".
            text.append(((Button) slots.getChildAt(i)).getText());
        }
        return text.toString();
    }

    String shownChoices(GameActivity game) {
        ViewGroup grid = game.findViewById(R.id.letterchoices);
        StringBuilder text = new StringBuilder();
        for (int k = 0; k < grid.getChildCount(); k++) {
            if (grid.getChildAt(k).getVisibility() == View.VISIBLE) {
                text.append(((Button) grid.getChildAt(k)).getText());
            }
        }
        return text.toString();
    }

    int redPixel(GameActivity game) {
        // Pixel (4, 4) lies inside the 8 × 8 picture.
        return ((BitmapDrawable) ((ImageView) game.findViewById(R.id.gamepicture)).getDrawable()).getBitmap().getPixel(4, 4);
    }

    void setLevel(int level, int subLevel) {
        PackProgress2 progress = db.getPlayerPack(1, PACK);
        progress.setLevel(level);
        progress.setSubLevel(subLevel);
        db.updatePlayerPack(progress);
    }

    @Test
    public void playAWordThenGoBack() throws Exception {
        importPack(app.getDir("packs", Context.MODE_PRIVATE), false);
        GameActivity game = start();
        int wordId = game.question.getWordId();
        assertEquals(1, game.question.getLevel());
        assertEquals(Color.RED, redPixel(game));
        // The 4 × 2 grid gives 8 letter choices.
        assertEquals(8, shownChoices(game).length());

        type(game, WORDS[wordId % 5]);

        // A right answer raises the sublevel from 0 to 1, loads another word and clears the slots.
        assertEquals(1, db.getPlayerPack(1, PACK).getSubLevel());
        assertNotEquals(wordId, game.question.getWordId());
        assertEquals("", slots(game));
        game.onBackPressed();
        assertTrue(game.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(game).getResultCode());
    }

    @Test
    public void rightAnswersAdvanceTheLevelAndCompleteThePackOnce() throws Exception {
        importPack(app.getDir("packs", Context.MODE_PRIVATE), false);
        int coins = db.getActivePlayer().getCoins();
        // Sublevel 4 means one more right answer finishes level 1, so level 2 sublevel 0 is
        // expected next.
        setLevel(1, 4);
        GameActivity game = start();
        type(game, game.answer);
        assertEquals(2, db.getPlayerPack(1, PACK).getLevel());
        assertEquals(0, db.getPlayerPack(1, PACK).getSubLevel());
        assertEquals(2, game.question.getLevel());

        // Level 20 is the last of the 100 questions at 5 per level, so the answer completes the
        // pack, pays packCompleteCoins once and closes the activity.
        setLevel(20, 4);
        game = start();
        type(game, game.answer);
        assertEquals(21, db.getPlayerPack(1, PACK).getLevel());
        assertEquals(1, db.getCompletedPackCount(1));
        assertEquals(coins + App.packCompleteCoins, db.getActivePlayer().getCoins());
        assertTrue(game.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(game).getResultCode());
        assertEquals(app.getString(R.string.packcomplete), ShadowToast.getTextOfLatestToast());

        // A completed pack closes the activity at once and pays no more coins.
        assertTrue(start().isFinishing());
        assertEquals(coins + App.packCompleteCoins, db.getActivePlayer().getCoins());
    }

    @Test
    public void aLongAnswersSlotsAllLieInsideTheScreen() throws Exception {
        words = new String[] {"GINGERBREADS", "BUTTERSCOTCH", "STRAWBERRIES", "GRASSHOPPERS", "MARSHMALLOWS"};
        importPack(app.getDir("packs", Context.MODE_PRIVATE), false);
        GameActivity game = start();
        ViewGroup slots = game.findViewById(R.id.answerslots);
        // Twelve letters give twelve slots, and each slot must fit within the display width.
        assertEquals(12, slots.getChildCount());
        int[] at = new int[2];
        for (int i = 0; i < slots.getChildCount(); i++) {
            slots.getChildAt(i).getLocationOnScreen(at);
            assertTrue(at[0] >= 0 && at[0] + slots.getChildAt(i).getWidth() <= game.getResources().getDisplayMetrics().widthPixels);
        }
    }

    @Test
    public void aWrongAnswerStaysToChange() throws Exception {
        importPack(app.getDir("packs", Context.MODE_PRIVATE), false);
        GameActivity game = start();
        // None of the words reads the same backwards, so the reversed answer is always wrong.
        String wrong = new StringBuilder(game.answer).reverse().toString();
        type(game, wrong);
        assertEquals(app.getString(R.string.wronganswer), ShadowToast.getTextOfLatestToast());
        assertEquals(0, db.getPlayerPack(1, PACK).getSubLevel());
        assertEquals(wrong, slots(game));
        // Three letters were used from the 8 choices, which leaves 5 shown.
        assertEquals(5, shownChoices(game).length());

        ((ViewGroup) game.findViewById(R.id.answerslots)).getChildAt(0).performClick();
        // A click on the first slot removes its letter and returns it to the choices, so 6 are
        // shown again.
        assertEquals(wrong.substring(1), slots(game));
        assertEquals(6, shownChoices(game).length());
    }

    @Test
    public void hintsCostCoinsAndAreRefusedWithoutThem() throws Exception {
        importPack(app.getDir("packs", Context.MODE_PRIVATE), false);
        GameActivity game = start();
        String answer = game.answer;
        // Typing the answer's second letter puts it in the first slot, which the add-letter hint
        // then fills with the right first letter.
        type(game, answer.substring(1, 2));

        game.findViewById(R.id.addletterbutton).performClick();
        assertEquals(answer.substring(0, 1), slots(game));
        // The add-letter hint used addLetterCoins, which leaves deleteLettersCoins.
        assertEquals(App.deleteLettersCoins, db.getActivePlayer().getCoins());
        game.findViewById(R.id.deletelettersbutton).performClick();
        for (char c : shownChoices(game).toCharArray()) {
            assertTrue(answer.indexOf(c) >= 0);
        }
        assertEquals(0, db.getActivePlayer().getCoins());

        String choices = shownChoices(game);
        game.findViewById(R.id.addletterbutton).performClick();
        assertEquals(app.getString(R.string.notenoughcoins), ShadowToast.getTextOfLatestToast());
        // The toast is reset so the second refusal must raise a toast of its own.
        ShadowToast.reset();
        game.findViewById(R.id.deletelettersbutton).performClick();
        assertEquals(app.getString(R.string.notenoughcoins), ShadowToast.getTextOfLatestToast());
        assertEquals(answer.substring(0, 1), slots(game));
        assertEquals(choices, shownChoices(game));
        assertEquals(0, db.getActivePlayer().getCoins());
    }

    @Test
    public void leavingAndComingBackResumesTheWord() throws Exception {
        importPack(app.getDir("packs", Context.MODE_PRIVATE), false);
        GameActivity game = start();
        type(game, game.answer.substring(0, 1));
        game.findViewById(R.id.addletterbutton).performClick();
        game.findViewById(R.id.deletelettersbutton).performClick();
        game.onBackPressed();

        // The word, slots and choices shown before going back are expected to come back in the new
        // activity.
        GameActivity again = start();
        assertEquals(game.question.getWordId(), again.question.getWordId());
        assertEquals(slots(game), slots(again));
        assertEquals(shownChoices(game), shownChoices(again));
        ((ViewGroup) again.findViewById(R.id.answerslots)).getChildAt(0).performClick();
        // After a click on the first slot, only the answer's first letter is expected to remain in
        // the slots.
        assertEquals(game.answer.substring(0, 1), slots(again));
    }

    @Test
    public void aPackInExternalStorageShowsItsDecryptedPicture() throws Exception {
        File packs = new File(app.getExternalFilesDir(null), "packs");
        importPack(packs, true);
        byte[] stored = Files.readAllBytes(new File(packs, PACK + "/1.png").toPath());
        // ISO-8859-1 maps each byte to one char, so this checks that the stored file does not
        // start with the PNG signature.
        assertFalse(new String(stored, "ISO-8859-1").startsWith("\u0089PNG"));

        GameActivity game = start();
        assertEquals(Color.RED, redPixel(game));
    }
}
