/*
 * Connects a Cocos2d-x JavaScript game to the IronSource SDK for a bottom banner, rewarded videos
 * and interstitials. The public load and show methods post their work to the activity's UI thread.
 * That work records which JavaScript caller is waiting and whether to play as soon as an ad is
 * available. SDK listeners update the availability flags, start any pending playback and report
 * outcomes back to JavaScript by evaluating a script on the GL thread. initAd must run before the
 * banner methods, because it builds the banner container they use.
 */
package org.cocos2dx.javascript;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.ironsource.mediationsdk.ISBannerSize;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.IronSourceBannerLayout;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.BannerListener;
import com.ironsource.mediationsdk.sdk.InterstitialListener;
import com.ironsource.mediationsdk.sdk.RewardedVideoListener;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;

public class AdClass {
    private static final String TAG = "AdClass";

    /**
     * Host activity, used as the SDK context and to post work to the UI thread.
     */
    private Activity instance;
    /**
     * Parent layout that receives the banner container.
     */
    private FrameLayout mFrameLayout;
    ////////////banner////////////////
    private IronSourceBannerLayout bannerAd;
    /**
     * Holds the banner view; initAd creates it invisible, and it is shown or hidden as a whole, so
     * the banner can be hidden without being destroyed.
     */
    private FrameLayout mBannerContainer;
    private int screenWidth, screenHeight;
    private float screenDensity;
    private int bannerWidth, bannerHeight;
    /**
     * Whether the banner should be visible; it is checked when a load finishes, so a hideBanner
     * call made during loading still wins.
     */
    private boolean bShowBanner;

    //////////video//////////////////////////
    private boolean bVideoLoad;
    /**
     * JavaScript callback index for the pending rewarded video; a negative value means no caller
     * is waiting. It starts at 0, while the interstitial index starts at -1.
     */
    private int nVideoCallIndex;

    //////////video_//////////////////////////
    private boolean bVideoLoad_;
    private int nVideoCallIndex_ = -1;

    //////////////sdk/////////////
    private boolean bAdInit;
    /**
     * Set when a caller asked to play; availability or ready callbacks then start playback, and
     * the play methods clear it so one request plays at most once.
     */
    private boolean bPlayOnLoad;
    private boolean bPlayOnLoad_;

    ////////////////////ids////////////////////////
    private final String idApp = "YOUR_IRONSOURCE_APP_KEY";
    private final String idBanner = "YOUR_BANNER_PLACEMENT_ID";
    private final String idReward = "YOUR_REWARD_PLACEMENT_ID";
    private final String idFull = "YOUR_INTERSTITIAL_PLACEMENT_ID";

    AdClass() {

    }

    /**
     * Real display metrics include the system bar areas, so screenWidth is the full physical width
     * that initAd uses to size the banner.
     */
    AdClass(Activity instance, FrameLayout mFrameLayout) {
        this.instance = instance;
        this.mFrameLayout = mFrameLayout;

        // get screen size
        DisplayMetrics dm = new DisplayMetrics();
        this.instance.getWindowManager().getDefaultDisplay().getRealMetrics(dm);
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        screenDensity = dm.density;
    }

