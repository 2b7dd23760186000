package com.valderia.core.utils.device;

import android.content.Context;
import android.provider.Settings;

import com.valderia.core.utils.app.ThreadUtil;
import com.valderia.core.utils.io.PreferencesUtil;
import com.valderia.core.utils.text.StringUtil;

import java.util.UUID;

/**
 * The device's ids: the Android id, and an advertising id made once and kept on the device. The
 * advertising id is known once {@link #complete} has called back.
 */
public class FingerInfo {
    public interface CompleteListener<T> {
        void onFinish(T result);
    }

    private static final String KEY_IDFA = "device_idfa";
    private static final FingerInfo INSTANCE = new FingerInfo();
    private volatile String idfa;

    public FingerInfo() {
    }

    /** The form AdEventReporter.getPuid makes by reflection, with getUid. */
    public FingerInfo(Context context) {
    }

    public String getUid(Context context) {
        return Puid.getPuid(context);
    }

    public static FingerInfo getFinger(Context context) {
        return INSTANCE;
    }

    public FingerInfo complete(final Context context, final CompleteListener<FingerInfo> listener) {
        ThreadUtil.runInBackground(new Runnable() {
            @Override
            public void run() {
                synchronized (FingerInfo.this) {
                    String id = PreferencesUtil.getString(context, KEY_IDFA);
                    if (StringUtil.isBlank(id)) {
                        id = UUID.randomUUID().toString();
                        PreferencesUtil.putString(context, KEY_IDFA, id);
                    }
                    idfa = id;
                }
                ThreadUtil.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        listener.onFinish(FingerInfo.this);
                    }
                });
            }
        });
        return this;
    }

    /** Null until {@link #complete} has run. */
    public String getIdfa() {
        return idfa;
    }

    public String getAndroid_id(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
