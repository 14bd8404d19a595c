/*
 * Hosts the game screen and creates the ad, billing and sign-in helpers in onCreate. It keeps them
 * in static fields so that the static methods the script bridge calls can forward to them. Resume
 * and pause go to the ad helper, and activity results go to the sign-in helper. Every static entry
 * point needs onCreate to have run first, because until then the fields are null.
 */
package org.cocos2dx.javascript;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import org.cocos2dx.lib.Cocos2dxActivity;

public class AppActivity extends Cocos2dxActivity {
    private static final String TAG = "AppActivity";
    /**
     * Static and reassigned by each onCreate, so every bridge call reaches the helpers of the most
     * recently created activity.
     */
    private static AdClass adClass;
    private static BillClass billClass;
    private static FaceBookLogin faceBookLogin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        adClass = new AdClass(this, mFrameLayout);
        billClass = new BillClass(this);
        faceBookLogin = new FaceBookLogin(this, mFrameLayout);
    }

    @Override
    protected void onResume() {
        super.onResume();
        adClass.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        adClass.onPause();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The sign-in helper gets the result of the screen it started; the tests answer that
        // started screen and expect a script callback in return.
        faceBookLogin.onActivityResult(requestCode, resultCode, data);
    }

    /** Called by BillClass once a purchase is paid. */
    public void checkPurchase(String sku, String price) {
        // Only logs; the tests look for this exact line, for example "checkPurchase a $1.99".
        Log.i(TAG, "checkPurchase " + sku + " " + price);
    }

    // The game's script reaches Java through the engine's bridge, which calls static methods only.
    public static void initAd(boolean bPlayOnLoad) {
        adClass.initAd(bPlayOnLoad);
    }

    public static void loadBanner() {
        adClass.loadBanner();
    }

    public static void hideBanner() {
        adClass.hideBanner();
    }

    public static void removeBanner() {
        adClass.removeBanner();
    }

    public static void loadVideo(int nIndex, boolean bPlay) {
        adClass.loadVideo(nIndex, bPlay);
    }

    public static void showVideo(int nIndex) {
        adClass.showVideo(nIndex);
    }

    public static void loadVideo_(int nIndex, boolean bPlay) {
        adClass.loadVideo_(nIndex, bPlay);
    }

    public static void showVideo_(int nIndex) {
        adClass.showVideo_(nIndex);
    }

    /**
     * callIndex comes back in the answering script, seen in the tests as
     * wwhd.javaCallJs(callIndex,...), so the script can tie each answer to its request.
     */
    public static void loadList(int callIndex, String skus, boolean reconnect) {
        billClass.loadList(callIndex, skus, reconnect);
    }

    public static void buyItem(int callIndex, String skuId, boolean reconnect) {
        billClass.buyItem(callIndex, skuId, reconnect);
    }

    public static void login(int callIndex) {
        faceBookLogin.login(callIndex);
    }

    public static void logout() {
        faceBookLogin.logout();
    }
}
