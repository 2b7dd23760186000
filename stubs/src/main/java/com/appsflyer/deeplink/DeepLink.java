/* Stand-in for AppsFlyer's deep link, not the real SDK: the fields of a link's JSON. */
package com.appsflyer.deeplink;

import org.json.JSONObject;

public class DeepLink {
    private final JSONObject values;

    public DeepLink(JSONObject values) {
        this.values = values;
    }

    private String get(String key) {
        return values.optString(key, null);
    }

    public String getDeepLinkValue() { return get("deep_link_value"); }
    public String getMatchType() { return get("match_type"); }
    public String getClickHttpReferrer() { return get("click_http_referrer"); }
    public String getMediaSource() { return get("media_source"); }
    public String getCampaign() { return get("campaign"); }
    public String getCampaignId() { return get("campaign_id"); }
    public String getAfSub1() { return get("af_sub1"); }
    public String getAfSub2() { return get("af_sub2"); }
    public String getAfSub3() { return get("af_sub3"); }
    public String getAfSub4() { return get("af_sub4"); }
    public String getAfSub5() { return get("af_sub5"); }
    public Boolean isDeferred() { return values.optBoolean("is_deferred"); }
}
