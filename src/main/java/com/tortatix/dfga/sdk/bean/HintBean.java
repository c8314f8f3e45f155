/*
 * Mutable hint payload that joins a check key with the step logs of one CheckResult and a list of
 * UrlCheckResult entries; only setters exist, so it is filled field by field.
 */
package com.tortatix.dfga.sdk.bean;

import java.util.List;

/** The hint of an event: the check's key and its results. */
public class HintBean {
    private String hintKey;
    private CheckResult checkResult;
    private List<UrlCheckResult> urlCheckResults;

    public void setHintKey(String hintKey) {
        this.hintKey = hintKey;
    }

    public void setCheckResult(CheckResult checkResult) {
        this.checkResult = checkResult;
    }

    public void setUrlCheckResults(List<UrlCheckResult> urlCheckResults) {
        this.urlCheckResults = urlCheckResults;
    }
}
