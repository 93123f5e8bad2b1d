/*
 * Posts a paged list body with page and perpage from the first two arguments plus a constant term
 * of 1; arguments (2, 10) give page 2, perpage 10, term 1.
 */
package com.milelio.gongqing.logic.requestimp;

import com.milelio.gongqing.http.Request;
import org.json.JSONObject;

public class GetGamelistRequest extends Request {
	private String createAPI(Object... objects) {
		StringBuffer sb = new StringBuffer();
		sb.append("data=");		
		JSONObject data = new JSONObject();
		try {
			data.put("page", objects[0]);
			// With only one argument, page is set before the index error, so the body keeps page
			// alone.
			data.put("perpage", objects[1]);
			data.put("term", 1);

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
