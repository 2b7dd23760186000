/*
 * Stand-in for Aliyun SLS's start, not the real SDK: keeps the credentials, lets the caller fill a
 * fresh configuration and keeps that too; it reports nothing anywhere.
 */
package com.aliyun.sls.android.core;

import android.content.Context;

import com.aliyun.sls.android.core.configuration.Configuration;
import com.aliyun.sls.android.core.configuration.Credentials;

public class SLSAndroid {
    public interface OptionConfiguration {
        void onConfiguration(Configuration configuration);
    }

    public static Credentials credentials;
    public static Configuration configuration;

    public static void initialize(Context context, Credentials credentials, OptionConfiguration option) {
        Configuration configuration = new Configuration();
        if (option != null) {
            option.onConfiguration(configuration);
        }
        SLSAndroid.credentials = credentials;
        SLSAndroid.configuration = configuration;
    }
}
