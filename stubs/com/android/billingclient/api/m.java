// Stand-in for the store's billing client (a billing service is not rebuilt): a product's details,
// under the one-letter name the code calls.
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

public class m {
    private final String json;
    private final JSONObject details;

    m(String json) throws JSONException {
        this.json = json;
        details = new JSONObject(json);
    }

    /** The product id. */
    public String b() {
        return details.optString("productId");
    }

    /** The price. */
    public String d() {
        return details.optString("price");
    }

    @Override
    public String toString() {
        return "SkuDetails: " + json;
    }
}
