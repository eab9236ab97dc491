// Stand-in for Google Play services' advertising id client. This host has no Play services, so
// getAdvertisingIdInfo throws GooglePlayServicesNotAvailableException unless a test's own call
// (setAdvertisingIdForTest) has set an id.
package com.google.android.gms.ads.identifier;

import android.content.Context;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;

public class AdvertisingIdClient {
    /** Play services' status code for "service missing". */
    private static final int SERVICE_MISSING = 1;

    private static volatile String testAdvertisingId;

    private AdvertisingIdClient() {
    }

    public static void setAdvertisingIdForTest(String id) {
        testAdvertisingId = id;
    }

    /**
     * No main-thread check here, unlike Play services, which throws IllegalStateException there.
     */
    public static Info getAdvertisingIdInfo(Context context)
            throws IOException, GooglePlayServicesNotAvailableException, GooglePlayServicesRepairableException {
        String id = testAdvertisingId;
        if (id == null) {
            throw new GooglePlayServicesNotAvailableException(SERVICE_MISSING);
        }
        return new Info(id);
    }

    public static final class Info {
        private final String id;

        public Info(String id) {
            this.id = id;
        }

        public String getId() {
            return id;
        }
    }
}
