// Stand-in for the Facebook SDK's login button (a sign-in service is not rebuilt): only its type is used.
package com.facebook.login.widget;

import android.content.Context;
import android.widget.Button;

public class LoginButton extends Button {
    public LoginButton(Context context) {
        super(context);
    }
}
