/*
 * Base class for API requests: subclasses override doJSONRequest to build a body and then call one
 * of the send methods. Each send method wraps the current URL and handler in a ConnectionTask and
 * queues it on the shared ConnectionLogic. Request is also the task's status listener, so
 * connection errors, timeouts and cancels come back as messages on the same handler that receives
 * results. Nothing is sent until setHandler has been called.
 */
package com.milelio.gongqing.http;

import android.os.Handler;

import com.milelio.gongqing.FusionCode;
import com.milelio.gongqing.util.Util;
import com.milelio.threadpool.http.ConnectionLogic;
import com.milelio.threadpool.http.HttpObservable;
import com.milelio.threadpool.http.IStatusListener;

import java.io.UnsupportedEncodingException;

public class Request implements IStatusListener {
    /**
     * Base address for endpoint paths; setUrl rebuilds from this fixed base, while the constructor
     * with a url replaces it whole.
     */
    public String interfaceUrl = "http://api.league-portal.example/";
    private Handler handler;

    public Request() {
        super();
    }

    public Request(String url) {
        super();
        interfaceUrl = url;
    }

    public void setUrl(String url) {
        // One leading slash is dropped so the path joins the base without a double slash; e.g.
        // "/news/list" and "news/list" give the same URL.
        interfaceUrl = "http://api.league-portal.example/"
                + (!Util.isEmpty(url) && url.startsWith("/") ? url.substring(1) : url);
    }

    /**
     * Builds the request body from the parameters and sends it; each request class overrides it.
     */
    public void doJSONRequest(boolean needCancle, Object... objects) {
    }

    /**
     * The form with the position apart. It takes an array, not varargs, so that a call whose
     * second argument is an int resolves to the form above, with the int first among the
     * parameters; this one hands on to it the same way.
     */
    public void doJSONRequest(boolean needCancle, int position, Object[] objects) {
        // Puts the position first, e.g. position 3 and {"a","b"} become {3,"a","b"}; passed as an
        // Object[], it spreads into the varargs form instead of nesting.
        Object[] all = new Object[objects.length + 1];
        all[0] = position;
        System.arraycopy(objects, 0, all, 1, objects.length);
        doJSONRequest(needCancle, all);
    }

    /**
     * send get request to server
     *
     * @param flag
     */
    public void sendGetRequest(boolean flag) {
        if (handler != null) {
            ConnectionTask ct = new ConnectionTask(this, FusionCode.MAX_CONNECTION_TIMEOUT, handler, ConnectionTask.CONNECT_TYPE_JSON, true);
            ct.setTimer(FusionCode.timer);
            ct.setHttpUrl(interfaceUrl);
            ConnectionLogic.getInstance().addRequest(ct);
            // With flag set, this task replaces every other observer, so the next broadcast
            // reaches only the newest request.
            if (flag) {
                HttpObservable.getInstance().deleteObservers();
                HttpObservable.getInstance().addObserver(ct);
            }
        }
    }

    public void sendPostRequest(String body, boolean flag) {
        if (handler != null) {
            ConnectionTask ct = new ConnectionTask(this, FusionCode.MAX_CONNECTION_TIMEOUT, handler, ConnectionTask.CONNECT_TYPE_JSON, false);
            ct.setTimer(FusionCode.timer);
            ct.setHttpUrl(interfaceUrl);
            byte[] data;
            try {
                // Java always supports UTF-8, so the catch does not run in practice; if it did,
                // the task would go out with no body.
                data = body.getBytes("utf-8");
                Util.LOG("==============body", body);
                ct.setDataBuf(data);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            ConnectionLogic.getInstance().addRequest(ct);
            if (flag) {
                HttpObservable.getInstance().deleteObservers();
                HttpObservable.getInstance().addObserver(ct);
            }
        }
    }

    /**
     * send request to search picture from server
     */
    public void sendPicRequest() {
        if (handler != null) {
            ConnectionTask ct = new ConnectionTask(this, FusionCode.MAX_CONNECTION_TIMEOUT, handler, ConnectionTask.CONNECT_TYPE_BITMAP, true);
            ct.setTimer(FusionCode.timer);
            ct.setHttpUrl(interfaceUrl);
            // Picture requests are not registered with the observable, so a cancel broadcast does
            // not reach them.
            ConnectionLogic.getInstance().addRequest(ct);
        }
    }

    /**
     * 下载资源文件请求
     */
    public void downloadResRequest(String body) {
        if (handler != null) {
            // Uses the bitmap connect type with POST, so the body is posted and the reply decoded
            // as an image for the handler.
            ConnectionTask ct = new ConnectionTask(this, FusionCode.MAX_CONNECTION_TIMEOUT, handler, ConnectionTask.CONNECT_TYPE_BITMAP, false);
            ct.setTimer(FusionCode.timer);
            ct.setHttpUrl(interfaceUrl);
            byte[] data;
            try {
                data = body.getBytes("utf-8");
                ct.setDataBuf(data);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            ConnectionLogic.getInstance().addRequest(ct);
        }
    }

    public Handler getHandler() {
        return handler;
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    @Override
    public void onConnError(int code, String msg) {
        // The listener callbacks forward only msg on the handler; the status code is dropped.
        if (handler != null) {
            handler.sendMessage(handler.obtainMessage(FusionCode.NETWORK_ERROR, msg));
        }
    }

    @Override
    public void onTimeOut(int code, String msg) {
        if (handler != null) {
            handler.sendMessage(handler.obtainMessage(FusionCode.NETWORK_TIMEOUT_ERROR, msg));
        }
    }

    @Override
    public void onCancle(int code, String msg) {
        if (handler != null) {
            handler.sendMessage(handler.obtainMessage(FusionCode.NETWORK_CANCLE, msg));
        }
    }
}
