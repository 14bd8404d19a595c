// Stand-in for the IronSource mediation SDK (an ad service is not rebuilt): no ad server; ads are
// always at hand, and every listener call comes on the main thread after the call that caused it.
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.InterstitialListener;
import com.ironsource.mediationsdk.sdk.RewardedVideoListener;

public class IronSource {
    public enum AD_UNIT { REWARDED_VIDEO, INTERSTITIAL }

    private static RewardedVideoListener rewardedVideoListener;
    private static InterstitialListener interstitialListener;
    private static boolean rewardedVideoAvailable;
    private static boolean interstitialReady;
    /** One handler, so destroyBanner can remove what loadBanner posted through it. */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    private static void post(Runnable runnable) {
        mainHandler.post(runnable);
    }

    /**
     * Nothing is fetched, unlike the SDK: a rewarded-video init marks an ad available at once, and
     * an interstitial init does nothing.
     */
    public static void init(Activity activity, String appKey, AD_UNIT adUnit) {
        if (adUnit == AD_UNIT.REWARDED_VIDEO) {
            rewardedVideoAvailable = true;
            post(() -> rewardedVideoListener.onRewardedVideoAvailabilityChanged(true));
        }
    }

    /**
     * Empty body, unlike the SDK, which takes these lifecycle calls.
     */
    public static void onResume(Activity activity) {
    }

    public static void onPause(Activity activity) {
    }

    public static void setRewardedVideoListener(RewardedVideoListener listener) {
        rewardedVideoListener = listener;
    }

    public static void setInterstitialListener(InterstitialListener listener) {
        interstitialListener = listener;
    }

    public static void shouldTrackNetworkState(Context context, boolean track) {
    }

    public static boolean isRewardedVideoAvailable() {
        return rewardedVideoAvailable;
    }

    public static void showRewardedVideo(String placementName) {
        if (!rewardedVideoAvailable) {
            post(() -> rewardedVideoListener.onRewardedVideoAdShowFailed(new IronSourceError(1, "no ad to show")));
            return;
        }
        // No video plays: opened, rewarded and closed come together in one posted run.
        post(() -> {
            rewardedVideoListener.onRewardedVideoAdOpened();
            rewardedVideoListener.onRewardedVideoAdRewarded(new Placement(placementName));
            rewardedVideoListener.onRewardedVideoAdClosed();
        });
    }

    public static boolean isInterstitialReady() {
        return interstitialReady;
    }

    public static void loadInterstitial() {
        // Loading always succeeds here, so the load-failed callback is never called.
        post(() -> {
            interstitialReady = true;
            interstitialListener.onInterstitialAdReady();
        });
    }

    public static void showInterstitial(String placementName) {
        if (!interstitialReady) {
            post(() -> interstitialListener.onInterstitialAdShowFailed(new IronSourceError(1, "no ad to show")));
            return;
        }
        interstitialReady = false;
        post(() -> {
            interstitialListener.onInterstitialAdOpened();
            interstitialListener.onInterstitialAdShowSucceeded();
            interstitialListener.onInterstitialAdClosed();
        });
    }

    /**
     * The size argument is ignored.
     */
    public static IronSourceBannerLayout createBanner(Activity activity, ISBannerSize size) {
        return new IronSourceBannerLayout(activity);
    }

    /** The banner's answer is posted with the banner as its token, so destroyBanner can drop it. */
    public static void loadBanner(IronSourceBannerLayout banner) {
        mainHandler.postAtTime(() -> banner.getBannerListener().onBannerAdLoaded(),
                banner, SystemClock.uptimeMillis());
    }

    public static void destroyBanner(IronSourceBannerLayout banner) {
        mainHandler.removeCallbacksAndMessages(banner);
    }
}
