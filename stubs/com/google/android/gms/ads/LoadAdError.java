/*
 * Stand-in for the Google Mobile Ads SDK, which no registry serves here: only the members
 * this app calls. With no network, no ad ever fills: every load reports onAdFailedToLoad.
 */
package com.google.android.gms.ads;

public class LoadAdError {
}
