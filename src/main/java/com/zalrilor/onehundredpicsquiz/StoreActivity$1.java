package com.zalrilor.onehundredpicsquiz;

import com.amazon.ags.api.AmazonGamesCallback;
import com.amazon.ags.api.AmazonGamesClient;
import com.amazon.ags.api.AmazonGamesStatus;

class StoreActivity$1
  implements AmazonGamesCallback
{
  final StoreActivity activity;

  StoreActivity$1(StoreActivity paramStoreActivity)
  {
    this.activity = paramStoreActivity;
  }
  
  public void onServiceNotReady(AmazonGamesStatus paramAmazonGamesStatus) {
  }
  
  public void onServiceReady(AmazonGamesClient paramAmazonGamesClient)
  {
    this.activity.amazonGamesClient = paramAmazonGamesClient;
  }
}
