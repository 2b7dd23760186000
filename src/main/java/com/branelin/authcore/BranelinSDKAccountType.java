package com.branelin.authcore;

/**
 * The kinds of identity an account can sign in with; getName() is the name the backend uses.
 */
public enum BranelinSDKAccountType {
    Visitor("VISITOR"),
    Facebook("FACEBOOK"),
    Google("GOOGLE"),
    Email("EMAIL");

    private final String name;

    BranelinSDKAccountType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /** Null for a name this SDK does not know. */
    public static BranelinSDKAccountType fromName(String name) {
        for (BranelinSDKAccountType type : values()) {
            if (type.name.equals(name)) {
                return type;
            }
        }
        return null;
    }
}
