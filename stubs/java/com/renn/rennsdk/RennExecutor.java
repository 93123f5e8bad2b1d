package com.renn.rennsdk;

/**
 * Stand-in for the Renren SDK's request runner (the SDK is not served): holds its answer callback.
 */
public class RennExecutor {

    public interface CallBack {
        void onSuccess(RennResponse response);

        void onFailed(String errorCode, String errorMessage);
    }
}
