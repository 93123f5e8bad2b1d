package com.renn.rennsdk.param;

/**
 * Stand-in for the Renren SDK's feed parameters (the SDK is not served).
 */
public class PutFeedParam {

    public String title, message, description, targetUrl;

    public void setTitle(String title) {
        this.title = title;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setTargetUrl(String targetUrl) {
        this.targetUrl = targetUrl;
    }
}
