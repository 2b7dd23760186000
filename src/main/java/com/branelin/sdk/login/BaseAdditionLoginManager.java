package com.branelin.sdk.login;

import android.app.Activity;

import com.branelin.core.info.BranelinSDKError;

/** A login type beside the SDK's own accounts (WeChat): it signs in to an account of type T. */
public abstract class BaseAdditionLoginManager<T> {
    public interface AdditionLoginListener<T> {
        void onSucceed(T account);

        void onFail(BranelinSDKError error);

        void onCancel();
    }

    public interface AdditionLogoutListener {
    }

    public abstract void login(Activity activity, AdditionLoginListener<T> listener);

    public abstract void logout(Activity activity, AdditionLogoutListener listener);

    public abstract void silentLogin(Activity activity, AdditionLoginListener<T> listener);
}
