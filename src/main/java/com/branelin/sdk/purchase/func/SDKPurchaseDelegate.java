/*
 * Holds all payment state in one lazily made instance. init must connect it to the store first;
 * until that connection is ready, each store call fails with ERROR_NOT_READY. A payment takes this
 * path: startPayment reserves the single payment slot and fetches an order from the backend, then
 * launches the store flow. onPurchasesUpdated then has the backend verify the purchase, refreshes
 * the listeners and releases the slot through finishPayment. Backend requests run through runJob,
 * which runs them on the background executor and answers on the main thread. The listeners hear of
 * purchases only when the set of purchase tokens differs from the set they last heard.
 */
package com.branelin.sdk.purchase.func;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.branelin.core.BranelinSDKCallback;
import com.branelin.core.BranelinSDKCore;
import com.branelin.core.info.BranelinSDKError;
import com.branelin.sdk.purchase.BranelinSDKPaymentCallback;
import com.branelin.sdk.purchase.BranelinSDKPaymentInfo;
import com.branelin.sdk.purchase.BranelinSDKPaymentItemDetails;
import com.branelin.sdk.purchase.BranelinSDKPurchasedItem;
import com.branelin.sdk.purchase.BranelinSDKSubscriptionItem;
import com.branelin.sdk.purchase.BranelinSDKSubscriptionItemUpdatedCallback;
import com.branelin.sdk.purchase.BranelinSDKUnconsumedItemUpdatedCallback;
import com.branelin.sdk.purchase.RestoreSubscriptionListener;
import com.valderia.core.config.ApplicationContextHolder;
import com.valderia.core.network.HttpUtil;
import com.valderia.core.utils.LogUtil;
import com.valderia.core.utils.app.ThreadUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The SDK's payment logic over Google Play's billing client and the backend's purchase routes. The
 * backend lists the items and their prices, makes an order for each payment and verifies each
 * purchase the store answers; purchases still to deliver stay unconsumed on it until the game
 * consumes them. After a linkage payment the backend is polled a few times for new purchases.
 */
public class SDKPurchaseDelegate implements PurchasesUpdatedListener {
    private static final String TAG = "SDKPurchaseDelegate";
    public static final String PAY_TYPE_GOOGLE = "google";
    /**
     * These client codes go into BranelinSDKError. ERROR_NETWORK also covers an answer that cannot
     * be parsed, through runJob.
     */
    public static final int ERROR_NOT_READY = 10070;
    public static final int ERROR_STORE = 10071;
    public static final int ERROR_SERVER = 10072;
    public static final int ERROR_NETWORK = 10073;
    public static final int ERROR_BUSY = 10074;
    public static final int ERROR_NO_SUBSCRIPTION = 10075;
    /**
     * The loop refreshes at most 12 times, 5 seconds apart, so it polls for about a minute after
     * each resetLoopTime call.
     */
    private static final int MAX_LOOP_TIME = 12;
    private static final long LOOP_INTERVAL = 5000;

    private static SDKPurchaseDelegate instance;
    private BillingClient billingClient;
    /**
     * Filled by fetchPaymentItemDetails on the background executor; each item id keeps only the
     * details fetched last.
     */
    private final Map<String, BranelinSDKPaymentItemDetails> cachedItems = new ConcurrentHashMap<>();
    /**
     * One listener per pay type; setting another for the same type replaces the first.
     */
    private final Map<String, BranelinSDKUnconsumedItemUpdatedCallback> unconsumedListeners = new HashMap<>();
    private final Map<String, BranelinSDKSubscriptionItemUpdatedCallback> subscriptionListeners = new HashMap<>();
    /**
     * These sets hold the tokens last reported to the listeners. changed compares new answers
     * against them.
     */
    private final Set<String> knownUnconsumed = new HashSet<>();
    private final Set<String> knownSubscriptions = new HashSet<>();
    /**
     * A non-null payingCallback marks a payment in progress; it stays set until finishPayment.
     */
    private BranelinSDKPaymentInfo payingInfo;
    private BranelinSDKPaymentCallback payingCallback;
    /**
     * Set by waitToRecycle while a payment is in progress, so that finishPayment calls destroy
     * after it answers.
     */
    private boolean recycleWhenDone;
    /**
     * This starts at the limit, so the loop does nothing until resetLoopTime sets it to 0.
     */
    private int loopTime = MAX_LOOP_TIME;
    private final Runnable loop = new Runnable() {
        @Override
        public void run() {
            // A trace after resetLoopTime: runs with loopTime 0 through 11 each refresh and post
            // the next run. The run that finds 12 stops. That gives 12 refreshes, at 5, 10 and so
            // on up to 60 seconds.
            if (loopTime++ < MAX_LOOP_TIME) {
                refreshUpdates();
                ThreadUtil.runOnMainThread(this, LOOP_INTERVAL);
            }
        }
    };

