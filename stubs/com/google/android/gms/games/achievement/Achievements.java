// Stand-in for Google Play games' achievements API (the calls the app makes).
package com.google.android.gms.games.achievement;

import com.google.android.gms.common.api.GoogleApiClient;

public interface Achievements {
    void unlock(GoogleApiClient apiClient, String id);
}
