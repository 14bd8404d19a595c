// Stand-in for the store's billing client (a billing service is not rebuilt), under the one-letter
// names the code calls. No store server: it answers unpaid. The store holds no products and takes no
// payment unless a test's own call adds a product or sets the answers of the next launches. Every
// answer comes on the main thread after the call returns.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;

public class b {
    private static final Map<String, m> products = new LinkedHashMap<>();
    private static final Map<String, String> ownedTokens = new LinkedHashMap<>();
    private static final Queue<Integer> launchAnswers = new ArrayDeque<>();
    private static int issuedTokens;

    private final l purchasesListener;
    private boolean ready;

    /** The client's builder. */
    public static class a {
        private l purchasesListener;

        /** Pending purchases are always enabled in the stand-in. */
        public a a() {
            return this;
        }

        public a a(l listener) {
            purchasesListener = listener;
            return this;
        }

        public b b() {
            return new b(purchasesListener);
        }
    }

    private b(l purchasesListener) {
        this.purchasesListener = purchasesListener;
    }

    public static a a(Context context) {
        return new a();
    }

    /** A test's own call: the store holds the product given as its JSON (productId, type, price, title). */
    public static void addProduct(String json) throws JSONException {
        m product = new m(json);
        products.put(product.b(), product);
    }

    /** A test's own call: the answers of the next launches, in order: 0 pays, 7 finds the product owned. */
    public static void setNextLaunchAnswers(Integer... responseCodes) {
        launchAnswers.addAll(Arrays.asList(responseCodes));
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    private static String issueToken(String sku) {
        String token = sku + ".token." + (++issuedTokens);
        ownedTokens.put(sku, token);
        return token;
    }

    /** Connects. */
    public void a(d listener) {
        post(() -> {
            ready = true;
            listener.a(new f(0, "connected"));
        });
    }

    public boolean a() {
        return ready;
    }

    /** Queries the products of the asked ids that the store holds. */
    public void a(n params, o listener) {
        List<m> found = new ArrayList<>();
        for (String sku : params.skus) {
            if (products.containsKey(sku)) {
                found.add(products.get(sku));
            }
        }
        post(() -> listener.a(new f(0, "ok"), found));
    }

    /** Launches a purchase; the answer goes to the client's purchases listener. */
    public void a(Activity activity, e params) {
        String sku = params.product.b();
        Integer answer = launchAnswers.poll();
        final int code = answer == null ? 1 : answer;
        final List<i> purchases;
        if (code == 0) {
            purchases = Collections.singletonList(new i(sku, issueToken(sku)));
        } else {
            purchases = null;
            if (code == 7 && !ownedTokens.containsKey(sku)) {
                issueToken(sku);
            }
        }
        post(() -> purchasesListener.onPurchasesUpdated(new f(code, code == 1 ? "user canceled" : ""), purchases));
    }

    /** Purchase history: the owned purchases. */
    public void a(String skuType, k listener) {
        List<j> history = new ArrayList<>();
        for (Map.Entry<String, String> owned : ownedTokens.entrySet()) {
            history.add(new j(owned.getKey(), owned.getValue()));
        }
        post(() -> listener.a(new f(0, "ok"), history));
    }

    /** Consumes a token that the store issued and still holds, freeing its product. */
    public void a(g params, h listener) {
        boolean held = ownedTokens.values().remove(params.token);
        post(() -> listener.a(new f(held ? 0 : 8, held ? "ok" : "item not owned"), params.token));
    }
}
