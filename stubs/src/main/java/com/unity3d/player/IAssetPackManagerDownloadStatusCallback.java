// Stand-in for Unity's callback interface of the same name, not the real engine: what the game hears
// about a pack's download.
package com.unity3d.player;

public interface IAssetPackManagerDownloadStatusCallback {
    void onStatusUpdate(String packName, int status, long totalBytes, long bytesDownloaded, int progressPercent, int errorCode);
}
