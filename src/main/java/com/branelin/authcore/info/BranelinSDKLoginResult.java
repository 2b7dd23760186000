package com.branelin.authcore.info;

/**
 * What a sign-in gives; the signed-in account is then BranelinSDKAccessToken.currentAccessToken().
 */
public class BranelinSDKLoginResult {
}
