/*
 * Adds query parameters to a URL string, placing them before any fragment.
 */
package com.lansania.common.util;

import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.util.Map;

public class Utils {
    /** The URL with each entry added as a query parameter, after any it already has. */
    public static String appendParamMapToUrl(String url, Map<String, ?> params) throws URISyntaxException, java.io.UnsupportedEncodingException {
        // Parsing as a URI first makes a malformed URL throw URISyntaxException, even when there
        // are no parameters to add.
        new URI(url);
        if (params == null || params.isEmpty()) {
            return url;
        }
        StringBuilder out = new StringBuilder(url);
        int hash = url.indexOf('#');
        String fragment = hash < 0 ? "" : url.substring(hash);
        if (hash >= 0) {
            out.setLength(hash);
        }
        // For example, a?x=1#f with {y: 2} gives a?x=1&y=2#f. Keys and values are UTF-8
        // form-encoded, and a null value is written as null.
        char sep = out.indexOf("?") < 0 ? '?' : '&';
        for (Map.Entry<String, ?> e : params.entrySet()) {
            out.append(sep).append(URLEncoder.encode(e.getKey(), "UTF-8"))
                    .append('=').append(URLEncoder.encode(String.valueOf(e.getValue()), "UTF-8"));
            sep = '&';
        }
        return out.append(fragment).toString();
    }
}
