package com.ui.core.utils;

import android.app.Activity;
import android.content.Context;

import com.ui.core.login.BaseLinkedAfterPurchaseView;
import com.ui.core.login.CommonLoginView;
import com.ui.login.LinkedAfterPurchaseDialog;
import com.ui.login.LoginUI;

/** Makes the skin's views (com.ui.login) for an Activity; null when the context is not one. */
public class ClassUtils {
    /** Keeps the current view while it belongs to this Activity, unless renew is set. */
    public static CommonLoginView getCommonLoginView(Context context, CommonLoginView current, boolean renew) {
        if (!renew && current != null && current.getContext() == context) {
            return current;
        }
        return context instanceof Activity ? new LoginUI(context) : null;
    }

    public static BaseLinkedAfterPurchaseView getBaseLinkedAfterPurchaseView(Context context) {
        return context instanceof Activity ? new LinkedAfterPurchaseDialog(context) : null;
    }
}
