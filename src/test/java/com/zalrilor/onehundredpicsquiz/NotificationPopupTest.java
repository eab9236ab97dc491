/*
 * Stores notifications on the Parse server and in the database, then opens NotificationPopup to
 * check which ones it lists and which icons each row gets. @Before makes "me" the active player,
 * so only notifications addressed to that id should appear; @After deletes every Parse object the
 * test saved and closes the database handler. Images are written where the popup reads them: pack
 * pictures in the private packimages directory, and pack 1's picture, encrypted, under the
 * external packs folder. LeaderboardAdapterTest also uses the static png and writeFile helpers.
 */
package com.zalrilor.onehundredpicsquiz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.parse.ParseObject;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NotificationPopupTest {
    private final List<ParseObject> saved = new ArrayList<>();
    private DatabaseHandler db;

    @Before
    public void activePlayer() {
        db = DatabaseHandler.getInstance(App.getContext());
        UserProfile player = new UserProfile();
        player.setId(1);
        player.setFacebookId("me");
        player.setActive(1);
        db.insertPlayer(player);
    }

    @After
    public void dropSaved() throws Exception {
        for (ParseObject object : saved) {
            object.deleteInBackground();
        }
        DataTestSupport.closeHandler();
    }

    @Test
    public void listsTheActivePlayersNotifications() throws Exception {
        // The game's own notification (from "0") shows pack 1's encrypted picture as its icon
        File packDir = new File(App.getContext().getExternalFilesDir(null), "packs/1");
        packDir.mkdirs();
        // The file is encrypted with App.encryptCipher, so a green icon shows the popup decrypts
        // it rather than showing the raw bytes.
        writeFile(new File(packDir, "pack@2x.png"), App.encryptCipher.doFinal(png(Color.GREEN)));
        File packImages = App.getContext().getDir("packimages", Context.MODE_PRIVATE);
        writeFile(new File(packImages, "2.png"), png(Color.RED));
        writeFile(new File(packImages, "3.png"), png(Color.BLUE));
        // The third notification is addressed to "other", so two rows are expected, not three.
        db.insertNotifications(1, List.of(notification("me", "0", 2, "New pack"),
                notification("me", "f1", 3, "Ann sent you coins"), notification("other", "f1", 2, "Not yours")));

        NotificationPopup popup = Robolectric.buildActivity(NotificationPopup.class).setup().get();
        ListView list = popup.findViewById(R.id.notificationlist);

        assertEquals(2, list.getChildCount());
        assertEquals(View.GONE, popup.findViewById(R.id.nonotifications).getVisibility());
        assertEquals("New pack", ((TextView) list.getChildAt(0).findViewById(R.id.message)).getText().toString());
        // The notification from "0" takes its sender icon from pack 1's picture (green), while its
        // pack icon comes from packimages/2.png (red).
        assertEquals(Color.GREEN, iconColour(list.getChildAt(0), R.id.fromicon));
        assertEquals(Color.RED, iconColour(list.getChildAt(0), R.id.packicon));
        assertEquals("Ann sent you coins", ((TextView) list.getChildAt(1).findViewById(R.id.message)).getText().toString());
        // No image was written for f1, so a friend's notification shows an empty sender icon.
        assertNull(((ImageView) list.getChildAt(1).findViewById(R.id.fromicon)).getDrawable());
        assertEquals(Color.BLUE, iconColour(list.getChildAt(1), R.id.packicon));
    }

    @Test
    public void showsThatThereIsNothing() {
        NotificationPopup popup = Robolectric.buildActivity(NotificationPopup.class).setup().get();
        ListView list = popup.findViewById(R.id.notificationlist);

        // With no notifications stored, the adapter is empty, the "nothing" message shows and the
        // list is hidden.
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(View.VISIBLE, popup.findViewById(R.id.nonotifications).getVisibility());
        assertEquals(View.GONE, list.getVisibility());
    }

    /**
     * save() does not return until the object is on the server, so it exists before
     * insertNotifications and the popup run.
     */
    private ParseObject notification(String to, String from, int packId, String message) throws Exception {
        ParseObject object = new ParseObject("Notification");
        object.put("facebookId", to);
        object.put("fromFacebookId", from);
        object.put("packId", packId);
        object.put("message", message);
        object.save();
        saved.add(object);
        return object;
    }

    /**
     * Samples the centre pixel of the icon's bitmap; png fills the whole image with one colour, so
     * that pixel gives the colour back. The drawable must be a BitmapDrawable or the cast fails.
     */
    private static int iconColour(View row, int id) {
        Bitmap bitmap = ((BitmapDrawable) ((ImageView) row.findViewById(id)).getDrawable()).getBitmap();
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    /**
     * Encodes an 8 by 8 bitmap filled with one colour as PNG bytes.
     */
    static byte[] png(int colour) {
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(colour);
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /**
     * try-with-resources closes the stream even when write throws.
     */
    static void writeFile(File file, byte[] bytes) throws Exception {
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
        }
    }
}
