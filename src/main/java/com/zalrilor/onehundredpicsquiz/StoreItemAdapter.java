/*
 * Builds each row of a store list from a StoreItem array, reusing a recycled row when one is
 * offered. getView inflates or reuses the row, applies the fonts and sets the button text to the
 * item's price. It then resets state a recycled row may carry and fills the icon, description,
 * subtitle and price label by sku. "noads" and "review" get fixed content. Every other sku shows
 * its own description, with a subtitle chosen from the showads preference and App.noAdsDisabled.
 */
package com.zalrilor.onehundredpicsquiz;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;


public class StoreItemAdapter extends ArrayAdapter<StoreItem>
{
    Typeface boldFont;
    Typeface regularFont;
    Context context;
    int layoutResId;
    /**
     * getView indexes this array by position, so position must fall within it; it is the same
     * array handed to ArrayAdapter.
     */
    StoreItem items[] = null;

    public StoreItemAdapter(Context context, int layoutResourceId, StoreItem[] items)
    {
        super(context, layoutResourceId, items);
        this.layoutResId = layoutResourceId;
        this.context = context;
        this.items = items;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        //Setup Fonts
        boldFont  = Typeface.createFromAsset(App.getContext().getAssets(), "fonts/OpenSans-Bold.ttf");
        regularFont  = Typeface.createFromAsset(App.getContext().getAssets(), "fonts/OpenSans-Regular.ttf");

        // Inflate
        View rowView = null;
        if (convertView == null)
        {
            // context is cast to Activity, so the adapter must be built with an Activity; any
            // other Context type throws ClassCastException here.
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            rowView = inflater.inflate(layoutResId, parent, false);
        }
        else
        {
            rowView = convertView;
        }

        StoreItem item = items[position];

        ImageView icon = (ImageView)rowView.findViewById(R.id.icon);

        //Description
        TextView description = (TextView)rowView.findViewById(R.id.iapdescription);
        description.setTypeface(boldFont);
        description.setTag(item.sku);

        //Subtitle
        TextView subtitle = (TextView)rowView.findViewById(R.id.iapsubtitle);
        subtitle.setTypeface(regularFont);

        //Price
        TextView price = (TextView)rowView.findViewById(R.id.coinprice);
        price.setTypeface(boldFont);

        //Button
        Button button = (Button)rowView.findViewById(R.id.iapbutton);
        button.setText(item.price); // Price Label
        button.setTypeface(boldFont);

        // A recycled row may have shown the premium star, the hidden price or the review's reward
        icon.setImageDrawable(null);
        price.setVisibility(View.VISIBLE);
        price.setText("");

        // Example: sku "noads" shows the gold star, the premium texts and a hidden price label.
        // Sku "review" leaves the icon empty and shows App.reviewRewardCoins in both places; a
        // reward of 50 gives a price of "50" and a description of "50 " plus the coins string.
        if (item.sku.equals("noads") || item.sku.equals("review"))
        {
            if (item.sku.equals("noads"))
            {
                icon.setImageResource(R.drawable.star_gold);
                description.setText(R.string.premium);
                subtitle.setText(R.string.premiumdescription);

                // INVISIBLE keeps the label's space in the layout, unlike GONE, so the row does
                // not shift.
                price.setVisibility(View.INVISIBLE);
            }
            else if (item.sku.equals("review"))
            {
                price.setText(String.valueOf(App.reviewRewardCoins));
                description.setText(String.valueOf(App.reviewRewardCoins) + " " + context.getResources().getString(R.string.coins));
                subtitle.setText("");
            }
        }
        else
        {
            item.description.split("\\ ");
            description.setText(item.description);

            // With readAgain false, defaults are written only once, so a showads value the user
            // already set is not overwritten.
            PreferenceManager.setDefaultValues(context, R.xml.preferences, false);
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);

            // showads falls back to true when unset. Example: showads true with noAdsDisabled
            // false shows the noads subtitle, while showads false or noAdsDisabled true leaves it
            // empty.
            if ((Boolean)preferences.getBoolean("showads", true) && App.noAdsDisabled == false)
            {
                subtitle.setText(context.getResources().getString(R.string.noads));
            }
            else
            {
                subtitle.setText("");
            }

            if (item.sku.equals("150coins"))
            {
                // 150coins always ends with an empty subtitle, replacing whatever the branch above
                // chose.
                subtitle.setText("");
            }
            else if (item.sku.equals("350coins") || item.sku.equals("750coins") || item.sku.equals("2000coins")
                    || item.sku.equals("4000coins") || item.sku.equals("10000coins"))
            {
                // Other coin packs keep the subtitle set above
            }
            else if (item.sku.equals("1packtoken"))
            {
                // Pack tokens keep the subtitle set above
            }
        }

        return rowView;
    }
}
