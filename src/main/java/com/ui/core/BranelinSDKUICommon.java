package com.ui.core;

import android.content.Context;

import com.ui.core.login.CommonLoginView;
import com.ui.core.utils.ClassUtils;

/** What the UI managers share: the screen view they resolved last, and the calls made on it. */
public class BranelinSDKUICommon {
    public enum ViewType { LOGING }

    protected CommonLoginView commonLoginView;

    protected CommonLoginView view(Context context, ViewType type) {
        commonLoginView = ClassUtils.getCommonLoginView(context, commonLoginView, false);
        return commonLoginView;
    }

    public void openCustomerServicePage(Context context, ViewType type) {
        CommonLoginView view = view(context, type);
        if (view != null) {
            view.openCustomer();
        }
    }

    public boolean isAccountOnlyTourist(Context context, ViewType type) {
        CommonLoginView view = view(context, type);
        return view == null || view.isTouristOnly();
    }
}
