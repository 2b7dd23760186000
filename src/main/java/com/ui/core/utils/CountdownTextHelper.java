/*
 * Builds an unstarted CountDownTimer, so the caller must call start(). It turns a TextView into a
 * per-second countdown that can't be clicked. When time runs out, it restores the given text and
 * makes the view clickable again.
 */
package com.ui.core.utils;

import android.content.Context;
import android.os.CountDownTimer;
import android.widget.TextView;

import java.lang.ref.WeakReference;

public class CountdownTextHelper {
    public static CountDownTimer createCountDownTimer(Context context,TextView textView,String defaultText,int totalSecond) {
        return createColoredCountDownTimer(context, textView,defaultText,0,0,totalSecond);
    }

    public static CountDownTimer createColoredCountDownTimer(Context context,TextView textView,String defaultText,int onTickTextColor,int onFinishTextColor,int totalSecond) {
        // Weak references keep a pending timer from holding the view and context alive; each
        // callback does nothing once they are collected.
        WeakReference<TextView> textViewWeakReference = new WeakReference<>(textView);
        WeakReference<Context> contextWeakReference = new WeakReference<>(context);
        // Total length in milliseconds with one tick per second, so 60 gives 60000 ms.
        return new CountDownTimer(totalSecond*1000,1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                if(contextWeakReference.get() == null || textViewWeakReference.get() == null) {
                    return;
                }
                // The text is the remaining whole seconds followed by the code_resend string;
                // 59800 ms left shows 59s and then that string.
                textViewWeakReference.get().setText(String.format("%ds "+contextWeakReference.get().getResources().getString(ResourceIdUtil.getStringId(contextWeakReference.get(), "code_resend")),millisUntilFinished/1000));
                textViewWeakReference.get().setClickable(false);
                // A color of 0 leaves the current color unchanged; createCountDownTimer passes 0
                // for both colors.
                if(onTickTextColor != 0){
                    textViewWeakReference.get().setTextColor(onTickTextColor);
                }
            }

            @Override
            public void onFinish() {
                // Only the view is checked here, since finishing does not need the context.
                if(textViewWeakReference.get() == null) {
                    return;
                }
                textViewWeakReference.get().setText(defaultText);
                textViewWeakReference.get().setClickable(true);
                if(onFinishTextColor != 0){
                    textViewWeakReference.get().setTextColor(onFinishTextColor);
                }
            }
        };
    }
}
