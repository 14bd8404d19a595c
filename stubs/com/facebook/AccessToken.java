// Stand-in for the Facebook SDK's access token (a sign-in service is not rebuilt): the signed-in
// account, as the sign-in screen handed it back.
package com.facebook;

public class AccessToken {
    private static final long LIFETIME_MILLIS = 60L * 24 * 60 * 60 * 1000;
    private static AccessToken currentAccessToken;

    final String userId;
    final String name;
    final String pictureUrl;
    private final long expires = System.currentTimeMillis() + LIFETIME_MILLIS;

    AccessToken(String userId, String name, String pictureUrl) {
        this.userId = userId;
        this.name = name;
        this.pictureUrl = pictureUrl;
    }

    public static AccessToken getCurrentAccessToken() {
        return currentAccessToken;
    }

    public static void setCurrentAccessToken(AccessToken accessToken) {
        currentAccessToken = accessToken;
    }

    public boolean isExpired() {
        return System.currentTimeMillis() >= expires;
    }
}
