/*
 * Posts a vote-detail query: arguments 0 and 1 become vote_id and item_id in a JSON object. The
 * object is appended raw after data=, with no URL-encoding or encryption, and sent through the
 * inherited sendPostRequest.
 */
package com.milelio.gongqing.logic.requestimp;

import com.milelio.gongqing.http.Request;
import org.json.JSONObject;

public class VoteDetailRequest extends Request {
    private String createAPI(Object... args) {
        StringBuffer sb = new StringBuffer();
        sb.append("data=");
        JSONObject jsonData = new JSONObject();
        try {
            // A missing second argument leaves only vote_id in the body.
            jsonData.put("vote_id", args[0]);
            jsonData.put("item_id", args[1]);
        } catch (Exception e) {
            e.printStackTrace();
        }
        sb.append(jsonData.toString());
        return sb.toString();
    }

    public void doJSONRequest(boolean isOpenWindow, Object... params) {
        try {
            sendPostRequest(createAPI(params), isOpenWindow);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
