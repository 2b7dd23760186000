// Stand-in for Play asset delivery's listener of the same name, not the real library: hears every
// change of a pack's state.
package com.google.android.play.core.assetpacks;

public interface AssetPackStateUpdateListener {
    void onStateUpdate(AssetPackState state);
}
