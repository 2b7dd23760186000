package com.ui.core.inner;

/** Which account change the archive view reports: deleted or switched. */
public enum InnerArchiveCallback {
    DEL_SUCC, SWITCH_SUCC
}
