/*
 * Built by init with cpid and gameId fixed, then filled by chained setters that each return the
 * same instance; a field never set stays null.
 */
package com.valderia.core.func.analysis;

/**
 * Where and as whom JMData reports: the game, the player and the log intake's addresses.
 */
public class JMConfiguration {
    final String cpid;
    final String gameId;
    /**
     * JMData reads these fields directly: timeUrl for its single time fetch, postUrl as each
     * post's target, and postMaskKey and puid inside each post's body.
     */
    String postUrl;
    String timeUrl;
    String postMaskKey;
    String puid;

    private JMConfiguration(String cpid, String gameId) {
        this.cpid = cpid;
        this.gameId = gameId;
    }

    public static JMConfiguration init(String cpid, String gameId) {
        return new JMConfiguration(cpid, gameId);
    }

    public JMConfiguration setPostUrl(String postUrl) {
        this.postUrl = postUrl;
        return this;
    }

    public JMConfiguration setTimeUrl(String timeUrl) {
        this.timeUrl = timeUrl;
        return this;
    }

    public JMConfiguration setPostMaskKey(String postMaskKey) {
        this.postMaskKey = postMaskKey;
        return this;
    }

    public JMConfiguration setPUID(String puid) {
        this.puid = puid;
        return this;
    }
}
