/*
 * Connects the game's JavaScript layer to an in-app purchase client. Callers pass an integer call
 * index, and every outcome goes back as a wwhd.javaCallJs(index, result) script run on the GL
 * thread, where "0" marks failure. init creates the client once, and bConnected and isbConnecting
 * track its connection; loadList and buyItem both refuse to run while a connection is in progress,
 * and either can reconnect once and then retry. loadList caches the product entries it receives in
 * _skuDetailsList, and buyItem only starts a purchase for an id found in that cache, so a
 * successful loadList must come first. skuBuyAgain and nBuyCallIndex hold the pending purchase:
 * purchase updates consume the bought items, a successful consume may call buyItem again as a
 * second call, and onBuyResult reports the result and clears the pending state.
 */
package org.cocos2dx.javascript;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.b;
import com.android.billingclient.api.d;
import com.android.billingclient.api.e;
import com.android.billingclient.api.f;
import com.android.billingclient.api.g;
import com.android.billingclient.api.h;
import com.android.billingclient.api.i;
import com.android.billingclient.api.j;
import com.android.billingclient.api.k;
import com.android.billingclient.api.l;
import com.android.billingclient.api.m;
import com.android.billingclient.api.n;
import com.android.billingclient.api.o;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;

/**
 * The instance passes itself into the client builder in init, and onPurchasesUpdated is its
 * override of l.
 */
