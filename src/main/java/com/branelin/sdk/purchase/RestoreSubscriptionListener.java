/*
 * Reports the outcome of restoreSubscription: the subscriptions the backend holds after verifying
 * them again, or an error.
 */
package com.branelin.sdk.purchase;

import com.branelin.core.info.BranelinSDKError;

import java.util.List;

public interface RestoreSubscriptionListener {
    void onRestoreSuccess(List<BranelinSDKSubscriptionItem> items);

    void onRestoreFailed(BranelinSDKError error);
}
