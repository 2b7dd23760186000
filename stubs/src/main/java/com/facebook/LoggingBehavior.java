/* Stand-in for Facebook's logging behaviours, not the real SDK. */
package com.facebook;

public enum LoggingBehavior {
    APP_EVENTS
}
