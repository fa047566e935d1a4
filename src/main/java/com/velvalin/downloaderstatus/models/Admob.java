/*
 * Wraps one interstitial ad from the Google Mobile Ads SDK in static state so that any screen can
 * show it. inicializar starts the SDK, requests the first ad and then checks every 50 seconds,
 * loading again whenever no ad is held. A successful load stores the ad and attaches a callback
 * that clears it after it is dismissed or fails to show, so the next check fetches a new one. Both
 * show methods do nothing when Set.comprou() is true or no ad is loaded, and the two-argument form
 * stores a Runnable that runs only after the user dismisses the ad.
 */
package com.velvalin.downloaderstatus.models;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

public abstract class Admob {
    /**
     * The single loaded ad shared by all callers; null means nothing is ready, and both the
     * periodic check and the show methods test for that.
     */
    private static InterstitialAd mInterstitialAd;
    /**
     * Action to run after the ad is dismissed; it is cleared after it runs, on a load failure, and
     * by the one-argument show.
     */
    private static Runnable runnable;

    public static void inicializar(Context context) {
        MobileAds.initialize(
                context,
                new OnInitializationCompleteListener() {
                    @Override
                    public void onInitializationComplete(InitializationStatus initializationStatus) {

                    }
                }
        );

       // The ad is requested right away rather than from the initialization listener, which does
       // nothing.
       loadInterstitialAd(context);

        // tenta recarregar o anúncio periodicamente enquanto não houver um carregado
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mInterstitialAd == null) {
                    loadInterstitialAd(context);
                }
                // Re-posts itself, so the check repeats every 50000 ms for as long as the process
                // lives, even while an ad is already loaded.
                new Handler().postDelayed(this, 50000);
            }
        }, 50000);

    }

    public static void loadInterstitialAd(Context context) {

        InterstitialAd.load(
                context,
                "ca-app-pub-0000000000000000/0000000000",
                new AdRequest.Builder().build(),
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(InterstitialAd interstitialAd) {
                        mInterstitialAd = interstitialAd;
                        mInterstitialAd.setFullScreenContentCallback(
                                new FullScreenContentCallback() {
                                    @Override
                                    public void onAdDismissedFullScreenContent() {
                                        mInterstitialAd = null;

                                        if (runnable != null) {
                                            // The pending action runs once and is then dropped, so
                                            // a later dismissal does not repeat it.
                                            runnable.run();
                                            runnable = null;
                                        }
                                    }

                                    @Override
                                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                                        // The pending action is not run on this path.
                                        mInterstitialAd = null;
                                    }

                                    @Override
                                    public void onAdShowedFullScreenContent() {

                                    }
                                }
                        );
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        mInterstitialAd = null;
                        // A failed load also drops any pending action.
                        runnable = null;
                    }
                }
        );
    }

    public static InterstitialAd getmInterstitialAd() {

        return mInterstitialAd;
    }

    public static void showInterstitialAd(Activity activity) {

        // Users with the purchase flag never see ads; with no ad loaded the call returns and
        // nothing else happens.
        if (!Set.comprou() && mInterstitialAd != null) {
            runnable = null;
            mInterstitialAd.show(activity);
        }
    }

    public static void showInterstitialAd(Activity activity, Runnable runnable) {
        // If the ad is not shown, the runnable is never stored or run, so the caller's follow-up
        // action does not happen through this class.
        if (!Set.comprou() && mInterstitialAd != null) {
            Admob.runnable = runnable;
            mInterstitialAd.show(activity);
        }
    }
}
