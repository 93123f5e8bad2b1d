/*
 * Runs one HTTP request on a thread-pool worker and reports the outcome as Handler messages or as
 * callbacks on an IStatusListener or DownloadItem. The constructor chosen fixes the kind of work:
 * JSON, bitmap, file download or upload. runTask calls connetionProcess, which opens the
 * connection, writes any POST body and checks the status, then readData hands the stream to the
 * reader for that kind. Cancel, pause and timeout are volatile flags set from other threads; the
 * readers check them between steps and throw InterruptedException, which runTask maps to the
 * matching callback. clearNet releases the stream, connection and file at the end of runTask, and
 * the timeout is only scheduled when setTimer was given a Timer.
 */
package com.milelio.gongqing.http;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.util.Log;

import com.milelio.gongqing.FusionCode;
import com.milelio.gongqing.bean.DownloadItem;
import com.milelio.gongqing.logic.LogicFace;
import com.milelio.gongqing.util.FileHelper;
import com.milelio.gongqing.util.Util;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import com.milelio.threadpool.http.IStatusListener;
import com.milelio.threadpool.pool.TaskObject;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.SocketException;
import java.net.URL;
import java.util.Hashtable;
import java.util.Observable;
import java.util.Observer;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 线程池任务实现子类
 */
public class ConnectionTask implements TaskObject, Observer {

    /**
     * Method codes compared against requestType; POST is the default.
     */
    public static final int POST = 0;
    public static final int GET = 1;
    //读取缓冲区大小与连接类型
    private static final int DATA_BUFFER_LEN = 50 * 1024;
    /**
     * Selects the reader in readData; upload replies are read as JSON, but upload also takes the
     * download success path in runTask.
     */
    public static final int CONNECT_TYPE_JSON = 0;
    public static final int CONNECT_TYPE_DOWNLOAD = 1;
    public static final int CONNECT_TYPE_BITMAP = 2;
    public static final int CONNECT_TYPE_UPLOAD = 3;
    //处理消息的handler
    private Handler handler;
    //中断的标志
    private volatile boolean isTimeOut = false;
    /**
     * Set from other threads through cancelConnect, onCancelTask or update; volatile so the
     * worker's checks see the change without locking.
     */
    private volatile boolean canceled = false;
    /**
     * Set only by pausedConnect and kept for the life of the object, so running the task again
     * stops at the first check in connetionProcess.
     */
    private volatile boolean paused = false;
    //请求的方法 get/post
    private int requestType = POST;
    //超时时间	
    private int timeout = 10000;
    //请求的地址
    private String httpUrl;
    //post请求发送的数据
    private byte[] dataBuf = null;
    /**
     * Response stream used by the readers and closed in clearNet; readBitmapData also closes it
     * itself.
     */
    private InputStream is = null;
    //连接类型
    private int connectType = CONNECT_TYPE_JSON;
    //超时线程
    private Timer timer;
    //超时任务
    private TimerTask timerTask;
    /**
     * Kept as a field so clearNet, including the call from onTaskResponse on the timer thread, can
     * disconnect it during a read.
     */
    private HttpURLConnection conn;
    //发送请求的头文件
    private Hashtable<String, String> sendHead = null;
    //下载的断点
    private long breakpoint = 0;
    /**
     * Set only at the end of readDownloadData when no flag interrupted the copy; runTask reports
     * success only when it is true.
     */
    private boolean isDownloadSuccess = false;
    private DownloadItem downItem;
    private IStatusListener statusListener;
    private RandomAccessFile file;
    /**
     * Recorded when the status arrives so error callbacks can pass it on; it stays 0 if the
     * failure came before a status.
     */
    private int responseCode;

    public ConnectionTask() {
    }

    //下载图片
    public ConnectionTask(Handler handler, String httpurl) {
        // Bitmap task: GET, with the decoded image posted to the handler; it has no status
        // listener, so setConnError sends nothing for it.
        super();
        this.handler = handler;
        this.httpUrl = httpurl;
        requestType = GET;
        connectType = CONNECT_TYPE_BITMAP;
    }

