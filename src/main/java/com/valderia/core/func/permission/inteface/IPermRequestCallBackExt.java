package com.valderia.core.func.permission.inteface;

/** As IPermRequestCallBack, but a refusal of any permission goes to onCancel instead. */
public interface IPermRequestCallBackExt extends IPermRequestCallBack {
    void onCancel();
}
