/*
 * Stand-in for AppLovin MAX 11.x, not the real SDK: the plain ad serving behind the stand-in ad
 * classes. A placement is known when its id starts with "max_"; a load of a known placement succeeds
 * on the next main-loop turn, any other fails with no fill. Each served ad earns the revenue of its
 * format (USD). A full-screen show is clicked when clickOnShow is set, as a player would.
 */
package com.applovin.mediation;

import android.os.Handler;
import android.os.Looper;

public final class StandInAds {
    public static final int NO_FILL = 204;
    public static final int DISPLAY_FAILED = -23;
    /** Set by a test to have each full-screen show clicked once it is displayed. */
    public static boolean clickOnShow;
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private StandInAds() {
    }

    public interface Result {
        void loaded(MaxAd ad);

        void failed(MaxError error);
    }

    public static void post(Runnable runnable) {
        MAIN.post(runnable);
    }

    public static void load(final String placement, final MaxAdFormat format, final Result result) {
        post(new Runnable() {
            @Override
            public void run() {
                if (placement != null && placement.startsWith("max_")) {
                    result.loaded(ad(placement, format));
                } else {
                    result.failed(error(NO_FILL, "No fill for placement " + placement));
                }
            }
        });
    }

    public static MaxError error(final int code, final String message) {
        return new MaxError() {
            public int getCode() {
                return code;
            }

            public String getMessage() {
                return message;
            }

            public int getMediatedNetworkErrorCode() {
                return code;
            }

            public String getMediatedNetworkErrorMessage() {
                return message;
            }
        };
    }

    private static MaxAd ad(final String placement, final MaxAdFormat format) {
        final double revenue = format == MaxAdFormat.REWARDED ? 0.015 : format == MaxAdFormat.INTERSTITIAL ? 0.008 : 0.001;
        return new MaxAd() {
            public double getRevenue() {
                return revenue;
            }

            public String getNetworkName() {
                return "AppLovin";
            }

            public String getNetworkPlacement() {
                return placement;
            }

            public MaxAdFormat getFormat() {
                return format;
            }
        };
    }
}
