/*
 * Builds a pack tile in code on top of the inflated pack_item layout. The tile has a square image
 * that can play animations near the top, a title strip, a level badge in the lower right made of
 * an icon with text over it, and a price label that starts hidden. Every size comes from the width
 * passed in, so a tile scales with it. Setters change the title, image, price and level state, and
 * the pack id, list position and downloaded flag, without rebuilding the view.
 */
package com.zalrilor.onehundredpicsquiz;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.felipecsl.gifimageview.library.GifImageView;

public class PackItemView extends RelativeLayout {
   Context context;
   private GifImageView packImage;
   private TextView titleView;
   private RelativeLayout titleContainer;
   private ImageView levelIcon;
   private TextView priceText;
   private TextView levelText;
   /**
    * Starts from the first PackItem styled attribute, or 0 when it is absent, as it is through the
    * width/height constructor where attrs is null; setPackID can replace it.
    */
   private int packId;
   private int itemPosition;
   /**
    * A boxed Boolean that stays null until setIsDownloaded is called.
    */
   private Boolean isDownloaded;

   public PackItemView(Context context, AttributeSet attrs, int width, int height) {
      super(context, attrs);
      this.context = context;
      // Index 0 is the first attribute of the Styleables.PackItem array; the TypedArray is
      // recycled straight after this single read.
      TypedArray a = context.obtainStyledAttributes(attrs, Styleables.PackItem, 0, 0);
      this.packId = a.getInt(0, 0);
      a.recycle();
      LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      inflater.inflate(R.layout.pack_item, this, true);
      this.setBackgroundColor(this.getResources().getColor(R.color.packbackground));
      // The image takes 82% of the width, and the rest is split into equal side margins: width 200
      // gives a 164px image with 18px margins.
      double imageSize = width * 0.82D;
      double imageMargin = (width - imageSize) / 2.0D;
      this.packImage = new GifImageView(context);
      LayoutParams imageParams = new LayoutParams((int)imageSize, (int)imageSize);
      imageParams.leftMargin = (int)imageMargin;
      // The top margin is twice the side margin, 36px at width 200; the int cast happens before
      // the doubling.
      imageParams.topMargin = (int)imageMargin * 2;
      this.packImage.setLayoutParams(imageParams);
      Drawable blankPic = this.getResources().getDrawable(R.drawable.store_pack_blankpic);
      this.packImage.setImageDrawable(blankPic);
      this.addView(this.packImage);
      // Height of the title strip below the image; the price label reuses it
      double titleHeight = (int)(width * 1.16D) - imageSize - 1.5D * imageMargin;
      this.titleContainer = new RelativeLayout(context);
      LayoutParams containerParams = new LayoutParams(width, (int)titleHeight);
      this.titleContainer.setLayoutParams(containerParams);
      this.titleContainer.setGravity(Gravity.CENTER);
      this.addView(this.titleContainer);
      // An AutoResizeTextView held in a TextView field, so only TextView methods are called on it.
      this.titleView = new AutoResizeTextView(context);
      // 90% of the width and 80% of the strip height, 180x32 at width 200 (0.8 * 41 = 32.8, cast
      // to 32).
      LayoutParams titleParams = new LayoutParams((int)(width * 0.9D), (int)(0.8D * titleHeight));
      this.titleView.setLayoutParams(titleParams);
      this.titleView.setTextColor(Color.BLACK);
      this.titleView.setTypeface(App.boldTypeface);
      this.titleView.setGravity(Gravity.CENTER);
      // A single line with no ellipsis, so a long title is neither wrapped nor ended with dots.
      this.titleView.setSingleLine(true);
      this.titleView.setEllipsize(null);
      this.titleView.setMaxLines(1);
      this.titleContainer.addView(this.titleView);
      // Integer division: width 200 gives a 40px badge, and so does width 203.
      int iconSize = width / 5;
      this.levelIcon = new ImageView(context);
      LayoutParams iconParams = new LayoutParams(iconSize, iconSize);
      // Places the badge a quarter of its size in from the right edge and from the 1.16-width
      // bottom: at width 200, left 150 and top 182.
      iconParams.leftMargin = (int)(width - iconSize * 1.25D);
      iconParams.topMargin = (int)(width * 1.16D - iconSize * 1.25D);
      this.levelIcon.setLayoutParams(iconParams);
      Drawable levelDrawable = this.getResources().getDrawable(R.drawable.rank_level);
      this.levelIcon.setImageDrawable(levelDrawable);
      this.addView(this.levelIcon);
      this.levelText = new TextView(context);
      // The text uses the same box as the icon, so the level is centred over it; it is added after
      // the icon, so it draws on top.
      LayoutParams levelParams = new LayoutParams(iconSize, iconSize);
      levelParams.leftMargin = (int)(width - iconSize * 1.25D);
      levelParams.topMargin = (int)(width * 1.16D - iconSize * 1.25D);
      this.levelText.setLayoutParams(levelParams);
      this.levelText.setTextColor(Color.WHITE);
      this.levelText.setGravity(Gravity.CENTER);
      // Text size in pixels, half the badge size by integer division: 20px at width 200.
      this.levelText.setTextSize(TypedValue.COMPLEX_UNIT_PX, iconSize / 2);
      this.levelText.setTypeface(App.boldTypeface);
      this.addView(this.levelText);
      this.priceText = new TextView(context);
      LayoutParams priceParams = new LayoutParams(width, (int)titleHeight);
      // Starts exactly one width down, so at width 200 the label spans 200 to 241 and, being added
      // after the badge, draws over it where they meet.
      priceParams.topMargin = width;
      this.priceText.setLayoutParams(priceParams);
      this.priceText.setTextColor(Color.BLACK);
      this.priceText.setGravity(Gravity.CENTER);
      this.priceText.setTextSize(TypedValue.COMPLEX_UNIT_PX, iconSize / 2);
      this.priceText.setTypeface(App.boldTypeface);
      // "FREE" is the default until setPrice replaces it.
      this.priceText.setText("FREE");
      this.priceText.setBackgroundColor(this.getResources().getColor(R.color.packpricebackground));
      // Invisible, not gone, so the label keeps its space in the layout while hidden.
      this.priceText.setVisibility(View.INVISIBLE);
      this.addView(this.priceText);
   }

