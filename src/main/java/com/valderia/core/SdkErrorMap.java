/*
 * Holds a core-layer error that cannot change once built: newBuilder fixes the domain, while code
 * and message are optional and stay 0 and null if never set.
 */
package com.valderia.core;

/**
 * An error from the core layer: its domain, code and message.
 */
public class SdkErrorMap {
    private final String domain;
    private final int code;
    private final String message;

    private SdkErrorMap(Builder builder) {
        this.domain = builder.domain;
        this.code = builder.code;
        this.message = builder.message;
    }

    public static Builder newBuilder(String domain) {
        return new Builder(domain);
    }

    @Override
    public String toString() {
        // Domain "net" with code 5 and no message prints SdkErrorMap{domain=net, code=5,
        // message=null}.
        return "SdkErrorMap{domain=" + domain + ", code=" + code + ", message=" + message + "}";
    }

    public static class Builder {
        private final String domain;
        private int code;
        private String message;

        private Builder(String domain) {
            this.domain = domain;
        }

        /**
         * Each setter returns the same builder, so calls chain up to build().
         */
        public Builder setCode(int code) {
            this.code = code;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public SdkErrorMap build() {
            return new SdkErrorMap(this);
        }
    }
}
