// Stand-in for the Facebook SDK's callback manager (a sign-in service is not rebuilt): it takes the
// sign-in screen's result. RESULT_OK with an account (extras id, name, picture) signs that account
// in; a result with an extra error fails; any other result is a cancel.
package com.facebook;

import android.app.Activity;
import android.content.Intent;

import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

public class CallbackManager {
    private FacebookCallback<LoginResult> loginCallback;

    public static class Factory {
        public static CallbackManager create() {
            return new CallbackManager();
        }
    }

    /** Called by LoginManager.registerCallback. */
    public void setLoginCallback(FacebookCallback<LoginResult> callback) {
        loginCallback = callback;
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != LoginManager.REQUEST_CODE || loginCallback == null) {
            return false;
        }
        if (data != null && data.hasExtra("error")) {
            loginCallback.onError(new FacebookAuthorizationException(data.getStringExtra("error")));
        } else if (resultCode == Activity.RESULT_OK && data != null && data.hasExtra("id")) {
            AccessToken.setCurrentAccessToken(new AccessToken(data.getStringExtra("id"),
                    data.getStringExtra("name"), data.getStringExtra("picture")));
            loginCallback.onSuccess(new LoginResult());
        } else {
            loginCallback.onCancel();
        }
        return true;
    }
}
