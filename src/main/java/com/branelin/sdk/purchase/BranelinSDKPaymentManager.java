/*
 * A lazily created singleton facade over SDKPurchaseDelegate. Most methods forward their arguments
 * unchanged, while linkage payment goes to LinkagePurchaseManager instead. startPayment wraps the
 * caller's callback: on processing and on failure it reports the purchase to MarketManager, but
 * only when the item ID appears in the delegate's cached item map, and on failure it also logs an
 * error event before notifying the caller.
 */
package com.branelin.sdk.purchase;

import android.app.Activity;
import android.content.Context;

import com.IPublic;
import com.branelin.addition_event.MarketManager;
import com.branelin.core.BranelinSDKCallback;
import com.branelin.core.BranelinSDKEvents;
import com.branelin.core.info.BranelinSDKError;
import com.branelin.sdk.purchase.func.SDKPurchaseDelegate;
import com.branelin.sdk.purchase.linkage.LinkagePurchaseManager;

import java.util.HashMap;
import java.util.List;

public class BranelinSDKPaymentManager implements IPublic {

    /**
     * Created on the first getInstance call and never reset in this code, so every caller shares
     * one delegate.
     */
    private static BranelinSDKPaymentManager instance;
    private SDKPurchaseDelegate delegate;

    private BranelinSDKPaymentManager() {
        // The delegate is captured once; SDKPaymentInit configures this same instance for all
        // later calls.
        this.delegate = SDKPurchaseDelegate.getInstance();
    }

    public static BranelinSDKPaymentManager getInstance() {
        if (instance == null) {
            instance = new BranelinSDKPaymentManager();
        }

        return instance;
    }

    public void SDKPaymentInit(Context context) {
        delegate.init(context);
    }

    /**
    * 初始化未消耗物品更新listener<br>
    * @param payType 支付系统
    * @param listener 更新回调
    */
    public void setUnconsumedItemUpdatedListener(String payType, BranelinSDKUnconsumedItemUpdatedCallback listener) {
        delegate.setUnconsumedItemUpdatedListener(payType, listener);
    }

    /**
    * 初始化订阅物品更新listener<br>
    * @param payType 支付系统
    * @param listener 更新回调
    */
    public void setSubscriptionItemUpdatedListener(String payType, BranelinSDKSubscriptionItemUpdatedCallback listener) {
        delegate.setSubscriptionItemUpdatedListener(payType, listener);
    }

    public void restoreSubscription(RestoreSubscriptionListener listener) {
        delegate.restoreSubscription(listener);
    }

    /**
     * 恢复Google订阅
     * @param context activity
     * @param callback 回调
     */
    public void resumeGoogleSubs(Context context,BranelinSDKCallback<String> callback) {
        delegate.resumeGoogleSubs(context,callback);
    }

    /**
     * 获取支付商品详情list
     * @param itemID 商品id array
     * @param callback 回调
     */
    public void fetchPaymentItemDetails(String[] itemID, BranelinSDKCallback<List<BranelinSDKPaymentItemDetails>> callback) {
        delegate.fetchPaymentItemDetails(itemID, callback);
    }

    /**
     * 获取所有未消耗商品
     * @param payType 支付系统
     * @param callback 回调，返回所有未消耗商品
     */
    public void fetchUnconsumedPurchasedItems(String payType, BranelinSDKCallback<List<BranelinSDKPurchasedItem>> callback) {
        delegate.fetchUnconsumedPurchasedItems(payType, callback);
    }

    /**
     * 获取所有购买过的一次性消耗品
     * @param payType 支付系统
     * @param callback 回调，返回所有购买过的快消品
     */
    public void fetchAllPurchasedItems(String payType, BranelinSDKCallback<List<BranelinSDKPurchasedItem>> callback) {
        delegate.fetchAllPurchasedItems(payType, callback);
    }

     /**
     * 获取所有购买过的订阅商品
     * {@link BranelinSDKSubscriptionItem}
     * @param payType 支付系统
     * @param callback 回调，返回所有购买过的订阅
     */
    public void fetchAllPurchasedSubscriptionItems(String payType, BranelinSDKCallback<List<BranelinSDKSubscriptionItem>> callback) {
        delegate.fetchAllPurchasedSubscriptionItems(payType, callback);
    }

    /**
     * 消耗商品
     * @param token 订单token
     */
    public void consumePurchase(String token) {
        delegate.consumePurchase(token);
    }

    /**
     * 开始购买流程
     * @param activity 使用activity context
     * @param payInfo 支付信息
     * @param listener 支付结果回调
     */
    public void startPayment(Activity activity, final BranelinSDKPaymentInfo payInfo, final BranelinSDKPaymentCallback listener) {
        delegate.startPayment(activity, payInfo, new BranelinSDKPaymentCallback() {
            @Override
            public void paymentProcessing(BranelinSDKPaymentInfo info) {
                // The caller is told first. The report then uses quantity 1, the delegate's
                // current pay type, success true, and the price string parsed as an integer, for
                // example "600" becomes 600.
                listener.paymentProcessing(info);

                BranelinSDKPaymentItemDetails item = delegate.getCachedPaymentItemMap().get(info.getItemID());
                if (item != null) {
                    String itemName = item.getDisplayName();
                    MarketManager.reportPurchase(itemName, itemName, info.getItemID(), 1, delegate.getPayType(), info.getCurrency(), true, Integer.parseInt(info.getPrice()));
                }
            }

            @Override
            public void paymentFailed(final BranelinSDKPaymentInfo info, BranelinSDKError error) {
                // The order is the reverse of the processing path: the market report and the event
                // log both happen before the caller hears about the failure.
                BranelinSDKPaymentItemDetails item = delegate.getCachedPaymentItemMap().get(info.getItemID());
                if (item != null) {
                    String itemName = item.getDisplayName();
                    MarketManager.reportPurchase(itemName, itemName, info.getItemID(), 1, delegate.getPayType(), info.getCurrency(), false, Integer.parseInt(info.getPrice()));
                }

                // Server-domain errors report their domain code and domain message; every other
                // domain reports the client code and client message.
                BranelinSDKEvents.logCustomEvent("payments_center_failed", new HashMap<String, Object>() {
                    {
                        if("SDKErrorDomainSDKServer".equals(error.getErrorDomain())){
                            put("errorCode", error.getDomainCode());
                            put("errorMsg", error.getDomainMessage());
                        }else{
                            put("errorCode", error.getClientCode());
                            put("errorMsg", error.getClientMessage());
                        }
                    }
                });

                listener.paymentFailed(info, error);
            }
        });
    }

    /**
     * 启动联动支付
     * @param linkageId 联动id
     */
    public void startLinkagePayment(Context context, final String linkageId) {
        // Bypasses the delegate and passes the context and linkage ID to LinkagePurchaseManager
        // with a false flag.
        LinkagePurchaseManager.getInstance().launchLinkage(context, linkageId, false);
    }


    /**
     * 重置轮询次数
     */
    public void resetLoopTime() {
        delegate.resetLoopTime();
    }

    /**
     * destroy and waitToRecycle only forward to the delegate; this facade keeps its singleton
     * instance afterwards.
     */
    public void destroy() {
        delegate.destroy();
    }

    public void waitToRecycle() {
        delegate.waitToRecycle();
    }
}
