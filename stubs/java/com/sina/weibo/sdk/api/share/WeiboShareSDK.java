package com.sina.weibo.sdk.api.share;

import android.content.Context;
import android.content.Intent;

import com.sina.weibo.sdk.api.WeiboMultiMessage;

/**
 * Stand-in for the Sina Weibo SDK's share entry and the Weibo app (the SDK is not served): accepts each share, answering errCode 0 and the sent text.
 */
public class WeiboShareSDK {

    public static IWeiboShareAPI createWeiboAPI(final Context context, String appKey) {
        return new IWeiboShareAPI() {

            // Always true, where the Weibo SDK checks the device for the Weibo app.
            public boolean isWeiboAppInstalled() {
                return true;
            }

            public void registerWeiboDownloadListener(IWeiboDownloadListener listener) {
            }

            public boolean registerApp() {
                return true;
            }

            public void sendRequest(SendMultiMessageToWeiboRequest request) {
                WeiboMultiMessage m = request.multiMessage;
                // No Weibo app opens; the context's own activity gets errCode 0 instead.
                Intent back = new Intent(context, context.getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                        .putExtra("errCode", 0).putExtra("errMsg", m.textObject.text);
                if (m.imageObject != null)
                    back.putExtra("image", m.imageObject.bitmap);
                context.startActivity(back);
            }

            public boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response response) {
                if (intent == null || !intent.hasExtra("errCode"))
                    return false;
                BaseResponse r = new BaseResponse();
                r.errCode = intent.getIntExtra("errCode", 0);
                r.errMsg = intent.getStringExtra("errMsg");
                response.onResponse(r);
                return true;
            }
        };
    }
}
