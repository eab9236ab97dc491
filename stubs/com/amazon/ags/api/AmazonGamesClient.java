// Stand-in for the Amazon GameCircle client handed to AmazonGamesCallback.onServiceReady. There is
// no Amazon games service on this host, so no client is ever made ready here.
package com.amazon.ags.api;

public class AmazonGamesClient {
    private AmazonGamesClient() {
    }
}