    /**
     * The work a runJob call runs off the main thread; it may throw any exception.
     */
    private interface Job<T> {
        T run() throws Exception;
    }

    /**
     * Carries a ready-made error, so runJob passes it to the callback unchanged instead of
     * wrapping it.
     */
    private static class PurchaseException extends Exception {
        final BranelinSDKError error;

        PurchaseException(BranelinSDKError error) {
            this.error = error;
        }
    }

    /**
     * The instance is made on first use; the lock keeps the first calls from two threads from
     * making two instances.
     */
    public static synchronized SDKPurchaseDelegate getInstance() {
        if (instance == null) {
            instance = new SDKPurchaseDelegate();
        }
        return instance;
    }

    /** Connects to the store; a second call starts a new connection. */
    public void init(Context context) {
        // Ends the old connection before the new client replaces it.
        if (billingClient != null) {
            billingClient.endConnection();
        }
        // The delegate is the client's listener, so every store answer about purchases comes to
        // onPurchasesUpdated, including answers that arrive after the flow has closed.
        billingClient = BillingClient.newBuilder(context.getApplicationContext()).setListener(this).enablePendingPurchases().build();
        // The setup result is only logged. Calls made before the connection is ready fail with
        // ERROR_NOT_READY, and there is no retry here.
        billingClient.startConnection(result -> LogUtil.i(TAG, "billing set up: " + result.getResponseCode() + " " + result.getDebugMessage()));
    }

    public void setUnconsumedItemUpdatedListener(String payType, BranelinSDKUnconsumedItemUpdatedCallback listener) {
        unconsumedListeners.put(payType, listener);
    }

    public void setSubscriptionItemUpdatedListener(String payType, BranelinSDKSubscriptionItemUpdatedCallback listener) {
        subscriptionListeners.put(payType, listener);
    }

    /**
     * Returns the cache map itself, not a copy, so later fetches show up in it.
     */
    public Map<String, BranelinSDKPaymentItemDetails> getCachedPaymentItemMap() {
        return cachedItems;
    }

    public String getPayType() {
        return PAY_TYPE_GOOGLE;
    }

    public void fetchPaymentItemDetails(final String[] itemIDs, BranelinSDKCallback<List<BranelinSDKPaymentItemDetails>> callback) {
        runJob(new Job<List<BranelinSDKPaymentItemDetails>>() {
            @Override
            public List<BranelinSDKPaymentItemDetails> run() throws Exception {
                // Sends the ids as "item_ids" and reads the backend's "items" array, in the
                // backend's order.
                JSONArray items = call("/purchase/items", new JSONObject().put("item_ids", new JSONArray(Arrays.asList(itemIDs)))).getJSONArray("items");
                List<BranelinSDKPaymentItemDetails> details = new ArrayList<>();
                for (int i = 0; i < items.length(); i++) {
                    BranelinSDKPaymentItemDetails item = new BranelinSDKPaymentItemDetails(items.getJSONObject(i));
                    cachedItems.put(item.getItemID(), item);
                    details.add(item);
                }
                return details;
            }
        }, callback);
    }

    /**
     * Gets the store's one-time purchases, has the backend verify each one, and then reads the
     * backend's "unconsumed" list.
     */
    public void fetchUnconsumedPurchasedItems(String payType, BranelinSDKCallback<List<BranelinSDKPurchasedItem>> callback) {
        verifyOwnedThenQuery(BillingClient.SkuType.INAPP, payType, "unconsumed", callback);
    }

