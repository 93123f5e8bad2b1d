/*
 * Casts one vote and parses the tally reply. createAPI wraps the vote and item ids with a seconds
 * timestamp, then DES-encrypts and URL-encodes the JSON as the data= field, which doJSONRequest
 * posts. The static doGetVoteResult turns a response's data array into VoteItem objects carrying
 * only id and num.
 */
package com.milelio.gongqing.logic.requestimp;

import android.text.TextUtils;

import com.milelio.gongqing.bean.VoteItem;
import com.milelio.gongqing.des.DES;
import com.milelio.gongqing.http.Request;
import com.milelio.gongqing.util.Util;
import org.json.JSONArray;
import org.json.JSONObject;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class VoteOneRequest extends Request {
    private String createAPI(Object... args) {
        StringBuffer sb = new StringBuffer();

        JSONObject dadaJson = new JSONObject();
        JSONObject internal = new JSONObject();

        try {
            // Arguments are positional (0 vote_id, 1 item_id). If either is missing, the caught
            // error leaves the outer object empty, so no time or internal field is sent.
            internal.put("vote_id", args[0]);
            internal.put("item_id", args[1]);

            // Integer division gives whole seconds, e.g. 12345678 ms becomes 12345.
            dadaJson.put("time", System.currentTimeMillis() / 1000);
            dadaJson.put("internal", internal);
        } catch (Exception e) {

            e.printStackTrace();
        }

        sb.append(dadaJson.toString());

        String url = null;

        try {
            url = "data=" + URLEncoder.encode(DES.encryptDES(sb.toString()));
            Util.LOG("=========================data", sb.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }

        return url;
    }

    public void doJSONRequest(boolean isOpenWindow, Object... params) {
        try {
            sendPostRequest(createAPI(params), isOpenWindow);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null for an empty string, the literal [], or any parse failure; otherwise a list,
     * which is empty when data is an empty array. Example: {"data":[{"id":3,"num":7}]} gives one
     * VoteItem with id 3 and num 7, its other fields left at their defaults.
     */
    public static List<VoteItem> doGetVoteResult(String loadStr) {
        List<VoteItem> listSimpleVoteItem = null;
        if (!TextUtils.isEmpty(loadStr) && !loadStr.equals("[]")) {
            try {
                JSONObject json = new JSONObject(loadStr);
                JSONArray arr = json.getJSONArray("data");
                listSimpleVoteItem = new ArrayList<>();
                for (int i = 0; i < arr.length(); i++) {
                    JSONObject json2 = arr.getJSONObject(i);
                    int id = json2.getInt("id");
                    int num = json2.getInt("num");
                    VoteItem svi = new VoteItem();
                    svi.id = id;
                    svi.num = num;
                    listSimpleVoteItem.add(svi);
                }
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
        return listSimpleVoteItem;
    }
}
