package com.valderia.core.func.permission.inteface;

/** Told when a permission request is over, whatever the player chose. */
public interface IPermRequestCallBack {
    void onFinishPermissionAsk();
}