    /**
     * Reads the backend's list only; the store is not asked, so nothing is verified again.
     */
    public void fetchAllPurchasedItems(final String payType, BranelinSDKCallback<List<BranelinSDKPurchasedItem>> callback) {
        runJob(new Job<List<BranelinSDKPurchasedItem>>() {
            @Override
            public List<BranelinSDKPurchasedItem> run() throws Exception {
                return query(payType, "all");
            }
        }, callback);
    }

    public void fetchAllPurchasedSubscriptionItems(final String payType, BranelinSDKCallback<List<BranelinSDKSubscriptionItem>> callback) {
        runJob(new Job<List<BranelinSDKSubscriptionItem>>() {
            @Override
            public List<BranelinSDKSubscriptionItem> run() throws Exception {
                // "subs" makes query build subscription items, which matches this method's element
                // type.
                return query(payType, "subs");
            }
        }, callback);
    }

    /** The store's subscriptions, verified again by the backend; the subscription listener hears of any change. */
    public void restoreSubscription(final RestoreSubscriptionListener listener) {
        verifyOwnedThenQuery(BillingClient.SkuType.SUBS, getPayType(), "subs", new BranelinSDKCallback<List<BranelinSDKSubscriptionItem>>() {
            @Override
            public void success(List<BranelinSDKSubscriptionItem> items) {
                listener.onRestoreSuccess(items);
                // The restore listener always hears the items; the subscription listener hears
                // them only when the tokens differ from the last ones it was told.
                notifySubscriptions(items);
            }

            @Override
            public void failure(BranelinSDKError error) {
                listener.onRestoreFailed(error);
            }
        });
    }

