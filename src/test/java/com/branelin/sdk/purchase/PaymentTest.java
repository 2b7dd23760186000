/*
 * Tests BranelinSDKPaymentManager against the StandInServer purchase backend and the
 * PaidStore.paid flag. It covers item detail fetches, payments with the flag off and on, error
 * codes, querying, consuming and restoring purchases, linkage payment polling, and
 * recycle/destroy. Setup puts two items on the server: gem100 (in-app, 5 USD) and vip_month
 * (subscription, 10 USD). It then destroys and re-inits the singleton with paid false, and clears
 * both the server log and AppLog.events. Callbacks from answer() and paid() append to results in
 * arrival order, and listeners from listen() append to heard, so assertions index these lists by
 * position.
 */
package com.branelin.sdk.purchase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import com.android.billingclient.api.PaidStore;
import com.branelin.core.BranelinSDKCallback;
import com.branelin.core.BranelinSDKCore;
import com.branelin.core.info.BranelinSDKError;
import com.branelin.sdk.purchase.func.SDKPurchaseDelegate;
import com.branelin.standin.StandInServer;
import com.branelin.test.SdkTestSupport;
import com.bytedance.applog.AppLog;
import com.valderia.core.func.analysis.JMConfiguration;
import com.valderia.core.func.analysis.JMData;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class PaymentTest {
    private final Application context = RuntimeEnvironment.getApplication();
    private final BranelinSDKPaymentManager pay = BranelinSDKPaymentManager.getInstance();
    private final BranelinSDKPaymentInfo gem = new BranelinSDKPaymentInfo("gem100", "5", "USD");
    private final BranelinSDKPaymentInfo vip = new BranelinSDKPaymentInfo("vip_month", "10", "USD");
    /** What the callbacks answered, in order: results, errors, "processing <item>". */
    private final List<Object> results = new ArrayList<>();
    /** What the update listeners heard: the item ids of each update. */
    private final List<Object> heard = new ArrayList<>();
    private StandInServer server;
    private Activity activity;

    @Before
    public void startSdk() throws Exception {
        server = SdkTestSupport.server();
        BranelinSDKCore.getInstance().init(context);
        JMData.init(context, JMConfiguration.init("cp1", "10001")
                .setPostUrl("https://light-client-log.example/clientlog/light_client_log")
                .setTimeUrl("https://light-client-log.example/time").setPostMaskKey("key").setPUID("puid-1"));
        server.purchases.putItem("gem100", "100 Gems", 5, "USD", "inapp");
        server.purchases.putItem("vip_month", "VIP Month", 10, "USD", "subs");
        // The manager is a singleton: destroy() then SDKPaymentInit() gives each test a fresh
        // start. PaidStore.paid false makes store payments fail until a test sets it.
        pay.destroy();
        PaidStore.paid = false;
        pay.SDKPaymentInit(context);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        SdkTestSupport.drain();
        server.logs.clear();
        AppLog.events.clear();
    }

    private <T> BranelinSDKCallback<T> answer() {
        return new BranelinSDKCallback<T>() {
            @Override
            public void success(T result) {
                // List results are reduced to item ids, for example a details list for gem100 and
                // vip_month becomes ["gem100", "vip_month"].
                results.add(result instanceof List ? ids((List<?>) result) : result);
            }

            @Override
            public void failure(BranelinSDKError error) {
                results.add(error);
            }
        };
    }

    private BranelinSDKPaymentCallback paid() {
        return new BranelinSDKPaymentCallback() {
            @Override
            public void paymentProcessing(BranelinSDKPaymentInfo info) {
                results.add("processing " + info.getItemID());
            }

            @Override
            public void paymentFailed(BranelinSDKPaymentInfo info, BranelinSDKError error) {
                results.add(error);
            }
        };
    }

    private static List<String> ids(List<?> items) {
        List<String> ids = new ArrayList<>();
        for (Object item : items) {
            // Anything that is not a details object is cast to BranelinSDKPurchasedItem.
            ids.add(item instanceof BranelinSDKPaymentItemDetails ? ((BranelinSDKPaymentItemDetails) item).getItemID()
                    : ((BranelinSDKPurchasedItem) item).getItemID());
        }
        return ids;
    }

    private void listen() {
        // Unconsumed updates are recorded as id lists, and subscription updates as "subs [ids]",
        // so the two kinds can be told apart in one list.
        pay.setUnconsumedItemUpdatedListener("google", items -> heard.add(ids(items)));
        pay.setSubscriptionItemUpdatedListener("google", items -> heard.add("subs " + ids(items)));
    }

    private int clientCode(int index) {
        return ((BranelinSDKError) results.get(index)).getClientCode();
    }

    private List<Object> failedEventCodes() throws Exception {
        List<Object> codes = new ArrayList<>();
        for (JSONObject event : server.logs.events()) {
            // Collects the errorCode of each payments_center_failed event, in log order.
            if ("payments_center_failed".equals(event.getString("event"))) {
                codes.add(event.getJSONObject("params").get("errorCode"));
            }
        }
        return codes;
    }

    /** MarketManager.reportPurchase's calls, as its OceanLog reporter passed them to AppLog. */
    private static JSONObject reported(int index) {
        List<Object[]> purchases = new ArrayList<>();
        for (Object[] event : AppLog.events) {
            if ("purchase".equals(event[0])) {
                purchases.add(event);
            }
        }
        return (JSONObject) purchases.get(index)[1];
    }

    private static void poll(int seconds) {
        // Idles in 5-second steps with integer division: poll(60) runs 12 steps, and poll(12)
        // would run only 10 seconds.
        for (int i = 0; i < seconds / 5; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            SdkTestSupport.drain();
        }
    }

    private void consumeFirstUnconsumed() {
        pay.fetchUnconsumedPurchasedItems("google", new BranelinSDKCallback<List<BranelinSDKPurchasedItem>>() {
            @Override
            public void success(List<BranelinSDKPurchasedItem> items) {
                // Throws if nothing is unconsumed. Only a failure to fetch is recorded in results.
                pay.consumePurchase(items.get(0).getPurchaseToken());
            }

            @Override
            public void failure(BranelinSDKError error) {
                results.add(error);
            }
        });
        SdkTestSupport.drain();
    }

    @Test
    public void fetchPaymentItemDetailsAnswersAndCachesTheBackendsItems() {
        // The unknown id is left out of the answer. The two known items are answered and cached by
        // id with their display names.
        pay.fetchPaymentItemDetails(new String[]{"gem100", "vip_month", "no_such_item"}, answer());
        SdkTestSupport.drain();

        assertEquals(Arrays.asList("gem100", "vip_month"), results.get(0));
        Map<String, BranelinSDKPaymentItemDetails> cached = SDKPurchaseDelegate.getInstance().getCachedPaymentItemMap();
        assertEquals("100 Gems", cached.get("gem100").getDisplayName());
        assertEquals("VIP Month", cached.get("vip_month").getDisplayName());
    }

    @Test
    public void startPaymentFailsWhileTheStoreIsUnpaidAndIsProcessedOnceItPaid() throws Exception {
        pay.fetchPaymentItemDetails(new String[]{"gem100"}, answer());
        pay.startPayment(activity, gem, paid());
        SdkTestSupport.drain();
        // Index 1, because results[0] is the fetch's answer. The failure is logged with
        // ERROR_STORE and reported as a purchase with is_success false.
        assertEquals(SDKPurchaseDelegate.ERROR_STORE, clientCode(1));
        assertEquals(Collections.singletonList(SDKPurchaseDelegate.ERROR_STORE), failedEventCodes());
        assertEquals(false, reported(0).getBoolean("is_success"));

        PaidStore.paid = true;
        pay.startPayment(activity, gem, paid());
        SdkTestSupport.drain();
        assertEquals("processing gem100", results.get(2));
        // Once the store pays, the payment is reported as successful, with the display name as
        // content_type and the item's amount of 5.
        assertEquals(true, reported(1).getBoolean("is_success"));
        assertEquals("100 Gems", reported(1).getString("content_type"));
        assertEquals(5, reported(1).getInt("currency_amount"));
    }

    @Test
    public void paymentErrorsComeFromTheBackendABusyFlowOrAClosedStore() throws Exception {
        // Two payments are started back to back, the first with price "1" against the item's 5.
        // One is answered ERROR_BUSY, and the other gets the server's refusal with domain code
        // 2002. Both are logged as failures in that order.
        pay.startPayment(activity, new BranelinSDKPaymentInfo("gem100", "1", "USD"), paid());
        pay.startPayment(activity, gem, paid());
        SdkTestSupport.drain();
        assertEquals(SDKPurchaseDelegate.ERROR_BUSY, clientCode(0));
        BranelinSDKError refused = (BranelinSDKError) results.get(1);
        assertEquals("SDKErrorDomainSDKServer", refused.getErrorDomain());
        assertEquals(2002, refused.getDomainCode());
        assertEquals("the server's code for a server error", Arrays.asList(SDKPurchaseDelegate.ERROR_BUSY, 2002), failedEventCodes());

        pay.destroy();
        pay.startPayment(activity, gem, paid());
        // After destroy the answer comes without draining, as results[2].
        assertEquals(SDKPurchaseDelegate.ERROR_NOT_READY, clientCode(2));
    }

    @Test
    public void purchasesAreQueriedConsumedRestoredAndResumedFromTheStoreAndBackend() {
        listen();
        pay.fetchUnconsumedPurchasedItems("google", answer());
        SdkTestSupport.drain();
        pay.resumeGoogleSubs(activity, answer());
        SdkTestSupport.drain();
        assertEquals(Collections.emptyList(), results.get(0));
        // Before any purchase, the unconsumed list is empty and resuming subscriptions fails with
        // ERROR_NO_SUBSCRIPTION.
        assertEquals(SDKPurchaseDelegate.ERROR_NO_SUBSCRIPTION, clientCode(1));

        PaidStore.paid = true;
        pay.startPayment(activity, gem, paid());
        SdkTestSupport.drain();
        pay.startPayment(activity, vip, paid());
        SdkTestSupport.drain();
        // Buying the in-app item fires the unconsumed listener, and buying the subscription fires
        // the subscription listener.
        assertEquals(Arrays.asList(Arrays.asList("gem100"), "subs [vip_month]"), heard);

        consumeFirstUnconsumed();
        // Consuming sends the unconsumed listener an empty list.
        assertEquals(Collections.emptyList(), heard.get(2));
        results.clear();
        pay.fetchUnconsumedPurchasedItems("google", answer());
        pay.fetchAllPurchasedItems("google", answer());
        pay.fetchAllPurchasedSubscriptionItems("google", answer());
        pay.restoreSubscription(new RestoreSubscriptionListener() {
            @Override
            public void onRestoreSuccess(List<BranelinSDKSubscriptionItem> items) {
                results.add("restored " + ids(items));
            }

            @Override
            public void onRestoreFailed(BranelinSDKError error) {
                results.add(error);
            }
        });
        pay.resumeGoogleSubs(activity, answer());
        SdkTestSupport.drain();
        // Compared as sets, because the five answers may arrive in any order. A set also ignores
        // repeated values.
        assertEquals(new HashSet<>(Arrays.asList(Collections.emptyList(), Arrays.asList("gem100"), Arrays.asList("vip_month"),
                "restored [vip_month]", "vip_month")), new HashSet<>(results));
        // Resuming the subscription opens a store page for sku vip_month.
        assertTrue(shadowOf(activity).getNextStartedActivity().getDataString().contains("subscriptions?sku=vip_month"));
    }

    @Test
    public void linkagePaymentOpensItsPageAndIsPolledForUntilTheLimitOrResetLoopTime() throws Exception {
        server.purchases.putLinkage("lk1", "gem100");
        listen();
        // An unknown linkage id opens no page.
        pay.startLinkagePayment(context, "no_such_linkage");
        SdkTestSupport.drain();
        assertNull(shadowOf(context).getNextStartedActivity());

        pay.startLinkagePayment(context, "lk1");
        SdkTestSupport.drain();
        assertEquals("http://127.0.0.1:18180/purchase/linkage/page/lk1", shadowOf(context).getNextStartedActivity().getDataString());
        // Polls for 60 seconds with nothing paid, then pays and polls 10 more. No update is heard,
        // so polling has stopped by then.
        poll(60);
        server.purchases.payLinkage("lk1");
        poll(10);
        assertTrue("polling stops after its limit", heard.isEmpty());

        // Restarts the polling, and within one 5-second step the paid linkage item arrives as
        // unconsumed.
        pay.resetLoopTime();
        poll(5);
        assertEquals(Collections.singletonList(Arrays.asList("gem100")), heard);
        consumeFirstUnconsumed();
        assertEquals("a linkage purchase, not the store's, is consumed on the backend", Collections.emptyList(), heard.get(1));
    }

    @Test
    public void waitToRecycleWaitsForThePaymentInProgressAndDestroyStopsPolling() throws Exception {
        PaidStore.paid = true;
        pay.startPayment(activity, gem, paid());
        // Called while the first payment is in flight. That payment still reaches processing, and
        // the next start is answered ERROR_NOT_READY.
        pay.waitToRecycle();
        SdkTestSupport.drain();
        pay.startPayment(activity, gem, paid());
        assertEquals("processing gem100", results.get(0));
        assertEquals(SDKPurchaseDelegate.ERROR_NOT_READY, clientCode(1));

        pay.SDKPaymentInit(context);
        server.purchases.putLinkage("lk2", "gem100");
        pay.startLinkagePayment(context, "lk2");
        SdkTestSupport.drain();
        // Destroy comes before the linkage is paid. After a new init and new listeners, 10 seconds
        // of polling hear nothing, so the earlier polling did not carry over.
        pay.destroy();
        pay.SDKPaymentInit(context);
        listen();
        server.purchases.payLinkage("lk2");
        poll(10);
        assertTrue(heard.isEmpty());
    }
}