    /**
     * Wrapped in runOnUiThread so it can be called from any thread.
     */
    private void toast(final String msg) {
        this.instance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(instance, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void showLog(String stag, String smsg) {
        Log.i(stag, smsg);
    }

    /**
     * Forwards the host activity's resume and pause to the SDK.
     */
    protected void onResume() {
        IronSource.onResume(instance);
    }

    protected void onPause() {
        IronSource.onPause(instance);
    }

    // -------------banner-------------------
    public void loadBanner() {
        this.instance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadBannerAd();
            }
        });
    }

    // ------------video---------------
    public void loadVideo(final int nIndex, final boolean bPlay) {
        this.instance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadVideoAd(nIndex, bPlay);
            }
        });
    }

    public void showVideo(final int nIndex) {
        this.instance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showVideoAd(nIndex);
            }
        });
    }

    // ------------video_---------------

    public void loadVideo_(final int nIndex, final boolean bPlay) {
        this.instance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadVideoAd_(nIndex, bPlay);
            }
        });
    }

    public void showVideo_(final int nIndex) {
        this.instance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showVideoAd_(nIndex);
            }
        });
    }

    // --------------sdk--------------------
    public void initAd(boolean bPlayOnLoad) {
        // The flag is set before any work, so a second call returns at once even while the first
        // call's UI-thread task is still pending.
        if (bAdInit) return;
        bAdInit = true;

        // banner content view
        this.instance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mBannerContainer == null) {
                    mBannerContainer = new FrameLayout(instance);
                    mBannerContainer.setVisibility(View.INVISIBLE);
                    // Scales a 750-unit design width to the screen: with screenWidth 1080, sx is
                    // 1.44, giving a banner 1080 wide and 172 tall (120 × 1.44 = 172.8,
                    // truncated); the left margin works out to 0.
                    float sx = screenWidth / 750f;
                    bannerWidth = (int)(750f * sx);
                    bannerHeight = (int)(120f * sx);
                    FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(bannerWidth, bannerHeight);
                    lp.leftMargin = (int)(sx * 0 / 2.0f);
                    lp.gravity = Gravity.BOTTOM;
                    mFrameLayout.addView(mBannerContainer, lp);
                }
            }
        });

        // add video callback
        IronSource.setRewardedVideoListener(listenerVideo);

        // add video_ callback
        IronSource.setInterstitialListener(listenerVideo_);

        // init sdk
        IronSource.init(instance, idApp, IronSource.AD_UNIT.REWARDED_VIDEO);

        // Rewarded video and interstitial are initialized in separate calls with the same app key,
        // after both listeners were registered, so availability and ready events raised during
        // startup reach them.
        IronSource.init(instance, idApp, IronSource.AD_UNIT.INTERSTITIAL);

        IronSource.shouldTrackNetworkState(instance, true);

        // reward video
        IronSource.isRewardedVideoAvailable();

        // interstitial
        IronSource.isInterstitialReady();
    }

    /**
     * Runs on the calling thread, and loadBanner posts it to the UI thread; it needs the
     * mBannerContainer that initAd creates.
     */
    public void loadBannerAd() {

        bShowBanner = true;
        // A banner already attached by an earlier load is simply made visible again.
        if (mBannerContainer.getChildCount() > 0) {
            mBannerContainer.setVisibility(View.VISIBLE);
            return;
        }

        // A non-null bannerAd while the container has no child means a load is still in flight, so
        // no second banner is created.
        if (bannerAd != null) return;

        bannerAd = IronSource.createBanner(instance, ISBannerSize.BANNER);

        if(bannerAd != null) {
            bannerAd.setBannerListener(new BannerListener() {
                @Override
                public void onBannerAdLoaded() {
                    // banner 请求成功
                    showLog(TAG, "onBannerAdLoaded");

                    // Checked at load time because hideBanner or removeBanner may have cleared the
                    // flag while the banner was loading.
                    if (bShowBanner) {
                        mBannerContainer.setVisibility(View.VISIBLE);
                    }
                    FrameLayout.LayoutParams placeholder = new FrameLayout.LayoutParams(
                            FrameLayout.LayoutParams.MATCH_PARENT,
                            FrameLayout.LayoutParams.MATCH_PARENT);

                    // Inserted at index 0 and set to fill the container, whose size initAd derived
                    // from the screen width.
                    mBannerContainer.addView(bannerAd, 0, placeholder);
                }

                @Override
                public void onBannerAdLoadFailed(IronSourceError ironSourceError) {
                    // banner 请求失败
                    showLog(TAG, "onBannerAdLoadFailed " + ironSourceError);
                    // Clearing the reference lets the next loadBannerAd create and request a fresh
                    // banner.
                    bannerAd = null;
                }

                @Override
                public void onBannerAdClicked() {
                    // banner 广告被点击
                    showLog(TAG, "onBannerAdClicked");
                }

                @Override
                public void onBannerAdScreenPresented() {
                    // banner 广告出现
                    showLog(TAG, "onBannerAdScreenPresented");
                }

                @Override
                public void onBannerAdScreenDismissed() {
                    // banner 广告被关闭
                    showLog(TAG, "onBannerAdScreenDismissed");
                }

                @Override
                public void onBannerAdLeftApplication() {
                    // banner 点击后离开游戏
                    showLog(TAG, "onBannerAdLeftApplication");
                }
            });
            IronSource.loadBanner(bannerAd);
        } else {
            Toast.makeText(instance, "IronSource.createBanner returned null", Toast.LENGTH_LONG).show();
        }

        showLog(TAG, "banner加载开始");
    }

    /**
     * Keeps the banner view attached, so a later loadBannerAd only has to make it visible again.
     */
    public void hideBanner() {
        bShowBanner = false;
        if (mBannerContainer == null) return;

        this.instance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mBannerContainer.setVisibility(View.INVISIBLE);
            }
        });
    }

    /**
     * Unlike hideBanner, this detaches and destroys the banner, so the next loadBannerAd creates a
     * new one.
     */
    public void removeBanner() {

        bShowBanner = false;
        if (mBannerContainer == null) return;

        this.instance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mBannerContainer != null) {
                    mBannerContainer.removeAllViews();
                    IronSource.destroyBanner(bannerAd);
                    bannerAd = null;
                }

                mBannerContainer.setVisibility(View.INVISIBLE);
            }
        });
    }

    /**
     * There is no load call: if the SDK has already reported availability, playback starts now;
     * otherwise onRewardedVideoAvailabilityChanged starts it when availability turns true while
     * bPlayOnLoad is still set.
     */
    public void loadVideoAd(int nVideoCallIndex, boolean bPlay) {
        // IronSource loads rewarded videos by itself after init, so there is no load request.
        this.nVideoCallIndex = nVideoCallIndex;
        bPlayOnLoad = bPlay;
        if (bPlayOnLoad && bVideoLoad) {
            playVideoAd();
        }
    }

    /**
     * Showing is a load with play requested.
     */
    public void showVideoAd(int nVideoCallIndex) {
        loadVideoAd(nVideoCallIndex, true);
    }

    /**
     * Sends the result to JavaScript once per request, because the index is reset to -1 afterwards
     * and later events for the same ad are dropped. For index 5 and a reward, the script calls
     * wwhd.javaCallJs(5,1) after a 500 ms JavaScript timeout.
     */
    private void onVideoCallback(int n) {
        if (nVideoCallIndex < 0) return;

        final String script = "window.setTimeout(function(){wwhd.javaCallJs(" + nVideoCallIndex + "," + n + ");},500)";
        // The script is evaluated through runOnGLThread, which is the thread the JavaScript bridge
        // is driven from.
        Cocos2dxHelper.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxJavascriptJavaBridge.evalString(script);
            }
        });
        nVideoCallIndex = -1;
    }

    /**
     * Requests an interstitial when the SDK reports none ready, and onInterstitialAdReady then
     * plays it if bPlayOnLoad_ is set. When one is ready and bVideoLoad_ is set, a play request
     * runs immediately.
     */
    public void loadVideoAd_(int nVideoCallIndex, boolean bPlay) {
        this.nVideoCallIndex_ = nVideoCallIndex;
        bPlayOnLoad_ = bPlay;
        if (!IronSource.isInterstitialReady()) {
            IronSource.loadInterstitial();
        } else if (bPlayOnLoad_ && bVideoLoad_) {
            playVideoAd_();
        }
    }

    public void showVideoAd_(int nVideoCallIndex) {
        loadVideoAd_(nVideoCallIndex, true);
    }

    /**
     * Uses the same once-per-request delivery as onVideoCallback, for the interstitial index;
     * every interstitial outcome reports 0.
     */
    private void onVideoCallback_(int n) {
        if (nVideoCallIndex_ < 0) return;

        final String script = "window.setTimeout(function(){wwhd.javaCallJs(" + nVideoCallIndex_ + "," + n + ");},500)";
        Cocos2dxHelper.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxJavascriptJavaBridge.evalString(script);
            }
        });
        nVideoCallIndex_ = -1;
    }

    private void ctrlBgm(int type) {

    }

    //-------------------------视频回调----------------------------------
    //奖励视频广告回调
    private RewardedVideoListener listenerVideo = new RewardedVideoListener() {
        /**
         * 视频广告播放失败回调
         */
        @Override
        public void onRewardedVideoAdShowFailed(IronSourceError ironSourceError) {
            showLog("TAG", "onRewardedVideoAdShowFailed");
        }

        /**
         * 视频广告可用状态变化时回调
         */
        @Override
        public void onRewardedVideoAvailabilityChanged(boolean available) {
            showLog("TAG","onRewardedVideoAvailabilityChanged");
            // Stores the SDK's availability, which loadVideoAd checks to decide whether to play
            // right away.
            bVideoLoad = available;
            if (bVideoLoad && bPlayOnLoad) {
                playVideoAd();
            }
        }

        /**
         * 视频广告打开回调
         */
        @Override
        public void onRewardedVideoAdOpened() {
            showLog(TAG,"视频开始播放.");
            ctrlBgm(0);
        }

        /**
         * 视频广告被关闭回调
         */
        @Override
        public void onRewardedVideoAdClosed() {
            showLog(TAG,"视频广告被关闭");
            ctrlBgm(1);
            // Reports 3 on close. If the reward callback already ran, its 1 was delivered and
            // reset the index, so this report is skipped; if close arrives first, JavaScript gets
            // 3 and the later reward is dropped.
            onVideoCallback(3);
            // Clears the caller index and the play request, so a later availability change does
            // not show the video again.
            loadVideoAd(-1, false);
        }


        /**
         * 用户完整观看视频广告的回调，并指示奖励广告的类型。
         * @param placement
         */
        @Override
        public void onRewardedVideoAdRewarded(Placement placement) {
            showLog(TAG,"给用户发放奖励.");
            ctrlBgm(1);
            // Reports 1 for a granted reward.
            onVideoCallback(1);
        }

        /**
         * 当用户点击广告时，会调用此方法。
         * @param placement
         */
        @Override
        public void onRewardedVideoAdClicked(Placement placement) {
            showLog("TAG", "onRewardedVideoAdClicked");
        }

        /**
         * 视频广告开始播放。
         */
        @Override
        public void onRewardedVideoAdStarted() {
            showLog("TAG", "onRewardedVideoAdStarted");
        }

        /**
         * 视频广告播放完成。
         */
        @Override
        public void onRewardedVideoAdEnded() {
            showLog("TAG", "onRewardedVideoAdEnded");
        }
    };

    //插屏广告回调
    private InterstitialListener listenerVideo_ = new InterstitialListener() {
        /**
         * Invoked when InterstitialAd ready to be shown after load function was called.
         */
        @Override
        public void onInterstitialAdReady() {
            showLog(TAG,"请求插屏广告成功.");

            // Marks the interstitial loaded so a later loadVideoAd_ with play requested can show
            // it straight away.
            bVideoLoad_ = true;
            if (bPlayOnLoad_) {
                playVideoAd_();
            }
        }
        /**
         * Invoked when the ad failed to load. The ironSourceError parameter contains error information.
         *
         * @param ironSourceError an object which contains the error code and a description of the error
         */
        @Override
        public void onInterstitialAdLoadFailed(IronSourceError ironSourceError) {
            showLog(TAG,"请求插屏广告失败. msg="+ironSourceError);
            // A load failure reports 0 to the waiting caller, which ends its request.
            onVideoCallback_(0);
        }

        /**
         * Invoked when the ad was opened and shown successfully.
         */
        @Override
        public void onInterstitialAdOpened() {
        }

        /**
         * Invoked when InterstitialAd is closed.
         */
        @Override
        public void onInterstitialAdClosed() {
            showLog(TAG,"插屏广告被关闭");
            ctrlBgm(1);
            onVideoCallback_(0);
            // Clears the pending request; if the SDK then reports no interstitial ready, this call
            // also requests the next one.
            loadVideoAd_(-1, false);
        }

        /**
         * Invoked when the ad was just shown.
         */
        @Override
        public void onInterstitialAdShowSucceeded() {
            showLog(TAG,"插屏开始播放.");
            ctrlBgm(0);
        }

        /**
         * Invoked when the ad failed to show.
         * @param ironSourceError - An object which represents the reason of showing failure.
         */
        @Override
        public void onInterstitialAdShowFailed(IronSourceError ironSourceError) {
            showLog(TAG,"插屏播放失败 msg:"+ironSourceError);
            onVideoCallback_(0);
        }

        /**
         * Invoked when end user clicked on the interstitial ad.
         */
        @Override
        public void onInterstitialAdClicked() {
            showLog(TAG, "插屏广告被点击");
        }
    };

    /**
     * Clears the request flag before showing, so another availability event cannot trigger a
     * second show.
     */
    public void playVideoAd() {
        bPlayOnLoad = false;
        // Shows the video with the idReward placement name.
        IronSource.showRewardedVideo(idReward);
    }

    public void playVideoAd_() {
        bPlayOnLoad_ = false;
        // Clearing bVideoLoad_ means a later loadVideoAd_ plays only after a new
        // onInterstitialAdReady.
        bVideoLoad_ = false;
        IronSource.showInterstitial(idFull);
    }
}
