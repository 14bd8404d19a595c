// Stand-in for the IronSource mediation SDK's banner size (an ad service is not rebuilt).
package com.ironsource.mediationsdk;

public class ISBannerSize {
    public static final ISBannerSize BANNER = new ISBannerSize();
}
