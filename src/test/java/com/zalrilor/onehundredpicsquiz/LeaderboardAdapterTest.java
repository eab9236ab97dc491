/*
 * Builds leaderboard rows from a real database of packs, friends and friend pack progress, then
 * calls LeaderboardAdapter.getView directly to check what each row shows. The test builds
 * LeaderboardEntry objects as a leaderboard screen would, pairing each FriendScore from
 * getFriendsScores with the PackProgress rows that have the same Facebook id. Each row is checked
 * when drawn fresh and again after being passed back in as convertView, so text, colours, pack
 * views and pictures from an earlier entry must not survive reuse. App.itemCache and the database
 * handler are shared statics, so the test clears both afterwards.
 */
package com.zalrilor.onehundredpicsquiz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.model.GraphUser;
import com.parse.ParseObject;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LeaderboardAdapterTest {

    @After
    public void clearCacheAndDatabase() throws Exception {
        // App.itemCache is static and outlives the test, so clearing it keeps the packs put here
        // out of other tests.
        App.itemCache.clear();
        DataTestSupport.closeHandler();
    }

    @Test
    public void rowsForFriendsAndTheCurrentPlayer() throws Exception {
        DatabaseHandler db = DatabaseHandler.getInstance(App.getContext());
        List<Map<String, Object>> packs = new ArrayList<>();
        for (int id = 1; id <= 3; id++) {
            Map<String, Object> pack = new HashMap<>();
            pack.put("packId", id);
            pack.put("title", "Pack " + id);
            packs.add(pack);
        }
        db.insertPacksFromMaps(packs, "gb", "en");
        // Packs 1 and 2 are known to the store; pack 3 is not
        App.itemCache.put("1", db.getPack(1));
        App.itemCache.put("2", db.getPack(2));
        File packImages = App.getContext().getDir("packimages", Context.MODE_PRIVATE);
        // Only pack 2 gets a picture in packimages and only friend f2 gets an avatar in images;
        // the assertions below expect a drawable exactly where such a file exists.
        NotificationPopupTest.writeFile(new File(packImages, "2.png"), NotificationPopupTest.png(Color.RED));
        File images = App.getContext().getDir("images", Context.MODE_PRIVATE);
        NotificationPopupTest.writeFile(new File(images, "f2.png"), NotificationPopupTest.png(Color.BLUE));
        // The last argument marks "me" as the current player, who is also listed among the friends
        // so the player appears on the board.
        db.insertFriends(List.of(new GraphUser("f1", "Ann", "Lee"), new GraphUser("me", "Me", "Self"),
                new GraphUser("f2", "Bob", "Ray")), "me");
        // Ann (f1) has progress in packs 1 and 3, the player in pack 2 and Bob (f2) in pack 1; the
        // expected scores below are 17, 3 and 2, and the rows come back in that order.
        db.updateFriendPacks(1, List.of(friendPack("f1", 1, 3, 2), friendPack("f1", 3, 2, 0),
                friendPack("me", 2, 1, 2), friendPack("f2", 1, 1, 3)));

        // Rows as a leaderboard makes them: friends by score, each with its own packs
        List<FriendScore> scores = db.getFriendsScores("me");
        List<PackProgress> friendPacks = db.getFriendPacks("me");
        LeaderboardEntry[] entries = new LeaderboardEntry[scores.size()];
        for (int i = 0; i < entries.length; i++) {
            entries[i] = new LeaderboardEntry();
            // Ranks are 1-based positions in the score list.
            entries[i].rank = String.valueOf(i + 1);
            entries[i].playerName = scores.get(i).getName();
            entries[i].avatarId = scores.get(i).getFacebookId();
            // Only the entry whose id equals the current player's id is flagged, and that flag
            // selects the player colours checked below.
            entries[i].isCurrentPlayer = "me".equals(scores.get(i).getFacebookId());
            entries[i].packs = new ArrayList<>();
            for (PackProgress progress : friendPacks) {
                if (progress.getFacebookId().equals(scores.get(i).getFacebookId())) {
                    entries[i].packs.add(progress);
                }
            }
        }
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LeaderboardAdapter adapter = new LeaderboardAdapter(activity, R.layout.leaderboard_row, entries);
        ListView list = new ListView(activity);

        View ann = adapter.getView(0, null, list);
        // Ann has two progress rows but only one pack view is expected, because pack 3 is not in
        // App.itemCache; her row is at position 0, so it takes the even-row colour.
        assertRow(ann, "1", "Ann Lee", "17", R.color.leaderboardevenrow, Color.BLACK, 1);
        // No avatar file was written for f1, so her icon must be empty.
        assertNull(((ImageView) ann.findViewById(R.id.playericon)).getDrawable());

        View bob = adapter.getView(1, null, list);
        assertRow(bob, "2", "Bob Ray", "3", R.color.leaderboardoddrow, Color.BLACK, 1);
        // f2.png exists, so Bob's icon is filled.
        assertNotNull(((ImageView) bob.findViewById(R.id.playericon)).getDrawable());
        // A row drawn again, or reused for another friend, shows only that friend's packs
        assertRow(adapter.getView(1, bob, list), "2", "Bob Ray", "3", R.color.leaderboardoddrow, Color.BLACK, 1);
        // Ann's view must be rewritten entirely for Bob and still hold exactly one pack view, not
        // hers plus his.
        assertRow(adapter.getView(1, ann, list), "2", "Bob Ray", "3", R.color.leaderboardoddrow, Color.BLACK, 1);

        View me = adapter.getView(2, null, list);
        // The player's row uses leaderboardrowplayer for its background and leaderboardrankplayer
        // for its text, instead of the colour for its row position.
        assertRow(me, "3", "Me Self", "2", R.color.leaderboardrowplayer, activity.getColor(R.color.leaderboardrankplayer), 1);
        View packView = ((LinearLayout) me.findViewById(R.id.packslayout)).getChildAt(0);
        assertEquals("Pack 2", ((TextView) packView.findViewById(R.id.packname)).getText().toString());
        // Pack 2's image comes from packimages/2.png, written above.
        assertNotNull(((ImageView) packView.findViewById(R.id.packimage)).getDrawable());

        // The player's row, or one with an avatar, reused for a friend keeps neither its colour nor its picture
        assertRow(adapter.getView(0, me, list), "1", "Ann Lee", "17", R.color.leaderboardevenrow, Color.BLACK, 1);
        // Ann's view was last refilled with Bob and his avatar, so this checks that the icon is
        // cleared when the view goes back to a friend without one.
        assertNull(((ImageView) adapter.getView(0, ann, list).findViewById(R.id.playericon)).getDrawable());
    }

    /**
     * Builds an unsaved "Pack" ParseObject in the form updateFriendPacks reads: whose progress it
     * is, which pack, and the level and sublevel reached.
     */
    private static ParseObject friendPack(String facebookId, int packId, int level, int sublevel) {
        ParseObject pack = new ParseObject("Pack");
        pack.put("facebookId", facebookId);
        pack.put("packId", packId);
        pack.put("level", level);
        pack.put("sublevel", sublevel);
        return pack;
    }

    /**
     * Checks a row's background colour, the text and colour of its rank, name and score views, and
     * how many pack views its packs layout holds.
     */
    private static void assertRow(View row, String rank, String name, String score, int background, int textColour, int packViews) {
        // The background must be a ColorDrawable, or the cast throws and the test errors instead
        // of failing the assertion.
        assertEquals(row.getContext().getColor(background), ((ColorDrawable) row.findViewById(R.id.rowlayout).getBackground()).getColor());
        // Each pair is a view id and the index of its expected string in {rank, name, score}, so
        // all three views share one loop and one colour check.
        for (int[] text : new int[][] {{R.id.rank, 0}, {R.id.playername, 1}, {R.id.playerscore, 2}}) {
            TextView view = row.findViewById(text[0]);
            assertEquals(new String[] {rank, name, score}[text[1]], view.getText().toString());
            assertEquals(textColour, view.getCurrentTextColor());
        }
        assertEquals(packViews, ((LinearLayout) row.findViewById(R.id.packslayout)).getChildCount());
    }
}
