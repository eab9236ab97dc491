/*
 * Offers one store pack full screen: its title, description, price and stored image. The price,
 * and whether a pack token pays it, are fixed in onCreate. unlock spends the token or the coins,
 * saves the player and returns RESULT_OK with the pack id, while close returns RESULT_CANCELED.
 * With too few coins the popup stays open and shows a toast.
 */
package com.zalrilor.onehundredpicsquiz;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;

import java.io.File;

public class ProductPopup extends Activity {
    static String TAG = "ProductPopup";
    int packId;
    int price;
    boolean useToken;
    DatabaseHandler dbHandler;
    UserProfile player;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.product_popup);
        this.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        packId = getIntent().getIntExtra("PACKID", 0);
        dbHandler = DatabaseHandler.getInstance(this);
        player = dbHandler.getActivePlayer();
        StorePack pack = dbHandler.getPack(packId);

        // Purchase type 0 is free; other packs cost their coins unless the override is set (-1 when not)
        price = pack.getPurchaseType() == 0 ? 0 : (App.packCoinsOverride >= 0 ? App.packCoinsOverride : pack.getCoins());
        // For example, a pack with purchase type 1, no override and 250 coins costs 250. With
        // tokens enabled and the player holding 2 tokens, a token pays and the coins stay
        // untouched. A free pack never uses a token.
        useToken = price > 0 && App.packTokenEnable > 0 && player.getPackTokens() > 0;
        Crashlytics.log(Log.INFO, TAG, "onCreate | Pack: " + packId + " / Price: " + price + " / Token: " + useToken);

        TextView titleText = (TextView) findViewById(R.id.packtitle);
        titleText.setTypeface(App.boldTypeface);
        titleText.setText(pack.getTitle());
        ((TextView) findViewById(R.id.packdescription)).setText(pack.getDescription());

        TextView priceText = (TextView) findViewById(R.id.packprice);
        // The label order matches unlock: token first, then free, then the coin price.
        if (useToken) {
            priceText.setText(R.string.pricetoken);
        } else if (price == 0) {
            priceText.setText(R.string.free);
        } else {
            priceText.setText(getString(R.string.pricecoins, price));
        }

        File imageFile = new File(getDir("packimages", MODE_PRIVATE), packId + ".png");
        // The image is shown only if it was stored under the pack's id in the private packimages
        // directory; otherwise the layout's own image stays.
        if (imageFile.exists()) {
            ((ImageView) findViewById(R.id.packimage)).setImageBitmap(BitmapFactory.decodeFile(imageFile.getPath()));
        }

        Button unlockButton = (Button) findViewById(R.id.unlockbutton);
        unlockButton.setTypeface(App.boldTypeface);
        unlockButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                unlock();
            }
        });

        Button closeButton = (Button) findViewById(R.id.closebutton);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                App.soundPlayer.release();
                setResult(RESULT_CANCELED);
                finish();
            }
        });
    }

    // Spends a token or the coins, then hands the pack back for the store to download it
    void unlock() {
        App.soundPlayer.playClick();
        // The token branch only lowers the token count and saves the player; it makes no coin
        // record.
        if (useToken) {
            player.setPackTokens(player.getPackTokens() - 1);
            dbHandler.updatePlayer(player);
        } else if (price > 0) {
            // The coins are checked before anything changes, so a shortfall leaves the player
            // untouched.
            if (player.getCoins() < price) {
                Toast.makeText(this, R.string.notenoughcoins, Toast.LENGTH_LONG).show();
                return;
            }
            player.setCoins(player.getCoins() - price);
            dbHandler.updatePlayer(player);
            // Besides saving the lower balance, the spend is recorded against the pack.
            dbHandler.spendCoinPurchases(player.getId(), price, packId);
        }
        Crashlytics.log(Log.INFO, TAG, "unlock | Pack unlocked: " + packId);
        // A free pack reaches this point without spending anything.
        Intent returnIntent = new Intent();
        returnIntent.putExtra("PACKID", packId);
        setResult(RESULT_OK, returnIntent);
        finish();
    }
}
