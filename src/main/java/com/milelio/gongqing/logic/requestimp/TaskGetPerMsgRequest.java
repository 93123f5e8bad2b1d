/*
 * Posts data={"userid":X} as plain text, with no time field or encryption, and logs the body
 * before returning it.
 */
package com.milelio.gongqing.logic.requestimp;

import android.util.Log;

import com.milelio.gongqing.http.Request;
import org.json.JSONObject;

public class TaskGetPerMsgRequest extends Request {

	private String createAPI(Object... objects) {
		StringBuffer sb = new StringBuffer();
		JSONObject internalJson = new JSONObject();
		try {
			// A missing argument leaves the body as data={}, and that body is still logged and
			// sent.
			internalJson.put("userid", objects[0]);
		} catch (Exception e) {
			e.printStackTrace();
		}
		sb.append(internalJson.toString());
		String result = null;
		try {
			result = "data=" + sb.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		Log.i("==============================request url", result);
		return result;
	}

	@Override
	public void doJSONRequest(boolean needCancle, Object... objects) {
		try {
			sendPostRequest(createAPI(objects), needCancle);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
