/* Stand-in for Aliyun SLS's options, not the real SDK: the one switch the code sets. */
package com.aliyun.sls.android.core.configuration;

public class Configuration {
    public boolean enableNetworkDiagnosis;
}
