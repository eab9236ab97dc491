/*
 * Shows the active player's notifications full screen, looked up by the player's Facebook id. Each
 * GameRequest becomes a PackItem holding its sender, message and pack id, and PackListAdapter
 * draws these rows with notification_row.
 */
package com.zalrilor.onehundredpicsquiz;

import android.app.Activity;
import android.os.Bundle;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

public class NotificationPopup extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.notification_popup);
        this.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        TextView titleView = (TextView)findViewById(R.id.notificationstitle);
        titleView.setTypeface(App.boldTypeface);

        // One row for each of the active player's notifications
        DatabaseHandler db = DatabaseHandler.getInstance(this);
        List<GameRequest> notifications = db.getNotifications(db.getActivePlayer().getFacebookId());
        // The array has one item for each notification, so no notifications give an empty adapter.
        PackItem[] items = new PackItem[notifications.size()];
        for (int i = 0; i < items.length; i++) {
            GameRequest notification = notifications.get(i);
            items[i] = new PackItem();
            items[i].fromId = notification.getFromFacebookId();
            items[i].message = notification.getMessage();
            items[i].packImageId = notification.getPackId();
        }

        ListView notificationList = (ListView)findViewById(R.id.notificationlist);
        // The list shows the nonotifications view whenever the adapter has no rows.
        notificationList.setEmptyView(findViewById(R.id.nonotifications));
        notificationList.setAdapter(new PackListAdapter(this, R.layout.notification_row, items, App.secretKey));
    }
}
