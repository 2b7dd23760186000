package com.valderia.core;

/**
 * Codes of the errors that the SDK itself finds on the client.
 */
public class SDKClientErrorCode {
    public static final int BranelinSDKErrorCodeDownloadImageError = 10060;
}
