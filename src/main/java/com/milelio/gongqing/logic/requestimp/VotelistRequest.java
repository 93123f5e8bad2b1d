/*
 * Parses the current vote from a response into a Vote with its VoteItem list, also reading the
 * image flag and image size. The request side posts an empty body through the inherited
 * sendPostRequest. Callers must handle a null result.
 */
package com.milelio.gongqing.logic.requestimp;

import android.text.TextUtils;

import com.milelio.gongqing.bean.Vote;
import com.milelio.gongqing.bean.VoteItem;
import com.milelio.gongqing.http.Request;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VotelistRequest extends Request {
    /**
     * Ignores its arguments and always returns the empty string.
     */
    private String createAPI(Object... args) {
        StringBuffer sb = new StringBuffer();
        return sb.toString();
    }

    public void doJSONRequest(boolean isOpenWindow, Object... params) {
        try {
            sendPostRequest(createAPI(params), isOpenWindow);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null when result is 1201, when any key is missing, or when the JSON is malformed.
     * The catch resets vote, so a caller never receives a partly filled Vote, unlike
     * TranRequest.doGetVoteList.
     */
    public static Vote doGetVoteList(String loadStr) {
        Vote vote = null;
        try {
            JSONObject json = new JSONObject(loadStr);
            int result = json.getInt("result");
            if (result != 1201) {
                vote = new Vote();
                JSONObject jsonData = json.getJSONObject("data");
                vote.id = jsonData.getInt("id");
                vote.title = jsonData.getString("title");
                vote.type = jsonData.getInt("type");
                vote.banner = jsonData.getString("banner");
                vote.left_seconds = jsonData.getInt("left_seconds");
                vote.votetimes = jsonData.getInt("votetimes");
                vote.has_img = jsonData.getInt("has_img");
                vote.img_width = jsonData.getInt("img_width");
                vote.img_height = jsonData.getInt("img_height");
                vote.description = jsonData.getString("description");

                // Items are read as text and reparsed. An empty string or [] adds nothing;
                // otherwise each array element adds one VoteItem with id, name, photo and num.
                String items = jsonData.getString("items");
                if (!TextUtils.isEmpty(items) && !items.equals("[]")) {
                    JSONArray arr = new JSONArray(items);
                    for (int i = 0; i < arr.length(); i++) {
                        VoteItem vi = new VoteItem();
                        JSONObject json2 = arr.getJSONObject(i);
                        vi.id = json2.getInt("id");
                        vi.name = json2.getString("name");
                        vi.photo = json2.getString("photo");
                        vi.num = json2.getInt("num");
                        vote.listVoteItem.add(vi);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            vote = null;
        }
        return vote;
    }
}
