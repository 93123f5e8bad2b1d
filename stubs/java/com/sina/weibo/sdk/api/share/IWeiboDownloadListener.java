package com.sina.weibo.sdk.api.share;

/**
 * Stand-in for the Sina Weibo SDK's listener of the offer to download the Weibo app (the SDK is not served).
 */
public interface IWeiboDownloadListener {

    void onCancel();
}
