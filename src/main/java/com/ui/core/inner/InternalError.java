package com.ui.core.inner;

/** The UI layer's own outcomes: no token, play-time limits, real-name results. */
public enum InternalError {
    TOKEN_NULL, LIMIT_LOGIN, LIMIT_NOT_LOGIN, NOT_REALNAME, REALNAME_SUCC, REALNAME_NAMENOT_MATCH_ID
}
