/*
 * Inflates a leaderboard row for one pack. It takes the image from the private "packimages"
 * directory and the title from App.itemCache, both keyed by the pack id.
 */
package com.zalrilor.onehundredpicsquiz;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;


import java.io.File;

public class LeaderboardPackView extends LinearLayout {
   private ImageView packImage;
   private TextView packName;

   public LeaderboardPackView(Context context, int packId) {
      super(context);
      ((LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.leaderboard_packitem, this, true);
      this.bindPack(packId);
   }

   private void bindPack(int packId) {
      this.packImage = (ImageView)this.findViewById(R.id.packimage);
      File directory = App.getContext().getDir("packimages", Context.MODE_PRIVATE);
      File mypath = new File(directory, packId + ".png");
      // Without a saved file, the image view keeps whatever the layout gives it.
      if(mypath.exists()) {
         BitmapFactory.Options options = new BitmapFactory.Options();
         // A sample size of 2 decodes at half width and half height, a quarter of the pixels: a
         // 400x400 file loads as 200x200.
         options.inSampleSize = 2;
         Bitmap bitmap = BitmapFactory.decodeFile(mypath.getPath(), options);
         this.packImage.setImageBitmap(bitmap);
      }

      this.packName = (TextView)this.findViewById(R.id.packname);
      this.packName.setTypeface(App.boldTypeface);
      // The cache is keyed by the pack id as a string, so pack 12 is looked up under "12".
      if(App.itemCache.get(String.valueOf(packId)).getTitle() != null) {
         this.packName.setText(App.itemCache.get(String.valueOf(packId)).getTitle());
      }

   }
}
