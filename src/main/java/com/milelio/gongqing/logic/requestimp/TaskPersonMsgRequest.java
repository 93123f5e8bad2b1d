/*
 * Posts a user's profile: twelve positional arguments become fields of one flat JSON object. That
 * object is URL-encoded as UTF-8, logged and sent as the data= form field through the inherited
 * sendPostRequest, with no timestamp wrapper or encryption.
 */
package com.milelio.gongqing.logic.requestimp;

import android.util.Log;

import com.milelio.gongqing.http.Request;
import org.json.JSONObject;

import java.net.URLEncoder;

public class TaskPersonMsgRequest extends Request
{
    private String createAPI(Object... args)
    {
        StringBuffer sb = new StringBuffer();

        JSONObject internal = new JSONObject();

        try
        {
            // Indices 0 to 11 map in order from userid to tianya. A shorter argument array stops
            // at the first missing index, so only the fields before it are sent.
            internal.put("userid", args[0]);
            internal.put("username", args[1]);
            internal.put("unit", args[2]);
            internal.put("position", args[3]);
            internal.put("telphone", args[4]);
            internal.put("qq", args[5]);
            internal.put("weixin", args[6]);
            internal.put("tqq", args[7]);
            internal.put("weibo", args[8]);
            internal.put("renren", args[9]);
            internal.put("tieba", args[10]);
            internal.put("tianya", args[11]);
        }
        catch (Exception e)
        {

            e.printStackTrace();
        }

        sb.append(internal.toString());

        String url = null;

        try
        {
            // Encoding escapes the JSON punctuation, e.g. {"qq":"1"} becomes
            // %7B%22qq%22%3A%221%22%7D.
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
