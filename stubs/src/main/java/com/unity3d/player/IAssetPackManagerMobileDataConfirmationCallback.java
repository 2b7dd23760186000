// Stand-in for Unity's callback interface of the same name, not the real engine: the player's answer
// to downloading over mobile data.
package com.unity3d.player;

public interface IAssetPackManagerMobileDataConfirmationCallback {
    void onMobileDataConfirmationResult(boolean confirmed);
}
