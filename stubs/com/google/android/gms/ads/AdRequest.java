/*
 * Stand-in for Google Mobile Ads' AdRequest. This device is not a test device.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class AdRequest {

    public boolean isTestDevice(Context context) {
        return false;
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
