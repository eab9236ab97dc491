/*
 * Turns an array of LeaderboardEntry objects into leaderboard rows. getView reuses a recycled row
 * when given one, so each call resets everything it sets: background, text colours, avatar and
 * pack icons. The current player's row gets its own highlight colours, and other rows alternate
 * colours by position. The score shown is derived from the entry's pack progress list.
 */
package com.zalrilor.onehundredpicsquiz;

import android.app.Activity;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;


import java.io.File;
import java.util.ArrayList;

public class LeaderboardAdapter extends ArrayAdapter<LeaderboardEntry> {

    Context context;
    int rowLayout;
    LeaderboardEntry items[] = null;

    /**
     * getView reads entries from items by position, so the array must hold an entry for every
     * position the list asks for.
     */
    public LeaderboardAdapter(Context context, int rowLayoutResourceId, LeaderboardEntry[] data) {

        super(context, rowLayoutResourceId, data);
        this.rowLayout = rowLayoutResourceId;
        this.context = context;
        this.items = data;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;

        if (rowView == null) {
            // Inflation goes through an Activity, so the cast fails if the adapter was built with
            // any other kind of Context.
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            rowView = inflater.inflate(rowLayout, parent, false);
        }

        LeaderboardEntry item = items[position];

        LinearLayout rowLayout = (LinearLayout)rowView.findViewById(R.id.rowlayout);
        // Even positions get the even-row colour and odd ones the odd-row colour, e.g. position 3
        // gets leaderboardoddrow; the current player's row overrides both.
        if (!item.isCurrentPlayer)
        {
            if ((position % 2) == 0)
            {
                rowLayout.setBackgroundColor(App.getContext().getResources().getColor(R.color.leaderboardevenrow));
            }
            else
            {
                rowLayout.setBackgroundColor(App.getContext().getResources().getColor(R.color.leaderboardoddrow));
            }
        }
        else
        {
            rowLayout.setBackgroundColor(App.getContext().getResources().getColor(R.color.leaderboardrowplayer));
        }

        TextView rankText = (TextView) rowView.findViewById(R.id.rank);
        rankText.setTypeface(App.boldTypeface);
        rankText.setText(item.rank);
        if (item.isCurrentPlayer)
        {
            rankText.setTextColor(App.getContext().getResources().getColor(R.color.leaderboardrankplayer));
        }
        else
        {
            rankText.setTextColor(App.getContext().getResources().getColor(R.color.leaderboardrank));
        }

        TextView nameText = (TextView) rowView.findViewById(R.id.playername);
        nameText.setTypeface(App.boldTypeface);
        nameText.setText(item.playerName);
        if (item.isCurrentPlayer)
        {
            nameText.setTextColor(App.getContext().getResources().getColor(R.color.leaderboardrankplayer));
        }
        else
        {
            nameText.setTextColor(App.getContext().getResources().getColor(R.color.leaderboardrank));
        }

        File dir = App.getContext().getDir("images", Context.MODE_PRIVATE);
        File file = new File(dir, item.avatarId + ".png");
        // A missing avatar file clears the image, because a recycled row would otherwise still
        // show the previous entry's avatar.
        if (file.exists())
        {
            ImageView avatarView = (ImageView)rowView.findViewById(R.id.playericon);
            avatarView.setImageBitmap(BitmapUtil.toIconBitmap(BitmapFactory.decodeFile(file.getPath())));
        }
        else
        {
            ((ImageView)rowView.findViewById(R.id.playericon)).setImageDrawable(null);
        }

        LinearLayout packslayout = (LinearLayout) rowView.findViewById(R.id.packslayout);
        // Pack icons left in a recycled row are removed before this entry's icons are added.
        packslayout.removeAllViews();
        ArrayList<PackProgress> packProgressList = item.packs;
        int score = 0;
        int score2 = 0;
        for (int idx = 0; idx < packProgressList.size(); idx++) {
            PackProgress progress = packProgressList.get(idx);

            // Each pack adds (level - 1) to score and its sub-level to score2, and the shown value
            // is score * 5 + score2. Example: packs at level 3 sub-level 2 and level 1 sub-level 4
            // give score = 2 + 0 = 2 and score2 = 6, so the row shows 2 * 5 + 6 = 16.
            score = score + (progress.getLevel() - 1);
            score2 = score2 + progress.getSubLevel();

            String packIdString = String.valueOf(progress.getPackId());
            // Every pack counts toward the score, but only packs whose id is a key in
            // App.itemCache get an icon in the row.
            if (App.itemCache.containsKey(packIdString)) {
                packslayout.addView(new LeaderboardPackView(App.getContext(), progress.getPackId()));
            }
        }

        TextView scoreText = (TextView) rowView.findViewById(R.id.playerscore);
        scoreText.setTypeface(App.regularTypeface);
        scoreText.setText(String.valueOf((score * 5) + score2));
        if (item.isCurrentPlayer)
        {
            scoreText.setTextColor(App.getContext().getResources().getColor(R.color.leaderboardrankplayer));
        }
        else
        {
            scoreText.setTextColor(App.getContext().getResources().getColor(R.color.leaderboardrank));
        }

        return rowView;
    }

}
