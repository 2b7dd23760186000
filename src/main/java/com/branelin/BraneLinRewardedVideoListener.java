package com.branelin;

/**
 * The game's rewarded video callbacks. Load callbacks name the ad unit; show callbacks name the
 * game entry the video was shown for.
 */
public interface BraneLinRewardedVideoListener {
    void onRewardedVideoLoadSuccess(String placementId, BranelinAdInfo adInfo);

    void onRewardedVideoLoadFailure(String placementId, int code, String msg);

    void onRewardedVideoClosed(String placementId, BranelinAdInfo adInfo);

    void onRewardedVideoStarted(String placementId, BranelinAdInfo adInfo);

    void onRewardedVideoPlaybackError(String placementId, int code, String msg);

    void onRewardedVideoCompleted(String placementId, BranelinAdInfo adInfo);

    void onRewardedVideoClicked(String placementId, BranelinAdInfo adInfo);
}
