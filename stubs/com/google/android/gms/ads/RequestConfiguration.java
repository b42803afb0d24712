/*
 * Stand-in for the Google Mobile Ads SDK, which no registry serves here: only the members
 * this app calls. With no network, no ad ever fills: every load reports onAdFailedToLoad.
 */
package com.google.android.gms.ads;

import java.util.List;

public class RequestConfiguration {
    public static class Builder {
        public Builder setTestDeviceIds(List<String> ids) {
            return this;
        }

        public RequestConfiguration build() {
            return new RequestConfiguration();
        }
    }
}
