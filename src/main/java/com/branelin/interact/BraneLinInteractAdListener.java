package com.branelin.interact;

import com.branelin.BranelinAdInfo;

/**
 * The game's callbacks for an interact ad shown in JDInteractWebView, in the order they come:
 * appear, start loading, show or fail to show, reload (from the retry page), close.
 */
public interface BraneLinInteractAdListener {
    void interactAdDidAppear(String entrance, BranelinAdInfo adInfo);

    void interactAdStartLoading(String entrance, BranelinAdInfo adInfo);

    void interactAdDidShow(String entrance, BranelinAdInfo adInfo);

    void interactAdDidFailToShow(String entrance, BranelinAdInfo adInfo);

    void interactAdReload(String entrance, BranelinAdInfo adInfo);

    void interactAdDidClose(String entrance, BranelinAdInfo adInfo);
}
