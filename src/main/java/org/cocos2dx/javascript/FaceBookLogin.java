/*
 * Runs Facebook login for the game's JavaScript layer. login stores the caller's index and starts
 * a read-permission login for public_profile on the UI thread; results come back through the
 * callback registered in the constructor, which is why the host activity must forward
 * onActivityResult. A successful login with an unexpired token starts a Graph "me" request for id,
 * name and picture. Its JSON answer, or an empty string on cancel, error or missing data, is sent
 * by onWWCallback as wwhd.javaCallJs(index, text). getScreenSize and setPos place loginButton,
 * scaled from a design 750 pixels wide.
 */
package org.cocos2dx.javascript;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookAuthorizationException;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Arrays;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONObject;

public class FaceBookLogin {
    private static final String TAG = "org.cocos2dx.javascript.FaceBookLogin";
    private Activity activity;
    private FrameLayout mFrameLayout;
    private LoginButton loginButton;
    private CallbackManager callbackManager;
    /**
     * Every login result is reported under this index; each login call overwrites it, so only the
     * latest caller is answered.
     */
    private int nCallIndexFbLogin;
    private int screenWidth;
    private int screenHeight;
    private int btnWidth;
    private int btnHeight;

    public FaceBookLogin(Activity mActivity, FrameLayout frameLayout){
        activity = mActivity;
        mFrameLayout = frameLayout;

        callbackManager = CallbackManager.Factory.create();
        // Registered on the LoginManager singleton once per instance.
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                Log.i(TAG, "onSuccess");
                AccessToken accessToken = AccessToken.getCurrentAccessToken();
                // A token that exists but has expired counts as a failed login and gives an empty
                // reply.
                boolean isLoggedIn = accessToken != null && !accessToken.isExpired();
                if (isLoggedIn)
                {
                    getLoginInfo(accessToken);
                }
                else
                {
                    onWWCallback(null);
                }
            }

            @Override
            public void onCancel() {
                Log.i(TAG, "onCancel");
                onWWCallback(null);
            }

            @Override
            public void onError(FacebookException exception) {
                Log.i(TAG, "onError");
                // An authorization error while a token still exists logs out and starts login
                // again under the same index; every other error gives an empty reply.
                if ((exception instanceof FacebookAuthorizationException) && AccessToken.getCurrentAccessToken() != null)
                {
                    LoginManager.getInstance().logOut();
                    login(nCallIndexFbLogin);
                }
                else
                {
                    onWWCallback(null);
                }
            }
        });
    }

    /**
     * Must be called from the host activity's onActivityResult, or the login callbacks never fire.
     */
    public void onActivityResult(final int requestCode, final int resultCode, final Intent intent) {
        callbackManager.onActivityResult(requestCode, resultCode, intent);
    }


    /**
     * Depends on getScreenSize having run first. With screenWidth 1080, rate is 1.44, the button
     * is 576x288, the left margin is 252 and the top margin is screenHeight - y*1.44 - 144. Each
     * call adds loginButton to the layout again.
     */
    void setPos(int y){
       float rate = screenWidth/750f;//按750设计宽度缩放
        btnWidth = (int)(400*rate);
        btnHeight = (int)(200*rate);
        RelativeLayout.LayoutParams params =    new RelativeLayout.LayoutParams(btnWidth, btnHeight);
        params.leftMargin = (int)(350*rate/2.0f);
        // y is the distance of the button's vertical centre from the bottom edge, in design units.
        params.topMargin = screenHeight-(int)(y*rate) - btnHeight/2;
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        mFrameLayout.addView(loginButton, params);
    }
    void getScreenSize(){
        WindowManager windowManager = (WindowManager)activity.getApplication().getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        Point outPoint = new Point();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // 可能有虚拟按键的情况
            display.getRealSize(outPoint);
        } else {
            // 不可能有虚拟按键
            display.getSize(outPoint);
        }
        // Raw pixels; on KitKat and later, getRealSize includes the system decoration areas.
        screenWidth = outPoint.x; // 宽度（PX）
        screenHeight = outPoint.y; // 高度（PX）
    }
    public void login(int callIndex) {
        nCallIndexFbLogin = callIndex;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LoginManager.getInstance().logInWithReadPermissions(activity, Arrays.asList("public_profile"));
            }
        });
    }
    /**
     * Only clears the current token, and only if it has not expired; no JS reply is sent.
     */
    public void logout() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AccessToken accessToken = AccessToken.getCurrentAccessToken();
                if (accessToken != null && !accessToken.isExpired()) {
                    AccessToken.setCurrentAccessToken(null);
                }
            }
        });
    }

    /**
     * Replies with {"uid":...,"name":...,"pic":"..."}. uid and name are escaped with
     * JSONObject.quote, while the picture URL is URL-encoded instead, so ':' becomes %3A and '/'
     * becomes %2F, and it is placed inside plain quotes.
     */
    public void getLoginInfo(AccessToken accessToken)
    {
        GraphRequest request = GraphRequest.newMeRequest(accessToken, new GraphRequest.GraphJSONObjectCallback(){
            @Override
            public void onCompleted(JSONObject jsonObject, GraphResponse response)
            {
                if (jsonObject != null)
                {
                    String uid = jsonObject.optString("id");
                    String name = jsonObject.optString("name");
                    JSONObject picture = jsonObject.optJSONObject("picture");
                    JSONObject pictureData = picture.optJSONObject("data");
                    String pic = pictureData.optString("url");
                    try {
                        pic = URLEncoder.encode(pic, "UTF-8");
                    }catch (UnsupportedEncodingException ex) {
                        ex.printStackTrace();
                        onWWCallback(null);
                        return;
                    }
                    String str_ret = "{\"uid\":" + JSONObject.quote(uid) + ",\"name\":" + JSONObject.quote(name) + ",\"pic\":\"" + pic + "\"}";
                    onWWCallback(str_ret);
                }
                else
                {
                    onWWCallback(null);
                }
            }
        });
        // Only the id, name and picture fields are requested; the request runs asynchronously.
        Bundle parameters = new Bundle();
        parameters.putString("fields", "id,name,picture");
        request.setParameters(parameters);
        request.executeAsync();
    }

    /**
     * A null result becomes an empty string. The text is escaped for a single-quoted JS string the
     * same way as in BillClass and delivered after a 500 ms delay on the GL thread.
     */
    private void onWWCallback(final String resultStr){
        String ret = "";
        if (resultStr != null)
        {
            ret = resultStr;
        }
        Log.i(TAG, ret);
        // 转义后放入JS单引号字符串
        String escaped = ret.replace("\\", "\\\\").replace("'", "\\'");
        final String script = "window.setTimeout(function(){wwhd.javaCallJs("+nCallIndexFbLogin+",'"+escaped+"');},500)";
        Cocos2dxHelper.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxJavascriptJavaBridge.evalString(script);
            }
        });
    }
}
