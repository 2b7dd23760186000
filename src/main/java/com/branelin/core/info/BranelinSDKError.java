/*
 * Holds an immutable error that only its Builder can make. SDKPurchaseDelegate builds these errors
 * in two domains: "SDKErrorDomainSDKClient" for local, store and network failures, and
 * "SDKErrorDomainSDKServer" when the backend refuses. In the server case the domain code and
 * message carry the backend's reply.
 */
package com.branelin.core.info;

/**
 * An error that the SDK reports to the game: a client code and message, and for
 * "SDKErrorDomainSDKServer" the server's code and message.
 */
public class BranelinSDKError {
    private final int clientCode;
    private final String clientMessage;
    private final String errorDomain;
    private final int domainCode;
    private final String domainMessage;
    /**
     * The cause has no getter; it shows only in toString.
     */
    private final Exception exception;

    private BranelinSDKError(Builder builder) {
        clientCode = builder.clientCode;
        clientMessage = builder.clientMessage;
        errorDomain = builder.errorDomain;
        domainCode = builder.domainCode;
        domainMessage = builder.domainMessage;
        exception = builder.exception;
    }

    /**
     * The client code is the only value a builder needs. Every other value it has not set stays
     * null, or 0 for the domain code.
     */
    public static Builder newBuilder(int clientCode) {
        return new Builder(clientCode);
    }

    public int getClientCode() {
        return clientCode;
    }

    public String getClientMessage() {
        return clientMessage;
    }

    public String getErrorDomain() {
        return errorDomain;
    }

    /**
     * This is 0 when no domain code was set, for example for every error in the
     * "SDKErrorDomainSDKClient" domain.
     */
    public int getDomainCode() {
        return domainCode;
    }

    public String getDomainMessage() {
        return domainMessage;
    }

    @Override
    public String toString() {
        return "BranelinSDKError{clientCode=" + clientCode + ", clientMessage=" + clientMessage
                + ", errorDomain=" + errorDomain + ", domainCode=" + domainCode
                + ", domainMessage=" + domainMessage + ", exception=" + exception + "}";
    }

    /**
     * Each setter returns the builder, so an error can be built in one chain. For example,
     * newBuilder(10072).setErrorDomain("SDKErrorDomainSDKServer").setDomainCode(3).build() gives a
     * server error with domain code 3.
     */
    public static class Builder {
        private final int clientCode;
        private String clientMessage;
        private String errorDomain;
        private int domainCode;
        private String domainMessage;
        private Exception exception;

        /**
         * Private, so builders come only from newBuilder.
         */
        private Builder(int clientCode) {
            this.clientCode = clientCode;
        }

        public Builder setClientMessage(String clientMessage) {
            this.clientMessage = clientMessage;
            return this;
        }

        public Builder setErrorDomain(String errorDomain) {
            this.errorDomain = errorDomain;
            return this;
        }

        public Builder setDomainCode(int domainCode) {
            this.domainCode = domainCode;
            return this;
        }

        public Builder setDomainMessage(String domainMessage) {
            this.domainMessage = domainMessage;
            return this;
        }

        public Builder setException(Exception exception) {
            this.exception = exception;
            return this;
        }

        /**
         * Each build call makes a new error from the builder's current values, so one builder can
         * make several errors.
         */
        public BranelinSDKError build() {
            return new BranelinSDKError(this);
        }
    }
}
