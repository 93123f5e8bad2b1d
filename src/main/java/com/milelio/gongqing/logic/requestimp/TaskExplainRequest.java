/*
 * Posts the fixed body data={} on every call, since no argument is read into the JSON.
 */
package com.milelio.gongqing.logic.requestimp;

import com.milelio.gongqing.http.Request;
import org.json.JSONObject;

/**
 * 待办事宜说明接口
 */
public class TaskExplainRequest extends Request {
	private String createAPI(Object... objects) {
		StringBuffer sb = new StringBuffer();
		sb.append("data=");		
		JSONObject data = new JSONObject();

		sb.append(data.toString());
		return sb.toString();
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
