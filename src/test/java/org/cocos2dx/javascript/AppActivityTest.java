/*
 * Drives AppActivity through its static bridge methods under Robolectric and checks the results
 * through views, logs and the scripts sent to the game. The ad, billing and sign-in answers arrive
 * as posts on the main looper, so tests idle it before asserting. logs also idles it, which is why
 * some tests call it only to deliver answers that are still pending. Billing runs against the
 * client b, whose store is empty and answers launches as unpaid unless a test adds a product or
 * queues launch answers.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.android.billingclient.api.b;
import com.facebook.AccessToken;
import com.ironsource.mediationsdk.IronSourceBannerLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

/** The game screen's jobs, through the static methods that the game's script calls. */
@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {
    /**
     * One product, id a at $1.99; b.addProduct keys it by productId, and the list answer embeds
     * this exact JSON.
     */
    private static final String PRODUCT = "{\"productId\":\"a\",\"type\":\"inapp\",\"price\":\"$1.99\",\"title\":\"Gems\"}";
    private AppActivity activity;

    @Before
    public void setUp() {
        // Runs onCreate, so the static helpers exist before any bridge call.
        activity = Robolectric.setupActivity(AppActivity.class);
    }

    /** Runs what is posted to the main thread, then gives the logged messages of a tag. */
    private static List<String> logs(String tag) {
        // Delivers pending helper answers first, so their log lines are there to read.
        shadowOf(Looper.getMainLooper()).idle();
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            messages.add(item.msg);
        }
        return messages;
    }

    /** How many of the scripts that the game received hold the given text. */
    private static int received(String text) {
        int count = 0;
        for (String script : logs("Cocos2dxJavascriptJavaBridge")) {
            // Counts scripts rather than occurrences of the text.
            count += script.contains(text) ? 1 : 0;
        }
        return count;
    }

    // ---------------- ads ----------------

    @Test
    public void bannerShowsHidesAndIsRemoved() {
        AppActivity.initAd(false);
        AppActivity.loadBanner();
        AppActivity.hideBanner();
        shadowOf(Looper.getMainLooper()).idle();
        // The content view's first child is the engine frame, and the frame's first child is the
        // banner container.
        ViewGroup frame = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        ViewGroup container = (ViewGroup) frame.getChildAt(0);
        // hideBanner called before the load answered still leaves the container invisible once
        // that answer arrives.
        assertEquals("hidden before its load answered", View.INVISIBLE, container.getVisibility());
        View banner = container.getChildAt(0);
        assertTrue(banner instanceof IronSourceBannerLayout);

        // A second load reuses the same banner view instead of adding another.
        AppActivity.loadBanner();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, container.getVisibility());
        assertSame(banner, container.getChildAt(0));
        // The container's bottom equals the frame's height, so the banner sits at the bottom of
        // the screen.
        assertEquals("at the bottom", frame.getHeight(), container.getBottom());
        AppActivity.hideBanner();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.INVISIBLE, container.getVisibility());
        AppActivity.loadBanner();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, container.getVisibility());
        AppActivity.removeBanner();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, container.getChildCount());
        // Removing before the main looper runs means the late load answer must not put a banner
        // back.
        AppActivity.loadBanner();
        AppActivity.removeBanner();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("removed before its load answered", 0, container.getChildCount());
    }

    @Test
    public void rewardedVideoReportsTheRewardOnce() {
        AppActivity.initAd(false);
        AppActivity.showVideo(5);
        assertTrue(logs("AdClass").contains("\u7ed9\u7528\u6237\u53d1\u653e\u5956\u52b1."));
        // Together with the next check, this means exactly one answer for index 5, and it carries
        // 1.
        assertEquals(1, received("wwhd.javaCallJs(5,1)"));
        assertEquals(1, received("wwhd.javaCallJs(5,"));
    }

    @Test
    public void interstitialIsShownThenItsCloseReported() {
        AppActivity.initAd(false);
        AppActivity.showVideo_(6);
        assertTrue(logs("AdClass").contains("\u63d2\u5c4f\u5f00\u59cb\u64ad\u653e."));
        // The script hears 0 for index 6, once.
        assertEquals(1, received("wwhd.javaCallJs(6,0)"));
    }

    // ---------------- billing ----------------

    @Test
    public void productListAnswersTheStoresProducts() throws Exception {
        b.addProduct(PRODUCT);
        AppActivity.loadList(1, "a;b", true);
        // Answers a JSON object keyed by product id; "b" is missing from the store, so only "a"
        // appears.
        assertEquals(1, received("wwhd.javaCallJs(1,'{\"a\": " + PRODUCT + "}')"));
    }

    @Test
    public void paidPurchaseAnswersOneIsConsumedAndChecked() throws Exception {
        b.addProduct(PRODUCT);
        AppActivity.loadList(1, "a", true);
        // Called only to deliver the list answer, so the purchase below finds product a.
        logs("BillClass");
        // Without this the next launch answers code 1 and the purchase is unpaid.
        b.setNextLaunchAnswers(0);
        AppActivity.buyItem(2, "a", true);
        assertEquals(1, received("wwhd.javaCallJs(2,'1')"));
        assertTrue(logs("AppActivity").contains("checkPurchase a $1.99"));
        // The paid purchase is consumed exactly once.
        assertEquals(1, logs("BillClass").stream().filter(m -> m.startsWith("\u6d88\u8017\u6210\u529f")).count());
    }

    @Test
    public void failedListsAndPurchasesAnswerZero() throws Exception {
        // With an empty store, no product is found and the list answers '0'.
        AppActivity.loadList(3, "x;y", true);
        assertEquals(1, received("wwhd.javaCallJs(3,'0')"));
        b.addProduct(PRODUCT);
        AppActivity.loadList(4, "a", true);
        logs("BillClass");
        // Index 5 asks for a product that was never listed, index 6 has no queued launch answer
        // and so gets code 1, and index 7 starts while 6 is still waiting; each answers '0' once.
        AppActivity.buyItem(5, "never-listed", true);
        AppActivity.buyItem(6, "a", true);
        AppActivity.buyItem(7, "a", true);
        assertEquals(1, received("wwhd.javaCallJs(5,'0')"));
        assertEquals("unpaid", 1, received("wwhd.javaCallJs(6,'0')"));
        assertEquals("while one waits", 1, received("wwhd.javaCallJs(7,'0')"));
    }

    @Test
    public void alreadyOwnedIsConsumedAndBoughtAgain() throws Exception {
        b.addProduct(PRODUCT);
        AppActivity.loadList(1, "a", true);
        logs("BillClass");
        // The first launch answers 7 and b issues a token for a; that token is consumed, then the
        // second launch pays, so two consumptions lead to one answer of '1'.
        b.setNextLaunchAnswers(7, 0);
        AppActivity.buyItem(8, "a", true);
        assertEquals(1, received("wwhd.javaCallJs(8,"));
        assertEquals(1, received("wwhd.javaCallJs(8,'1')"));
        assertEquals(2, logs("BillClass").stream().filter(m -> m.startsWith("\u6d88\u8017\u6210\u529f")).count());
    }

    // ---------------- sign-in ----------------

    private void answerSignIn(int resultCode, Intent result) {
        // Idling lets login start its sign-in screen; its result is then fed back as that screen's
        // answer.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult signIn = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(signIn.intent, resultCode, result);
    }

    @Test
    public void loginAnswersTheAccountAndLogoutSignsOut() {
        AppActivity.login(1);
        answerSignIn(Activity.RESULT_OK, new Intent().putExtra("id", "42").putExtra("name", "Ann")
                .putExtra("picture", "https://pic.test/a b.png"));
        // The picture is form-encoded: ':' becomes %3A, '/' becomes %2F and the space becomes +.
        assertEquals(1, received("wwhd.javaCallJs(1,'{\"uid\":\"42\",\"name\":\"Ann\",\"pic\":\"https%3A%2F%2Fpic.test%2Fa+b.png\"}')"));
        AppActivity.logout();
        shadowOf(Looper.getMainLooper()).idle();
        // logout leaves no current access token.
        assertNull(AccessToken.getCurrentAccessToken());
    }

    @Test
    public void cancelledLoginAnswersEmpty() {
        AppActivity.login(2);
        answerSignIn(Activity.RESULT_CANCELED, null);
        // A cancelled sign-in answers an empty string.
        assertEquals(1, received("wwhd.javaCallJs(2,'')"));
    }
}
