/*
 * On a tap in an in-app purchase list, reads the product identifier stored as the tag of the row's
 * description text and passes it to the hosting PurchasePopup's purchaseItem.
 */
package com.zalrilor.onehundredpicsquiz;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;


public class IapItemClickListener implements AdapterView.OnItemClickListener {
   public IapItemClickListener() {
   }

   public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
      Context ctx = v.getContext();
      TextView descriptionText = (TextView)v.findViewById(R.id.iapdescription);
      // The row's description view must carry a tag, and the cast below requires that the list's
      // context is a PurchasePopup.
      String iapProductIdentifier = descriptionText.getTag().toString();
      ((PurchasePopup)ctx).purchaseItem(iapProductIdentifier);
   }
}
