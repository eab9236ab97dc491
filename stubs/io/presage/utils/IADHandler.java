// Stand-in for Presage's ad callback: told whether an ad was found and when it was closed.
package io.presage.utils;

public interface IADHandler {
    void onAdClosed();

    void onAdFound();

    void onAdNotFound();
}