   public PackItemView(Context context, int width, int height) {
      this(context, null, width, height);
   }

   public void setTitle(String title) {
      this.titleView.setText(title);
   }

   public void setTitleColour(int newColor) {
      this.titleView.setTextColor(newColor);
   }

   public void setPackImage(int resId) {
      this.packImage.setImageResource(resId);
   }

   public void setPackID(int packId) {
      this.packId = packId;
   }

   public int getPackID() {
      return this.packId;
   }

   public void setPrice(String price) {
      this.priceText.setText(price);
   }

   public void setPriceCoinImage(boolean showCoinImage) {
   }

   public void setLevel(String levelStr) {
      this.levelText.setText(levelStr);
   }

   public void showTickIcon() {
      Drawable tickDrawable = this.getResources().getDrawable(R.drawable.rank_tick);
      // Swaps only the icon image; the level text is left as it was.
      this.levelIcon.setImageDrawable(tickDrawable);
   }

   public void showLockedIcon() {
      Drawable lockedDrawable = this.getResources().getDrawable(R.drawable.rank_level_lock);
      this.levelIcon.setImageDrawable(lockedDrawable);
   }

   public void hideLevel() {
      // Both badge views are hidden with INVISIBLE, and no method in this class makes them visible
      // again.
      this.levelIcon.setVisibility(View.INVISIBLE);
      this.levelText.setVisibility(View.INVISIBLE);
   }

   public Boolean getIsDownloaded() {
      return this.isDownloaded;
   }

   public void setIsDownloaded(Boolean isDownloaded) {
      this.isDownloaded = isDownloaded;
   }

   public int getItemPosition() {
      return this.itemPosition;
   }

   public void setItemPosition(int itemPosition) {
      this.itemPosition = itemPosition;
   }

   public void resetTitleBackground() {
      // Paints the container white; the constructor sets no background on it.
      this.titleContainer.setBackgroundColor(Color.WHITE);
   }

   public void showPrice() {
      this.priceText.setVisibility(View.VISIBLE);
   }

   public void hidePrice() {
      this.priceText.setVisibility(View.INVISIBLE);
   }

   public void whiteTitle() {
      this.titleView.setTextColor(Color.WHITE);
   }

   public void setPackImageBitmap(Bitmap bitmap) {
      this.packImage.setImageBitmap(bitmap);
   }

   public void setPackImageBytes(byte[] bytes) {
      // setBytes loads raw image bytes into the GifImageView, and startAnimation is called
      // straight after so the frames play.
      this.packImage.setBytes(bytes);
      this.packImage.startAnimation();
   }

   public void setPackImageDrawable(Drawable drawable) {
      this.packImage.setImageDrawable(drawable);
   }
}
