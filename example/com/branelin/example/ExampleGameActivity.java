/*
 * Drives the SDK from one Activity's lifecycle. onCreate sets up the core, registers the rewarded
 * video listener, starts the ad SDK with the core's game id, logs one custom event and begins the
 * visitor sign-in with UI. onRewardButton shows a video only when one is ready. Every lifecycle
 * callback is forwarded to BraneLinSDK.
 */
package com.branelin.example;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.branelin.BraneLinRewardedVideoListener;
import com.branelin.BraneLinSDK;
import com.branelin.BranelinAdInfo;
import com.branelin.core.BranelinSDKCore;
import com.branelin.core.BranelinSDKEvents;
import com.branelin.authcore.BranelinSDKAccessToken;
import com.branelin.core.info.BranelinSDKError;
import com.ui.core.CommonListener;
import com.ui.core.login.BranelinSDKUILoginManager;

/**
 * The README's example: a game's first Activity. It starts the SDK, starts the ads, sends one
 * event, signs the player in, and shows a rewarded video when the player asks for a reward.
 */
public class ExampleGameActivity extends Activity {
    static final String TAG = "ExampleGame";
    static final String REWARD_ENTRY = "level_end";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The core is set up before getGameId is asked for the game id in the initSDK call below.
        BranelinSDKCore.getInstance().init(this);
        // The listener is registered before initSDK, so it is already in place for any load
        // results that the start produces.
        BraneLinSDK.setRewardedVideoListener(new BraneLinRewardedVideoListener() {
            @Override
            public void onRewardedVideoLoadSuccess(String placementId, BranelinAdInfo adInfo) {
                Log.i(TAG, "rewarded video ready: " + placementId);
            }

            @Override
            public void onRewardedVideoLoadFailure(String placementId, int code, String msg) {
                Log.i(TAG, "rewarded video failed to load: " + msg);
            }

            @Override
            public void onRewardedVideoStarted(String placementId, BranelinAdInfo adInfo) {
                Log.i(TAG, "rewarded video started");
            }

            @Override
            public void onRewardedVideoCompleted(String placementId, BranelinAdInfo adInfo) {
                // The reward goes here, on completion, rather than in the close callback.
                Log.i(TAG, "reward the player");
            }

            @Override
            public void onRewardedVideoClicked(String placementId, BranelinAdInfo adInfo) {
            }

            @Override
            public void onRewardedVideoClosed(String placementId, BranelinAdInfo adInfo) {
                Log.i(TAG, "rewarded video closed");
            }

            @Override
            public void onRewardedVideoPlaybackError(String placementId, int code, String msg) {
                Log.i(TAG, "rewarded video could not play: " + msg);
            }
        });
        BraneLinSDK.initSDK(this, "cp1", BranelinSDKCore.getInstance().getGameId(this));
        // Passing null for params is allowed; MarketManager.logCustomEvent gives its reporters an
        // empty map instead.
        BranelinSDKEvents.logCustomEvent("example_start", null);
        // On success the token carries the signed-in account; its uid is the account id that the
        // backend issued.
        BranelinSDKUILoginManager.getInstance().autoLoginTouristWithUI(this, new CommonListener<BranelinSDKAccessToken, BranelinSDKError>() {
            @Override
            public void success(BranelinSDKAccessToken token) {
                Log.i(TAG, "signed in as " + token.getUid());
            }

            @Override
            public void failed(BranelinSDKError error) {
                Log.i(TAG, "sign-in failed: " + error);
            }
        });
    }

    /** The player asks for a reward. */
    public void onRewardButton() {
        // Checking first keeps the button from calling showVideoAd when no video is ready for the
        // level_end entry; in that case the press does nothing.
        if (BraneLinSDK.hasRewardedVideo(REWARD_ENTRY)) {
            BraneLinSDK.showVideoAd(REWARD_ENTRY, this);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        BraneLinSDK.onStart(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        BraneLinSDK.onResume(this);
    }

    @Override
    protected void onPause() {
        // On the way down, the SDK is told before the Activity's own pause, stop and destroy run.
        // This mirrors onStart and onResume, where super comes first.
        BraneLinSDK.onPause(this);
        super.onPause();
    }

    @Override
    protected void onStop() {
        BraneLinSDK.onStop(this);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        BraneLinSDK.onDestroy(this);
        super.onDestroy();
    }
}
