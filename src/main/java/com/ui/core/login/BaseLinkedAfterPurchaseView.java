package com.ui.core.login;

import android.content.Context;
import android.view.View;

import com.ui.core.BaseView;

/** A dialog drawn over the game's content: show() builds it with initLayout and adds it, dismiss() removes it. */
public abstract class BaseLinkedAfterPurchaseView extends BaseView {
    private View root;

    public BaseLinkedAfterPurchaseView(Context context) {
        super(context);
    }

    public abstract View initLayout(Context context);

    public void show() {
        root = initLayout(getContext());
        addView(root);
    }

    public void dismiss() {
        removeView(root);
    }
}
