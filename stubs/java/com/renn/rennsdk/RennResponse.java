package com.renn.rennsdk;

/**
 * Stand-in for the Renren SDK's answer (the SDK is not served): carries what was sent.
 */
public class RennResponse {

    public final Object request;

    public RennResponse(Object request) {
        this.request = request;
    }
}
