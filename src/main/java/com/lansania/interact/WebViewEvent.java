/*
 * Holds one preloaded page's navigation figures as plain strings plus a preloading flag, each
 * written through its own setter and read back through a getter or through toString. The url and
 * finishUrl fields have setters but no getters, so they leave the object only in the toString
 * text.
 */
package com.lansania.interact;

/**
 * Navigation figures of one preloaded page, filled by JDPreloadWebView and sent with every
 * interact analytics event by AdEventReporter.reportInteractEvent.
 */
public class WebViewEvent {
    private String navSession;
    private String url;
    /**
     * Timing figures are kept as strings, so whoever fills the object chooses their format and
     * units.
     */
    private String loadingTime;
    private String navDuration;
    private String errorMsg;
    private String navigationType;
    private String navigationURL;
    /**
     * The HTTP status is a string too, so a missing status stays null rather than becoming a
     * number such as 0.
     */
    private String httpCode;
    private String finishUrl;
    /**
     * Nothing in this class sets this flag, so a newly made object reports false from
     * isPreloading.
     */
    private boolean preloading;

    public String getNavSession() { return navSession; }
    public void setNavSession(String navSession) { this.navSession = navSession; }
    public void setUrl(String url) { this.url = url; }
    public String getLoadingTime() { return loadingTime; }
    public void setLoadingTime(String loadingTime) { this.loadingTime = loadingTime; }
    public String getNavDuration() { return navDuration; }
    public void setNavDuration(String navDuration) { this.navDuration = navDuration; }
    public String getErrorMsg() { return errorMsg; }
    public void setErrorMsg(String errorMsg) { this.errorMsg = errorMsg; }
    public String getNavigationType() { return navigationType; }
    public void setNavigationType(String navigationType) { this.navigationType = navigationType; }
    public String getNavigationURL() { return navigationURL; }
    public void setNavigationURL(String navigationURL) { this.navigationURL = navigationURL; }
    public String getHttpCode() { return httpCode; }
    public void setHttpCode(String httpCode) { this.httpCode = httpCode; }
    public void setFinishUrl(String finishUrl) { this.finishUrl = finishUrl; }
    public boolean isPreloading() { return preloading; }

    @Override
    public String toString() {
        // String concatenation prints any unset field as the text "null", so a partly filled event
        // still gives a full line.
        return "WebViewEvent{navSession=" + navSession + ", url=" + url + ", loadingTime=" + loadingTime
                + ", navDuration=" + navDuration + ", errorMsg=" + errorMsg + ", navigationType=" + navigationType
                + ", navigationURL=" + navigationURL + ", httpCode=" + httpCode + ", finishUrl=" + finishUrl
                + ", preloading=" + preloading + "}";
    }
}
