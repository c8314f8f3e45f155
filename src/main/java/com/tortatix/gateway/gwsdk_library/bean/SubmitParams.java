/*
 * An immutable holder for the player id that PayParamsBuilder puts under the submit call's uid
 * key.
 */
package com.tortatix.gateway.gwsdk_library.bean;

/**
 * The player a purchase is submitted for.
 */
public class SubmitParams {
    private final String appUserId;

    public SubmitParams(String appUserId) {
        this.appUserId = appUserId;
    }

    public String getAppUserId() {
        return appUserId;
    }
}
