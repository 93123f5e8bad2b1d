/*
 * Builds a login request and posts it: three positional arguments go into an inner object, which
 * is wrapped with a seconds timestamp, serialized, DES-encrypted, URL-encoded and sent as the
 * data= form field through the inherited sendPostRequest.
 */
package com.milelio.gongqing.logic.requestimp;

import com.milelio.gongqing.des.DES;
import com.milelio.gongqing.http.Request;
import org.json.JSONObject;

import java.net.URLEncoder;

public class TaskLoginRequest extends Request
{
    private String createAPI(Object... args)
    {
        StringBuffer sb = new StringBuffer();

        JSONObject dadaJson = new JSONObject();
        JSONObject internal = new JSONObject();

        try
        {
            // Arguments are positional (0 name, 1 password, 2 code). With fewer than three, the
            // index error is caught here before the outer puts, so the encrypted body is just an
            // empty object.
            internal.put("name", args[0]);
            internal.put("password", args[1]);
            internal.put("code", args[2]);

            // Integer division turns milliseconds into whole seconds, e.g. 12345678 ms becomes
            // 12345.
            dadaJson.put("time", System.currentTimeMillis() / 1000);
            dadaJson.put("internal", internal);
        }
        catch (Exception e)
        {

            e.printStackTrace();
        }

        sb.append(dadaJson.toString());

        String url = null;

        try
        {
            url = "data=" + URLEncoder.encode(DES.encryptDES(sb.toString()));
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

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
