/*
 * Creates and initializes the AppLovin SDK for the mediation layer and keeps it in a static field
 * that the Max custom events read through getSdk. initializeNetwork resolves an SDK key and builds
 * the instance. It reports success only from the SDK's initialization callback, or a configuration
 * error at once when no key is found.
 */
package com.mopub.mobileads;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.applovin.sdk.AppLovinPrivacySettings;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;
import com.applovin.sdk.AppLovinSdkSettings;
import com.lansania.common.BaseAdapterConfiguration;
import com.lansania.common.OnNetworkInitializationFinishedListener;
import com.lansania.common.Preconditions;
import com.lansania.mobileads.LansaNiaErrorCode;

import java.util.Map;

public class MaxAdapterConfiguration extends BaseAdapterConfiguration {
    private final String TAG = "sharesdk-LManager";
    private final String CLASSNAME = "MaxAdapterConfiguration ";
    private static final String MOPUB_NETWORK_NAME = "max_sdk";
    /**
     * Returned both as the adapter version and as the network SDK version.
     */
    private static final String ADAPTER_VERSION = "11.9.0.0";

    private static final String MANIFEST_KEY_APPLOVIN_SDK_KEY = "applovin.sdk.key";
    private static final String CONFIG_KEY_APPLOVIN_SDK_KEY = "sdk_key";

    /**
     * Shared by all adapter instances. It stays null until a key is found, and the custom events
     * fail their loads while it is null.
     */
    private static AppLovinSdk sdk;

    @Override
    public String getBiddingToken(final Context context) {
        Preconditions.checkNotNull(context);
        // Returns null before initializeNetwork has created the SDK.
        return null != sdk ? sdk.getAdService().getBidToken() : null;
    }

    @Override
    public void initializeNetwork(final Context context, final Map<String, String> configuration, final OnNetworkInitializationFinishedListener listener) {
        Preconditions.checkNotNull(context);

        Preconditions.checkNotNull(listener);

        // Marks the user as having consented on every initialization, before the SDK instance is
        // created.
        AppLovinPrivacySettings.setHasUserConsent(true, context);

        sdk = getSdkFromConfiguration(configuration, context);

        if (null != sdk) {
            AppLovinSdkSettings appLovinSdkSettings = sdk.getSettings();
            appLovinSdkSettings.setVerboseLogging(false);

            sdk.setMediationProvider("max");
            // The listener is told only after the SDK calls back, so the return of
            // initializeNetwork does not mean initialization is complete.
            sdk.initializeSdk(new AppLovinSdk.SdkInitializationListener() {
                @Override
                public void onSdkInitialized(final AppLovinSdkConfiguration configuration) {
                    Log.e(TAG, "MaxAdapterConfiguration initializeNetwork initializeSdk successful");
                    listener.onNetworkInitializationFinished(
                            MaxAdapterConfiguration.class,
                            LansaNiaErrorCode.ADAPTER_INITIALIZATION_SUCCESS);
                }
            });
        } else {
            listener.onNetworkInitializationFinished(MaxAdapterConfiguration.class,
                    LansaNiaErrorCode.ADAPTER_CONFIGURATION_ERROR);
        }
    }

    /**
     * Cached initialization parameters win over the server map whenever they contain "sdk_key",
     * replacing it wholesale. A null map or an empty key yields null and also clears the static
     * field, so a later call without a key drops an earlier instance.
     */
    private AppLovinSdk getSdkFromConfiguration(Map<String, String> serverExtras, Context context) {
        Map<String, String> cachedParameters = getCachedInitializationParameters(context);
        if (cachedParameters.containsKey(CONFIG_KEY_APPLOVIN_SDK_KEY)) {
            serverExtras = cachedParameters;
        }
        String sdkKey = null != serverExtras ? serverExtras.get(CONFIG_KEY_APPLOVIN_SDK_KEY) : "";
        Log.d(TAG, CLASSNAME + "sdk_key:" + sdkKey);
        if (TextUtils.isEmpty(sdkKey)) {
            sdk = null;
        } else {
            try {
                Bundle metaData = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;

                // Writes the key into the metadata Bundle obtained from the package manager under
                // "applovin.sdk.key". A missing package is only logged, and creation continues.
                metaData.putString(MANIFEST_KEY_APPLOVIN_SDK_KEY, sdkKey);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            sdk = AppLovinSdk.getInstance(sdkKey, new AppLovinSdkSettings(context), context);
        }
        return sdk;
    }

    /**
     * Retrieve the cached Applovin Max SDK instance.
     */
    public static AppLovinSdk getSdk() {
        return sdk;
    }

    @Override
    public String getAdapterVersion() {
        return ADAPTER_VERSION;
    }

    @Override
    public String getLansaNiaNetworkName() {
        return MOPUB_NETWORK_NAME;
    }

    @Override
    public String getNetworkSdkVersion() {
        return ADAPTER_VERSION;
    }
}
