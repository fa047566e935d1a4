/*
 * Stand-in for the ad SDK (play-services-ads), which the registry does not serve with this API.
 * It reaches no network and shows nothing: it only lets the app's ad code run.
 */
package com.google.android.gms.ads.initialization;

public interface OnInitializationCompleteListener {

    void onInitializationComplete(InitializationStatus initializationStatus);
}