    //文件下载
    public ConnectionTask(DownloadItem downItem, String httpurl) {
        // Download task: GET with the download timeout; progress and results go to downItem, not
        // to a handler.
        super();
        httpUrl = httpurl;
        this.downItem = downItem;
        connectType = CONNECT_TYPE_DOWNLOAD;
        timeout = FusionCode.DOWNLOAD_CONNECTION_TIMEOUT;
        requestType = GET;
    }

    //一般请求
    public ConnectionTask(IStatusListener statusListener, int timeout, Handler handler, int netType, boolean isGet) {
        // General request: netType becomes the connect type, and isGet false keeps the default
        // POST.
        super();
        this.statusListener = statusListener;
        this.timeout = timeout;
        this.handler = handler;
        connectType = netType;
        if (isGet) {
            requestType = GET;
        }
    }

    public void setBreakPoint(long breakPoint) {
        this.breakpoint = breakPoint;
    }

    public long getBreakPoint() {
        return breakpoint;
    }

    /**
     * Builds the Range value from breakpoint, e.g. breakpoint 2048 gives "bytes=2048-", the rest
     * of the file from that byte; call it after setBreakPoint and before the task runs, since
     * connetionProcess copies it onto the connection.
     */
    public void setBreakPointHeader() {
        if (sendHead == null) {
            sendHead = new Hashtable<String, String>();
        }
        StringBuffer breakPointStr = new StringBuffer("bytes=");
        breakPointStr.append(breakpoint);
        breakPointStr.append("-");
        sendHead.put("RANGE", breakPointStr.toString());
    }

    /**
     * 取消当前线程
     */
    public void cancelConnect() {
        // Cancels the pending timeout task before raising the flag; the worker notices the flag
        // only at its next check.
        stopTimeoutTimer();
        canceled = true;
    }

    public boolean isCanceled() {
        return canceled;
    }

    /**
     * 暂停当前线程
     */
    public void pausedConnect() {
        paused = true;
    }

    public boolean isPaused() {
        return paused;
    }

    /**
     * 执行线程
     */
    @Override
    public void runTask() {
        try {
            // Download and upload reset the success flag so a rerun cannot report success from an
            // earlier run.
            if (connectType == CONNECT_TYPE_DOWNLOAD || connectType == CONNECT_TYPE_UPLOAD) {
                isDownloadSuccess = false;
                startDownloadCallback();
            }
            connetionProcess();

            // JSON and bitmap results are delivered inside their readers, so only downloads and
            // uploads need a callback here.
            if ((connectType == CONNECT_TYPE_DOWNLOAD || connectType == CONNECT_TYPE_UPLOAD) && isDownloadSuccess) {
                successDownloadCallback();
            }
        } catch (SecurityException se) {
            hanlderException(se);
        } catch (InterruptedIOException e) {
            if (canceled) {
                canceledCallback();
            } else if (paused) {
                pausedCallback();
            } else if (isTimeOut) {
                hanlderException(e);
            } else {
                hanlderException(e);
            }
        } catch (InterruptedException e) {
            if (canceled) {
                canceledCallback();
            } else if (paused) {
                pausedCallback();
            } else if (isTimeOut) {
                hanlderException(e);
            } else {
                hanlderException(e);
            }
        } catch (SocketException e) {
            hanlderException(e);
        } catch (UnsupportedEncodingException e) {
            setConnError(responseCode, e.getMessage());
        } catch (JSONException e) {
            setConnError(responseCode, e.getMessage());
        } catch (IOException e) {
            e.printStackTrace();
            hanlderException(e);
        } catch (Exception e) {
            e.printStackTrace();
            hanlderException(e);
        } catch (Error e) {
            if (connectType != CONNECT_TYPE_DOWNLOAD && connectType != CONNECT_TYPE_UPLOAD) {
                setConnError(responseCode, e.toString());
            } else {
                if (!isTimeOut) {
                    setError(responseCode, e.toString());
                }
            }
        } finally {
            // Runs on every path, so the stream, connection and file are released even after a
            // callback above.
            clearNet();
        }
    }

