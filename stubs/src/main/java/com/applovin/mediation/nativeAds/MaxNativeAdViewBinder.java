/* Stand-in for AppLovin MAX 11.x, not the real SDK: only the members the adapters call, serving no real ads. */
package com.applovin.mediation.nativeAds;

public class MaxNativeAdViewBinder {
    final int layoutResourceId;
    final int titleId;
    final int bodyId;
    final int advertiserId;
    final int callToActionId;

    private MaxNativeAdViewBinder(Builder b) {
        layoutResourceId = b.layout;
        titleId = b.title;
        bodyId = b.body;
        advertiserId = b.advertiser;
        callToActionId = b.cta;
    }

    public static class Builder {
        private final int layout;
        private int title;
        private int body;
        private int advertiser;
        private int cta;

        public Builder(int layoutResourceId) {
            layout = layoutResourceId;
        }

        public Builder setTitleTextViewId(int id) {
            title = id;
            return this;
        }

        public Builder setBodyTextViewId(int id) {
            body = id;
            return this;
        }

        public Builder setAdvertiserTextViewId(int id) {
            advertiser = id;
            return this;
        }

        /**
         * The icon and media ids are dropped, so this stub renders no icon or media, unlike MAX's
         * binder, which keeps them for those assets.
         */
        public Builder setIconImageViewId(int id) {
            return this;
        }

        public Builder setMediaContentViewGroupId(int id) {
            return this;
        }

        public Builder setCallToActionButtonId(int id) {
            cta = id;
            return this;
        }

        public MaxNativeAdViewBinder build() {
            return new MaxNativeAdViewBinder(this);
        }
    }
}
