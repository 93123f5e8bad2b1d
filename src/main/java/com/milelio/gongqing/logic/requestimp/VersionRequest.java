/*
 * Posts a version check: the first two arguments become the term and version fields of a JSON
 * object. The object is appended after data= without URL-encoding and sent through the inherited
 * sendPostRequest.
 */
package com.milelio.gongqing.logic.requestimp;

import com.milelio.gongqing.http.Request;
import org.json.JSONObject;

public class VersionRequest extends Request
{
    private String createAPI(Object... args)
    {
        StringBuffer sb = new StringBuffer();

        sb.append("data=");

        JSONObject json = new JSONObject();

        try
        {
            // With only one argument, just term is set and the body still goes out with that
            // single field.
            json.put("term", args[0]);

            json.put("version", args[1]);

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        sb.append(json.toString());

        return sb.toString();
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