    /**
     * Routes a failure by task kind: requests go to the status listener, downloads and uploads go
     * to downItem.
     */
    private void hanlderException(Exception e) {
        e.printStackTrace();
        if (connectType != CONNECT_TYPE_DOWNLOAD && connectType != CONNECT_TYPE_UPLOAD) {
            setConnError(responseCode, e.toString());
        } else {
            setError(responseCode, e.toString());
        }
    }

    /**
     * 连接处理过程
     *
     * @throws Exception
     */
    private void connetionProcess() throws Exception, Error {

        // The timer starts before connecting, so one timeout covers connecting, sending and
        // reading together.
        startTimeoutTimer();
        if (paused)
            throw new InterruptedException();
        URL url = new URL(httpUrl);
        // A non-empty proxy host from Util sends the connection through an HTTP proxy on port 80.
        String proxy_value = Util.getProxy(LogicFace.applicationContext);
        if (!proxy_value.equals("")) {
            Proxy proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(proxy_value, 80));
            conn = (HttpURLConnection) url.openConnection(proxy);
        } else {
            conn = (HttpURLConnection) url.openConnection();
        }
        conn.setUseCaches(false);
        if (requestType == POST) {
            conn.setRequestMethod("POST");
        } else {
            conn.setRequestMethod("GET");
        }
        // Only the RANGE entry of sendHead is copied onto the connection.
        if (sendHead != null && sendHead.containsKey("RANGE")) {
            conn.addRequestProperty("RANGE", sendHead.get("RANGE"));
        }
        //post方法 
        if (requestType == POST && dataBuf != null) {
            // A body is written only for POST with data set; a POST without setDataBuf sends no
            // body.
            conn.setDoOutput(true);
            conn.setRequestProperty("Charset", "UTF-8");
            conn.setRequestProperty("Content-Length", String.valueOf(dataBuf.length));
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

            DataOutputStream outStream = new DataOutputStream(conn.getOutputStream());
            outStream.write(dataBuf);
            outStream.flush();
            outStream.close();
            // The write cannot be stopped midway, so the flags are checked once it has finished.
            if (canceled || paused || isTimeOut) {
                throw new InterruptedException();
            }
        }
        // getResponseCode blocks until the response headers arrive.
        responseCode = conn.getResponseCode();
        switch (responseCode) {
            case HttpURLConnection.HTTP_OK:
            // 206 Partial Content is accepted so a resumed download with a Range header goes on
            // like a full 200; any other status becomes an IOException that runTask reports as an
            // error.
            case HttpURLConnection.HTTP_PARTIAL:
                if (canceled || paused || isTimeOut) {
                    throw new InterruptedException();
                }
                readData();
                break;
            default:
                throw new IOException("Connection response status not OK:" + responseCode);
        }
    }

    /**
     * 在输入流中读取信息
     *
     * @throws Exception
     * @throws IOException
     * @throws InterruptedException
     * @throws UnsupportedEncodingException
     * @throws JSONException
     */
    private void readData() throws Exception, IOException, InterruptedException, UnsupportedEncodingException, JSONException {

        // getContentLength gives -1 when the server sends no length; readDownloadData then uses
        // other sources.
        long contentLength = conn.getContentLength();
        is = conn.getInputStream();
        // A type outside the four constants reads nothing and leaves the stream to clearNet.
        switch (connectType) {
            case CONNECT_TYPE_BITMAP:
                readBitmapData();
                break;
            case CONNECT_TYPE_DOWNLOAD:
                readDownloadData(contentLength);
                break;
            case CONNECT_TYPE_JSON:
            case CONNECT_TYPE_UPLOAD:
                readJsonData(contentLength);
                break;
            default:
                break;
        }
    }

    /**
     * Reads the whole body into memory and decodes it; if the read throws or decoding fails, bit
     * stays null and the message still goes out carrying null.
     */
    private void readBitmapData() {

        Bitmap bit = null;

        if (is != null) {
            try {
                byte[] bt = getBytes(is);

                bit = BitmapFactory.decodeByteArray(bt, 0, bt.length);
            } catch (IOException e1) {
                e1.printStackTrace();
            }
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            handler.sendMessage(handler.obtainMessage(FusionCode.RETURN_BITMAP, bit));
        }

    }

    /**
     * Copies the stream in 1024-byte chunks until end of stream, so the array length equals the
     * total bytes read.
     */
    private byte[] getBytes(InputStream is) throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int len = 0;
        byte[] b = new byte[1024];
        while ((len = is.read(b, 0, 1024)) != -1) {
            baos.write(b, 0, len);
            baos.flush();
        }
        byte[] bytes = baos.toByteArray();
        return bytes;
    }

    /**
     * Buffers the whole body until end of stream, then decodes it as UTF-8 and sends it once.
     */
    private void readJsonData(long contentLength) throws Exception, InterruptedException, UnsupportedEncodingException, JSONException {
        ByteArrayOutputStream bos = null;
        try {
            bos = new ByteArrayOutputStream();
            byte[] d = new byte[DATA_BUFFER_LEN];
            int ch = 0;
            while (true) {
                ch = is.read(d);
                if (ch == -1) {
                    byte[] data = bos.toByteArray();
                    JSONObject json = null;
                    JSONArray jarray = null;
                    String str = new String(data, "UTF-8");
                    System.out.println(str);
                    // GET replies go out as the raw string under the same message code as a parsed
                    // object, so the receiver parses them; only POST replies are parsed here.
                    if (requestType == GET) {
                        if (handler != null) {
                            handler.sendMessage(handler.obtainMessage(FusionCode.RETURN_JSONOBJECT, str));
                        }
                        break;
                    }
                    // Text starting with "[" becomes a JSONArray and anything else a JSONObject;
                    // malformed text throws JSONException, which runTask reports as a connection
                    // error.
                    if (str.startsWith("[")) {
                        jarray = new JSONArray(str);
                    } else {
                        json = new JSONObject(str);
                    }

                    if (handler != null) {
                        if (jarray != null) {
                            handler.sendMessage(handler.obtainMessage(FusionCode.RETURN_JSONARRAY, jarray));
                        } else {
                            handler.sendMessage(handler.obtainMessage(FusionCode.RETURN_JSONOBJECT, json));
                        }
                    }
                    break;
                }
                // Cancel is checked on every chunk, so a long reply stops within one buffer read;
                // pause and timeout are not checked in this loop.
                if (canceled) {
                    bos.toByteArray();
                    bos.close();
                    throw new InterruptedException();
                }
                bos.write(d, 0, ch);
                if (canceled) {
                    bos.toByteArray();
                    bos.close();
                    throw new InterruptedException();
                }
            }
        } finally {
            if (bos != null) {
                bos.close();
            }
        }
    }

    private void readDownloadData(long contentLength) throws IOException, InterruptedException {
        long getLen = 0;
        long isLen = 0;
        long headerLength = 0;
        // Remaining length comes from Content-Length, or else from the total after "/" in
        // Content-Range minus breakpoint.
        String length = conn.getHeaderField("Content-Length");
        try {
            if (length != null && length.length() > 0) {
                try {
                    headerLength = Long.parseLong(length.trim());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                String contentRange = conn.getHeaderField("content-range");
                if (contentRange != null) {
                    // E.g. "bytes 1000-4999/5000" with breakpoint 1000 gives 4000 bytes still to
                    // fetch.
                    headerLength = Long.parseLong(Util.split(contentRange, "/")[1]) - breakpoint;
                }
            }
            // available() counts only what can be read without blocking; the largest of the three
            // values wins, e.g. -1, 4000 and 512 give 4000.
            isLen = is.available();
            // 取三者中最大的作为总长度
            if (contentLength <= headerLength) {
                contentLength = headerLength;
            }
            if (contentLength <= isLen) {
                contentLength = isLen;
            }
            // Progress is in whole-file terms: breakpoint plus bytes written, out of breakpoint
            // plus the remaining length.
            setDataLength(breakpoint, breakpoint + contentLength);
            byte[] buff = new byte[DATA_BUFFER_LEN];

            createFile();
            while (true) {
                int buffLen = is.read(buff);
                // If the stream ends early the total is set to what arrived, so the last progress
                // reads complete; e.g. expected 4000 and got 3500 gives breakpoint+3500 of
                // breakpoint+3500.
                if (buffLen == -1) {
                    if (contentLength != getLen) {
                        contentLength = getLen;
                        setDataLength(breakpoint + getLen, breakpoint + contentLength);
                    }
                    break;
                }
                if (canceled || paused || isTimeOut) {
                    throw new InterruptedException();
                }
                if (buffLen > 0) {
                    // Copies just the bytes read, since writeFile takes a whole array.
                    byte[] tempBuff = new byte[buffLen];
                    System.arraycopy(buff, 0, tempBuff, 0, buffLen);

                    int len = FileHelper.writeFile(file, tempBuff);
                    // A -1 from writeFile is handled like an interruption; with no flag set,
                    // runTask reports it as an error.
                    if (len != -1) {
                        getLen += len;
                    } else {
                        throw new InterruptedException();
                    }


                    setDataLength(breakpoint + getLen, breakpoint + contentLength);
                    if (canceled || paused || isTimeOut) {
                        throw new InterruptedException();
                    }
                }
            }
        } catch (IOException e) {
            throw new IOException();
        }

        // A cancel, pause or timeout that came after the last read is not reported as success.
        if (paused || canceled || isTimeOut) {
            throw new InterruptedException();
        }
        isDownloadSuccess = true;
    }

    /**
     * 清空网络状态
     */
    private void clearNet() {
        // Also called from onTaskResponse on the timer thread, so it can close the stream while
        // the worker reads, making that read throw; the fields are nulled in finally so a second
        // call has nothing to close.
        try {
            if (is != null) {
                is.close();
            }
            if (conn != null) {
                conn.disconnect();
            }
            if (file != null) {
                file.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            file = null;
            is = null;
            conn = null;
        }
    }

    /**
     * 设置连接状态
     *
     * @param responseCode
     * @param reason
     */
    private void setConnError(int responseCode, String reason) {
        // The reason is not passed on; the listener always receives an empty message. After a
        // timeout, onTimeOut has already told the listener, so the failed read is not reported again.
        if (statusListener != null && !isCanceled() && !isTimeOut)
            statusListener.onConnError(responseCode, "");
    }

    /**
     * 设置超时
     *
     * @param responseCode
     * @param reason
     */
    private void setTimeOut(int responseCode, String reason) {
        // Not sent after a cancel, so a request the caller dropped gets no timeout message.
        if (statusListener != null && !isCanceled())
            statusListener.onTimeOut(responseCode, "");
    }

    /**
     * 设置错误信息
     *
     * @param responseCode
     * @param reason
     */
    private void setError(int responseCode, String reason) {
        // Errors after a cancel are dropped, and tasks with no DownloadItem report nothing here.
        if (!isCanceled() && downItem != null) {
            downItem.onError(responseCode, reason);
        }
    }

    /**
     * Every target that is set is told; the listener receives requestType as its code.
     */
    private void canceledCallback() {
        if (downItem != null) {
            downItem.canceledCallback();
        }
        if (statusListener != null) {
            statusListener.onCancle(requestType, "");
        }
    }

    /**
     * Only downloads have a pause callback; a paused listener request gets no message.
     */
    private void pausedCallback() {
        if (downItem != null) {
            downItem.pausedCallback();
        }
    }

    private void startDownloadCallback() {
    }

    /**
     * 下载成功后的回调函数
     */
    private void successDownloadCallback() {
        if (!isCanceled() && downItem != null) {
            downItem.successDownloadCallback();
        }
    }

    /**
     * 设置当前线程下载的长度
     *
     * @param getLength
     * @param totalLength
     */
    public void setDataLength(long getLength, long totalLength) {
        // E.g. breakpoint 2048 with 1024 written of 8192 remaining reports 3072 of 10240.
        if (downItem != null) {
            downItem.onProgressChanged(getLength, totalLength);
        }
    }

    /**
     * set buffer of post
     *
     * @param dataBuf
     */
    public void setDataBuf(byte[] dataBuf) {
        Log.e("TAG", "dataBuf======" + dataBuf.toString());
        this.dataBuf = dataBuf;
    }

    /**
     * set url of request
     *
     * @param httpUrl
     */
    public void setHttpUrl(String httpUrl) {
        Log.e("TAG", "httpurl======" + httpUrl);
        this.httpUrl = httpUrl;
    }

    /**
     * set request type GET or POST
     *
     * @param requestType
     */
    public void setRequestType(int requestType) {
        this.requestType = requestType;
    }

    /**
     * cancel event
     */
    @Override
    public void onCancelTask() {
        canceled = true;
    }

    public String getHttpUrl() {
        return httpUrl;
    }

    /**
     * A null timer is ignored and any earlier one kept; with no timer at all, startTimeoutTimer
     * schedules nothing.
     */
    public void setTimer(Timer timer) {
        if (timer != null) {
            this.timer = timer;
        }
    }

    /**
     * Called by the pool on a timeout before or during the run: the timeout is reported first,
     * then the flag is set and the connection torn down, so the worker's exception that follows is
     * not reported again as a connection error; upload tasks get no timeout callback.
     */
    @Override
    public void onTaskResponse(int code) {
        switch (code) {
            case RESPONSE_TIMEOUT_ONRUN:
            case RESPONSE_TIMEOUT_RUNNING:
                if (connectType == CONNECT_TYPE_JSON || connectType == CONNECT_TYPE_BITMAP) {
                    setTimeOut(responseCode, "TIMEOUT");
                } else if (connectType == CONNECT_TYPE_DOWNLOAD) {
                    if (downItem != null) {
                        downItem.onTimeOut();
                    }
                }
                isTimeOut = true;
                clearNet();
                break;
            default:
                break;
        }
    }

    @Override
    public void setTimeoutTask(TimerTask timeoutTask) {
        timerTask = timeoutTask;
    }

    @Override
    public void startTimeoutTimer() {
        // A TimerTask can be scheduled only once, so each run needs its own timeout task.
        if (timer != null) {
            timer.schedule(timerTask, timeout);
        }
    }

    @Override
    public void stopTimeoutTimer() {
        if (timerTask != null) {
            timerTask.cancel();
        }
    }

    /**
     * Opens the save path for reading and writing through FileHelper; if that fails, file stays
     * null.
     */
    private void createFile() {
        File tempFile = FileHelper.createFile(downItem.savePath);
        try {
            file = new RandomAccessFile(tempFile, "rw");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void update(Observable observable, Object data) {
        // data must be an Integer message code; any other object throws ClassCastException.
        int key = (Integer) data;
        switch (key) {
            case FusionCode.MSG_REQUEST_CANCLE:
                cancelConnect();
                break;
            default:
                break;
        }
        // Every message, not only a cancel, drops the handler and unregisters this task, so it
        // reacts to one broadcast at most.
        handler = null;
        observable.deleteObserver(this);
    }
}
