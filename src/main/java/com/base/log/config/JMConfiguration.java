/*
 * Holds JMData's settings. The static init builds it with the fixed cp id and game id, and chained
 * setters that each return the same object add the rest. A setter that is never called leaves its
 * field null; with a null or empty mask key, JMData.mask sends the body Base64-encoded without the
 * XOR step.
 */
package com.base.log.config;

/**
 * Where and for whom JMData sends its events: JMConfiguration.init(cpid, gameid).setPostUrl(...)...
 */
public class JMConfiguration {
    private final String cpid;
    private final String gameid;
    private String postUrl;
    private String timeUrl;
    private String postMaskKey;
    private String puid;

    /**
     * Private, so the static init is the one way to build one.
     */
    private JMConfiguration(String cpid, String gameid) {
        this.cpid = cpid;
        this.gameid = gameid;
    }

    public static JMConfiguration init(String cpid, String gameid) {
        return new JMConfiguration(cpid, gameid);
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

    public String getCpid() {
        return cpid;
    }

    public String getGameid() {
        return gameid;
    }

    public String getPostUrl() {
        return postUrl;
    }

    public String getTimeUrl() {
        return timeUrl;
    }

    public String getPostMaskKey() {
        return postMaskKey;
    }

    public String getPUID() {
        return puid;
    }
}
