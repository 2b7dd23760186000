// Stand-in for Unity's callback interface of the same name, not the real engine: the answer to a
// status query over several packs.
package com.unity3d.player;

public interface IAssetPackManagerStatusQueryCallback {
    void onStatusResult(long totalBytes, String[] packNames, int[] statuses, int[] errorCodes);
}
