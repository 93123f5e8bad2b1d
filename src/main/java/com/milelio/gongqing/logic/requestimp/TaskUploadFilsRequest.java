/*
 * Posts a file-upload record: user id, task id and file value from the first three arguments go
 * into a flat JSON object. That object is URL-encoded as UTF-8, logged and sent as the data= form
 * field through the inherited sendPostRequest.
 */
package com.milelio.gongqing.logic.requestimp;

import android.util.Log;

import com.milelio.gongqing.http.Request;
import org.json.JSONObject;

import java.net.URLEncoder;

public class TaskUploadFilsRequest extends Request
{
    private String createAPI(Object... args)
    {
        StringBuffer sb = new StringBuffer();

        JSONObject dadaJson = new JSONObject();
        JSONObject internal = new JSONObject();

        try
        {
            // A missing argument stops filling at the first absent index, and the request is still
            // sent with whatever fields were set.
            internal.put("userid", args[0]);
            internal.put("taskid", args[1]);
            internal.put("userfile", args[2]);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        sb.append(internal.toString());

        String url = null;

        try
        {
            url = "data=" + URLEncoder.encode(sb.toString(), "utf-8");
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        Log.i("==============================request url", url);

        return url;
    }

    public void doJSONRequest(boolean isOpenWindow, Object... params)
    {
        try
        {
            sendPostRequest(createAPI(params), isOpenWindow);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
}
