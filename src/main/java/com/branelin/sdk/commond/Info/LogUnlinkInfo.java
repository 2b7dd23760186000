package com.branelin.sdk.commond.Info;

/**
 * What a deletion gives; the deleted account's token is then gone.
 */
public class LogUnlinkInfo {
}
