package com.branelin.core;

/**
 * The SDK module and sub-module that an SDK info event comes from.
 */
public class BranelinSDKModuleInfo {
    private final String module;
    private final String subModule;

    public BranelinSDKModuleInfo(String module, String subModule) {
        this.module = module;
        this.subModule = subModule;
    }

    public String getModule() {
        return module;
    }

    public String getSubModule() {
        return subModule;
    }
}
