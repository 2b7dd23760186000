package com.branelin.authcore.info;

/**
 * What a link gives; the current access token then lists the identity among its linked accounts.
 */
public class LinkResult {
}
