/*
 * Stub real-name view: setup, refresh and clearing do nothing, and uiType gives null.
 */
package com.ui.realname;

import android.content.Context;

import com.ui.core.CommonListener;
import com.ui.core.realname.CommonRealNameView;

public class ShowRealNameUI extends CommonRealNameView {
    public ShowRealNameUI(Context context) {
        super(context);
    }
    @Override
    public void initView() {

    }

    @Override
    public String uiType() {
        return null;
    }
    @Override
    public void refreshView() {

    }
    @Override
    public void queryRealName(CommonListener<Object, Object> listener) {
        // A query always reports success with a null result; a null listener is skipped.
        if (listener != null) {
            listener.success(null);
        }
    }



    @Override
    public void clearViewContent() {

    }
}