    /** Opens the store's page for the player's subscription, where a paused one is resumed; answers its item id. */
    public void resumeGoogleSubs(final Context context, final BranelinSDKCallback<String> callback) {
        if (!isReady()) {
            callback.failure(clientError(ERROR_NOT_READY, "billing not ready"));
            return;
        }
        // This goes to the store, not the backend.
        billingClient.queryPurchasesAsync(BillingClient.SkuType.SUBS, (result, purchases) -> {
            if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                callback.failure(storeError(result));
            } else if (purchases.isEmpty()) {
                callback.failure(clientError(ERROR_NO_SUBSCRIPTION, "no subscription to resume"));
            } else {
                // When several subscriptions are owned, only the first one's first sku is used.
                String sku = purchases.get(0).getSkus().get(0);
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/account/subscriptions?sku="
                        + sku + "&package=" + context.getPackageName()));
                // Android requires the NEW_TASK flag to start an activity from a context that is
                // not an Activity.
                if (!(context instanceof Activity)) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                context.startActivity(intent);
                // Success means the page was opened, not that the subscription was resumed.
                callback.success(sku);
            }
        });
    }

    /** Consumes on the store (a linkage purchase is not the store's) and then on the backend. */
    public void consumePurchase(final String token) {
        if (!isReady()) {
            LogUtil.e(TAG, "consume " + token + ": billing not ready");
            return;
        }
        billingClient.consumeAsync(ConsumeParams.newBuilder().setPurchaseToken(token).build(), (result, purchaseToken) -> {
            int code = result.getResponseCode();
            // ITEM_NOT_OWNED is accepted as well as OK, so a token the store does not hold still
            // gets consumed on the backend.
            if (code != BillingClient.BillingResponseCode.OK && code != BillingClient.BillingResponseCode.ITEM_NOT_OWNED) {
                LogUtil.e(TAG, "consume " + token + ": " + storeError(result));
                return;
            }
            runJob(new Job<JSONObject>() {
                @Override
                public JSONObject run() throws Exception {
                    return call("/purchase/consume", new JSONObject().put("token", token));
                }
            }, new BranelinSDKCallback<JSONObject>() {
                @Override
                public void success(JSONObject reply) {
                    // The refresh lets the unconsumed listener hear that the item is gone.
                    refreshUpdates();
                }

                @Override
                public void failure(BranelinSDKError error) {
                    LogUtil.e(TAG, "consume " + token + ": " + error);
                }
            });
        });
    }

    /** Makes an order on the backend, then runs the store's purchase flow; one payment at a time. */
    public void startPayment(final Activity activity, final BranelinSDKPaymentInfo info, BranelinSDKPaymentCallback callback) {
        if (!isReady()) {
            callback.paymentFailed(info, clientError(ERROR_NOT_READY, "billing not ready"));
            return;
        }
        // Only one payment at a time: a second call is refused until finishPayment clears the
        // slot.
        if (payingCallback != null) {
            callback.paymentFailed(info, clientError(ERROR_BUSY, "another payment is in progress"));
            return;
        }
        // The slot is taken before the order request starts, so a call made while that request
        // runs is refused too.
        payingInfo = info;
        payingCallback = callback;
        runJob(new Job<BillingFlowParams>() {
            @Override
            public BillingFlowParams run() throws Exception {
                // The backend makes the order for this item, price, currency and pay type. Its
                // reply must include "type" and "order_id", or the job fails with ERROR_NETWORK.
                JSONObject order = call("/purchase/order", new JSONObject().put("item_id", info.getItemID())
                        .put("price", info.getPrice()).put("currency", info.getCurrency()).put("pay_type", getPayType()));
                // The SkuDetails is built from the item id and the order's type instead of being
                // fetched from the store.
                SkuDetails sku = new SkuDetails(new JSONObject().put("productId", info.getItemID()).put("type", order.getString("type")).toString());
                return BillingFlowParams.newBuilder().setSkuDetails(sku).setObfuscatedAccountId(order.getString("order_id")).build();
            }
        }, new BranelinSDKCallback<BillingFlowParams>() {
            @Override
            public void success(BillingFlowParams params) {
                // The connection is checked again, since it may have dropped while the order was
                // being fetched in the background.
                BillingResult result = isReady() ? billingClient.launchBillingFlow(activity, params) : null;
                // When the launch succeeds, nothing is answered here: the payment's outcome comes
                // later through onPurchasesUpdated.
                if (result == null || result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                    finishPayment(result == null ? clientError(ERROR_NOT_READY, "billing not ready") : storeError(result));
                }
            }

            @Override
            public void failure(BranelinSDKError error) {
                finishPayment(error);
            }
        });
    }

    /** The store's answer to a purchase flow, or a purchase that completed later. */
    @Override
    public void onPurchasesUpdated(BillingResult result, final List<Purchase> purchases) {
        // Any code other than OK, the player's cancel among them, or a null list ends the payment
        // in progress as a store error. With no payment in progress, finishPayment only logs.
        if (result.getResponseCode() != BillingClient.BillingResponseCode.OK || purchases == null) {
            finishPayment(storeError(result));
            return;
        }
        final String payType = getPayType();
        runJob(new Job<Void>() {
            @Override
            public Void run() throws Exception {
                // All purchases in the update are verified, not just the one for the payment in
                // progress.
                verify(purchases, payType);
                return null;
            }
        }, new BranelinSDKCallback<Void>() {
            @Override
            public void success(Void result) {
                // The refresh lets the unconsumed listener get the new purchase. paymentProcessing
                // then tells the game that the backend has it.
                refreshUpdates();
                finishPayment(null);
            }

            @Override
            public void failure(BranelinSDKError error) {
                finishPayment(error);
            }
        });
    }

    /** Polls the backend for new purchases again, up to the limit. */
    public void resetLoopTime() {
        // Restarts the count and drops any run already posted, so only one loop is ever pending.
        loopTime = 0;
        ThreadUtil.removeCallbackOnMain(loop);
        ThreadUtil.runOnMainThread(loop, LOOP_INTERVAL);
    }

    /** Stops polling, closes the store's connection and forgets the listeners and items. */
    public void destroy() {
        ThreadUtil.removeCallbackOnMain(loop);
        // The count is set to the limit as well as the pending run being removed, so a run that
        // does happen does not post another.
        loopTime = MAX_LOOP_TIME;
        if (billingClient != null) {
            billingClient.endConnection();
            billingClient = null;
        }
        unconsumedListeners.clear();
        subscriptionListeners.clear();
        knownUnconsumed.clear();
        knownSubscriptions.clear();
        cachedItems.clear();
        payingInfo = null;
        // A payment in progress gets no answer after this; waitToRecycle waits for that answer
        // first. After destroy, init must run again before any store call.
        payingCallback = null;
        recycleWhenDone = false;
    }

    /** Destroys now, or once the payment in progress has its answer. */
    public void waitToRecycle() {
        if (payingCallback == null) {
            destroy();
        } else {
            recycleWhenDone = true;
        }
    }

    private boolean isReady() {
        return billingClient != null && billingClient.isReady();
    }

    private void finishPayment(BranelinSDKError error) {
        // The slot is read and cleared before the callback runs, so the callback can start a new
        // payment at once.
        BranelinSDKPaymentCallback callback = payingCallback;
        BranelinSDKPaymentInfo info = payingInfo;
        payingCallback = null;
        payingInfo = null;
        // A purchase update that comes without a payment in progress, such as a purchase that
        // completes later, is only logged.
        if (callback == null) {
            LogUtil.i(TAG, "purchase update without a payment: " + error);
            return;
        }
        if (error == null) {
            callback.paymentProcessing(info);
        } else {
            callback.paymentFailed(info, error);
        }
        // Recycling waits for the answer to the payment in progress; this is where a destroy that
        // waitToRecycle asked for happens.
        if (recycleWhenDone) {
            destroy();
        }
    }

    /**
     * The caller's T must match kind: "subs" gives BranelinSDKSubscriptionItem, and any other kind
     * gives BranelinSDKPurchasedItem.
     */
    private <T> void verifyOwnedThenQuery(String skuType, final String payType, final String kind, final BranelinSDKCallback<List<T>> callback) {
        if (!isReady()) {
            callback.failure(clientError(ERROR_NOT_READY, "billing not ready"));
            return;
        }
        billingClient.queryPurchasesAsync(skuType, (result, purchases) -> {
            if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                // A failed store query fails the call without asking the backend.
                callback.failure(storeError(result));
                return;
            }
            runJob(new Job<List<T>>() {
                @Override
                public List<T> run() throws Exception {
                    verify(purchases, payType);
                    return query(payType, kind);
                }
            }, callback);
        });
    }

    /** The backend checks each purchase against its order and keeps it; a purchase it has already is kept once. */
    private void verify(List<Purchase> purchases, String payType) throws Exception {
        // Purchases are sent one at a time, in the list's order; the first one the backend refuses
        // stops the loop, and the purchases after it are not sent.
        for (Purchase purchase : purchases) {
            call("/purchase/verify", new JSONObject().put("purchase", purchase.getOriginalJson())
                    .put("signature", purchase.getSignature()).put("pay_type", payType));
        }
    }

    @SuppressWarnings("unchecked")
    private <T> List<T> query(String payType, String kind) throws Exception {
        JSONArray items = call("/purchase/query", new JSONObject().put("pay_type", payType).put("kind", kind)).getJSONArray("items");
        List<Object> list = new ArrayList<>();
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.getJSONObject(i);
            // The element class depends only on kind; the unchecked cast below relies on the
            // caller matching T to it.
            list.add("subs".equals(kind) ? new BranelinSDKSubscriptionItem(item) : new BranelinSDKPurchasedItem(item));
        }
        return (List<T>) list;
    }

    /** Asks the backend for the purchases to deliver and the subscriptions; tells the listeners what changed. */
    private void refreshUpdates() {
        final String payType = getPayType();
        runJob(new Job<List<?>[]>() {
            @Override
            public List<?>[] run() throws Exception {
                // Both lists come in one job, so if either query fails, only the error is logged
                // and neither listener hears anything.
                return new List<?>[]{query(payType, "unconsumed"), query(payType, "subs")};
            }
        }, new BranelinSDKCallback<List<?>[]>() {
            @SuppressWarnings("unchecked")
            @Override
            public void success(List<?>[] lists) {
                BranelinSDKUnconsumedItemUpdatedCallback listener = unconsumedListeners.get(payType);
                // changed runs before the listener check, so the known tokens are updated even
                // when no listener is set. A listener set later then hears only the next change.
                if (changed(knownUnconsumed, lists[0]) && listener != null) {
                    listener.onUnconsumedItemUpdated((List<BranelinSDKPurchasedItem>) lists[0]);
                }
                notifySubscriptions((List<BranelinSDKSubscriptionItem>) lists[1]);
            }

            @Override
            public void failure(BranelinSDKError error) {
                LogUtil.e(TAG, "purchase updates: " + error);
            }
        });
    }

    private void notifySubscriptions(List<BranelinSDKSubscriptionItem> items) {
        // Uses the listener of the current pay type, which is always "google".
        BranelinSDKSubscriptionItemUpdatedCallback listener = subscriptionListeners.get(getPayType());
        if (changed(knownSubscriptions, items) && listener != null) {
            listener.onSubscriptionItemUpdated(items);
        }
    }

    /** Whether the items' tokens differ from the known ones, which they then become. */
    private static boolean changed(Set<String> known, List<?> items) {
        // Compares the tokens as sets, ignoring order and duplicates. Known {a,b} with items [b,a]
        // gives false. Items [a] make known {a} and give true. An empty list against empty known
        // gives false.
        Set<String> tokens = new HashSet<>();
        for (Object item : items) {
            tokens.add(((BranelinSDKPurchasedItem) item).getPurchaseToken());
        }
        if (tokens.equals(known)) {
            return false;
        }
        known.clear();
        known.addAll(tokens);
        return true;
    }

    /** Posts to the backend with the player's puid and the game's id; a code other than 0 is the server's error. */
    private static JSONObject call(String path, JSONObject body) throws Exception {
        Context context = ApplicationContextHolder.get();
        // The puid and game id are added to every request body, overwriting any values already
        // there under those keys.
        body.put("puid", BranelinSDKCore.getPuid(context)).put("game_id", BranelinSDKCore.getInstance().getGameId(context));
        // The response is returned directly, so call runs only inside jobs on the background
        // executor.
        HttpUtil.Response response = HttpUtil.execute("POST", path, body.toString());
        // A status other than 200 becomes ERROR_NETWORK, with the status and body in the message.
        if (response.code != 200) {
            throw new PurchaseException(clientError(ERROR_NETWORK, "network: " + response.code + " " + response.body));
        }
        JSONObject reply = new JSONObject(response.body);
        // A missing "code" reads as 0, which counts as success. For example, {"code":3,"msg":"m"}
        // gives ERROR_SERVER with domain code 3 and domain message "m".
        if (reply.optInt("code") != 0) {
            throw new PurchaseException(BranelinSDKError.newBuilder(ERROR_SERVER).setClientMessage("server refused " + path)
                    .setErrorDomain("SDKErrorDomainSDKServer").setDomainCode(reply.optInt("code"))
                    .setDomainMessage(reply.optString("msg")).build());
        }
        return reply;
    }

    /** Runs the job on the background executor; its result or error goes to the callback on the main thread. */
    private static <T> void runJob(final Job<T> job, final BranelinSDKCallback<T> callback) {
        ThreadUtil.runInBackground(() -> {
            try {
                final T result = job.run();
                ThreadUtil.runOnMainThread(() -> callback.success(result));
            } catch (Exception e) {
                // Any exception other than PurchaseException, such as a JSON error or a missing
                // field, becomes ERROR_NETWORK in the client domain, with the exception attached.
                final BranelinSDKError error = e instanceof PurchaseException ? ((PurchaseException) e).error
                        : BranelinSDKError.newBuilder(ERROR_NETWORK).setErrorDomain("SDKErrorDomainSDKClient")
                        .setClientMessage("bad answer: " + e).setException(e).build();
                ThreadUtil.runOnMainThread(() -> callback.failure(error));
            }
        });
    }

    private static BranelinSDKError clientError(int code, String message) {
        return BranelinSDKError.newBuilder(code).setErrorDomain("SDKErrorDomainSDKClient").setClientMessage(message).build();
    }

    private static BranelinSDKError storeError(BillingResult result) {
        // The store's response code and debug message go into the client message; the client code
        // is always ERROR_STORE.
        return clientError(ERROR_STORE, "store: " + result.getResponseCode() + " " + result.getDebugMessage());
    }
}
