/*
 * Public entry point: launch calls are passed on to CSerManager, and a single app-supplied
 * callback receives unread-message and account-deletion notices. Registering the callback stores
 * it in a static field and installs two wrappers. One becomes the loop manager's listener for
 * unread updates, and the other is set on CSerManager for deleteAccountSuccess. Both wrappers read
 * the field each time they are called, so removing the callback silences them without
 * unregistering either one.
 */
package com.branelin.sdk.customer;

import android.content.Context;

import com.IPublic;

import java.util.Map;

public class BranelinSDKCustomerManager implements IPublic{

    public interface OpenLaunchCustomer {
        void success();
    }

    public static void launchCustomer(Context context) {
        launchCustomer(context, null);
    }

    /**
     * The listener is passed through unchanged, and CSerManager calls it even when login fails.
     */
    public static void launchCustomer(Context context, final OpenLaunchCustomer listener) {
        CSerManager.launchCustomer(context, listener);
    }

    /**
     * No listener is passed here, and the given email replaces the account email that
     * launchCustomer would have looked up.
     */
    public static void launchCustomerWithTransitPage(Context context, String transitPageType, String email, Map<String, String> custom){
        CSerManager.launchCustomerWithTransitPage(context, transitPageType, email, custom, null);
    }

    private static BranelinSDKCustomerUnreadMessageCallback callback;

    public static void removeCustomerUnreadMessageCallback() {
        callback = null;
    }

    public static void setCustomerUnreadMessageCallback(BranelinSDKCustomerUnreadMessageCallback unreadMessageCallback) {
        callback = unreadMessageCallback;
        CSerLoopManager.getInstance().setListener(new BranelinSDKCustomerUnreadMessageCallback() {
            @Override
            public void onUnreadMessageUpdate(Map<String, Integer> map) {
                if (callback != null) {
                    callback.onUnreadMessageUpdate(map);
                }
            }

            @Override
            public void onUnreadMessageNull() {
                if (callback != null) {
                    callback.onUnreadMessageNull();
                }
            }

            @Override
            public void deleteAccountSuccess() {
            }
        });

        CSerManager.setCallback(new BranelinSDKCustomerUnreadMessageCallback() {
            @Override
            public void onUnreadMessageUpdate(Map<String, Integer> map) {

            }

            @Override
            public void onUnreadMessageNull() {
            }

            @Override
            public void deleteAccountSuccess() {
                if (callback != null) {
                    callback.deleteAccountSuccess();
                }
            }
        });
    }

}
