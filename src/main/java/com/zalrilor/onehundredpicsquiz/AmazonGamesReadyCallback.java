/*
 * Hands the Amazon Games client to the store activity once the service is ready. A not-ready
 * status is ignored, which leaves the activity's client field as it was.
 */
package com.zalrilor.onehundredpicsquiz;

import com.amazon.ags.api.AmazonGamesCallback;
import com.amazon.ags.api.AmazonGamesClient;
import com.amazon.ags.api.AmazonGamesStatus;

class AmazonGamesReadyCallback
  implements AmazonGamesCallback
{
  final StoreActivity activity;

  AmazonGamesReadyCallback(StoreActivity activity)
  {
    this.activity = activity;
  }
  
  public void onServiceNotReady(AmazonGamesStatus status) {
  }
  
  public void onServiceReady(AmazonGamesClient client)
  {
    this.activity.amazonGamesClient = client;
  }
}
