// Stand-in for Play asset delivery's AssetPackManagerFactory, not the real library: hands out the
// app's one pack store.
package com.google.android.play.core.assetpacks;

import android.content.Context;

public class AssetPackManagerFactory {
    private static AssetPackManager store;

    public static synchronized AssetPackManager getInstance(Context context) {
        if (store == null) {
            store = new AssetPackManager(context.getApplicationContext());
        }
        return store;
    }
}
