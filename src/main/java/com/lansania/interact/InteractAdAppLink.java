package com.lansania.interact;

import java.util.HashMap;
import java.util.Map;

/** App-link query parameters that JDInteractWebView appends to every interact ad URL. */
public class InteractAdAppLink {
    private static final InteractAdAppLink INSTANCE = new InteractAdAppLink();
    private final Map<String, Object> map = new HashMap<>();

    public static InteractAdAppLink getInstance() {
        return INSTANCE;
    }

    public Map<String, Object> getMap() {
        return map;
    }
}
