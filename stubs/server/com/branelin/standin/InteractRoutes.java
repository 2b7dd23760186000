/*
 * Stand-in backend, part of StandInServer: the interact ads' loading and fail pages
 * (/webstatic/ad/loading.html and /webstatic/ad/fail.html), and the ad page that the shipped ad
 * configuration names (/webstatic/ad/interact.html?type=...). The pages speak the SDK's page contract:
 * they call window.customer.onReload(x) / onClose(x) and define window.hideRetry() and
 * window.loadTimeout().
 */
package com.branelin.standin;

public class InteractRoutes {
    static final String LOADING = "<!DOCTYPE html><html><body style=\"background:#fff;color:#222;text-align:center\">"
            + "<p id=\"state\">Loading the ad…</p>"
            + "<button id=\"retry\" style=\"display:none\" onclick=\"customer.onReload(1)\">Retry</button>"
            + "<script>var s=document.getElementById('state'),r=document.getElementById('retry');"
            + "window.hideRetry=function(){r.style.display='none';s.textContent='Loading the ad…';};"
            + "window.loadTimeout=function(){r.style.display='';s.textContent='The ad is taking long.';};</script>"
            + "</body></html>";
    static final String FAIL = "<!DOCTYPE html><html><body style=\"background:#fff;color:#222;text-align:center\">"
            + "<p>The ad could not be loaded.</p>"
            + "<button onclick=\"customer.onReload(1)\">Retry</button> <button onclick=\"customer.onClose(1)\">Close</button>"
            + "</body></html>";

    void register(StandInServer server) {
        server.route("/webstatic/ad/loading.html", request -> StandInServer.Reply.html(LOADING));
        server.route("/webstatic/ad/fail.html", request -> StandInServer.Reply.html(FAIL));
        server.route("/webstatic/ad/interact.html", request -> StandInServer.Reply.html("<!DOCTYPE html><html><body style=\"background:#fff;color:#222\">"
                + "<h1>Stand-in " + request.query.getOrDefault("type", "interact").replaceAll("[^A-Za-z]", "") + " ad</h1>"
                + "<p>for entrance " + request.query.getOrDefault("entrance", "").replaceAll("[^\\w-]", "") + "</p></body></html>"));
    }
}