public class BillClass implements l{
    private static final String TAG = "BillClass";
    /**
     * Supplies the base context for the client and the activity that launches the purchase flow;
     * onPurchasesUpdated casts it to AppActivity.
     */
    Activity activity;
    b billingClient;
    boolean bConnected;
    boolean isbConnecting;
    /**
     * Stays null until the first entry is merged; mergeSkuDetails fills it and getItem reads it.
     */
    List<m> _skuDetailsList;//产品信息，供购买使用
    private int nListCallIndex;
    /**
     * Index of the JS call waiting for a purchase result; onBuyResult sets it to -1 once the
     * result is sent.
     */
    private int nBuyCallIndex;
    /**
     * Id of the purchase in progress. While it is non-null, first-time buyItem calls are rejected
     * with 0; onBuyResult and a disconnect clear it.
     */
    private String skuBuyAgain;
    BillClass(){
    }
    BillClass(Activity activity){
        this.activity = activity;
    }
    /**
     * Creates the client only on the first call; later calls reuse it. If already connected, the
     * callback runs at once; otherwise it runs when the asynchronous connection attempt ends,
     * whether or not that attempt succeeded.
     */
    public void init(final Runnable callback){
        if(billingClient==null)
            billingClient =
                    b.a(activity.getBaseContext())
                            .a().a(this)
                            .b();
        if(bConnected){//已经连接上了就不连接了
            if(callback!=null) callback.run();
        }else{
            // Set before connecting so that loadList and buyItem calls made during the attempt
            // answer 0 instead of starting a second connection.
            isbConnecting = true;
            billingClient.a(new d() {
                @Override
                public void a(@NonNull f billingResult) {
                    isbConnecting = false;
                    // A result code of 0 is treated as a successful connection; any other code is
                    // logged together with the result's b() text.
                    if (billingResult.a() == 0) {
                        // The BillingClient is ready. You can query purchases here.
                        bConnected = true;
                        Log.d(TAG,"Success to connect Billing");
                    }else{
                        bConnected = false;
                        Log.d(TAG,""+billingResult.a()+billingResult.b());
                    }
                    // The callback runs on failure too, so callers must check bConnected
                    // themselves, as the retry runnables in loadList and buyItem do.
                    if(callback!=null) callback.run();
                }
                // On disconnection the connection flag and the pending purchase id are cleared and
                // the callback runs again, so one init callback can run more than once.
                @Override
                public void a() {
                    Log.d(TAG,"You are disconnected from Billing");
                    bConnected =false;
                    skuBuyAgain = null;
                    if(callback!=null) callback.run();
                }
            });
        }
    }
    /**
     * skus is split on ';', so "a;b" queries the two ids "a" and "b". On success the reply is a
     * JSON-like object with one member per returned entry; on any failure the reply is 0.
     */
    public void loadList(final int callIndex, final String skus, final boolean reconnect){
        if(isbConnecting) {
            javaCallJs(callIndex,0);
            return;
        }
        if(!bConnected){
            // The retry passes reconnect=false, so a second failed connection answers 0 instead of
            // reconnecting again.
            if(reconnect){
                init(new Runnable(){
                    @Override
                    public void run() {
                        if(bConnected)
                            loadList(callIndex,skus,false);
                        else{
                            javaCallJs(callIndex,0);
                        }
                    }
                });
            }else{
                javaCallJs(callIndex,0);
            }
            return;
        }
        if (!billingClient.a()) {
            javaCallJs(callIndex,0);
            return;
        }
        String[] strList = skus.split(";");
        // The query is limited to the "inapp" type.
        n skuDetailsParams = n.c().a(Arrays.asList(strList)).a("inapp").a();
        billingClient.a(
                skuDetailsParams,
                new o() {
                    @Override
                    public void a(@NonNull f billingResult, @Nullable List<m> skuDetailsList) {
                        // Process the result.
                        if(billingResult.a() == 0){
                            Log.d(TAG,skuDetailsList.toString());
                            // The object is built by concatenation. A comma goes before every
                            // entry except the first, which is detected by result still being "{".
                            // Two entries give {"x":T1,"y":T2}, where each T is the entry's
                            // toString() with "SkuDetails:" removed.
                            String result = "{";
                            if(skuDetailsList != null && skuDetailsList.size()>0){
                                for(m skuD:skuDetailsList){
                                    // Each returned entry also replaces any cached entry with the
                                    // same b() value, which is what makes it purchasable through
                                    // buyItem.
                                    mergeSkuDetails(skuD);
                                    if(!("{".equals(result))) result+=",";
                                    result+= "\"" + skuD.b() + "\":";
                                    result += skuD.toString().replace("SkuDetails:","");
                                }
                                result+="}";
                                javaCallJs(callIndex,result);
                            }else {
                                javaCallJs(callIndex,0);
                            }
                        }else{
                            Log.d(TAG,"Failed to query Billing details");
                            javaCallJs(callIndex,0);
                        }
                    }
                });
    }
    /**
     * Linear scan that returns the first cached entry whose b() equals skuId, or null when the
     * cache is empty or has no match.
     */
    private m getItem(String skuId){//获得商品详细信息
        if(_skuDetailsList == null) return null;
        for(m iSkuDetails:_skuDetailsList){
            if (skuId.equals(iSkuDetails.b()))
                return iSkuDetails;
        }
        return null;
    }
    /**
     * Removing through the iterator avoids a ConcurrentModificationException. The cache then holds
     * at most one entry per b() value, with the newest appended at the end.
     */
    private void mergeSkuDetails(m skuDetailsNew){//合并整理SkuDetails列表
        if(_skuDetailsList == null) _skuDetailsList = new ArrayList<>();
        for(Iterator<m> it = _skuDetailsList.iterator(); it.hasNext();){
            if(TextUtils.equals(it.next().b(), skuDetailsNew.b())){
                it.remove();
            }
        }
        _skuDetailsList.add(skuDetailsNew);
    }
    /**
     * Entry point for JS calls; secondcall=false keeps the pending-purchase guard in force.
     */
    public void buyItem(final int callIndex, final String skuId,final boolean reconnect){
        buyItem(callIndex,skuId,reconnect,false);
    }
    /**
     * secondcall=true skips the skuBuyAgain guard; consumeItem uses this to relaunch the same
     * purchase.
     */
    public void buyItem(final int callIndex, final String skuId,final boolean reconnect, boolean secondcall){
        if(skuBuyAgain!=null && !secondcall) {//等待上次一次购买结果
            javaCallJs(callIndex, 0);
            return;
        }
        if(isbConnecting) {
            javaCallJs(callIndex,0);
            return;
        }
        if(!bConnected){
            if(reconnect){
                // The retry calls the three-argument overload, so secondcall goes back to false.
                init(new Runnable(){
                    @Override
                    public void run() {
                        if(bConnected)
                            buyItem(callIndex,skuId,false);
                        else{
                            javaCallJs(callIndex,0);
                        }
                    }
                });
            }else{
                javaCallJs(callIndex,0);
            }
            return;
        }
        if (!billingClient.a()) {
            javaCallJs(callIndex,0);
            return;
        }
        // An id that is not cached answers 0 at once, so loadList must have returned it earlier.
        m skuDetail = getItem(skuId);
        if(skuDetail== null) {
            javaCallJs(callIndex,0);
            return;
        }
        e flowParams = e.e().a(skuDetail).a();
        billingClient.a(activity,flowParams);
        // The flow's outcome arrives later in onPurchasesUpdated, which reports it under this
        // index.
        nBuyCallIndex = callIndex;
        skuBuyAgain = skuId;
    }
    /**
     * The code splits on the response code: 0 with a list consumes every purchase and reports 1, 7
     * looks up existing purchase records, and any other code reports 0.
     */
    @Override
    public void onPurchasesUpdated(@NonNull f billingResult, @Nullable List<i> purchases) {
        int responseCode = billingResult.a();
        if (responseCode == 0 && purchases!=null) {//购买成功
            for (i purchase : purchases) {
                Log.d(TAG,"\u8d2d\u4e70\u6210\u529f\uff1a"+purchase.toString());
                consumeItem(purchase.a(),purchase.b());//最好是去服务器查询后再消耗
            }
            // Passes the pending id and the cached entry's d() value to AppActivity.checkPurchase;
            // this is skipped if the entry has left the cache.
            if(skuBuyAgain != null) {
                m skuDetail = getItem(skuBuyAgain);
                if (skuDetail != null) {
                    ((AppActivity)activity).checkPurchase(skuBuyAgain,skuDetail.d());
                }
            }
            onBuyResult(1);
        } else if (responseCode == 7) {//已经购买过了
            Log.d(TAG,"\u8be5\u5546\u54c1\u5df2\u7ecf\u8d2d\u4e70\u8fc7");
            // The result for code 7 is reported later by getBuyItems or by the consume callback.
            getBuyItems();
        } else {
            Log.d(TAG,"\u8d2d\u4e70\u5931\u8d25\uff1a"+responseCode);
            onBuyResult(0);
        }
    }
    /**
     * Queries "inapp" records and consumes every record whose a() equals skuBuyAgain. If nothing
     * matches or the query fails, it reports 0; when a record is consumed, nothing is reported
     * here and consumeItem's callback decides.
     */
    private void getBuyItems() {
        billingClient.a("inapp",
                new k() {
                    @Override
                    public void a(@NonNull f billingResult, @Nullable List<j> list) {
                        int responseCode = billingResult.a();
                        if (responseCode == 0) {
                            Log.d(TAG,"\u8d2d\u4e70\u8bb0\u5f55\uff1a"+list.toString());
                            boolean bFinded = false;
                            for (j purchase : list) {
                                if(skuBuyAgain.equals(purchase.a())){
                                    bFinded = true;
                                    consumeItem(purchase.a(),purchase.b());//最好是去服务器查询后再消耗
                                }
                            }
                            if(!bFinded){
                                Log.d(TAG,"\u6ca1\u6709\u76f8\u5e94\u8d2d\u4e70\u8bb0\u5f55");
                                onBuyResult(0);
                            }
                        }else{
                            Log.d(TAG,"\u8d2d\u4e70\u8bb0\u5f55\u67e5\u8be2\u5931\u8d25\uff1a"+responseCode);
                            onBuyResult(0);
                        }
                    }
                });
    }
    /**
     * Consumes by purchase token. On success, if a purchase is still pending, it calls
     * buyItem(nBuyCallIndex, skuId, true, true) to launch the flow again for that id; on failure
     * it reports 0.
     */
    private void consumeItem(final String skuId,String purchaseToken){//查询后消耗
        g consumeParams =
                g.b()
                        .a(purchaseToken).a();
        billingClient.a(consumeParams, new h() {
            @Override
            public void a(@NonNull f billingResult, @NonNull String outToken) {
                int responseCode = billingResult.a();
                if (responseCode == 0) {
                    Log.d(TAG,"\u6d88\u8017\u6210\u529f\uff1a"+outToken);
                    if(skuBuyAgain!= null && nBuyCallIndex!=-1) {
                        buyItem(nBuyCallIndex, skuId, true, true);
                    }
                }else{
                    Log.d(TAG,"\u6d88\u8017\u5931\u8d25\uff1a"+responseCode+" token\u662f\uff1a"+outToken);
                    onBuyResult(0);
                }
            }
        });
    }

    /**
     * Reports at most once per pending purchase: the index becomes -1 after sending, so later
     * calls only clear skuBuyAgain.
     */
    private void onBuyResult(final int nResult){
        if(nBuyCallIndex!=-1) {
            javaCallJs(nBuyCallIndex, nResult);
            nBuyCallIndex = -1;
        }
        skuBuyAgain = null;
    }
    /**
     * An int result goes out as its decimal text; for example, 0 becomes "0".
     */
    private void javaCallJs(int callIndex,int result){
        javaCallJs(callIndex,""+result);
    }
    private void javaCallJs(int callIndex,String result){
        // 转义后放入JS单引号字符串
        String escaped = result.replace("\\", "\\\\").replace("'", "\\'");
        // setTimeout with 0 defers the JS callback until after the current evaluation, and the
        // script is posted to the GL thread, where the Cocos bridge evaluates it.
        final String script = "window.setTimeout(function(){wwhd.javaCallJs("+callIndex+",'"+escaped+"');},0)";
        Cocos2dxHelper.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxJavascriptJavaBridge.evalString(script);
            }
        });
    }

}
