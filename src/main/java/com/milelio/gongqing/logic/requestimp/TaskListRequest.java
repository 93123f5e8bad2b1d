/*
 * Posts a paged task list body that maps the three arguments in order to userid, page and perpage;
 * arguments (7, 1, 20) give userid 7, page 1 and perpage 20.
 */
package com.milelio.gongqing.logic.requestimp;

import com.milelio.gongqing.http.Request;
import org.json.JSONObject;

/**
 * 待办事宜列表接口
 */
public class TaskListRequest extends Request {
	private String createAPI(Object... objects) {
		StringBuffer sb = new StringBuffer();
		sb.append("data=");		
		JSONObject data = new JSONObject();
		try {
			data.put("userid", objects[0]);
			data.put("page", objects[1]);
			// Keys set before a missing argument are still sent.
			data.put("perpage", objects[2]);
		} catch (Exception e) {
			e.printStackTrace();
		}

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
