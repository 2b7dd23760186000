// Stand-in for Unity's player interface of the same name, not the real engine: Unity's player code
// calls the asset-pack bridge through it. Only the members the bridge implements.
package com.unity3d.player;

import android.app.Activity;

public interface AssetPackController {
    Object registerDownloadListener(IAssetPackManagerDownloadStatusCallback callback);

    void unregisterListener(Object listener);

    void cancelPacks(String[] packNames);

    void requestDownloadStatus(String[] packNames, IAssetPackManagerDownloadStatusCallback callback);

    void queryPackStatus(String[] packNames, IAssetPackManagerStatusQueryCallback callback);

    String getAssetsPath(String packName);

    void showMobileDataConfirmation(Activity activity, IAssetPackManagerMobileDataConfirmationCallback callback);

    void deletePack(String packName);
}
